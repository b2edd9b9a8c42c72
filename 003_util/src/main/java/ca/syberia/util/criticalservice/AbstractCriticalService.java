package ca.syberia.util.criticalservice;

import ca.syberia.util.GlobalServiceLocator;
import ca.syberia.util.rules.AbstractDescriptiveCondition;

/**
 * The condition checked by the watchdog is isRunningOk(). A service is registered only after
 * doStart() returns, and unregistered before doStop() runs.
 */
public abstract class AbstractCriticalService extends AbstractDescriptiveCondition implements CriticalService
{
	public void initAfterSystemStartupComplete()
	{
		
	}

	protected boolean checkCondition()
	{
		return isRunningOk();
	}

	public String why()
	{
		return getServiceName() + ": " + whyRunningOk();
	}

	/**
	 * @return a message that explains why this service is running OK.
	 */
	protected String whyRunningOk()
	{
		return IS_RUNNING_OK;
	}
	
	public String whyNot()
	{
		return getServiceName() + ": " + whyNotRunningOk();
	}

	/**
	 * @return a message that explains why this service is not running OK.
	 */
	protected String whyNotRunningOk()
	{
		return IS_NOT_RUNNING_OK;
	}

	protected abstract boolean isRunningOk();
	
	protected abstract void doStart();

	private void afterAllStart()
	{
		getServiceWatchdog().register(this);
	}

	public final void start()
	{
		// If doStart() throws, the service is never registered.
		doStart();
		afterAllStart();
	}

	
	protected abstract void doStop();

	private void beforeAllStop()
	{
		getServiceWatchdog().unregister(this);
	}

	public final void stop()
	{
		// Unregistering first keeps the watchdog from treating a stopping service as failed and
		// requesting a fix.
		beforeAllStop();
		doStop();
	}

	private ServiceWatchdog getServiceWatchdog()
	{
		// The global service locator must implement ServiceWatchdogLocator, or this cast throws
		// ClassCastException.
		return ((ServiceWatchdogLocator)GlobalServiceLocator.getServiceLocator()).getServiceWatchdog();
	}
	
	/**
	 * The default implementation does nothing and returns false.
	 */
	public boolean fix() throws Exception
	{
		return false;
	}
}
