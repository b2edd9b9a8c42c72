/*
 * Bounds a consumer's queue by the summed sizeof() of its queued items rather than by item count.
 * The base class calls objectPut after a successful append and objectRemoved when the consumer
 * thread takes an item, and these hooks keep m_usedMemory current. willFit compares that total
 * against the maximum, and isQueueNoLongerFull clears the full state once usage falls below 80% of
 * it. A maximum of zero means the size is unlimited.
 */
package ca.syberia.util.consumer;

import ca.syberia.util.Counter;
import ca.syberia.util.Queue;
import ca.syberia.util.QueueImpl;
import ca.syberia.util.Sizable;
import ca.syberia.util.WatchdogCheck;

/**
 * An implementation of {@link AbstractBufferedConsumer} that uses a maximum memory size and {@link Sizable}
 * items.
 * <p>
 * 
 * @param <T>
 *            The object type stored in the queue
 */
public abstract class MemoryBufferedConsumer<T extends Sizable> extends AbstractBufferedConsumer<T>
{
    private static final int UNLIMITED_QUEUE_SIZE = 0;

    private final int m_maxQueueSize;

    /**
     * Eighty percent of the maximum size, rounded down by integer division; for example, a maximum
     * of 1000 gives 800, and an unlimited size gives 0.
     */
    private final int m_minQueueSizeLogThreshold;

    private volatile Counter m_usedMemory = new Counter();

    public MemoryBufferedConsumer(String name)
    {
        this(name, new QueueImpl<T>());
    }


    public MemoryBufferedConsumer(String name, Queue<T> queue)
    {
        this(name, queue, UNLIMITED_QUEUE_SIZE);
    }


    public MemoryBufferedConsumer(String name, int queueLength)
    {
        this(name, new QueueImpl<T>(), queueLength);
    }


    public MemoryBufferedConsumer(String name, Queue<T> queue, int queueSize)
    {
        super(name, queue);

        m_maxQueueSize = queueSize;

        m_minQueueSizeLogThreshold = calculateMinQueueSizeLogThreshold();
    }


    public MemoryBufferedConsumer(String name, Queue<T> queue, int queueSize, WatchdogCheck watchdog)
    {
        super(name, queue, watchdog);

        m_maxQueueSize = queueSize;

        m_minQueueSizeLogThreshold = calculateMinQueueSizeLogThreshold();
    }

    
    private int calculateMinQueueSizeLogThreshold()
    {
        return m_maxQueueSize == UNLIMITED_QUEUE_SIZE ? 0 : ((8 * m_maxQueueSize) / 10);
    }


    @Override
    protected boolean isQueueNoLongerFull()
    {
        return m_usedMemory.get() < m_minQueueSizeLogThreshold;
    }


    @Override
    protected void objectPut(T obj)
    {
        super.objectPut(obj);
        // The put adds sizeof() and the removal subtracts it again, so an item's size must not
        // change while it is queued or the total drifts.
        m_usedMemory.increment(obj.sizeof());
    }


    @Override
    protected void objectRemoved(T obj)
    {
        super.objectRemoved(obj);
        m_usedMemory.decrement(obj.sizeof());
    }


    @Override
    protected boolean willFit(T obj)
    {
        // The item fits when it would not push usage past the maximum; with a maximum of 1000 and
        // 900 used, an item of 100 fits but one of 101 does not.
        return (m_maxQueueSize == UNLIMITED_QUEUE_SIZE) || ((obj.sizeof() + m_usedMemory.get()) <= m_maxQueueSize);
    }


    public int getUsedMemory()
    {
        return m_usedMemory.get();
    }


    public int getNumObjects()
    {
        return getQsize();
    }


    @Override
    public int getPercentUsed()
    {
        // Rounds to the nearest percent by doubling, adding one and halving; for example, 333 used
        // of 1000 gives 66, then 67, then 33. The long multiply keeps used*200 from overflowing an
        // int.
        return m_maxQueueSize == UNLIMITED_QUEUE_SIZE ? 0 : (int) (((m_usedMemory.get() * 200L) / m_maxQueueSize) + 1) / 2;
    }

    @Override
    public String toString() 
    {
        return this.getName()+" "+this.getCurrentDescription();
    }
    
    public synchronized String getCurrentDescription(){
        return this.getUsedMemory() + "B in " + this.getNumObjects() + " objects";
    }
}
