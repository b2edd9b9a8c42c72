package ca.syberia.util.consumer;

import ca.syberia.util.Counter;
import ca.syberia.util.Log;
import ca.syberia.util.MonotonicTime;
import ca.syberia.util.PropertyHelper;
import ca.syberia.util.Queue;
import ca.syberia.util.QueueImpl;
import ca.syberia.util.Runner;
import ca.syberia.util.Time;
import ca.syberia.util.WatchdogCheck;
import ca.syberia.util.logging.LogMessageThrottle;

import net.jcip.annotations.ThreadSafe;

/**
 * Runs in its own thread fetching objects from the Queue and calling {@link #process(Object)}.
 * 
 * You should subclass and implementations must implement the following methods:
 * <ul>
 *    <li>{@link #willFit(Object)}</li>
 *    <li>{@link #isQueueNoLongerFull()}</li>
 *    <li>{@link #process(Object)}</li>
 *    <li>{@link #getPercentUsed()}</li>
 * </ul>
 * 
 * @param <T>
 *            The object type stored in the queue
 */
@ThreadSafe
public abstract class AbstractBufferedConsumer<T> extends Runner
{
    /**
     * Read once when the class is loaded. Changing the property later affects no consumer.
     */
    private static final long STATS_REPORT_INTERVAL_MS =
        PropertyHelper.getStrictlyPositiveLongProperty(
            "BufferedConsumer.Stats.Interval.Millis", 0);

    /*
     * Minimum time between repeated "queue full still" log messages.
     */
    private static final long TIME_BETWEEN_DISCARDED_LOG_MESSAGES = Time
        .minutesToMillis(15);

    /**
     * Passed to setWdgTimeout when run starts, at every loop iteration and on unpause.
     */
    protected static final int WDG_LOOP_TIMEOUT = 60;

    /**
     * The queue of objects.
     */
    private volatile Queue<T> m_objQ;

    /**
     * The number of objects added to the m_objQ so far for this receiver.
     */
    private final Counter m_objectsPut = new Counter();

    /**
     * The number of objects processed.
     */
    private final ProcessingStatistics m_stats =
        new ProcessingStatistics(STATS_REPORT_INTERVAL_MS);

    /* ------------------------------------- variables for discarding queue */

    private volatile int m_discardCount = 0;

    /**
     * Never reset. m_discardCount, by contrast, restarts each time the queue becomes full again.
     */
    private volatile int m_totalDiscardCount = 0;

    /**
     * Set the first time append discards. Cleared by the consumer thread only once
     * isQueueNoLongerFull() holds, so the "queue full" and "discarded" warnings come once per full
     * episode.
     */
    private volatile boolean m_queueFull = false;

    /**
     * Non-null exactly while m_queueFull is true. The "queue full still" branch relies on this.
     */
    private volatile LogMessageThrottle m_discardedLog = null;

    /**
     * True only while the consumer thread is inside get(). pause() uses it to decide whether to
     * interrupt the queue.
     */
    private volatile boolean m_waiting = false;

    /**
     * Set under the m_objQ lock when an item is taken, so waitForDone can count an item that has
     * left the queue but is not yet processed.
     */
    private volatile boolean m_processing = false;

    /**
     * Non-null only while a waitForDone call with pending items is in progress; only one such call
     * is allowed at a time.
     */
    private volatile WaitForDone m_waitForDone = null;

    /**
     * m_doPause is the request to pause. m_paused reports that the consumer thread has actually
     * reached wait() in doPause.
     */
    private volatile boolean m_doPause = false;

    private volatile boolean m_paused = false;


    // ***********************************************************
    // ****************** constructor methods ********************
    // ***********************************************************

    /**
     * 
     * @param name
     *            The name of this thread
     */
    public AbstractBufferedConsumer(final String name)
    {
        this(name, new QueueImpl<T>());
    }


