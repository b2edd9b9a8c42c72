/*
 * Writes log output to a file in a chosen directory, named from a base name, a day suffix and an
 * extension, and moves to a new file when the day changes. Every constructor leads to the first
 * one, which splits the file name, records the current day number and opens the first file through
 * init. The file only changes when a caller invokes reopenOnNewDate, which compares day numbers
 * and reopens under a new name.
 */
package ca.syberia.util;

import ca.syberia.util.logging.LogConfig;

import java.io.IOException;
import java.util.Date;

public class AppLog extends FileLog
{
//----------------------------------------------------------------------
// Constants

    public final static String DEFAULT_EXTENSION = "log";

//----------------------------------------------------------------------
// Members

    private String directory;
    private String baseName;
    private String extension;
    private NmxDateFormat dateFormatter = new NmxDateFormat("_yyyyMMdd");

    /**
     * Whole days since the epoch, computed as millis / 1000 / 86400 and compared with the current
     * day to detect a rollover.
     */
    private long logDate = 0;

//----------------------------------------------------------------------
    public AppLog(String logpath, String logfile, int verbosity) throws IOException
    {
        directory = logpath;
        baseName = logfile;
        extension = "";

        // Splits at the last dot: "app.v2.txt" gives base "app.v2" and extension "txt"; a name
        // with no dot, or ending in a dot like "app.", gets extension "log".
        int lastDot = logfile.lastIndexOf('.');
        if (lastDot >= 0)
        {
            baseName = logfile.substring(0, lastDot);
            extension = logfile.substring(lastDot + 1);
        }
        if (extension.length() < 1)
            extension = DEFAULT_EXTENSION;

        // setup log
        long now = System.currentTimeMillis();
        // For example, now = 90000000 ms gives 90000 / 86400 = 1, the second day.
        logDate = now / 1000 / 86400;
        String filename = buildLogName(now);
        init(directory, filename);
        setVerbosity(verbosity);
    }
//----------------------------------------------------------------------
    public AppLog(String logpath, String logfile) throws IOException
    {
        this(logpath, logfile, Log.INFO);
    }
//----------------------------------------------------------------------
    public AppLog(String logfile, int verbosity) throws IOException
    {
        this(".", logfile, verbosity);
    }
//----------------------------------------------------------------------
    public AppLog(String logfile) throws IOException
    {
        this(".", logfile, Log.INFO);
    }
//----------------------------------------------------------------------
    public AppLog(LogConfig config) throws IOException
    {
        this( config.getLogDirectory(), config.getLogFilename(), config.getVerbosity() );
    }
//----------------------------------------------------------------------
    public String buildLogName(long timeMillis)
    {
        String filename = baseName
            + dateFormatter.format(new Date(timeMillis))
            + "." + extension;

        return filename;
    }
//----------------------------------------------------------------------
    public boolean reopenOnNewDate()
    {
        long now = System.currentTimeMillis();
        long currentDate = now / 1000 / 86400;
        if (currentDate != logDate)
        {
            logDate = currentDate;
            String filename = buildLogName(now);
            try
            {
                // logDate is already advanced here, so if reopening throws, later calls on the
                // same day return false without trying again.
                reopen(directory, filename, false);
                report(this, 1, 3, "New log file: " + filename);
                return true;
            }
            catch (IOException ioe)
            {
                report(this, 2, 3, "Cannot open log file: " + filename);
            }
        }

        return false;
    }
}
