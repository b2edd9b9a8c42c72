import ca.syberia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Runs external commands under a time limit and sends their output to a Writer.
 */
class ExtractRuntime {
    private int processTimeout;


/**
 * Constructor for class ExtractRuntime.
 */
    public ExtractRuntime(int t)  {
        processTimeout = t;
    }


/**
 * Cleans out files and if necessary, directories.
 */
    public void cleanDir(String source, String pattern, boolean recursive)
            throws ExtractException {

        String src = source;
        if (!(source.endsWith(File.separator))) {
            src = source.concat(File.separator);
        }

        int status = 0;

        // Recursive mode removes src itself and everything below it. Otherwise only files matching
        // pattern directly in src are deleted. /Q stops both commands from prompting.
        if (recursive) {
            // Recursively delete all files & directories under src
            Writer err = new LogWriter("rmdir");
            status = exec("cmd /C rmdir /S /Q", src, source, err);
        } else {
            // Just delete all files with pattern in src
            Writer err = new LogWriter("del");
            status = exec("cmd /C del /Q ", src + pattern, source, err);
        }

        if (status != 0) {
            // Any nonzero status, including that of a killed process, raises this exception.
            throw new ExtractException("Unable to clean up " + src +
                    pattern + ".");
        }
    }


/**
 * Executes the command and redirects its standard output and
 * standard error to the given writer.
 */
    public int exec(String cmdStr, String argStr, String source, Writer err)
            throws ExtractException {
        Process process = null;

        Log.report(this, 0, 1, cmdStr + " " +  argStr);

        try {
            process = Runtime.getRuntime().exec(cmdStr + " " + argStr);

            // Standard input is closed at once, so a child reading input sees its end instead of
            // waiting.
            process.getOutputStream().close();
            OutputRedirector stdout =
                    new OutputRedirector(process.getInputStream(), err);
            OutputRedirector stderr =
                    new OutputRedirector(process.getErrorStream(), err);

            // The process is forced to terminate if it exceeds
            // the processTimeout limit.
            long startTime = System.currentTimeMillis();
            // exitValue throws while the child still runs, so this polls every 250 ms until the
            // timeout passes.
            while (System.currentTimeMillis() <= (startTime + processTimeout)) {
                try {
                    return process.exitValue();
                } catch (IllegalThreadStateException itse) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ie) {
                        process.destroy();
                        throw new ExtractException(
              "Killing " + cmdStr + " and shutting down.");
                    }
                }
            }
            Log.report(this, 1, 4, "Spawned process " + cmdStr +
                " not responding.");
            Log.report(this, 2, 4, "Killing process ...");

            stdout.interrupt();
            stderr.interrupt();

            process.destroy();
            // A process killed after the timeout reports status 100.
            return 100;

        } catch (IOException ioe) {
            try {
                // The writer is closed before the clean-up runs. Clean-up errors are logged, and
                // the original error is still thrown.
                err.close();
                // A failed clean-up must not start another clean-up.
                if (!cmdStr.startsWith("cmd /C ")) {
                    cleanDir(source, "*.*", true);
                }
            } catch (Exception e) {
                Log.report(this, 3, 3, "Exec error: " +
                        "unable to clean up " + source + ".");
            }
            throw new ExtractException(cmdStr + " error: " + ioe.getMessage());

        }
    }
}