    /**
     * 
     * @param name
     *            The name of this thread
     * @param queue
     *            The queue to use.
     *            The queue should not be used outside of this object.
     */
    public AbstractBufferedConsumer(final String name, Queue<T> queue)
    {
        super(name);

        this.m_objQ = queue;
    }


    /**
     * 
     * @param name
     *            The name of this thread
     * @param queue
     *            The queue to use.
     *            The queue should not be used outside of this object.
     * @param watchdog
     *            A watchdog whose check must pass for
     *            the {@link #isRunningOk()} method to return true.
     */
    public AbstractBufferedConsumer(String name, Queue<T> queue, final WatchdogCheck watchdog)
    {
        super(name, watchdog);
        
        this.m_objQ = queue;
    }

    // ***********************************************************
    // ******************** abstract methods *********************
    // ***********************************************************

    @Override
    public synchronized boolean isRunningOk()
    {
        // While a pause is requested, or while the thread is blocked in get() on an empty queue,
        // the consumer counts as healthy without asking Runner. Only otherwise is Runner's check
        // used, and a reason is appended if the thread is alive.
        if (m_doPause)
        {
            clearWhyNotIsRunningOk();
            return true;
        }
        else
        {
            boolean isWaiting = this.isWaiting();
            boolean isEmpty = this.isEmpty();
            boolean isWaitingAndIsEmpty = isWaiting && isEmpty;
            
            if (isWaitingAndIsEmpty)
            {
                clearWhyNotIsRunningOk();
                return true;
            }
            else
            {
                boolean runningOk = super.isRunningOk();
                if (!runningOk && super.isAlive())
                {
                    appendToWhyNotIsRunningOk("is " + (isWaiting ? "" : "not ")
                        + "waiting and " + this.getQsize() + " items in queue");
                }
                return runningOk;
            }
        }
    }


    /**
     * Whether this object will fit in the Queue.
     * 
     * The implementation of this method will depend on the maxQueue size type i.e. objects, memory.
     * 
     * @see #append(Object)
     * @param obj
     *            The obj to enqueue
     * @return whether this object will fit in the Queue
     */
    protected abstract boolean willFit(T obj);


    /**
     * Whether the number of elements in queue is low enough
     * that the queue should no longer be considered full.
     * 
     * @return whether this queue should no longer be considered full
     */
    protected abstract boolean isQueueNoLongerFull();


    /**
     * Process the next object.
     * 
     * @param obj
     *            The object to be processed
     */
    protected abstract void process(T obj);

    // ***********************************************************
    // ************* methods that may be overridden **************
    // ***********************************************************


    /**
     * Called at the start of the run thread but before the loop that will shift elements
     * from the queue.
     * 
     * This may be overridden by subclasses to initialize anything the thread will need.
     */
    protected void open()
    {
        // nothing
    }


    /**
     * Called at the end of the run thread after the loop that will handle objects has
     * finished.
     * 
     * This may be overridden by subclasses to free anything the thread has been using.
     */
    protected void close()
    {
        // nothing
    }


    /**
     * Called before {@link #completed()} if an unhandled exception has been caught.
     * May be overridden.
     * 
     * @param e
     *            The unhandled exception thrown.
     */
    protected void onError(Exception e)
    {
        Log.error(this, 5, "Failed in run", e);
    }


    /**
     * Called when the run loop has finished.
     * May be overridden by subclasses to free anything they were using.
     */
    protected void completed()
    {
        // nothing
    }


    /**
     * Called at the end of each get-process cycle. May be overridden.
     */
    protected void doTick()
    {
        // nothing
    }


    /**
     * Called by {@link #append(Object)} when an object is successfully put in
     * the queue.
     * <p>
     * This gives an extension opportunity for subclasses that may need
     * to do something else to update statistics about the queue contents.
     * <p>
     * This implementation does nothing.
     * 
     * @param obj
     *            The object placed in the queue
     */
    protected void objectPut(T obj)
    {
        // do nothing by default
    }


