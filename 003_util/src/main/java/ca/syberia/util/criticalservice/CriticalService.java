/*
 * Condition-based service contract that can also be stopped, with shared status texts and a fix
 * request.
 */
package ca.syberia.util.criticalservice;

import ca.syberia.util.Service;
import ca.syberia.util.Stoppable;
import ca.syberia.util.rules.DescriptiveCondition;

public interface CriticalService extends DescriptiveCondition, Stoppable, Service
{
	String IS_RUNNING_OK = "is running OK";
	String IS_NOT_RUNNING_OK = "is not running OK";

	boolean fix() throws Exception;

}
