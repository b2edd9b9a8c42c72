package ca.syberia.util.logging;

import ca.syberia.util.Log;
import ca.syberia.util.MonotonicTime;

/**
 * A class to handle reporting of log messages where it doesn't make sense to report every time but
 * don't want to lose information either. For example, an exception thrown once every minute doesn't need to be an error every time 
 * but we don't want to lose information about the frequency of this event.
 * It will only report when required and will indicate how many messages were missed since the last report.
 * @see Log for more information about logging in Diablo.
 */
public class LogMessageThrottle {
	
	/**
	 * None of this state is synchronized or volatile, so a throttle shared between threads needs
	 * outside locking.
	 */
	private final long m_minMillisBetweenLogMessages;
	private long m_timeOfLastLog;
	private boolean m_firstMessage;
	private int m_skipCount = 0;
	
	/**
	 * Constructor for a log message throttle
	 * @param minMillisBetweenLogMessages this is the number of milliseconds that should elapse between log messages
	 * 		if a message is reported but the time between this report and the last is less than the minMillisBetweenLogMessages
	 * 		then the message will be skipped and counted. When a message is reported the reported message will include
	 * 		the number of messages that were skipped since the last report and the count will be reset.
	 */
	public LogMessageThrottle(long minMillisBetweenLogMessages) {
		this(minMillisBetweenLogMessages, false);
	}
	
	/**
	 * Constructor for a log message throttle
	 * @param minMillisBetweenLogMessages this is the number of milliseconds that should elapse between log messages
	 * 		if a message is reported but the time between this report and the last is less than the minMillisBetweenLogMessages
	 * 		then the message will be skipped and counted. When a message is reported the reported message will include
	 * 		the number of messages that were skipped since the last report and the count will be reset.
	 * @param skipFirstMessage If this value is true then the first message will be skipped, waiting until
	 * 		{@code minMillisBetweenLogMessages} has passed before reporting the next event.  This is sometimes 
	 * 		helpful if you know that something is going to be part of a group. 
	 */
	public LogMessageThrottle(long minMillisBetweenLogMessages, boolean skipFirstMessage) {
		m_minMillisBetweenLogMessages = minMillisBetweenLogMessages;
		// The interval is measured from construction, so with skipFirstMessage set the earliest
		// report comes one full interval after the throttle is created.
		m_timeOfLastLog = MonotonicTime.mark();
		// When true, the next report goes out whatever the elapsed time; isTimeToReport consumes
		// this flag once.
		m_firstMessage = !skipFirstMessage;
	}
	

    /**
     * Reset the throttle so that it will report next time, regardless of when it last reported.
     * This might be useful after a reconnect or some other reset of conditions where you would 
     * want the above scenario with an exception to be reported to immediately.
     */
    public void reset( ) {
    	// Backdates the last-report mark by one millisecond more than the interval, so the next
    	// elapsed check passes. The skip count is kept and appears on that next report.
    	m_timeOfLastLog = MonotonicTime.addMillis(-(m_minMillisBetweenLogMessages + 1));
    }
	
	private boolean isTimeToReport(long newMark) {
		if(m_firstMessage) {
			m_firstMessage = false;
			return true;
		}
		// The >= means a call exactly one interval after the last report is reported.
		return MonotonicTime.elapsedMillis(m_timeOfLastLog, newMark) >= (m_minMillisBetweenLogMessages) ;
	}
	
	/**
	 * Report a message.
	 * @param obj
	 * @param errNum
	 * @param severity
	 * @param message
	 */
	public void report(Object obj, int errNum, int severity, String message) {
        long now = MonotonicTime.mark();
		if(isTimeToReport(now)) {
			Log.report(obj, errNum, severity, addSkipCount(message));
			// The mark advances only on a report, so skipped calls never push the next report
			// further out. Example: with a 1000 ms interval and a report at 0, calls at 300, 600
			// and 900 are counted, and a call at 1000 reports with 3 skipped.
			m_timeOfLastLog = now;
		}
		else {
			m_skipCount++;
		}
	}
	
	/**
	 * Report a message.
	 * @param obj
	 * @param errNum
	 * @param severity
	 * @param message
	 * @param t
	 */
	public void report(Object obj, int errNum, int severity, String message, Throwable t) {
        long now = MonotonicTime.mark();
		if(isTimeToReport(now)) {
			Log.report(obj, errNum, severity, addSkipCount(message), t);
			m_timeOfLastLog = now;
		}
		else {
			m_skipCount++;
		}
	}
	
    /**
     * Report a message.
     * @param name
     * @param errNum
     * @param severity
     * @param message
     */
	public void report(String name, int errNum, int severity, String message ) {
        long now = MonotonicTime.mark();
		if(isTimeToReport(now)) {
			Log.report(name, errNum, severity, addSkipCount(message));
			m_timeOfLastLog = now;
		}
		else {
			m_skipCount++;
		}
	}
	
    /**
     * Report a message.
     * @param name
     * @param errNum
     * @param severity
     * @param message
     * @param t
     */
	public void report(String name, int errNum, int severity, String message, Throwable t ) {
        long now = MonotonicTime.mark();
		if(isTimeToReport(now)) {
			Log.report(name, errNum, severity, addSkipCount(message), t);
			m_timeOfLastLog = now;
		}
		else {
			m_skipCount++;
		}
	}
	
	/**
	 * Reads and clears the count in one step so the next report starts from zero. The suffix is
	 * always appended, even as "(0 skipped messages since last)".
	 */
	private String addSkipCount(String message) {
		int skipCount = m_skipCount;
		m_skipCount = 0;
		return message + " (" + skipCount + " skipped messages since last)";
	}
	

}
