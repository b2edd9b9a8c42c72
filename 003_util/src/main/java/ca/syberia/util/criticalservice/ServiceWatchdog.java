/*
 * Critical-service registry that is itself a condition and lists its failed conditions.
 */
package ca.syberia.util.criticalservice;

import ca.syberia.util.rules.DescriptiveCondition;

import java.util.List;

public interface ServiceWatchdog extends DescriptiveCondition, CriticalServiceRegistry
{		
	List<DescriptiveCondition> getFailedConditionals();
}
