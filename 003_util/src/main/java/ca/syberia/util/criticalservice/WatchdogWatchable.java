package ca.syberia.util.criticalservice;

/**
 * State a watchdog polls on a watched service.
 */
public interface WatchdogWatchable
{
	/**
	 * used by the watchdog to determine if the implementing service is running ok or not
	 * @return whether or not this service is running ok
	 */
	boolean isRunningOk();
	
	boolean isStarted();
}
