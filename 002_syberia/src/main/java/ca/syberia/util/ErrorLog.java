package ca.syberia.util;

/**
 * The ErrorLog interface defines methods that must be implemented to provide an
 * error report logger.
 *</p>
 * All logs can have their verbosity threshold set. 
 * Messages are reported only if they are at or above the threshold. 
 * If a message has a severity under the set verbosity, it will be ignored.
 * </p>
 * Each message can have a different source.
 * The source of the message must be unique to that module.  It is recommended that
 * this source be the name of the class.
 */

public interface ErrorLog {
    /**
     * Sending a message to the log with the specified source and reportCode
     * at the specified severity.
     */
    public String report(Object source, int reportCode, int severity, String report);

    /**
     * Sending a message to the log with the specified source and reportCode
     * at the specified severity.
     */
    public String report(String source, int reportCode, int severity, String report);

    /** Sending a message to the log with the specified severity and time. */
    public String report(int severity, long time, String source, String report);

    /** Sending a message to the log with the specified reportCode, severity and time. */
    public String report(int reportCode, int severity, long time, String source, String report);

    /** Set the minimum severity level to trigger a report. */
    public void setVerbosity(int reportLevel);

    /** Get the minimum severity level to trigger a report. */
    public int getVerbosity();

    /** Close the error log */
    public void close();
}
