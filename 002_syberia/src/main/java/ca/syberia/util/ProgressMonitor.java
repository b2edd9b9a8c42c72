package ca.syberia.util;

import java.util.HashMap;

/**  Used for long-running tasks, a ProgressMonitor tracks the percent done of the
 * task, optionally forwarding its progress to a sub monitor, and holds the
 * results and any exception of the task.
 */

public class ProgressMonitor
{
  private String  m_name = null;
  private int     m_percentDone = 0;
  private ProgressMonitor m_subMonitor = null;
  /**
   * The default range 0..100 forwards this monitor's percent to the sub monitor unchanged.
   */
  private int     m_rangeMin = 0, m_rangeMax = 100;
  /**
   * Created on the first addResult. Until then getResult returns null for every key.
   */
  private HashMap m_results = null;
  private Exception m_exception = null;

  /**
    Creates a new ProgressMonitor object with the name of the operation in progress.

    @param  name Name of the progress monitor
  */
  public ProgressMonitor (String name)
  {
    m_name = name;
  }


  /**
    Creates a new ProgressMonitor with the sub monitor which corresponds to this
    monitors percent done range. The name is taken from the sub monitor.

    @param   subMonitor Sub monitor of this monitor, causes percent done to be forwarded to
             sub monitor
    @param   rangeMin Minimum percent done value of the sub monitor
    @param   rangeMax Maximum percent done value of the sub monitor
  */
  public ProgressMonitor (ProgressMonitor subMonitor, int rangeMin, int rangeMax)
  {
    // With a null sub monitor the name stays null and nothing is forwarded, but the range is still
    // stored.
    if (subMonitor != null)
    {
      m_name = subMonitor.getName();
      m_subMonitor = subMonitor;
    }
    m_rangeMin = rangeMin;
    m_rangeMax = rangeMax;
  }


  /**
    Returns the name of the operation in progress.

    @return   Name of the operation in progress
  */
  public String getName()
  {
    return m_name;
  }

  /**
    Sets the sub monitor which corresponds to this monitors percent done range

    @param   subMonitor Sub monitor of this monitor, causes percent done to be forwarded to
             sub monitor
    @param   rangeMin Minimum percent done value of the sub monitor
    @param   rangeMax Maximum percent done value of the sub monitor
  */
  public void setSubMonitor (ProgressMonitor subMonitor, int rangeMin, int rangeMax)
  {
    // Attaching a sub monitor does not push the current percent to it. The sub monitor is updated
    // only on the next setPercentDone.
    m_rangeMin = rangeMin;
    m_rangeMax = rangeMax;
    m_subMonitor = subMonitor;
  }


  /**
    Set the exception for this progress monitor

    @param  e Logical exception to associate with the progress monitor
  */
  public void setException(Exception e)
  {
    // The monitor also reaches 100%, yet isSuccessful reports false as long as an exception is
    // held.
    m_exception = e;

    // Set percent to done so that sub monitor is completed too
    setPercentDone(100);
  }


  /**
    Returns any exceptions associated with the percent done condition.
    @return   The exception associated with the percent done condition. If no
              exception then the condition was successful.
  */
  public Exception getException()
  {
    return m_exception;
  }

  /**
    Adds a result object to this monitor. The result object is usually returned
    when monitored operation is complete.

    @param   key A key which which can be used to retrieve the result
    @param   value Result value stored under the key
  */
  public void addResult(Object key, Object value)
  {
    if (m_results == null)
    {
      m_results = new HashMap();
    }

    m_results.put(key, value);
  }

  /**
    Get the result value at the given key

    @param   key A key which uniquely represents a result of the monitor task
    @return   Result value at the given key. If key is invalid then result is null.
  */
  public Object getResult(Object key)
  {
    if (m_results == null)
      return null;

    return m_results.get(key);
  }

  /**
    Returns <code>true</code> if the percent done condition was successful.
    @return   boolean value indicating whether the percent done state was successful.
  */
  public boolean isSuccessful()
  {
    // Success needs percent exactly equal to 100 and no exception.
    if (getPercentDone() == 100 && m_exception == null)
    {
      return true;
    }

    return false;
  }


  /**
    Get percent done.

    @return  Percent done
  */
  public int getPercentDone()
  {
    return m_percentDone;
  }


  /**
    Set percent done. If a sub-monitor is attached to this progress monitor then a
    proportional amount of percent done is forwarded to the sub-monitor.

    @param   percentDone Percent done value. Setting the value to 100 indicates that
             the monitored task is complete.
  */
  public void setPercentDone(int percentDone)
  {
    // Stored exactly as given, with no clamping to 0..100.
    m_percentDone = percentDone;

    // Forward percent done of this monitor to the sub-monitor
    if (m_subMonitor != null)
    {
      // Range 20..60 with 50% here gives 20 + (50*40)/100 = 40 on the sub monitor. Integer
      // division truncates, so 33% gives 20 + 13 = 33. The call recurses through any chain of sub
      // monitors.
      m_subMonitor.setPercentDone(m_rangeMin + ((m_percentDone * (m_rangeMax - m_rangeMin))/100));
    }
  }


  /**
    Get the minimum percent done value associated with monitored task.

    @return  Mininum percent done value
  */
  public int getRangeMin()
  {
    return m_rangeMin;
  }


  /**
    Get the maximum percent done value associated with monitored task.

    @return  Maxinum percent done value
  */
  public int getRangeMax()
  {
    return m_rangeMax;
  }

  /**
    Returns the progess monitor as a string in the format <percent done>%
  */
  public String toString()
  {
    return getPercentDone() + "%";
  }

}
