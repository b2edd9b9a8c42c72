/*
 * A ThreadedAppLog that writes each line as time, severity label, source and message joined by " |
 * ". It uses the calling thread's name as the source. It flushes only after messages at or above a
 * threshold severity. Each constructor reads that threshold once from the FAST.FLUSH.VERBOSITY
 * system property, so changing the property later does not affect an existing log.
 */
package ca.syberia.util.logging;

import ca.syberia.util.Log;

import java.io.IOException;

public class FastThreadedAppLog
    extends ThreadedAppLog
{
    private static final String SEPARATOR = " | ";

    /**
     * Threshold severity for flushing. It defaults to Log.ERROR when the property is unset or
     * unrecognised.
     */
    private final int m_flushVerbosity;

    public FastThreadedAppLog(String logpath, String logfile, int verbosity, long maxFileSize)
        throws IOException
    {
        super(logpath, logfile, verbosity, maxFileSize);
        m_flushVerbosity = getFlushVerbosityFromSystemProperty();
    }

    public FastThreadedAppLog(String logpath, String logfile)
        throws IOException
    {
        super(logpath, logfile);
        m_flushVerbosity = getFlushVerbosityFromSystemProperty();
    }

    public FastThreadedAppLog(String logfile, int verbosity)
        throws IOException
    {
        super(logfile, verbosity);
        m_flushVerbosity = getFlushVerbosityFromSystemProperty();
    }

    public FastThreadedAppLog(String logfile)
        throws IOException
    {
        super(logfile);
        m_flushVerbosity = getFlushVerbosityFromSystemProperty();
    }

    /**
     *  Constructor.
     *
     *  @param config  the configuration of the log.
     */
    public FastThreadedAppLog(LogConfig config)
        throws IOException
    {
        super(config);
        m_flushVerbosity = getFlushVerbosityFromSystemProperty();
    }

    @Override
    protected String getSource()
    {
        return Thread.currentThread().getName();
    }

    @Override
    protected String makeMessage(String className, int errorNumber, String message)
    {
        // The capacity covers both strings plus 20 for the separators and the error number, so
        // appending rarely regrows. A null className or message appends as "null". Example: "Foo |
        // 105 | text".
        StringBuilder buffer = new StringBuilder((className == null ? 0 : className.length()) + (message == null ? 0 : message.length()) + 20);
        return buffer.append(className).append(SEPARATOR).append(errorNumber).append(SEPARATOR).append(message).toString();
    }

    @Override
    protected void buildAndReport(int severity, long time, String source, String message)
    {
        // pre-allocate the built string, so there is less
        // garbage to clean up later
        StringBuilder buffer = new StringBuilder((source == null ? 0 : source.length()) + (message == null ? 0 : message.length()) + 30);

        // build the string
        buffer.append(time)
                    .append(SEPARATOR)
        .append(LogVerbosity.get(severity).getLabel())
                    .append(SEPARATOR)
                    .append(source);
        // The result is time, label, source and message, e.g. "1700000000000 | <label> | main |
        // Foo | 105 | text".
        buffer.append(SEPARATOR)
                    .append(message);

        // report
        report(severity, buffer.toString());
    }

    /**
     * Runs after each printed line. Lines below m_flushVerbosity stay buffered, while a line at or
     * above it forces a flush.
     */
    @Override
    protected void afterPrintln(int severity)
    {
        // don't flush each time to speed up logging, but
        // flush now and then
        if (severity >= m_flushVerbosity)
        {
            flush();
        }
    }

    /**
     * Upper-cases the property and maps it through LogVerbosity.valueOf. A missing or unknown name
     * leaves Log.ERROR.
     */
    private static int getFlushVerbosityFromSystemProperty()
    {
        String property = System.getProperty("FAST.FLUSH.VERBOSITY");
        int verbosity = Log.ERROR;
        if (property != null)
        {
            property = property.toUpperCase();
            try
            {
                verbosity = LogVerbosity.valueOf(property).getSeverity();
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        return verbosity;
    }
}
