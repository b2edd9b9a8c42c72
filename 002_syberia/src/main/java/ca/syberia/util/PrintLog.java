/*
 * Formats each report as one line: severity label, GMT timestamp, source and message. It prints
 * that line through the overridable report(String) and returns it. Each public report overload
 * compares the severity with the current verbosity and returns null for messages below it.
 * Messages that pass go through the buildReport chain to the four-argument builder. The public
 * report methods are synchronized, so the shared SimpleDateFormat is used by one thread at a time.
 */
package ca.syberia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**  <code>PrintLog</code> reports all messages at or above the current severity level
 * to standard output. This class is not intended for use as a regular application
 * log. It is helpful in prototyping applications.
 */

public class PrintLog implements ErrorLog
{
  static final String PAD_STRING = "................";
  /**
   * Width of the name column; every name is padded or clipped to exactly these 16 characters.
   */
  static final int PAD_LENGTH = PAD_STRING.length();

  private int verbosity = Log.INFO;
  private String localSource = "";
  private DateFormat dateFormatter;

  public PrintLog()
  {
    // getDateFormat is called from the constructor, so an override runs before its subclass's own
    // fields are set and must not depend on them.
    dateFormatter = new SimpleDateFormat(getDateFormat());
    dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
  }


   // The override methods
  /** <code>getDateFormat</code> This method allows the date format to be overridden. */
  protected String getDateFormat()
  {
    return "yyyy-MM-dd HH:mm:ss";
  }

  /** <code>report</code> This method allows the report mechanism to be overridden.
   * @param formattedMessage is the message to report.
   */
  protected void report(String formattedMessage)
  {
    System.out.println(formattedMessage);
  }


  // end of overridable methods

  private String getPaddedName(String name)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(name);
    buff.append(PAD_STRING);
    // Truncating after appending the dots fixes the width: "Foo" becomes "Foo" plus 13 dots, and a
    // 20-character name loses its last 4.
    buff.setLength(PAD_LENGTH);
    return buff.toString();
  }

  private String getClassName(Object obj)
  {
    String className = obj.getClass().getName();
    // Strips the package prefix, so ca.syberia.util.PrintLog gives PrintLog; with no dot,
    // lastIndexOf gives -1 + 1 = 0 and the whole name is kept.
    return className.substring(className.lastIndexOf('.')+1, className.length());
  }

  public synchronized String report(Object obj, int errNum, int severity, String message)
  {
    // These two overloads throw on an out-of-range severity, while the time-stamped overloads
    // below replace it with 6.
    if (severity < Log.DEBUG || severity > Log.FATAL)
      throw new IndexOutOfBoundsException("illegal log severity: "+severity);
    if (severity < verbosity) return null;
    return buildReport(getClassName(obj), errNum, severity, message);
  }

  public synchronized String report(String name, int errNum, int severity, String message)
  {
    if (severity < Log.DEBUG || severity > Log.FATAL)
      throw new IndexOutOfBoundsException("illegal log severity: "+severity);
    if (severity < verbosity) return null;
    return buildReport(name, errNum, severity, message);
  }


  public synchronized String report(int severity, long time, String source, String message)
  {
    if (severity < Log.DEBUG || severity > Log.FATAL) severity = 6;
    if (severity < verbosity) return null;
    return buildReport(severity, time, source, message);
  }

  public synchronized String report(int severity, int errNum, long time, String source, String message)
  {
    if (severity < Log.DEBUG || severity > Log.FATAL) severity = 6;
    if (severity < verbosity) return null;
    return buildReport(severity, errNum, time, source, message);
  }

  private String buildReport(String name, int errNum, int severity, String message)
  {
    return buildReport(
      severity,
      System.currentTimeMillis(),
      getSource(),
      getPaddedName(name) + "(" + errNum + ") " + message);
  }

  private String buildReport(int severity, int errNum, long time, String name, String message)
  {
      // The caller's source argument arrives here as name and becomes the padded name column,
      // while the source field comes from getSource().
      return buildReport(
        severity,
        time,
        getSource(),
        getPaddedName(name) + "(" + errNum + ") " + message);
  }

  private String buildReport(int severity, long time, String source, String message)
  {
    String msg = Log.severityLabel[severity] + " " +
      dateFormatter.format(new Date(time)) +
       " " + source + " " + message;

    // Output goes through the overridable report(String), so a subclass can redirect it without
    // changing the formatting.
    report(msg);
    return msg;
  }

  public void setSource(String source)
  {
    this.localSource = source;
  }

  protected String getSource()
  {
    return localSource;
  }

  public void close()
  {
  }

  public int getVerbosity()
  {
    return verbosity;
  }

  public void setVerbosity(int severity)
  {
    if (severity < Log.DEBUG || severity > Log.FATAL)
      throw new IndexOutOfBoundsException("Invalid log verbosity setting");

		if (verbosity != severity)
    {
      // Only an actual change is announced, and the new level is stored before the announcement is
      // sent through Log.report.
      verbosity = severity;
      Log.report(this, 1, 2,
        "Log verbosity set to " + Log.verbosityName[verbosity]);
    }
  }
}

// end of PrintLog.java
