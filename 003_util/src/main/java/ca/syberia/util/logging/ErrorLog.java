/*
 * Declares what a log offers: reporting by object, class name or preformatted source, plus
 * verbosity control, flushing, closing, an isReporting check and named statistics values.
 */
package ca.syberia.util.logging;

import java.util.Map;

/**
 *  An interface specifying general rules for error logs.
 *
 *  <p> To use, implement the report method.
 */
public interface ErrorLog
{
    public void report(Object obj, int errNum, int severity, String message);

    public void report(Object obj, int errNum, int severity, String message, Throwable cause);

    public void report(String className, int errNum, int severity, String message);

    public void report(String className, int errNum, int severity, String message, Throwable cause);

    /**
     * These two forms take a time and source string directly, instead of an object or class name.
     */
    public void report(int severity, long time, String source, String message);

    public void report(int severity, int errNum, long time, String source, String message);

    public void setVerbosity(int level);

    public int getVerbosity();

    public void close();

    public void flush();

    public boolean isReporting();

    public Map<String, String> getStatistics();
}
