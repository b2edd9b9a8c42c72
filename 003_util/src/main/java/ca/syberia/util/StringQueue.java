package ca.syberia.util;

/**
 * Thread-safe FIFO of Strings with no size limit.
 */
public class StringQueue
{
	/**
	 * Every method delegates to this queue. The ordering, blocking and thread-safety described
	 * here rest on QueueImpl.
	 */
	private final Queue<String> m_queue = new QueueImpl<String>();

	public int size()
	{
		return m_queue.size();
	}

	/**
	 * Empties queue
	 */
	public void clear()
	{
		m_queue.clear();
	}

	/**
	 * Grows the queue without bound.
	 *
	 * @param item item to add to queue
	 */
	public void put(String item)
	{
		m_queue.put(item);
	}

	/**
	 * @return head of queue; blocks if queue is empty
	 */
	public String get()
	throws InterruptedException
	{
		return m_queue.get();
	}

	/**
	 * @return head of queue; blocks for the given number of milliseconds if queue is empty
	 */
	public String get(int timeout)
	throws InterruptedException
	{
		return m_queue.get(timeout);
	}

}
