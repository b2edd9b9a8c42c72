/*
 * Holds the file name, directory, verbosity and maximum file size that AppLog's LogConfig
 * constructor reads. It turns a verbosity name into a severity number once, at construction.
 */
package ca.syberia.util.logging;

import ca.syberia.util.Log;

public class AppLogConfig
    implements LogConfig
{
    private final String m_logFilename;
    private final String m_logDirectory;
    private int m_verbosity;
    private final long m_maxFileSize;

    public AppLogConfig(String fileName, String directoryName, String verbosityName, long maxFileSize)
    {
        m_logFilename = fileName;
        m_logDirectory = directoryName;
        // This default stays when the name matches no LogVerbosity constant, because the empty
        // catch below leaves it untouched.
        m_verbosity = Log.INFO;

        try
        {
            // The name is upper-cased before valueOf, so lower-case names match too. verbosityName
            // must not be null.
            m_verbosity = LogVerbosity.valueOf(verbosityName.toUpperCase()).getSeverity();
        }
        catch (IllegalArgumentException e) { }

        m_maxFileSize = maxFileSize;
    }

    public AppLogConfig(String fileName, String directoryName, String verbosityName)
    {
        // -1 means no size limit: FileLog's writer numbers and rolls over files only when the
        // maximum is above -1.
        this(fileName, directoryName, verbosityName, -1);
    }

    public String getLogFilename()
    {
        return m_logFilename;
    }

    public String getLogDirectory()
    {
        return m_logDirectory;
    }

    public int getVerbosity()
    {
        return m_verbosity;
    }

    public long getMaxFileSize()
    {
        return m_maxFileSize;
    }
}
