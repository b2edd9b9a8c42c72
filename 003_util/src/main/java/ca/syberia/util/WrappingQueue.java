package ca.syberia.util;

/**
 * WrappingQueue is fixed-size Queue that will roll off old elements when the
 * capacity is exceeded.
 */
public class WrappingQueue<T> extends QueueImpl<T>
{
    private final int m_capacity;
    
    public WrappingQueue(int capacity)
    {
        super();
        // Capacity must be at least 1 so the queue always has room for the new element.
        if (capacity <= 0) throw new IllegalArgumentException("Capacity must be greater than zero");
        m_capacity = capacity;
    }
    
    /**
     * When full, the oldest element is removed before adding, and the one removed is subtracted
     * from what super.put returns. An interrupted get leaves removed at 0, and the element is
     * added anyway.
     */
    public synchronized int put(T obj)
    {
        int removed = 0;
        if (size() >= m_capacity)
        {
            try
            {
                get();
                removed++;
            }
            catch (InterruptedException e)
            {
                
            }
        }
        return super.put(obj) - removed;
    }
}
