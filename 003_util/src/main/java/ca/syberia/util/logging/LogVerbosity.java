package ca.syberia.util.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Severities rise from DEBUG at 0 to FATAL at 5. PrintLog lets a message through when its severity
 * is at or above the configured one, so these numbers set the filtering order.
 */
public enum LogVerbosity {
	
	/**
	 * Sits below DEBUG at -1 with label 'X'.
	 */
	UNKNOWN(-1, 'X'),
	
	/**
	 * For messages that are only useful when debugging a specific problem inside the developer environment.
	 */
	DEBUG(0, 'D'),
	
	/**
	 * For messages that you don't necessarily want to see under regular conditions but that provide useful information
	 * about processes and topology of the system.
	 * For example, disconnection/reconnection events, instantiation of key objects, etc.
	 * Under most conditions when these messages are hidden, it should be possible to deduce what happened by looking
	 * at the current state (eg: active connections), so the impact of hiding these messages would not seriously 
	 * compromise the location and diagnosis of any problems.  
	 * These are turned off unless you want more information.
	 * Low level disconnections or other events that are considered normal are emitted with this level.
	 */
	VERBOSE(1, 'V'),

	/**
	 * For important state transitions or information about normal conditions.
	 * For example, starting up the server or finding a binary to use for a test.
	 */
	INFO(2, 'I'),
	
	/**
	 * Non fatal problems that you may want to be alerted to.  However, these messages need to be rare; otherwise they
	 * get lost in a sea of noise. Ideally, you should always have no WARNING messages in your log. If you consistently
	 * get warning, then number them and make the construct unique - never just re-emit the same warning. 
	 * This will allow a simple check of the errorids seen in the log file to identify any warnings. 
	 * Typical errors would be things like IO errors with individual clients.
	 */
	WARNING(3, 'W'),
	
	/**
	 * Worrying events.  A problem occurred that will affect capabilities or performance
	 * Any ERROR message should allow the system to continue functioning but with limited performance.
	 */
	ERROR(4, 'E'),
	
	/**
	 * Something bad has happened and the program may not continue executing correctly.
	 * Any FATAL message should be reported for problems which could interfere with the correct functioning of the system.
	 * These are unrecoverable.
	 */
	FATAL(5, 'F');
	
	/**
	 * Filled in the static block, which runs after every constant exists, so values() is complete.
	 * Two constants sharing a severity would leave only the later one in the map.
	 */
	private static final Map<Integer, LogVerbosity> BY_NUMBER= new HashMap<Integer, LogVerbosity>();
	static {
		for(LogVerbosity verbosity : values()) {
			BY_NUMBER.put(verbosity.getSeverity(), verbosity);
		}
	}
	
	private final int m_severity;
	private final char m_label;

	LogVerbosity(int severity, char label) {
		m_severity = severity;
		m_label = label;
	}
	
	public int getSeverity() {
		return m_severity;
	}
	
	public char getLabel() {
		return m_label;
	}
	
	/**
	 * Returns null for a number no constant uses, such as 6.
	 */
	public static LogVerbosity get(int number) { 
		return BY_NUMBER.get(number);
	}
}
