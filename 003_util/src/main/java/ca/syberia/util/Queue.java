package ca.syberia.util;

public interface Queue<T>
{
	/**
	 * The current size of the queue
	 * @return the size of the queue
	 */
	public int size();
	
	/**
	 * Check if the queue is empty or not.
	 * @return <code>true</code> if there are no items in the queue
	 */
	public boolean isEmpty();
	
	/**
	 * Remove all items in the queue.
	 */
	public void clear();
	
	/**
	 * Add an object to the queue.
	 * @param obj the object to add
	 * @return the number of objects added, should be 1
	 */
	public int put(T obj);
	
	/**
	 * Check if the object is currently in the queue
	 * @param obj the object to check
	 * @return true if the queue contains that object
	 */
	public boolean contains(T obj);

	/**
	 * Retrieve the next item in the queue.
	 * @return the next object, or null if the wait was interrupted by interruptGet()
	 * @throws InterruptedException if the underlying object is interrupted
	 */
	public T get() throws InterruptedException;
	
	public T get(int timeout) throws InterruptedException;
	
	/**
	 * Wakes every thread blocked in get(); each then returns null if the queue is still empty.
	 */
	public void interruptGet();
	
	public int clean();
	
	public void removeIf(ItemFilter<T> filter);
	
	/**
	 * Items for which selectItem returns true are removed by removeIf.
	 */
	public static interface ItemFilter<T>
	{
		public boolean selectItem(T item);
	}

	public static interface Viewer<T>
	{
		public enum ToDo {BREAK};
		ToDo view(T item);
	}

}
