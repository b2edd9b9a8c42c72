package ca.syberia.util.criticalservice;

import ca.syberia.util.Queue;
import ca.syberia.util.QueueImpl;
import ca.syberia.util.consumer.CountBufferedConsumer;
import ca.syberia.util.rules.DescriptiveCondition;

/**
 * Exposes the consumer's running-ok condition as this object's own condition by delegating every
 * call. Each instance gets its own WatchdogTimer.
 */
public abstract class WatchdogWatchableCountBufferedConsumer<T> extends
		CountBufferedConsumer<T> implements WatchdogWatchable,
		DescriptiveCondition
{
	public WatchdogWatchableCountBufferedConsumer(String name)
	{
		// A queue length of 0 is passed when none is given, and a new QueueImpl when no queue is
		// given.
		super(name, new QueueImpl<T>(), 0, new WatchdogTimer());
	}

	public WatchdogWatchableCountBufferedConsumer(String name, Queue<T> queue)
	{
		super(name, queue, 0, new WatchdogTimer());
	}

	public WatchdogWatchableCountBufferedConsumer(String name, int queueLength)
	{
		super(name, new QueueImpl<T>(), queueLength, new WatchdogTimer());
	}
	
	public WatchdogWatchableCountBufferedConsumer(String name, Queue<T> queue, int queueLength)
	{
		super(name, queue, queueLength, new WatchdogTimer());
	}

	/**
	 * returns if the running ok condition has been met 
	 * @return true if met otherwise false
	 */
	public boolean conditionMet()
	{
		return getRunningOkCondition().conditionMet();
	}

	/**
	 * returns the reason why the running ok condition has been met 
	 * @return message if met otherwise null
	 */
	public String why()
	{
		return getRunningOkCondition().why();
	}

	/**
	 * returns the reason why the last running ok condition has been met 
	 * @return message if met otherwise null
	 */
	public String whyLast()
	{
		return getRunningOkCondition().whyLast();
	}

	/**
	 * returns the reason why the running ok condition is not met 
	 * @return message if not met otherwise null
	 */
	public String whyNot()
	{
		return getRunningOkCondition().whyNot();
	}

	/**
	 * returns the reason why the running ok condition was not met for the last check 
	 * @return message if not met otherwise null
	 */
	public String whyNotLast()
	{
		return getRunningOkCondition().whyNotLast();
	}
	
}
