package ca.syberia.util;

import java.util.HashMap;

/** 
 * This is somewhat like a <code>UI.Progress</code>, but handles
 * more than just progress in the traditional sense.  Using an
 * Interface doesn't seem to make as much sense since we would
 * probably want to keep all the data in this one place.
 * 
 * <p>So, this class exists to handle the results and progress
 * indicator for the <code>WorkUpdate</code>s issued by 
 * <code>Work</code>s and keep track of sub progress monitors and
 * super monitors to translate the progress indicator of the current
 * to its top-most parent (root).
 * 
 * <p>In addition, it's also the mechanism used to get results from
 * <code>Work</code>s keyed by a <code>Work</code> level constant.
 * The <code>isComplete()</code> and <code>isSuccessful()</code> cues
 * that the results are all in and the monitor has been "closed".
 * Notice that this doesn't mean it can't be reused, and this might
 * be desired if so that the completed monitor doesn't end up loosing
 * its result.
 * 
 * <p>Note that in doing this, <code>Work</code>s can't be directly
 * wrapped by listeners getting access to their update events.
 */
public class ProgressMonitor
{
    private String m_name = null;
    private int m_percentDone = 0;
    private ProgressMonitor m_subMonitor = null;
    private ProgressMonitor m_superMonitor = null;
    private int m_rangeMin = 0;
    private int m_rangeMax = 100;
    private HashMap m_results = null;
    private Exception m_exception = null;
    private ProgressMonitorEventObserver m_observer;
    private String m_message = null;

    /**
     * Constructs a new monitor with the given name
     */
    public ProgressMonitor(String name)
    {
        m_name = name;
    }

    /**
     * Constructs a new monitor that has the given monitor as its
     * sub monitor.  It will map its progress indicator into the
     * given range of the sub monitor.
     * @param subMonitor The sub monitor
     * @param rangeMin The min progress indicator value of 
     * <code>subMonitor</code>
     * @param rangeMax The max progress indicator value of
     * <code>subMonitor</code>
     */
    public ProgressMonitor(ProgressMonitor subMonitor, int rangeMin, int rangeMax)
    {
        if (subMonitor != null)
        {
            m_name = subMonitor.getName();
            m_subMonitor = subMonitor;
            // Back link used by the sub monitor's getMessage() and cleared on completion or
            // replacement.
            m_subMonitor.m_superMonitor = this;
        }
        m_rangeMin = rangeMin;
        m_rangeMax = rangeMax;
    }

    /**
     * Gets the name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Clears the message
     */
    public void clearMessage()
    {
        m_message = null;
    }
    
    /**
     * Sets the message
     */
    public void setMessage(String message)
    {
        m_message = message;
    }
    
    /**
     * Gets the message, going up the super monitor chain looking
     * for the first message that is not null.
     */
    public String getMessage()
    {
        // A message anywhere up the chain wins over this monitor's own message.
        if (m_superMonitor != null)
        {
            String message = m_superMonitor.getMessage();
            if (message != null)
            {
                return message;
            }
        }
        return m_message;
    }
    
    /**
     * Sets the given sub monitor of this with the given range.
     * As this monitor's progress indicator goes from 0 to 100,
     * its progress is mapped to the sub monitor within the
     * given range.
     */
    public void setSubMonitor(ProgressMonitor subMonitor, int rangeMin, int rangeMax)
    {
        m_rangeMin = rangeMin;
        m_rangeMax = rangeMax;
        // The old sub monitor is detached so it stops inheriting messages from this one.
        if (m_subMonitor != null)
            m_subMonitor.m_superMonitor = null;
        m_subMonitor = subMonitor;
        if (m_subMonitor != null)
            m_subMonitor.m_superMonitor = this;
    }
    
    /**
     * Sets the exception, if any, that prevented successful completion
     */
    public void setException(Exception e)
    {
        m_exception = e;
        // An error also counts as complete, so isComplete() is true and isSuccessful() false.
        setPercentDone(100);
    }

    /**
     * Gets the exception, if any, that prevented successful completion
     */
    public Exception getException()
    {
        return m_exception;
    }
    
    /**
     * adds the given result object (if any) from a <code>Work</code>
     * under the given constant key.
     */
    public void addResult(Object key, Object value)
    {
        if (m_results == null)
        {
            m_results = new HashMap();
        }
        // An existing key is overwritten.
        m_results.put(key, value);
    }
    
    /**
     * Gets the results from this <code>ProgressMonitor</code>
     * @return The results, or <code>null</code> if none for the given
     * key
     */
    public Object getResult(Object key)
    {
        if (m_results == null)
        {
            return null;
        }
        return m_results.get(key);
    }
    
    /**
     * Tests if the <code>Progress</code> that created this is 
     * complete in the sense it went from 0% to 100%.
     */
    public boolean isComplete()
    {
        // Anything at or above 100 counts as complete.
        return getPercentDone() >= 100;
    }
    
    /**
     * Tests if the <code>Progress</code> was completed successfully
     */
    public boolean isSuccessful()
    {
        return isComplete() && m_exception == null;
    }
    
    /**
     * Gets the percent done for the task defined by the
     * <code>Progress</code>
     */
    public int getPercentDone()
    {
        return m_percentDone;
    }
    
    /**
     * Sets the percent done for this progress and propagates
     * it to the sub monitor.
     */
    public void setPercentDone(int percentDone)
    {
        m_percentDone = percentDone;

        if (m_subMonitor != null)
        {
            // Linear map into the range with integer division, e.g. range 20..60 at 50% gives 20 +
            // 50*40/100 = 40. At 100 the sub monitor gets rangeMax, so it completes only if
            // rangeMax is 100 or more.
            m_subMonitor.setPercentDone(m_rangeMin + 
                    (m_percentDone*(m_rangeMax - m_rangeMin)/100));
        }

        // Below 100 the observer gets progressMade(); at 100 or more it gets complete() instead.
        // The sub monitor is always updated first.
        if (m_observer != null && m_percentDone < 100)
        {
            m_observer.progressMade();
        }
        
        if (m_percentDone >= 100)
        {
            // Runs on every call at 100 or more, so the observer can be told complete more than
            // once.
            complete();
        }
    }
    
    private void complete()
    {
        if (m_observer != null)
        {
            m_observer.complete();
        }
        
        clearMessage();
        
        if (m_subMonitor != null)
        {
            // Detaching means the finished chain no longer supplies messages to the sub monitor.
            m_subMonitor.m_superMonitor = null;
        }
    }
    
    /**
     * Sets the single observer of this monitor.
     */
    public void setObserver(ProgressMonitorEventObserver observer)
    {
        if (m_observer != null)
        {
            // Only one observer is held; a new one replaces the old.
            Log.warning(this, 5, "Replacing observer of the monitor");
        }
        m_observer = observer;
    }
    
    public int getRangeMin()
    {
        return m_rangeMin;
    }
    
    public int getRangeMax()
    {
        return m_rangeMax;
    }
    
    public String toString()
    {
        return getPercentDone()+"%"; 
    }
}
