/*
 * Formats log records and prints them to standard output. Each record is a severity label, a GMT
 * timestamp, a source and a message, joined by single spaces. The four public report overloads
 * drop records whose severity is below the current verbosity. When a record is built from a class
 * or caller name, the message starts with that name padded or cut to a fixed width and an error
 * number padded to three digits. Subclasses change the output through report(String),
 * getDateFormat and getSource.
 */
package ca.syberia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Log (to std out) with out need for configuration.
 * <p>
 * Generate a log record using the following printf 
 * style format:<br>
 * #d #s (#03d) #s<br>
 * <p>The following abbreviations are used in the format:<br>
 * 1. value of <code>severityLabel</code><br>
 * 2. current date in the form <code>datePattern</code><br>
 * 3. name of client logging event<br>
 * 4. error number<br>
 * 5. log message<br>
 * <p>
 */

public class PrintLog implements ErrorLog
{
    static final int NAME_LENGTH = 16;
    private static final int NAME_PRE_WIDTH = 8;
    /**
     * Holds 25 spaces (16 + 8 + 1), which is the largest width getPaddedName accepts.
     */
    private static final char[] NAME_PADDING = new char[NAME_LENGTH + NAME_PRE_WIDTH + 1];
    private static final char NAME_DELIMITER = '_';
    static {
        Arrays.fill(NAME_PADDING, ' ');
    }

    private final DateFormat dateFormatter;
    private int verbosity = Log.INFO;
    private String localSource = "";

    public PrintLog(){
        // getDateFormat is called from this constructor, so an override must not depend on
        // subclass fields. The formatter is used only from the synchronized report methods, since
        // SimpleDateFormat is not thread-safe.
        dateFormatter = new SimpleDateFormat(getDateFormat());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    protected String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Override to report the log message in another manner
     * than to std output.
     */
    protected void report(String formattedMessage){
        // Every overload ends up here; ThreadedAppLog overrides it to reopen its file on a new
        // date first.
        System.out.println(formattedMessage);
    }

    /**
     * Pads the provided name to the default name length
     * using the default name width.
     */
    protected String getPaddedName(String name){
        return getPaddedName(name, NAME_LENGTH);
    }

    /**
     * Pads the provided name to the specified name length
     * using the default name width.
     */
    protected String getPaddedName(String name, int length){
        // Widths below 8 are rejected because a long name keeps its first 8 characters; the upper
        // bound is the size of NAME_PADDING.
        if (length < NAME_PRE_WIDTH || length > NAME_PADDING.length){
            throw new IllegalArgumentException("Length must be between "+NAME_PRE_WIDTH+" and "+NAME_PADDING.length);
        }
        StringBuffer buffer = new StringBuffer(length);
        // A short name is left-aligned in spaces: "Runner" at width 16 becomes "Runner" followed
        // by 10 spaces.
        if (name.length() <= length){
            buffer.append(NAME_PADDING, 0, length);
            buffer.replace(0, name.length(), name);
        }
        else{
            // For a long name, the buffer first takes the last `length` characters, and its first
            // 8 are then overwritten with the name's first 8. Char 7 then becomes '_'. For
            // example, "ABCDEFGHIJKLMNOPQRST" at width 16 gives "ABCDEFG_MNOPQRST".
            String pre = name.substring(0, NAME_PRE_WIDTH);
            String post = name.substring(name.length() - length);
            buffer.replace(0, length, post);
            buffer.replace(0, NAME_PRE_WIDTH, pre);
            buffer.setCharAt(NAME_PRE_WIDTH-1, NAME_DELIMITER);
        }
        return buffer.toString();
    }

    private String getClassName(Object obj){
        String className = obj.getClass().getName();
        // Keeps only the part after the last '.', so a packaged class logs under its simple name.
        return className.substring(className.lastIndexOf('.')+1, className.length());
    }

    public synchronized String report(Object obj, int errNum, int severity, String message){
        if (severity < Log.DEBUG || severity > Log.FATAL){
            throw new IllegalArgumentException("Log severity must be between: 0 and 5, but got "+severity);
        }
        if (severity >= verbosity){
            return buildReport(getClassName(obj), errNum, severity, message);
        }
        return null;
    }

    public synchronized String report(String name, int errNum, int severity, String message){
        if (severity < Log.DEBUG || severity > Log.FATAL) {
            throw new IndexOutOfBoundsException("illegal log severity: "+severity);
        }
        if (severity >= verbosity) {
            return buildReport(name, errNum, severity, message);
        }
        return null;
    }

    public synchronized String report(int severity, long time, String source, String message){
        if (severity < Log.DEBUG || severity > Log.FATAL){
            // Here an out-of-range severity is changed to 6 instead of being rejected, and 6 is
            // then used as an index into Log.severityLabel.
            severity = 6;
        }
        if (severity >= verbosity){
            return buildReport(severity, time, source, message);
        }
        return null;
    }

    public synchronized String report(int severity, int errNum, long time, String className, String message){
        if (severity < Log.DEBUG || severity > Log.FATAL)
        {
            severity = 6;
        }
        if (severity >= verbosity)
        {
            return buildReport(severity, errNum, time, className, message);
        }
        return null;
    }

    private String buildReport(String className, int errNum, int severity, String message){
        // Stamps the record with the current time and this log's source.
        return buildReport(severity, System.currentTimeMillis(), getSource(), makeMessage(className, errNum, message));
    }

    private String makeMessage(String className, int errNum, String message){
        StringBuffer buffer = new StringBuffer(getPaddedName(className, NAME_LENGTH));
        buffer.append('(');
        // Pads the error number to three digits: 7 becomes "007", 42 becomes "042", and 123 is
        // unchanged.
        if (errNum < 10){
            buffer.append("00");
        }
        else if (errNum < 100){
            buffer.append('0');
        }
        buffer.append(errNum);
        buffer.append(')');
        buffer.append(' ');
        buffer.append(message);
        return buffer.toString();
    }

    private String buildReport(int severity, int errNum, long time, String className, String message) {
        return buildReport(severity, time, getSource(), makeMessage(className, errNum, message));
    }

    private String buildReport(int severity, long time, String source, String message) {
        String msg = Log.severityLabel[severity] + " "
            + dateFormatter.format(new Date(time)) + " "
            + source + " "
            + message;
        // The formatted string is both emitted and returned to the caller.
        report(msg);
        return msg;
    }

    public void setSource(String source){
        localSource = source;
    }

    protected String getSource(){
        // Defaults to an empty string, which leaves two spaces between the date and the message.
        return localSource;
    }

    public int getVerbosity(){
        return verbosity;
    }
    
    public void setVerbosity(int severity){
        if (severity < Log.DEBUG || severity > Log.FATAL){
            throw new IndexOutOfBoundsException("Invalid log verbosity setting");
        }
        // Only a real change is announced, and the notice goes through the static Log.report.
        if (verbosity != severity){
            verbosity = severity;
            Log.report(this, 1, 2, "Log verbosity set to "+Log.verbosityName[verbosity]);
        }
    }

    public void close(){}
}