    /**
     * Called by {@link #get} when an object is removed from the queue.
     * <p>
     * This gives an extension opportunity for subclasses that may need
     * to do something else to update statistics about the queue contents.
     * <p>
     * This implementation does nothing.
     * 
     * @param obj
     *            The object removed from the queue
     */
    protected void objectRemoved(T obj)
    {
        // do nothing by default
    }


    /**
     * Returns the timeout for the get method.
     * <p>
     * A value that is not positive blocks indefinitely.
     * 
     * @return -1 or a positive value used as the timeout in {@link Queue#get(long)}
     */
    protected int getGetTimeout()
    {
        return -1;
    }


    /**
     * Returns false only when obj itself was discarded. objectPut runs only when put reports a
     * positive count, so subclass accounting follows what actually entered the queue.
     */
    protected final synchronized boolean append(T obj)
    {
        boolean willNotFitAndShouldBeDiscarded = willNotFitAndShouldBeDiscarded(obj);

        if (!willNotFitAndShouldBeDiscarded)
        {
            int put = m_objQ.put(obj);
            if (put > 0)
            {
                m_objectsPut.increment(put);
                objectPut(obj);
            }
            else if (put < 0)
            {
                m_objectsPut.decrement(put);
            }
        }

        return !willNotFitAndShouldBeDiscarded;
    }


    /**
     * Determines whether an object will not fit and should be discarded.
     * <p>
     * Note that this method has the side-effects of modifying the queue to remove items that may be discarded and
     * updating the related member
     * variables for discarded counts and the queueFull flag.
     * 
     * @param obj
     *            The object in question
     * @return true if the object will not fit into the queue and should be discarded
     */
    protected final synchronized boolean willNotFitAndShouldBeDiscarded(T obj)
    {
        // When there is no room, clean() is asked to drop queued items. If it drops any, obj is
        // accepted without re-checking willFit. If it drops none, obj is the one discarded,
        // counted as 1. Example: the queue first becomes full and clean() drops 3, giving
        // m_discardCount 3 and accepting obj. On the next call clean() drops 0, so obj is
        // discarded and m_discardCount becomes 4.
        if (willFit(obj))
        {
            return false;
        }

        int numItemsCleanedFromQueue = m_objQ.clean();

        // check if the queue was already full (discarding data)
        if (!m_queueFull)
        {
            if (numItemsCleanedFromQueue == 0)
            {
                m_discardCount = 1;
                m_totalDiscardCount += 1;
                Log.warning(this, 2, getName()
                    + " queue full, data being discarded");
            }
            else
            {
                m_discardCount = numItemsCleanedFromQueue;
                m_totalDiscardCount += numItemsCleanedFromQueue;
                Log.warning(
                    this,
                    20,
                    getName() + " queue full, " + numItemsCleanedFromQueue
                        + " items discarded from queue");
            }
            setQueueFull(true);
        }
        else
        // queue already full
        {
            int discarded =
                numItemsCleanedFromQueue > 0 ? numItemsCleanedFromQueue : 1;
            m_discardCount += discarded;
            m_totalDiscardCount += discarded;
            if (Log.isVerbose())
            {
                m_discardedLog.report(this, 3, Log.VERBOSE,
                    getName() + " queue full still, " + m_discardCount
                        + " discarded so far");
            }
        }

        return (numItemsCleanedFromQueue == 0);
    }


    /**
     * Called only with this object's lock held, from willNotFitAndShouldBeDiscarded and
     * processNextItem.
     */
    private void setQueueFull(boolean isFull)
    {
        m_queueFull = isFull;
        if (isFull)
        {
            m_discardedLog = new LogMessageThrottle(
                TIME_BETWEEN_DISCARDED_LOG_MESSAGES, true);
        }
        else
        {
            m_discardedLog = null;
        }
    }


    // ***********************************************************
    // **************** methods for running thread ***************
    // ***********************************************************

