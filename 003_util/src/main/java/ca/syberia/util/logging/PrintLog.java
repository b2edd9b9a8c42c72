package ca.syberia.util.logging;

import ca.syberia.util.DateFormats;
import ca.syberia.util.DateFormatter;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.collections.DelegatingWeakableValue;
import ca.syberia.util.collections.KeyWeakableValuePair;
import ca.syberia.util.collections.WeakValueHashMap;
import ca.syberia.util.exceptions.ExceptionsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

/**
 * Convenience base class for implementing a log that goes to a console or file in non-Diablo applications.
 * Not suitable for Diablo use (not thread safe, etc)
 *
 * This class can be used for writing log files for surefire test runs automatically if the test case is run
 * from within Maven as a Maven build.  In this case, if a system property is set (surefire.log.output) then
 * the output from the test case will be written to the specified file.
 * If the property is not set, then output will be sent to {@link System#out}
 */
public class PrintLog implements ErrorLog {
	static final String PROPERTY_SUREFIRE_LOG_OUTPUT = "surefire.log.output";
	public static final int NAME_LENGTH = 16;
	private static final String UNKNOWN_CLASS = "Unknown";

	/**
	 * Caches each class name's padded char form, so repeated reports from one class reuse it
	 * rather than padding again.
	 */
	private final WeakValueHashMap<String, DelegatingWeakableValue<String, char[]>> m_paddedClassNames = new WeakValueHashMap<String, DelegatingWeakableValue<String, char[]>>();
	private final PrintStream m_out;
	private final DateFormatter m_dateFormatter;
	private LogVerbosity m_verbosity = LogVerbosity.INFO;
	private String m_localSource = "";

	public PrintLog() {
		this(getDefaultPrintStream());
	}

	public PrintLog(PrintStream out) {
		m_out = out;
		// getDateFormatter is overridable and runs here, before any subclass field initializers,
		// so overrides must not read instance fields.
		m_dateFormatter = getDateFormatter();
	}

	/**
	 * With the property set, output is appended to that file behind a header naming the test. If
	 * the file can't be opened, output goes to System.out.
	 */
	protected static PrintStream getDefaultPrintStream() {
		String logOutput = System.getProperty(PROPERTY_SUREFIRE_LOG_OUTPUT);
		if(logOutput != null) {
			File file = new File(logOutput);
			File parent = file.getParentFile();
			if(parent != null) {
				parent.mkdirs();
			}
			try {
				PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)));
				// Only a file that already has content gets a leading newline, so earlier output
				// and the new header stay on separate lines.
				if(file.length() != 0) {
					printStream.write('\n');
				}
				StackTraceElement[] stackTrace = new Throwable().getStackTrace();
				String testcase = "unknown test case";

