package ca.syberia.util.logging;

import ca.syberia.util.Log;
import ca.syberia.util.collections.CopyOnAddList;
import ca.syberia.util.files.DiskUser;
import ca.syberia.util.files.RolloverFileObserver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**  
 *  A simple logging class.
 *
 *  <p>  A log is a collection of error and informational messages that
 *  give some idea of what is happening.
 */
public class AppLog
    extends FileLog
    implements DiskUser
{
    static final String DOT = ".";

    /**
     * Observers are called in order on the writer thread each time a log file is opened.
     */
    private final Collection< RolloverFileObserver > m_observers = new CopyOnAddList< RolloverFileObserver >();


    /**
     *  Constructor.
     *
     *  @param directory  the directory to hold the log files
     *  @param filenamePrefix  the common portion of the log file
     *  @param verbosity  the verbosity level of the log
     *  @param maxFileSizeBytes  the maximum size in bytes of a log file
     *  @throws IOException  if the log cannot be created
     */
    public AppLog(String directory, String filenamePrefix, int verbosity, long maxFileSizeBytes)
        throws IOException
    {
        // Passes true for useNewFileEachDay, so an AppLog always starts a new file when the day
        // number changes.
        super(directory, filenamePrefix, maxFileSizeBytes, true);
        setVerbosity(verbosity);
    }

    public AppLog(String logpath, String logfile, int verbosity)
        throws IOException
    {
        // A maximum size of -1 turns off size rollover, so file names carry no -NNN number.
        this(logpath, logfile, verbosity, -1);
    }

    public AppLog(String logpath, String logfile)
        throws IOException
    {
        this(logpath, logfile, Log.INFO);
    }

    public AppLog(String logfile, int verbosity)
        throws IOException
    {
        this(DOT, logfile, verbosity);
    }

    public AppLog(String logfile)
        throws IOException
    {
        this(DOT, logfile, Log.INFO);
    }

    /**
     *  Constructor.
     *
     *  @param config  the configuration of the log.
     */
    public AppLog(LogConfig config)
        throws IOException
    {
        this(
            config.getLogDirectory(),
            config.getLogFilename(),
            config.getVerbosity(),
            config.getMaxFileSize()
        );
    }

    @Override
    public long getUnallocatedReservedSpace()
    {
        File file = getCurrentFile();
        // Space still reserved for the current file. For example, a maximum of 10000 and a current
        // file of 2500 bytes give 7500. With no current file, zero bytes count as used.
        return getMaxSize() - (file != null ? file.length() : 0);
    }

    @Override
    public File[] getDirectories(File path)
    {
        File directory = getDirectory();
        // This is a plain string prefix test on absolute paths. It returns the log directory only
        // when that directory's path starts with the given path, and an empty array otherwise.
        if (directory.getAbsolutePath().startsWith(path.getAbsolutePath()) == true)
        {
            return new File[] { directory };
        }

        return new File[0];
    }

    @Override
    public List<File> getDeletableFiles(List<File> files)
    {
        // The file still being written is never offered for deletion. The caller's list is changed
        // in place and returned.
        files.remove(getCurrentFile());
        return files;
    }

    @Override
    protected void onNewFile(String fileName)
    {
        // A failing observer is logged and skipped, so the observers after it still run.
        for (RolloverFileObserver rolloverFileObserver : m_observers)
        {
            try
            {
                rolloverFileObserver.newFile();
            }
            catch (Exception e)
            {
                Log.warning(this, 105, "Could not handle new file for " + rolloverFileObserver, e);
            }
        }
    }

    public void addRolloverFileObserver(RolloverFileObserver observer)
    {
        m_observers.add(observer);
    }

    public boolean removeRolloverFileObserver(RolloverFileObserver observer)
    {
        return m_observers.remove(observer);
    }
}