    /**
     * Process Objects retrieved from the QUEUE and calls
     * {@link #process(Object)} for each object.
     * 
     * If interrupted, the Thread will exit.
     * 
     * If an Exception is thrown, it will be caught and passed to onError,
     * and completed will still be called.
     */
    @Override
    public final void run()
    {
        try
        {
            setWdgTimeout(WDG_LOOP_TIMEOUT);
            this.open();

            // close() runs only when the loop ends normally. completed() runs on every exit,
            // including after an exception.
            while (this.isStayAlive())
            {
                processNextItem();
            }

            // stayAlive set to false so closing down...
            this.close();
        }
        catch (InterruptedException e)
        {
            Log.warning(this, 6, getName() + " interrupted");
            // Restores the interrupt status that was cleared when InterruptedException was thrown,
            // so code further up this thread can still see it.
            Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
            onError(e);
        }
        finally
        {
            this.completed();
        }
    }


    /**
     * One get-process cycle; run calls it repeatedly until isStayAlive() turns false.
     */
    void processNextItem()
        throws InterruptedException
    {
        setWdgTimeout(WDG_LOOP_TIMEOUT);

        // Pausing is checked both before and after get(), because pause() interrupts a blocked
        // get. An item taken just before a pause is held, and processed only after unpause.
        while (m_doPause)
        {
            doPause();
        }

        T obj;
        // Taking the item and setting m_processing together under the m_objQ lock lets waitForDone
        // read the queue size plus the in-flight item as one consistent count.
        synchronized (m_objQ)
        {
            obj = this.get();
            if (obj != null)
            {
                m_processing = true;
            }
        }
        
        while (m_doPause)
        {
            doPause();
        }

        if (obj != null)
        {
            m_stats.processStart(m_objQ.size());
            this.process(obj);
            m_stats.processComplete(m_objQ.size());
        }

        synchronized(this)
        {
            m_processing = false;
            
            // The waiter counts down only for items actually processed. A get() that timed out or
            // was interrupted returns null and does not count.
            if (m_waitForDone != null && obj != null)
            {
                m_waitForDone.processed();
            }

            /*
             * m_queueFull is reset after a call to process has been completed,
             * once the queue has drained below its threshold
             */
            if (m_queueFull && this.isQueueNoLongerFull())
            {
                setQueueFull(false);
                Log.warning(this, 3, getName() + " discarded "
                    + m_discardCount + " packets since queue full ("
                    + m_totalDiscardCount + " total)");
            }
        }

        // Runs on every cycle, including when get() returned null.
        this.doTick();
    }

    // ***********************************************************
    // ******************** statistics methods *******************
    // ***********************************************************

    public String getStatistics()
    {
        return m_stats.toString();
    }


    /**
     * Return the percentage of the max queue size that has been used in memory
     * or number of objects, depending on the measure of the queue.
     * 
     * Note that this percentage may not be accurate if the max queue size is unlimited.
     * 
     * @return the percentage of the max queue size that has been used
     */
    public abstract int getPercentUsed();


    /**
     * Return the total number of items discarded because the queue was full.
     * 
     * @return the total number of items discarded
     */
    public int getTotalDiscardCount()
    {
        return m_totalDiscardCount;
    }


    /**
     * Return the number of objects currently waiting in the queue
     * 
     * @return the number of objects currently waiting in the queue
     */
    protected final synchronized int getQsize()
    {
        return m_objQ.size();
    }


    /**
     * Return whether the queue is empty
     * 
     * @return true if empty
     */
    protected final synchronized boolean isEmpty()
    {
        return m_objQ.isEmpty();
    }


    /**
     * Returns whether the queue is empty and there are no objects being processed.
     * 
     * @return whether the queue is empty and there are no objects being processed.
     */
    public final synchronized boolean isEmptyAndDone()
    {
        return m_objQ.isEmpty() && this.getObjectsProcessed() == this.getObjectsPut();
    }