				// Takes the innermost stack frame whose class ends in "Test", e.g.
				// FooTest.testBar. Without one, the header says "unknown test case".
				for(StackTraceElement element : stackTrace) {
					if(element.getClassName().endsWith("Test")) {
						testcase = element.getClassName() + '.' + element.getMethodName();
						break;
					}
				}
				// getBytes uses the platform default charset.
				printStream.write(new String("--- " +  testcase + " ---\n").getBytes());
				return printStream;
			} catch (IOException e) {
				System.out.println("Could not create log output in: " + file);
			}
		}
		return System.out;
	}
	
	@Override
	public boolean isReporting() {
		return true;
	}

	protected DateFormatter getDateFormatter() {
		return DateFormats.getISO8601NoZone();
	}

	/**
	 * Print a formatted message to the output stream.
	 * Subclasses may choose to override this for example to log to an IDE or other place
	 * Default behaviour is to call {@code afterPrintln} once the message is printed to {@link #m_out}.
	 * @param severity severity of the message
	 * @param formattedMessage formatted message, ready to go
	 * @see ErrorLog#report
	 */
	protected void report(final int severity, String formattedMessage) {
		m_out.println(formattedMessage);
		// afterPrintln flushes by default, so every message reaches the stream before report
		// returns.
		afterPrintln(severity);
	}

	/**
	 * Callback after log writing.  Default is to flush the output stream.
	 * @param severity severity of the message written
	 */
	protected void afterPrintln(int severity) {
		flush();
	}

	
	/**
	 * Try to determine a class name appropriate to use, given an object. If object is an
	 * instance of Class, that class itself is used instead of the object's class.
	 * 
	 * @param obj object whose class name we wish to use for logging
	 * 
	 * @return the name to which the object should be reported
	 */
	static String getClassName(Object obj) {
		// null maps to "Unknown". A Class argument is named as itself rather than as
		// java.lang.Class.
		if(obj == null) {
			return UNKNOWN_CLASS;
		}
		
		Class<?> clazz;
		if (obj instanceof Class<?>) {
			clazz = ((Class<?>) obj);
		} else {
			clazz = obj.getClass();
		}
	
		String className = Log.getSimpleName(clazz);
		// A one-character simple name is replaced by the fully qualified name.
		if (className.length() == 1) {
			className = clazz.getName();
		}
		
		return className;
	}
	

	@Override
    public void report(Object obj, int errNum, int severity, String message) {
        report(obj, errNum, severity, message, null);
    }
	

	@Override
    public void report(Object obj, int errNum, int severity, String message, Throwable cause) {
		report(getClassName(obj), errNum, severity, message, cause);
	}

    @Override
    public void report(String name, int errNum, int severity, String message) {
        report(name, errNum, severity, message, null);
    }

	@Override
	public void report(String name, int errNum, int severity, String message, Throwable cause) {
	    if(isOn(severity)) {
	        // The timestamp is taken before the stack trace is formatted, so it reflects when
	        // report was called.
	        long now = Time.nowMillis();
            String messageOut;
	        if(cause!= null) {
	            ExceptionsHelper.checkForOutOfMemory(Thread.currentThread(), cause);
	            messageOut = Log.appendStackTrace(message, cause);
            }
	        else {
	            messageOut = message;
	        }
            buildAndReport(now, name, errNum, severity, messageOut);
	    }
	}
	
	@Override
	public void report(int severity, long time, String source, String message) {
		if(isOn(severity)) {
			// Source and message are used as given; no class-name padding or error number is
			// added.
			buildAndReport(severity, time, source, message);
		}
	}
	
	@Override
	public void report(int severity, int errNum, long time, String className, String message) {
		if(isOn(severity)) {
			buildAndReport(severity, errNum, time, className, message);
		}
	}
	
	private void buildAndReport(long time, String className, int errNum, int severity, String message) {
		buildAndReport(severity, time, getSource(), makeMessage(className, errNum, message));
	}

	
	protected String makeMessage(String className, int errorNumber, String message) {
		char[] paddedName = getPaddedClassNameAsChars(className);

		// The 6 extra chars are '(', three digits, ')' and a space. Example: errNum 7 prints as
		// "(007)" and 1234 as "(234)".
		char[] result = new char[ paddedName.length + 6 + message.length() ];
		int index = 0;
		System.arraycopy( paddedName, 0, result, index, paddedName.length );
		index += paddedName.length;
		result[index++] = ('(');
		// Only the last three digits are kept above 999, so 7 and 1007 print alike.
		int errNum = errorNumber > 999 ? errorNumber%1000 : errorNumber;
		if ( errNum < 10 ) {
			result[index++] = ('0');
			result[index++] = ('0');
		} else if ( errNum < 100 ){
			result[index++] = ('0');
		}
		String number = Integer.toString( errNum );
		System.arraycopy( number.toCharArray(), 0, result, index, number.length() );
		index += number.length();
		result[index++] = (')');
		result[index++] = (' ');
		System.arraycopy( message.toCharArray(),0, result, index, message.length() );
		return new String( result );
	}

	private char[] getPaddedClassNameAsChars(final String className) {
		return m_paddedClassNames.get(className, new WeakValueHashMap.ValueConstructor<String, DelegatingWeakableValue<String,char[]>>() {
			@Override
			public KeyWeakableValuePair<String, DelegatingWeakableValue<String, char[]>> construct(String key) {
				char[] paddedNameAsChars = Log.getPaddedNameAsChars(className, NAME_LENGTH);
				DelegatingWeakableValue<String, char[]> value = new DelegatingWeakableValue<String, char[]>(paddedNameAsChars);
				return new KeyWeakableValuePair<String,DelegatingWeakableValue<String,char[]>>(key, value);
			}
		}).getValue();
	}

	
	private void buildAndReport(int severity, int errNum, long time, String className, String message) {
		buildAndReport(severity, time, getSource(), makeMessage(className, errNum, message));
	}
	
	/**
	 * The line layout is label, space, timestamp, space, source, space, message. The 4 extra chars
	 * are the label and three spaces. An empty source leaves two spaces before the message.
	 */
	protected void buildAndReport(final int severity, long time, String source, final String message) {
		String timeString = m_dateFormatter.format(time);
		char[] result = new char[timeString.length() + source.length() + message.length() + 4];
		int currentPos = 0;
		// LogVerbosity.get returns null for an unlisted severity. The public report paths run isOn
		// first, which validates it, and direct callers of this method need a listed severity too.
		result[currentPos++] = LogVerbosity.get(severity).getLabel();
		result[currentPos++] = ' ';
		System.arraycopy(timeString.toCharArray(), 0, result, currentPos, timeString.length());
		currentPos += timeString.length();
		result[currentPos++] = ' ';
		System.arraycopy(source.toCharArray(), 0, result, currentPos, source.length());
		currentPos += source.length();
		result[currentPos++] = ' ';
		System.arraycopy(message.toCharArray(), 0, result, currentPos, message.length());
		report(severity, new String(result));
	}

	public void setSource(String source) {
		m_localSource = source;
	}

	/**
	 * Retrieve the name of this source of errors (thread or whatever). Default
	 * is an empty string.
	 */
	protected String getSource() {
		return m_localSource;
	}

	/**
	 * Retrieve the verbosity of this error reporter.
	 */
	@Override
	public int getVerbosity() {
		return m_verbosity.getSeverity();
	}

	/**
	 * Set the verbosity of this error reporter.
	 *
	 * Requires a severity between Log.DEBUG and Log.FATAL inclusively.
	 * @throws IllegalArgumentException if severity not between Log.DEBUG and Log.FATAL.
	 * @param severity
	 */
	@Override
	public void setVerbosity(int severity) {
		if (severity < Log.DEBUG || severity > Log.FATAL) {
			throw new IllegalArgumentException("Log verbosity must be between: " + Log.DEBUG + " and " + Log.FATAL + ", but got " + severity);
		}
		setVerbosity(LogVerbosity.get(severity));
	}
	
	/**
	 * The preferred way of setting verbosity. One of {@link LogVerbosity#DEBUG}, {@link LogVerbosity#ERROR}, etc.
	 * 
	 * @param verbosity
	 */
	public void setVerbosity(LogVerbosity verbosity) {
		// Setting the current level again does nothing. A real change is announced through the
		// global Log at INFO, not written straight to this stream.
		if(m_verbosity != verbosity) {
			m_verbosity = verbosity;
			Log.report(this, 1, Log.INFO, "Log verbosity set to " + m_verbosity);
		}		
	}
	
	/**
	 * Close the ErrorReporter.
	 *
	 */
	@Override
	public void close() {
		// System.out is left open because other code writes to it. A file stream opened by
		// getDefaultPrintStream is closed.
		if(m_out != System.out) {
			m_out.close();
		}
	}

	@Override
	public void flush() {
		m_out.flush();
	}

	private boolean isOn(int severity) throws IllegalArgumentException {
		// Throws for an invalid severity before filtering. A message passes when its severity is
		// at or above the configured level.
		Log.validateSeverity(severity);
		return severity >= m_verbosity.getSeverity();
	}

	@Override
	public Map<String, String> getStatistics() {
		return Collections.emptyMap();
	}

}
