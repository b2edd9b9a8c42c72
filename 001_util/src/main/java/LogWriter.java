import ca.syberia.util.Log;

import java.io.Writer;

/**
 * Writer that reports each written chunk to Log under the given process name. close and flush do
 * nothing, so it stays usable after close.
 */
class LogWriter
    extends Writer {
    private String process;


/**
 * Constructor for class LogWriter.
 */
    public LogWriter(String p)  {
        process = p;
    }


/**
 * Closes the stream.
 */
    public void close() {
    }


/**
 * Flushes the stream.
 */
    public void flush() {
    }


/**
 * Report the given string.
 */
    public void write(String s) {
        // Chunks that are empty or only whitespace are dropped.
        if (!s.trim().equals("")) {
            Log.report(process, 1, 2, s);
        }
    }


/**
 * Report the given character buffer.
 */
    public void write(char[] cbuf, int off, int len) {
        write(new String(cbuf, off, len));
    }
}
