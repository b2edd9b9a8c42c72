package ca.syberia.util.progress;

public interface ProgressMonitorEventObserver
{
	/**
	 * This means that progress has been made.
	 */
	public void progressMade();
	
	/**
	 * Called each time the monitor is found done, possibly more than once.
	 */
	public void complete();
}
