package ca.syberia.util;

import java.io.IOException;

/** <code>ThreadedAppLog</code> is a shell of <code>AppLog</code>, with the following
 * added functionality: 
 *   1) the <code>report()</code> method is thread-safe. The delegation to
 *      the <code>super</code>'s <code>report()</code> method is concurrency-controlled
 *      by placing a synchronized lock both on the method and the 
 *      <code>reopenOnNewDate()</code> call.
 *   2) there is now a means of specifying a name you may want to prepend to
 *      the <code>source</code> for every message reported; by default the
 *      current thread's name is used.
 */

public class ThreadedAppLog extends AppLog
{
  /**
   * Null by default, so getSource prefixes the name of whichever thread is reporting.
   */
  private String m_threadName;

  public ThreadedAppLog(String logpath, String logfile, int verbosity) throws IOException
  {
    super(logpath, logfile, verbosity);
  }

  public ThreadedAppLog(String logpath, String logfile) throws IOException
  {
    super(logpath, logfile);
  }

  public ThreadedAppLog(String logfile, int verbosity) throws IOException
  {
    super(logfile, verbosity);
  }

  public ThreadedAppLog(String logfile) throws IOException
  {
    super(logfile);
  }
  
  public ThreadedAppLog(LogConfig config) throws IOException
  {
    super(config);
  }

  /** <code>report</code> This method allows the report mechanism to be overridden.
   * @param formattedMessage is the message to report.
   */
  protected synchronized void report(String formattedMessage)
  {
    // The date check and the write happen under one lock, so another thread's report cannot run
    // between them.
    this.reopenOnNewDate();
    super.report(formattedMessage);
  }

  /** <code>getDateFormat</code> returns a date format with milliseconds */
  protected String getDateFormat()
  {
    // Adds milliseconds, e.g. "2000-01-01 12:00:05.042".
    return "yyyy-MM-dd HH:mm:ss.SSS";
  }

  public String getThreadName()
  {
    return m_threadName;
  }

  public void setThreadName(String aThreadName)
  {
    m_threadName = aThreadName;
  }

  protected String getSource()
  {
    // Source becomes thread name, a space, then the base source. With an empty base source a
    // trailing space remains.
    if (m_threadName != null)
      return m_threadName + " " + super.getSource();
    else
      return Thread.currentThread().getName() + " " + super.getSource();
  }
  
}

// end of ThreadedAppLog.java
