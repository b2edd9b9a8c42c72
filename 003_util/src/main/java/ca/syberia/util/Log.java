package ca.syberia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static front end to the application's error log.
 * <p>
 * An application installs its ErrorLog once with <code>installLog</code>;
 * every class then reports through <code>Log.report</code> or one of the
 * severity helpers. Until a log is installed, reports are dropped.
 * </p>
 */
public final class Log
{
    public static final int DEBUG   = 0;
    public static final int VERBOSE = 1;
    public static final int INFO    = 2;
    public static final int WARNING = 3;
    public static final int ERROR   = 4;
    public static final int FATAL   = 5;

    /** One letter for each severity, and one for a severity out of range. */
    public static final String[] severityLabel = {"D", "V", "I", "W", "E", "F", "X"};

    /** The name of each verbosity setting. */
    public static final String[] verbosityName = {"DEBUG", "VERBOSE", "INFO", "WARNING", "ERROR", "FATAL"};

    private static volatile ErrorLog s_log = null;

    private Log() {}

    /** Installs the log that all reports go to. */
    public static void installLog(ErrorLog log)
    {
        s_log = log;
    }

    /** @return true once a log has been installed */
    public static boolean isInstalled()
    {
        return s_log != null;
    }

    public static String report(Object source, int reportCode, int severity, String message)
    {
        ErrorLog log = s_log;
        if (log == null)
            return null;
        if (source instanceof String)
            return log.report((String)source, reportCode, severity, message);
        if (source instanceof Class)
            return log.report(getSimpleName((Class<?>)source), reportCode, severity, message);
        return log.report(source, reportCode, severity, message);
    }

    public static String report(String source, int reportCode, int severity, String message)
    {
        ErrorLog log = s_log;
        return (log == null) ? null : log.report(source, reportCode, severity, message);
    }

    public static String report(Object source, int reportCode, int severity, String message, Throwable cause)
    {
        return isOn(severity) ? report(source, reportCode, severity, appendStackTrace(message, cause)) : null;
    }

    public static void debug(Object source, int reportCode, String message) { report(source, reportCode, DEBUG, message); }
    public static void verbose(Object source, int reportCode, String message) { report(source, reportCode, VERBOSE, message); }
    public static void info(Object source, int reportCode, String message) { report(source, reportCode, INFO, message); }
    public static void warning(Object source, int reportCode, String message) { report(source, reportCode, WARNING, message); }
    public static void warning(Object source, int reportCode, String message, Throwable cause) { report(source, reportCode, WARNING, message, cause); }
    public static void error(Object source, int reportCode, String message) { report(source, reportCode, ERROR, message); }
    public static void error(Object source, int reportCode, String message, Throwable cause) { report(source, reportCode, ERROR, message, cause); }
    public static void fatal(Object source, int reportCode, String message) { report(source, reportCode, FATAL, message); }
    public static void fatal(Object source, int reportCode, String message, Throwable cause) { report(source, reportCode, FATAL, message, cause); }

    /** @return true if a report of the given severity would be logged */
    public static boolean isOn(int severity)
    {
        ErrorLog log = s_log;
        return log != null && severity >= log.getVerbosity();
    }

    public static boolean isDebug() { return isOn(DEBUG); }
    public static boolean isVerbose() { return isOn(VERBOSE); }
    public static boolean isInfo() { return isOn(INFO); }

    /**
     * @throws IllegalArgumentException if severity is not between DEBUG and FATAL.
     */
    public static void validateSeverity(int severity)
    {
        if (severity < DEBUG || severity > FATAL)
            throw new IllegalArgumentException("Log severity must be between: " + DEBUG + " and " + FATAL + ", but got " + severity);
    }

    /** @return the class name without its package or enclosing classes */
    public static String getSimpleName(Class<?> clazz)
    {
        String name = clazz.getName();
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }

    /** @return the name cut or padded with blanks to the given length */
    public static String getPaddedName(String name, int length)
    {
        return new String(getPaddedNameAsChars(name, length));
    }

    public static char[] getPaddedNameAsChars(String name, int length)
    {
        char[] padded = new char[length];
        java.util.Arrays.fill(padded, ' ');
        name.getChars(0, Math.min(length, name.length()), padded, 0);
        return padded;
    }

    /** @return the message on one line, its line breaks turned into blanks */
    public static String makeSingleLineMessage(String message)
    {
        return message.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    /** @return the message followed by the stack trace of its cause */
    public static String appendStackTrace(String message, Throwable cause)
    {
        if (cause == null)
            return message;
        StringWriter trace = new StringWriter();
        cause.printStackTrace(new PrintWriter(trace));
        return message + ": " + trace.toString().trim();
    }
}
