package ca.syberia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * An Error Log that writes reports to a text file.
 * The scheme to manage multiple files is not automated.
 */
public class FileLog extends PrintLog 
{
    /** Optional PrintWriter for message output. */
    private PrintWriter log;
    /** Directory path to log */
    private String logPath;
    /** Filename of log */
    private String logFile;
    /** Tells whether to print messages to screen as well */
    private boolean mirrorToScreen = true;

    /**
     * Leaves the log unopened so that subclasses can call init later.
     */
    protected FileLog() 
    {
        logPath = null;
        logFile = null;
        log = null;
    }

    public FileLog(String pathname, String filename) throws IOException 
    {
        this();
        init(pathname, filename);
    }

    public FileLog(String filename) throws IOException 
    {
        this();
        init(".", filename);
    }

    protected void init(String pathname, String filename) throws IOException
    {
        // Any writer already open is closed before being replaced.
        close();
        logPath = pathname;
        logFile = filename;
        log = open(logPath, logFile);
    }

    public void close() 
    {
        if (log != null)
            log.close();
        log = null;
    }

    public void finalize()
    {
        close();
    }

    private PrintWriter open(String pathname, String filename) throws IOException
    {
        File path = new File(pathname);
        // The mkdirs result is ignored; a missing directory surfaces as an IOException from
        // FileWriter.
        path.mkdirs();
        File file = new File(pathname, filename);
        // Append mode, so reopening keeps the existing content.
        PrintWriter writer = new PrintWriter(new FileWriter(file.getPath(), true));
        return writer;
    }

    public void setMirrorToScreen(boolean aBoolean)
    {
        mirrorToScreen = aBoolean;
    }

    public synchronized void reopen(String pathname, String filename, boolean isTest) throws IOException
    {
	// The new target is opened before the old writer is closed, so a failure leaves the current
	// log in use. With isTest, the target is only opened and closed, which still creates the
	// directories and the file.
	PrintWriter writer = open(pathname, filename);
	if (isTest)
	    writer.close();
	else
	{
	    close();
	    logPath = pathname;
	    logFile = filename;
	    log = writer;
	}
    }

    public synchronized void move() throws IOException 
    {
        close();
        File file = new File(logPath, logFile);
        Format fmt = new Format("_%03d");

        // try all file extensions from 1 to maxExtensions-1 and move
        // to first one not yet defined
        final int maxExtension = 1000;
        int extension = maxExtension;
        // There is no break: a successful rename sets extension to ext, which ends the loop.
        // Example: if suffixes 1 to 4 exist, the file moves to suffix 5. If no rename succeeds,
        // extension stays 1000 and the failure is reported.
        for (int ext = 1; ext < extension; ++ext) {
            File dest = new File(logPath, logFile + fmt.form(ext));
            if (!dest.exists() && file.renameTo(dest))
                extension = ext;
        }

        // A fresh file is always opened under the original name, whether or not the move
        // succeeded.
        log = open(logPath, logFile);
        if (extension < maxExtension)
            report(this, 0, 2, "Moved log to " + logFile + fmt.form(extension));
        else
            report(this, 0, 3, "Could not move log");
    }

    /**
     * Write a formatted message to the log file, and to the screen if mirroring is on.
     */
    protected synchronized void report(String formattedMessage) 
    {
        if (mirrorToScreen) 
            super.report(formattedMessage);
        if (log != null) 
        {
            log.println(formattedMessage);
            // Flushed after every line, so written reports are not held in the buffer.
            log.flush();
        }
    }
}
