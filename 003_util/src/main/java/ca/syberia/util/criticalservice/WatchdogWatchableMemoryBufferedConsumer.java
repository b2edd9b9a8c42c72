/*
 * Memory-buffered consumer base whose constructors each give the superclass a new WatchdogTimer as
 * its watchdog check. When no queue is passed a new QueueImpl is used, and when no size is passed
 * 0 is used. Subclasses still supply isRunningOk and isStarted from WatchdogWatchable.
 */
package ca.syberia.util.criticalservice;

import ca.syberia.util.Queue;
import ca.syberia.util.QueueImpl;
import ca.syberia.util.Sizable;
import ca.syberia.util.consumer.MemoryBufferedConsumer;

public abstract class WatchdogWatchableMemoryBufferedConsumer<T extends Sizable> extends MemoryBufferedConsumer<T> implements WatchdogWatchable
{

	public WatchdogWatchableMemoryBufferedConsumer(String name)
	{
		super(name, new QueueImpl<T>(), 0, new WatchdogTimer());
	}

	public WatchdogWatchableMemoryBufferedConsumer(String name, Queue<T> queue)
	{
		super(name, queue, 0, new WatchdogTimer());
	}

	public WatchdogWatchableMemoryBufferedConsumer(String name, int queueSize)
	{
		super(name, new QueueImpl<T>(), queueSize, new WatchdogTimer());
	}
	
	public WatchdogWatchableMemoryBufferedConsumer(String name, Queue<T> queue, int queueSize)
	{
		super(name, queue, queueSize, new WatchdogTimer());
	}
}
