/*
 * Service locator that also hands out the service watchdog.
 */
package ca.syberia.util.criticalservice;

import ca.syberia.util.ServiceLocator;

public interface ServiceWatchdogLocator extends ServiceLocator
{
	ServiceWatchdog getServiceWatchdog();
}