    /**
     * Wait until the queue is empty and all objects have been processed.
     * <p>
     * It is an error to call this method on an object that is not currently started.
     * Waiting for all objects to be processed once does not provide any guarantee
     * that objects added in the future will get processed. For example:
     * 
     * <pre>
     * object.waitForDone();
     * 
     * // Oops! Objects may have been added here and have not been processed.
     * // For guarentee you must do another check
     * 
     * if (!object.isEmptyAndDone())
     * {
     *     // original problem still exists but your log message may be confusing
     *     System.err.println(object.getName() + " is not done!!");
     * }
     * </pre>
     * 
     * 
     * @return true if the object is empty and done
     * @throws InterruptedException
     */
    public final boolean waitForDone()
        throws InterruptedException
    {
        return waitForDone(0);
    }


    /**
     * Wait for this <code>Consumer</code> to become empty and all items to be processed
     * or a timeout period expires.
     * <p>
     * It is an error to call this method if this object is not currently started.
     * Waiting for all objects to be processed once does not provide any guarantee
     * that objects added in the future will get processed. For example:
     * 
     * <pre>
     * object.waitForDone(5_000);
     * 
     * // Oops! Objects may have been added here and have not been processed.
     * // For guarantee you must do another check
     * 
     * if (!object.isEmptyAndDone())
     * {
     *     // original problem still exists but your log message may be confusing
     *     System.err.println(object.getName() + " is not done!!");
     * }
     * </pre>
     * 
     * @param timeoutMS
     *            Milliseconds to wait or 0 to wait indefinitely
     * @return Whether the Consumer was done or became done before the time out expired.
     * @throws InterruptedException
     *             If the calling thread is interrupted
     */
    public synchronized final boolean waitForDone(long timeoutMS)
        throws InterruptedException
    {
        // Also refuses a second concurrent waiter and a consumer whose thread is not running.
        if (m_waitForDone != null)
        {
            throw new IllegalStateException(
                "Can only wait for the consumer one at a time");
        }

        if (!this.isAlive())
        {
            throw new IllegalStateException(
                "Can only wait if consumer is already started");
        }

        // To avoid double locking, we synch on <code>this</code> first and then <code>objQ</code> second
        // only to avoid the processed method from changing the Q while we are setting up.
        int size;
        // Locks nest as this, then m_objQ, the same order replaceQueue uses. Code taking both must
        // keep this order.
        synchronized (m_objQ)
        {
            // Example: 3 items queued and 1 being processed gives a count of 4, and the waiter
            // returns after 4 calls to processed().
            size = this.getQsize() + (m_processing ? 1 : 0);
            if (size > 0)
            {
                m_waitForDone = new WaitForDone(size);
            }
        }

        boolean done;

        if (size > 0)
        {
            done = this.m_waitForDone.waitForDone(timeoutMS);
            // Cleared even on timeout, so a later waitForDone can run. wait() inside releases this
            // lock, so the consumer thread can still enter its synchronized block meanwhile.
            m_waitForDone = null;
        }
        else
        {
            done = true;
        }

        return done;
    }


    /**
     * Return the number of objects that have been put into the queue for
     * processing for this consumer. Note that this number is not decremented
     * if object are removed from the queue and discarded without processing.
     * 
     * @return the number of objects that have been put into the queue for
     *         processing for this consumer
     */
    public int getObjectsPut()
    {
        return this.m_objectsPut.get();
    }


    public int getObjectsProcessed()
    {
        return this.m_stats.getObjectsProcessed();
    }
    // /////////////////////////////////////////////////////////////////
    // //////////////////////////// Getters ////////////////////////////
    // /////////////////////////////////////////////////////////////////


    /**
     * Get the number of objects discarded since the last change in queue full.
     * 
     * @return the number of objects discarded since the last change in queue full.
     */
    int getDiscardCount()
    {
        return m_discardCount;
    }
    
