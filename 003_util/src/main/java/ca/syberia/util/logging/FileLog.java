package ca.syberia.util.logging;

import ca.syberia.util.DateFormatter;
import ca.syberia.util.DateFormatterImpl;
import ca.syberia.util.MonotonicTime;
import ca.syberia.util.PropertyHelper;
import ca.syberia.util.StringHelper;
import ca.syberia.util.Time;
import ca.syberia.util.datetime.ElapsedTimeFormat;
import ca.syberia.util.files.FileHelper;
import ca.syberia.util.statistics.StatisticsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lines are put on a bounded queue and written to disk by one dedicated writer thread per log.
 * Reporting threads never touch the file.
 */
public class FileLog
    extends PrintLog
{
    /**
     * Static, so it is read once at class load and every FileLog gets the same capacity. The
     * default is 500.
     */
    private static final int QUEUE_CAPACITY = PropertyHelper.getStrictlyPositiveIntegerProperty("log.queue", 500);
    /**
     * Construction fails when the directory has fewer than this many bytes free.
     */
    private static final int MINIMUM_FREE_DISK_SPACE_IN_BYTES = 1000;
    /**
     * While the writer is active, a report waits up to 5 seconds for room in the queue before the
     * message is discarded.
     */
    private static final int WAIT_TO_QUEUE = 5 * 1000;
    private static final int DEFAULT_WAIT_TO_COMPLETE_MS = 30 * 1000;
    private static final long WAIT_SLICE = 25;

    /**
     * Appended after every line and counted in the file size.
     */
    static final byte[] LINE_SEPARATOR = System.getProperty("line.separator").getBytes();
    static final long WRITE_EXCEPTION_REPORT_INTERVAL = Time.minutesToMillis(2L);

    /**
     * Put after the prefix when a new file is made each day, giving eight digits of year, month
     * and day.
     */
    public static final String DATE_FORMAT = "_yyyyMMdd";
    public static final DateFormatter DEFAULT_FILENAME_FORMATTER = DateFormatterImpl.get(DATE_FORMAT);

    private boolean m_mirrorToScreen = false;

    private final BlockingQueue<LogMessage> m_queue =
        new ArrayBlockingQueue<LogMessage>(QUEUE_CAPACITY);
    private final LogMessageWriter m_logMessageWriter;

    /**
     * The writer reads and resets this count when it reports lost messages.
     */
    final AtomicInteger m_messagesMissed = new AtomicInteger(0);

    /**
     * Counts offers that timed out while the writer was active.
     */
    private int m_discarded = 0;

    private volatile long m_offerTimeMillis = 0;
    /**
     * Offer statistics, updated by the reporting threads.
     */
    private volatile long m_offerCount;

    public FileLog(String fileName)
        throws IOException
    {
        this(".", fileName);
    }

    public FileLog(String directory, String fileName)
        throws IOException
    {
        this(directory, fileName, -1, false);
    }

    public FileLog(String directory, String fileName, long maxSize)
        throws IOException
    {
        this(directory, fileName, maxSize, false);
    }

    public FileLog(String directory, String fileName, long maxSize, boolean useNewFileEachDay)
        throws IOException
    {
        super();

        File path = new File(directory);
        // Checked before the writer thread starts, so directory problems surface as an IOException
        // from the constructor.
        checkValidDirectory(path);

        // create and start the writer
        m_logMessageWriter = new LogMessageWriter(m_queue, new File(directory), fileName, maxSize, useNewFileEachDay);

        // create and start the writing thread
        int startExtension = fileName.lastIndexOf('.');
        // The thread name drops the extension, so "app.log" gives "LogWriter-app".
        String name = startExtension < 0 ? fileName : fileName.substring(0, startExtension);
        Thread writingThread = new Thread(m_logMessageWriter, "LogWriter-" + name);
        writingThread.start();
    }

    private static void checkValidDirectory(File path)
        throws IOException
    {
        // mkdirs is tried only when the directory is missing.
        if (!path.exists() && !path.mkdirs())
        {
            throwDirectoryError(path, "Cannot create");
        }
        if (!path.isDirectory())
        {
            throwDirectoryError(path, "Invalid");
        }
        if (!path.canWrite())
        {
            throwDirectoryError(path, "Cannot write to");
        }
        if (FileHelper.getFreeSpace(path.getAbsolutePath()) < MINIMUM_FREE_DISK_SPACE_IN_BYTES)
        {
            throwDirectoryError(path, "Out of space in");
        }
    }

    private static void throwDirectoryError(File path, String error)
        throws IOException
    {
        error += " log file directory: " + path.getAbsolutePath();
        // Also printed to stderr, because the log itself cannot carry this error.
        System.err.println(error);
        throw new IOException(error);
    }

    public boolean isReporting()
    {
        return m_logMessageWriter.isWriting();
    }

    public String getFileName()
    {
        return m_logMessageWriter.getFileName();
    }

    public File getCurrentFile()
    {
        // Null until the first text line is written, because the writer chooses the name lazily.
        return getFileName() != null ? new File(getDirectory(), getFileName()) : null;
    }

    public File getDirectory()
    {
        return m_logMessageWriter.getDirectory();
    }

    /**
     *  Returns the maximum log file size. Note in the case of log rollover, the log files will
     *  be no larger than this size, but total log size could exceed this value as it depends on the
     *  number of rolled over log files.
     */
    public long getMaxSize()
    {
        return m_logMessageWriter.getMaxSize();
    }

    /**
     *  Returns the total disk space used by the existing log files.
     */
    public long getUsedDiskSpace()
    {
        // Sums every file whose name starts with the prefix (without the extension), including
        // rolled-over files and files from earlier days.
        File[] existingFiles = getExistingFiles(m_logMessageWriter.getDirectory(), m_logMessageWriter.getFileNamePrefix());

        long size = 0;
        for (File existingFile : existingFiles)
        {
            size += existingFile.length();
        }
        return size;
    }

    /**
     * Order matters. CLOSE is forced into the queue first, evicting text lines if needed, so that
     * everything queued before it is written. Only then does close wait.
     */
    public void close()
    {
        // guarantee the log is closed after the queue empties
        sendGuaranteed(new LogMessage(LogMessage.Type.CLOSE));

        // If the writer already stopped or did not drain within 30 seconds, pending lines are
        // dropped and a second CLOSE is offered so the writer still ends.
        if (!isReporting() || !waitUntilComplete())
        {
            // log was closed by another thread or it took too long
            m_queue.clear();
            send(new LogMessage(LogMessage.Type.CLOSE));
        }
    }

    public void flush()
    {
        // The FLUSH can be dropped if the queue stays full for 5 seconds. The result is ignored.
        send(new LogMessage(LogMessage.Type.FLUSH));
    }

    public void setMirrorToScreen(boolean aBoolean)
    {
        m_mirrorToScreen = aBoolean;
    }

    /**
     *  Guarantees that all previous logging is written to disk.  Useful so that a previous error or warning
     *  is guaranteed to be seen when the program is closed.
     */
    public boolean waitForAllLogsWritten()
    {
        return waitUntilComplete();
    }

    /**
     *  Guarantees that all previous logging is written to disk, or until the given timeout is complete.
     *  Useful so that a previous error or warning is guaranteed to be seen when the program is closed.
     *
     *  <p> The method does not mean all the logs are actually flushed; it simply waits until
     *  the log thread has the chance to complete its work.
     */
    public boolean waitForAllLogsWritten(int maxWaitMillis)
    {
        return waitUntilComplete(maxWaitMillis);
    }

    protected boolean waitUntilComplete()
    {
        return waitUntilComplete(DEFAULT_WAIT_TO_COMPLETE_MS);
    }

    /**
     * Returns true once the queue is empty. That means the writer has taken every item, not that
     * the items are flushed to disk.
     */
    protected boolean waitUntilComplete(int maxWaitMillis)
    {
        // send a NULL event to flush out the other items
        sendGuaranteed(new LogMessage(LogMessage.Type.NULL));

        // wait for the event to be processed or for a maximum time to elapse
        int timeToWait = maxWaitMillis;
        // The default of 30000 ms in 25 ms slices allows up to 1200 sleeps. An interrupt is
        // swallowed and the slice still counts.
        while (!m_queue.isEmpty() && timeToWait > 0)
        {
            try
            {
                Thread.sleep(WAIT_SLICE);
            }
            catch (InterruptedException e)
            {
            }

            timeToWait -= WAIT_SLICE;
        }

        // return whether the queue flushed itself correctly
        return m_queue.isEmpty();
    }

    protected void onNewFile(String fileName)
    {
        // for subclasses
    }

    protected long getCurrentDaysSinceEpoch()
    {
        // Whole UTC days since the epoch. For example, 172800000 ms is day 2.
        return System.currentTimeMillis() / 86400000L;
    }

    private boolean send(LogMessage message)
    {
        // Once the writer has stopped, nothing waits. The offer fails at once if the queue is
        // full, and it is not counted in the statistics.
        if (!isReporting())
        {
            return m_queue.offer(message);
        }

        long startOfferMark = MonotonicTime.mark();

        try 
        {
            boolean accepted = m_queue.offer(message, WAIT_TO_QUEUE, TimeUnit.MILLISECONDS);
            if (!accepted)
            {
                m_discarded++;
            }

            return accepted;
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            // Updated in finally, so timed-out and interrupted offers are counted too.
            m_offerCount++;
            m_offerTimeMillis += MonotonicTime.elapsedMillis(startOfferMark);
        }
    }

    private void sendGuaranteed(LogMessage message)
    {
        // Retries until the message fits. Each pass removes at most one TEXT line, scanning from
        // the head, and counts it as missed. FLUSH, CLOSE and NULL are never evicted.
        while (!m_queue.offer(message))
        {
            // try to queue the event by removing other events from the queue until
            // it fits.
            // we do not have the priviledge to remove the close, flush, or null events.
            for (LogMessage textMessage : m_queue)
            {
                if (textMessage.type() == LogMessage.Type.TEXT)
                {
                    // remove the first text message we find in the queue
                    m_queue.remove(textMessage);
                    onMessageMissed();
                    break;
                }
            }
        }
    }

    private void onMessageMissed()
    {
        m_messagesMissed.incrementAndGet();
    }

    /**
     * The line is mirrored to the screen before it is queued.
     */
    protected void report(int severity, String formattedMessage)
    {
        if (m_mirrorToScreen)
        {
            // Note: for speed purposes, this can be removed
            super.report(severity, formattedMessage);
        }

        // A line that cannot be queued is counted and reported later in the file as a lost
        // message.
        boolean queued = send(new LogMessage(formattedMessage));
        if (!queued)
        {
            // message could not be queued, increment the missed messages
            // count
            onMessageMissed();
        }
    }

    private static class LogMessage
    {
        /**
         * NULL carries no text and the writer skips it. It is only a marker for waitUntilComplete.
         */
        public static enum Type { TEXT, FLUSH, CLOSE, NULL };

        private final Type m_type;
        private final String m_text;

        LogMessage(String text)
        {
            m_type = Type.TEXT;
            m_text = text;
        }

        LogMessage(Type type)
        {
            m_type = type;
            m_text = null;
        }

        Type type()
        {
            return m_type;
        }

        String text()
        {
            return m_text;
        }
    }

    private class LogMessageWriter
        implements Runnable
    {
        /**
         * The poll timeout. An idle writer flushes once per timeout.
         */
        private static final long TIMEOUT_IN_MILLIS = 1000;

        public final static String DEFAULT_EXTENSION = "log";
        private final static long MAXIMUM_MILLIS_BETWEEN_FLUSH = 1000L;
        
        //the message queue
        private final BlockingQueue<LogMessage> m_messageQueue;
        private final String m_fileNamePrefix;
        private final File m_directory;
        private final long m_maxFileSize;
        private final boolean m_useNewFileEachDay;
        private final DateFormatter m_filenameDateFormatter;
        private final String m_extension;
        
        /**
         * Volatile because other threads read it through getFileName and isWriting.
         */
        private volatile String m_fileName; //just the file name
        private volatile boolean m_isWriting = true;
        
        /**
         * Used only by the writer thread.
         */
        private OutputStream m_log;
        private long m_lastDate;
        private int m_fileNumber;
        private long m_fileSize;
        
        private int m_failedWrites = 0;
        
        private long m_lastFlushMark = MonotonicTime.mark();
        
        public LogMessageWriter(
            BlockingQueue<LogMessage> queue,
            File directory, String fileNamePrefix, long maxSize, boolean useNewFileEachDay)
        {
            m_messageQueue = queue;
            m_directory = directory;

            // check the file name
            int extensionIndex = fileNamePrefix.lastIndexOf('.');
            // "server.txt" gives prefix "server" and extension "txt". "server" gives extension
            // "log".
            m_extension = extensionIndex > -1 ? fileNamePrefix.substring(extensionIndex + 1) : DEFAULT_EXTENSION;
            m_fileNamePrefix = extensionIndex > -1 ? fileNamePrefix.substring(0, extensionIndex) : fileNamePrefix;
            
            // save configuration info
            m_maxFileSize = maxSize;
            m_useNewFileEachDay = useNewFileEachDay;
            m_filenameDateFormatter = DEFAULT_FILENAME_FORMATTER;
        }

        public long getMaxSize()
        {
            return m_maxFileSize;
        }

        public boolean isWriting()
        {
            return m_isWriting;
        }

        public String getFileName()
        {
            return m_fileName;
        }

        public File getDirectory()
        {
            return m_directory;
        }

        public String getFileNamePrefix()
        {
            return m_fileNamePrefix;
        }

        /**
         * The loop ends only on CLOSE. Any Throwable is swallowed so the thread keeps running.
         */
        public void run()
        {
            boolean stayAlive = true;
            while (stayAlive)
            {
                // run the log until it is shut down
                // error messages are ignored to prevent the run() method from exiting unexpectedly
                //
                try
                {
                    LogMessage message = m_messageQueue.poll(TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);
                    if (message == null)
                    {
                        // no activity, flush the stream just in case
                        flush();
                    }
                    else
                    {
                        switch (message.type())
                        {
                            case FLUSH:
                                flush();
                                break;
                             case TEXT:
                                 write(message.text());
                                 // always check if it needs to be flushed
                                 checkFlush();
                                 break;

                            case CLOSE:
                                close();
                                stayAlive = false;
                                break;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // guarantee that the run method does not stop and any errors are ignored
                }
            }

            // log is no longer reporting
            m_isWriting = false;

            // stop all messages from queue by removing them all
            m_messageQueue.clear();
        }

        private void write(String text)
        {
            // The file name is chosen and the file opened on the first text line, not at
            // construction.
            if (m_fileName == null)
            {
                // determine the file string
                createInitialFileName();
                open();
            }

            // If opening failed, m_log is null and the line is dropped without being counted.
            if (m_log != null)
            {
                try
                {
                    // write the line safely
                    checkForNewDay();
                    checkForTooBig();
                    // Size is counted in bytes of the platform default charset, plus the
                    // separator.
                    m_fileSize += writeLine(text);
                    onWriteSuccess();
                }
                catch (IOException e)
                {
                    // Failed lines are counted and reported after the next successful write.
                    onWriteFailure();
                }
            }
        }

        private int writeLine(String text)
            throws IOException
        {
            byte[] bytes = text.getBytes();
            m_log.write(bytes);
            m_log.write(LINE_SEPARATOR);
            return bytes.length + LINE_SEPARATOR.length;
        }

        /**
         *  This method is called before each write to the log. It checks that the log is not too big.
         */
        private void checkForTooBig()
        {
            // Checked before writing, so a file can pass the limit by one line. For example, with
            // a limit of 1000 and a size of 990, a 50-byte line leaves 1040, and the next write
            // rolls over. At exactly 1000 there is no rollover. -1 disables the check.
            if (m_maxFileSize > -1 && m_fileSize > m_maxFileSize)
            {
                close();
                changeFileNameToNewNumber();
                open();
            }
        }

        /**
         *  This method is called before a line is written to the log. It may end one log and open another
         *  if it is a different day.
         */
        private void checkForNewDay()
        {
            if (m_useNewFileEachDay)
            {
                long currentDate = getCurrentDaysSinceEpoch();
                if (currentDate != m_lastDate)
                {
                    close();
                    changeFileNameToNewDay();
                    open();
                }
                // Updated on every write, whether or not a new file was opened.
                m_lastDate = currentDate;
            }
        }

        private void changeFileNameToNewNumber()
        {
            m_fileNumber++;
            m_fileName = buildFileName(getCurrentDaysSinceEpoch(), m_fileNumber);
        }

        private void changeFileNameToNewDay()
        {
            // Numbering restarts at 1 each day.
            m_fileNumber = 1;
            m_fileName = buildFileName(getCurrentDaysSinceEpoch(), m_fileNumber);
        }

        private void open()
        {
            try
            {
                File file = new File(m_directory, m_fileName);
                // Opened in append mode, so a restart resumes an existing file, and the size count
                // starts from its current length.
                FileOutputStream fileStream = new FileOutputStream(file, true);
                m_log = new BufferedOutputStream(fileStream);
                m_fileSize = file.length();
                m_lastDate = getCurrentDaysSinceEpoch();
                // Subclasses get the full path every time a file opens, the first file included.
                onNewFile(file.getPath());
            }
            catch (FileNotFoundException e)
            {
                // A failed open leaves m_log null and marks the writer as not writing.
                onIoFailure();
            }
        }

        private void close()
        {
            if (m_log != null)
            {
                try
                {
                    m_log.close();
                }
                catch (IOException e)
                {
                    onIoFailure();
                }
                // Cleared even if close threw, so writes are skipped until the next open.
                m_log = null;
            }
        }
        
        private void checkFlush()
        {
            // Under steady traffic this flushes at most about once a second.
            if (MonotonicTime.elapsedMillis(m_lastFlushMark) > MAXIMUM_MILLIS_BETWEEN_FLUSH)
            {
                flush();
            }
        }

        private void flush()
        {
            if (m_log != null)
            {
                try
                {
                    m_log.flush();
                    m_lastFlushMark = MonotonicTime.mark();
                }
                catch (IOException e)
                {
                    onIoFailure();
                }
            }
        }

        private void onWriteFailure()
        {
            onIoFailure();
            m_failedWrites++;
        }

        private void onIoFailure()
        {
            m_isWriting = false;
        }

        private void onWriteSuccess()
        {
            // A successful write restores isWriting, so senders wait for queue room again.
            m_isWriting = true;
            if (m_failedWrites > 0)
            {
                // Adds queue-side misses, reset to zero here, to failed writes. For example, 3
                // failed writes and 2 missed lines give "There were 5 lost log messages". The
                // notice follows the line just written.
                int missed = m_messagesMissed.getAndSet(0) + m_failedWrites;
                try
                {
                    writeLine("+++ There were " + missed + " lost log messages due to file errors.");
                }
                catch (IOException e)
                {
                }
                m_failedWrites = 0;
            }
        }

        /**
         *  Builds a suitable log filename.
         *
         *  @param day  the day for the log date, if necessary
         *  @param fileNumber  the number of the log file, if necessary
         *  @return the complete name of the file
         */
        private String buildFileName(long day, int fileNumber)
        {
            String filename = getFullFileNamePrefix(day);

            // The number suffix appears only when a size limit is set, padded to three digits. For
            // example, file 7 with prefix "app" gives "app-007.log". Numbers above 999 just get
            // longer.
            if (m_maxFileSize > -1)
            {
                filename += '-' + StringHelper.padStartToLength(Integer.toString(fileNumber), 3, '0');
            }

            filename += "." + m_extension;
            return filename;
        }

        private String getFullFileNamePrefix(long day)
        {
            if (m_useNewFileEachDay)
            {
                return m_fileNamePrefix + m_filenameDateFormatter.format(new Date(day * 86400000L));
            }
            else
            {
                return m_fileNamePrefix;
            }
        }

        private void createInitialFileName()
        {
            File path = m_directory;
            path.mkdirs();

            if (m_maxFileSize > -1)
            {
                // if we're limiting file sizes, find the highest number and
                // start with that.
                long date = getCurrentDaysSinceEpoch();
                String prefix = getFullFileNamePrefix(date);
                File[] existingFiles = getExistingFiles(m_directory, prefix);

                // MIN_VALUE means no numbered file was found, which is also what getFileNumber
                // returns for names it cannot parse.
                int highestNumber = Integer.MIN_VALUE;
                // listFiles returns null when the directory cannot be listed.
                if (existingFiles != null)
                {
                    for (File existingFile : existingFiles)
                    {
                        highestNumber = Math.max(highestNumber, getFileNumber(existingFile.getName()));
                    }
                }

                if (highestNumber == Integer.MIN_VALUE)
                {
                    // no files detected yet or invalid format, so begin from 1
                    m_fileNumber = 1;
                    m_fileName = buildFileName(date, m_fileNumber);
                }
                else
                {
                    // check the last file and see if it is small enough
                    m_fileName = buildFileName(date, highestNumber);
                    File file = new File(m_directory, m_fileName);

                    // The highest-numbered file is reused only if it exists, is writable and is
                    // still under the limit. Otherwise numbering moves to the next number.
                    if (file.exists() && file.canWrite() && file.length() < m_maxFileSize)
                    {
                        // ok to write to this file
                        m_fileNumber = highestNumber;
                    }
                    else
                    {
                        // start from a new file
                        m_fileNumber = highestNumber + 1;
                        m_fileName = buildFileName(date, m_fileNumber);
                    }
                }
            }
            else
            {
                if (m_useNewFileEachDay)
                {
                    // The -1 file number is not used, because without a size limit no suffix is
                    // added.
                    m_fileName = buildFileName(getCurrentDaysSinceEpoch(), -1);
                }
                else
                {
                    m_fileName = m_fileNamePrefix + "." + m_extension;
                }
            }
        }
    }

    /**
     * Parses the text between the last '-' and the last '.'. "app-012.log" gives 12. "app.log",
     * "-5.log" and "app-x.log" give MIN_VALUE.
     */
    static int getFileNumber(String filename)
    {
        int dashIndex = filename.lastIndexOf('-');
        if (dashIndex > 0)
        {
            int dotIndex = filename.lastIndexOf('.');
            // At least one character must lie between the dash and the dot.
            if (dotIndex > dashIndex + 1)
            {
                String fileNumberText = filename.substring(dashIndex + 1, dotIndex);
                try
                {
                    return Integer.parseInt(fileNumberText);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    protected static File[] getExistingFiles(File directory, final String prefix)
    {
        // Matches on the name prefix only, and returns null when the directory cannot be listed.
        File[] existingFiles = directory.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(prefix);
            }
        });
        return existingFiles;
    }

    public long getOfferCount()
    {
        return m_offerCount;
    }

    public long getOfferTimeMillis()
    {
        return m_offerTimeMillis;
    }

    public int getDiscaredCount()
    {
        return m_discarded;
    }

    @Override
    public Map<String, String> getStatistics()
    {
        Map<String, String> stats = new LinkedHashMap<String, String>();

        long offerCount = getOfferCount();
        long offerTimeMillis = getOfferTimeMillis();
        // Timed-out offers as a share of all counted offers.
        stats.put("Discarded Messages", StatisticsHelper.getIsOf(getDiscaredCount(), offerCount));
        stats.put("Queue", StatisticsHelper.getIsOf(m_queue.size(), QUEUE_CAPACITY));
        stats.put("Offer Time", ElapsedTimeFormat.format(offerTimeMillis));
        // The guard avoids dividing by zero before any offer is made.
        if (offerCount > 0)
        {
            // The average is in nanoseconds. For example, 50 ms over 1000 offers gives 50000 ns.
            stats.put("Avg Offer Time", ElapsedTimeFormat.formatNanos(Time.millisToNanos(offerTimeMillis) / offerCount));
        }
        return stats;
    }
}
