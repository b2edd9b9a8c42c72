package ca.syberia.util.criticalservice;

/**
 * Read-only counts a queue consumer exposes for status reporting.
 */
public interface QueueService
{
	/**
	 * @return a description of the service
	 */
	String getServiceName();
	
	int getNumPacketsProcessed();
	
	int getNumPacketsWaitingToBeProcessed();
	
	int getPercentQueueFull();

	int getTotalDiscardCount(); 
}
