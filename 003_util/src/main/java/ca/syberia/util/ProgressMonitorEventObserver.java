package ca.syberia.util;

/** 
 * This is somewhat like a <code>UI.ProgressOBserver</code>, but handles
 * more than just progress in the traditional sense.
 * 
 * <p>Someone that wants to be notified of changes to a {@link ProgressMonitor}
 * can implement this class and register their observer. 
 * 
 * @see ProgressMonitor
 */
public interface ProgressMonitorEventObserver
{
    /**
     * Called when the monitor has reached 100%.
     */
    void complete();
    
    /**
     * Called when progress is made but the monitor is not yet complete.
     */
    void progressMade();
}
