/*
 * Adds and removes critical services from whatever watches them.
 */
package ca.syberia.util.criticalservice;

public interface CriticalServiceRegistry
{
	void register(CriticalService criticalService);

	void unregister(CriticalService criticalService);
}