    protected final synchronized boolean doesQContain(T obj)
    {
        if (isEmpty())
        {
            return false;
        }
        else
        {
            return this.m_objQ.contains(obj);
        }
    }
    
    protected final synchronized void removeFromQueueIf(Queue.ItemFilter<T> itemsToRemove)
    {
        this.m_objQ.removeIf(itemsToRemove);
    }

    // ***********************************************************
    // ******************* queue access methods ******************
    // ***********************************************************

    private boolean isWaiting()
    {
        return m_waiting;
    }


    /**
     * Gets the next object off the input queue.
     * 
     * @return The object retrieved from the objQ
     */
    private T get()
    {
        m_waiting = true;
        try
        {
            final T obj;
            // A timeout of zero or less blocks until an item arrives or the get is interrupted.
            final int timeout = getGetTimeout();
            if (timeout > 0)
            {
                obj = m_objQ.get(timeout);
            }
            else
            {
                obj = m_objQ.get();
            }

            if (obj != null)
            {
                this.objectRemoved(obj);
            }

            return obj;
        }
        catch (InterruptedException e)
        {
            // will result in a null being returned to indicate the thread has been interrupted.
        }
        catch (Exception e)
        {
            Log.error(this, 4, "Exception in get(): ", e);
        }
        finally
        {
            m_waiting = false;
        }

        return null;
    }


    /**
     * Give the queue to another consumer such as when replacing this object.
     * <p>
     * This is an optional operation.
     * Calling this method will effectively shutdown this object by not allowing any more items to be placed in the
     * queue once this method returns.
     * <p>
     * To use this method, it is likely you will wish to override the
     * {@link #close()} method to tell the sub-class that this object is shutting down.
     * <p>
     * Once this method is called, the object can no longer be used.
     * 
     * @return the queue that was formally being used by this object.
     * @throws IllegalStateException
     *             If this method is invoke while {@link #isStayAlive()} is true.
     */
    protected Queue<T> giveQueue()
    {
        // Allowed only after the thread has been asked to stop, so the consumer takes no more
        // items from the queue.
        if (this.isStayAlive())
        {
            throw new IllegalStateException(
                "Cannot give a queue from a BufferedConsumer that is not stopping");
        }
        /*
         * Queue object arises as a parameter in the constructor or the replaceQueue,
         * So it should be thread-safe; no need for synchronized
         */
        return this.m_objQ;
    }


    /**
     * Items are moved one at a time, each get waiting at most 1 unit. An interrupt stops the move
     * and leaves the rest in the old queue. objectPut and objectRemoved are not called, and
     * m_objectsPut is unchanged by the move.
     */
    protected synchronized void replaceQueue(Queue<T> queue)
    {
        // put all objects into the new queue
        while (m_objQ.size() > 0)
        {
            try
            {
                queue.put(m_objQ.get(1));
            }
            catch (InterruptedException e)
            {
                break;
            }
        }

        // interrupt a pending get so that the consumer thread picks up the new queue
        synchronized(m_objQ)
        {
            // Wakes the consumer thread if it is blocked on the old queue, so its next cycle uses
            // the new one.
            m_objQ.interruptGet();
            m_objQ = queue;
        }
    }

    // ***********************************************************
    // ******************** pause/unpause methods ****************
    // ***********************************************************

    protected synchronized void pause()
    {
        // Pausing a thread that was never started throws. A repeated pause() while one is pending
        // does nothing.
        if (!this.isStarted())
        {
            throw new IllegalStateException("Cannot pause a thread that is not started");
        }
        else if (!m_doPause)
        {
            if (Log.isVerbose())
            {
                Log.verbose(this, 5, "Preparing to pause \"" + this.getName()
                    + '"');
            }

            // tell processNextItem that it should pause
            m_doPause = true;

            // if the thread is blocked in get(), interrupt it so that it pauses immediately
            // rather than waiting for a new object to arrive
            if (this.isWaiting())
            {
                // Only a blocked get needs interrupting; a thread that is busy processing sees
                // m_doPause at its next check.
                m_objQ.interruptGet();
            }
        }
        // else, pause has already been called -- another pause is a no-op since we are already pausing
    }

