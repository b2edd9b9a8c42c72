package ca.syberia.util.consumer;

import ca.syberia.util.Queue;
import ca.syberia.util.QueueImpl;
import ca.syberia.util.WatchdogCheck;

/**
 * An implementation of {@link AbstractBufferedConsumer} that uses a fixed-size number of slots
 * for measurement of number of objects in the queue.
 *
 * @param <T>
 *            The object type stored in the queue
 */
public abstract class CountBufferedConsumer<T> extends AbstractBufferedConsumer<T>
{

    /**
     * A maximum of 0 means no limit; willFit is then always true and the percentage reported is 0.
     */
    private static final int UNLIMITED_QUEUE_LENGTH = 0;

    private final int m_maxQueue;

    private final int m_minQueueLogThreshold;


    /**
     * Create a CountBufferedConsumer with the provided name and {@link ca.syberia.util.QueueImpl} with
     * {@link #UNLIMITED_QUEUE_LENGTH} queue.
     * 
     * @param name
     *            The name of the consumer
     */
    public CountBufferedConsumer(String name)
    {
        this(name, new QueueImpl<T>());
    }


    /**
     * Create a CountBufferedConsumer with the provided name and Queue with {@link #UNLIMITED_QUEUE_LENGTH length}.
     * 
     * @param name
     *            The name of the consumer
     * @param queue
     *            The Q to use for this consumer
     */
    public CountBufferedConsumer(String name, Queue<T> queue)
    {
        this(name, queue, UNLIMITED_QUEUE_LENGTH);
    }


    /**
     * Create a CountBufferedConsumer with the provided name and max size and {@code QueueImpl}.
     * 
     * @param name
     *            The name of the consumer
     * @param queueLength
     *            The maximum length of the queue
     */
    public CountBufferedConsumer(String name, int queueLength)
    {
        this(name, new QueueImpl<T>(), queueLength);
    }


    /**
     * Create a CountBufferedConsumer with the provided name and Queue with
     * <code>queue</code> size.
     * 
     * @param name
     *            The name of the consumer
     * @param queue
     *            The Q to use for this consumer
     * @param queueLength
     *            The maximum length of the queue
     */
    public CountBufferedConsumer(String name, Queue<T> queue, int queueLength)
    {
        super(name, queue);

        m_maxQueue = queueLength;

        m_minQueueLogThreshold = calculateMinQueueLogThreshold();
    }


    /**
     * Create a CountBufferedConsumer with the provided name, Queue with
     * <code>queue</code> size and the provided Watchdog.
     * 
     * @param name
     *            The name of the consumer
     * @param queue
     *            The Q to use for this consumer
     * @param queueLength
     *            The maximum length of the queue
     * @param watchdog
     *            A watchdog whose check must pass for
     *            the {@link #isRunningOk()} method to return true.
     *
     */
    public CountBufferedConsumer(String name, Queue<T> queue, int queueLength, WatchdogCheck watchdog)
    {
        super(name, queue, watchdog);

        m_maxQueue = queueLength;

        m_minQueueLogThreshold = calculateMinQueueLogThreshold();
    }


    public final int getMaxQueueLength()
    {
        return m_maxQueue;
    }


    private int calculateMinQueueLogThreshold()
    {
        // The queue stops counting as full below 80% of the maximum, using integer division.
        // Example: a maximum of 100 gives 80, a maximum of 7 gives 5.
        return m_maxQueue == 0 ? 0 : ((8 * m_maxQueue) / 10);
    }


    @Override
    protected boolean willFit(T obj)
    {
        // Checked before the put, so through append the queue holds at most m_maxQueue items.
        return (m_maxQueue == UNLIMITED_QUEUE_LENGTH) || (this.getQsize() < m_maxQueue);
    }


    @Override
    protected boolean isQueueNoLongerFull()
    {
        // With no limit the threshold is 0 and this is never true, but such a queue is never
        // marked full either.
        return this.getQsize() < m_minQueueLogThreshold;
    }


    @Override
    public int getPercentUsed()
    {
        // Rounds to the nearest percent. Example: 1 of 3 gives (66 + 1) / 2 = 33, and 2 of 3 gives
        // (133 + 1) / 2 = 67.
        return m_maxQueue == UNLIMITED_QUEUE_LENGTH ? 0 : (((this.getQsize() * 200) / m_maxQueue) + 1) / 2;
    }
}
