/*
 * A thread-safe FIFO queue over a LinkedList; each public method except clean synchronizes on the
 * queue. put wakes readers when it adds to an empty list. get and get(timeout) wait until an item
 * arrives, the timeout passes or interruptGet runs. interruptGet increments a counter that each
 * waiter captured on entry, so every current waiter returns null if the list is still empty.
 */
package ca.syberia.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class QueueImpl<T> implements Queue<T>
{
	private final LinkedList<T> m_list = new LinkedList<T>();
	private volatile boolean m_skipTimeout = false;
	// counts the calls of interruptGet(), so that every waiting get() sees each of them
	private int m_interruptCount = 0;
	
	/**
	 * Returns the live list, not a copy, and without taking the lock.
	 */
	protected List<T> getList()
	{
		return m_list;
	}
	
	@Override
	public synchronized int size()
	{
		return m_list.size();
	}
	
	@Override
	public synchronized boolean isEmpty()
	{
		return m_list.isEmpty();
	}
	
	@Override
	public synchronized void clear()
	{
		m_list.clear();
	}

	@Override
	public synchronized int put(T obj)
	{
		// Readers only wait while the list is empty, so a wakeup is needed only for the first
		// item.
		if(m_list.isEmpty())
			return (putAndNotify(obj) ? 1 : 0);
		else if(m_list.add(obj))
			return 1;
		else
			return 0;
	}
	
	/**
	 * Duplicates are detected with equals via a linear scan of the list.
	 */
	public synchronized int putNoDuplicates(T obj)
	{
		if(!m_list.contains(obj))
			return put(obj);
		else
			return 0;
	}

	private boolean putAndNotify(T obj)
	{
		if(m_list.add(obj))
		{
			notifyAll(); // in case multiple threads are waiting to read, notify all
			return true;
		} 
		else
			return false;
	}
	
	@Override
	public synchronized boolean contains(T obj)
	{
		return m_list.contains(obj);
	}

	@Override
	public synchronized T get() throws InterruptedException
	{
		// The loop guards against spurious wakeups. It exits when an item arrives or interruptGet
		// has run since entry, and returns null if the list is still empty.
		int interrupts = m_interruptCount;
		try
		{
			while(m_list.isEmpty() && interrupts == m_interruptCount)
				wait(); // release lock
			return (m_list.isEmpty() ? null : m_list.removeFirst());
		}
		finally
		{
			m_skipTimeout = false;
		}
	}
	
	@Override
	public synchronized T get(int timeout) throws InterruptedException
	{
		try
		{
			if(m_list.isEmpty() && timeout > 0)
			{
				long now;
				int interrupts = m_interruptCount;
				// The deadline is fixed once: with timeout 1000, a wakeup after 300 ms with an
				// empty list waits the remaining 700. A timeout of 0 or less returns the head or
				// null at once.
				long end = Time.nowMillis() + timeout;
				wait(timeout); // release lock
				while(m_list.isEmpty() && (now = Time.nowMillis()) < end && interrupts == m_interruptCount)
					wait(end - now);  // release lock
			}
			return (m_list.isEmpty() ? null : m_list.removeFirst());
		}
		finally
		{
			m_skipTimeout = false;
		}
	}
	
	@Override
	public synchronized void interruptGet()
	{
		m_skipTimeout = true;
		m_interruptCount++;
		notifyAll();  // notify all waiting threads
	}

	@Override
	public int clean()
	{
		return 0;
	}
	
	@Override
	public synchronized void removeIf(ItemFilter<T> filter)
	{
		// Removing through the iterator keeps the traversal valid while items are dropped.
		for(Iterator<T> it = m_list.iterator(); it.hasNext(); )
			if(filter.selectItem(it.next()))
				it.remove();
	}

	/**
	 * Visits items head to tail under the lock, stopping early when the viewer returns BREAK.
	 */
	public synchronized void peekAll(Viewer<T> viewer)
	{
		for(T queueItem: m_list)
			if(viewer.view(queueItem) == Viewer.ToDo.BREAK)
				break;
	}
}