    /**
     * @see Runner#stop(boolean)
     */
    @Override
    public void stop(boolean doJoin)
    {
        // the thread is stopping, so any pause requests are ignored
        m_doPause = false;
        // The pause request is cleared before stopping so the loop no longer stays in doPause.
        super.stop(doJoin);
    }


    protected synchronized void unpause()
    {
        if (m_doPause)
        {
            if (Log.isVerbose())
            {
                Log.verbose(this, 7, "Unpausing \"" + this.getName() + '"');
            }
            m_doPause = false;
            // notifyAll wakes doPause, and also any waitForDone waiter. Each re-checks its own
            // flag before going on. The watchdog timeout is reset after the pause.
            this.notifyAll();
            this.setWdgTimeout(WDG_LOOP_TIMEOUT);
        }
    }

    /**
     * Returns {@code true} if the consumer is paused.
     * 
     * @return {@code true} if the consumer is paused.
     */
    public boolean isPaused() {
        // True only once the consumer thread is actually waiting inside doPause, not merely when a
        // pause has been requested.
        return m_paused;
    }
    

    /**
     * Synchronized so that wait() may be called. wait() releases the lock, so unpause() can enter
     * and clear m_doPause.
     */
    private synchronized void doPause()
        throws InterruptedException
    {
        if (Log.isVerbose())
        {
            Log.verbose(this, 6, "Pausing \"" + this.getName() + '"');
        }
        // can be re-paused while resuming
        // check m_doPause after wait() returns
        while (m_doPause)
        {
            m_paused = true;
            this.wait();  // stop here until unpause() is called
        }

        m_paused = false;
    }

    /**
     * Counts down from the number of items pending when the wait began. processed() is called on
     * the consumer thread while it holds the consumer's lock.
     */
    private class WaitForDone
    {
        private final Counter m_counter;

        private volatile boolean m_waitingForDone = true;


        WaitForDone(int currentCount)
        {
            m_counter = new Counter(currentCount);
        }


        public boolean waitForDone(long timeout)
            throws InterruptedException
        {
            boolean done;

            // timeout == 0 means wait indefinitely
            if (timeout != 0)
            {
                // Shares the consumer's monitor with doPause and unpause, so their notifyAll also
                // wakes this wait. The loop therefore re-checks both the done flag and the elapsed
                // time.
                synchronized (AbstractBufferedConsumer.this)
                {
                    m_waitingForDone = true;

                    long start = MonotonicTime.mark();

                    while (true)
                    {
                        if (!m_waitingForDone)
                        {
                            done = true;
                            break;
                        }

                        AbstractBufferedConsumer.this.wait(timeout);

                        if (m_waitingForDone
                            && MonotonicTime.elapsedMillis(start) > timeout)
                        {
                            // didn't finish before the timeout
                            done = false;
                            break;
                        }
                    }
                }
            }
            else
            {
                synchronized (AbstractBufferedConsumer.this)
                {
                    m_waitingForDone = true;

                    while (m_waitingForDone)
                    {
                        // wait(0) waits with no time limit; only done() ends this loop.
                        AbstractBufferedConsumer.this.wait(timeout);
                    }
                    done = true;
                }
            }

            return done;
        }


        /**
         * To be called to indicate that a pending object has been processed.
         */
        public void processed()
        {
            m_counter.decrement();
            
            // Reaching zero means every item counted when the wait began has been processed.
            if (m_counter.get() == 0)
            {
                // everyone is caught up
                done();
            }
        }


        private void done()
        {
            // flag to break out of waiting
            synchronized (AbstractBufferedConsumer.this)
            {
                m_waitingForDone = false;
                AbstractBufferedConsumer.this.notifyAll();
            }
        }
    }
}
