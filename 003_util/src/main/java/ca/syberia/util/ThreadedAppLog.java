package ca.syberia.util;

import ca.syberia.util.logging.LogConfig;

import java.io.IOException;

/**
 * An AppLog that prepends the name of the calling thread to each log message.
 */
public class ThreadedAppLog extends AppLog
{

    private String m_threadName;

    /**
     * Create a log file using an initial verbosity for reporting to the file.
     *
     * @param logpath Path of the log
     * @param logfile Name of the log file
     * @param verbosity Initial verbosity for the file.
     */
    public ThreadedAppLog(String logpath, String logfile, int verbosity) throws IOException
    {
        super(logpath, logfile, verbosity);
    }

    /**
     * Create a log file.
     *
     * @param logpath Path of the log
     * @param logfile Name of the log file
     */
    public ThreadedAppLog(String logpath, String logfile) throws IOException
    {
        super(logpath, logfile);
    }

    /**
     * Create a log file using an initial verbosity for reporting to the file.
     *
     * @param logfile Name of the log file
     * @param verbosity Initial verbosity for the file.
     */
    public ThreadedAppLog(String logfile, int verbosity) throws IOException
    {
        super(logfile, verbosity);
    }

    /**
     * Create a log file.
     */
    public ThreadedAppLog(String logfile) throws IOException
    {
        super(logfile);
    }

    /**
     * Create a log file using the supplied configuration.
     * @param config Log configuration.
     */
    public ThreadedAppLog(LogConfig config) throws IOException
    {
        super(config);
    }

    protected synchronized void report(String formattedMessage)
    {
        // The date check and the write happen under the same lock, so concurrent threads cannot
        // interleave between them.
        reopenOnNewDate();
        super.report(formattedMessage);
    }

    //  Need the milliseconds to sort incoming and shutdown messages
    protected String getDateFormat()
    {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }
    
    public String getThreadName() { return m_threadName; }
    public void setThreadName(String aThreadName) { m_threadName = aThreadName; }
    
    protected String getSource(){
        String thread;
        // A set thread name replaces the caller's own name for every thread using this log.
        if (m_threadName == null) thread = Thread.currentThread().getName(); 
        else thread = m_threadName;
        String source = super.getSource();
        // Padded to 16 characters; a longer "thread source" is trimmed to its first 7 characters,
        // '_' and its tail.
        if (source == null || source.length() < 1) return getPaddedName(thread);
        return getPaddedName(thread + " " + source);
    }
}
