package ca.syberia.util;

/**
 * Runner that consumes and processes a buffer of objects (as an
 * In memory FIFO queue).  Typically used to off load a high 
 * throughput or processing intensive task onto another thread.
 * <p>
 * In addition to managing the queue, this thread also calls
 * <code>tick()</code> once a second, <code>onNewHour()</code>
 * once every new hour and <code>onNewDay()</code> once
 * every new day.
 */

public abstract class BufferedConsumer extends Runner
{

    /**
     * Once-a-second cadence for tick(), in milliseconds; also the divisor that turns the clock
     * into whole-second buckets.
     */
    private static final int TICK_INTERVAL = 1000;
    private static final int MILLIS_PER_HOUR = 3600000;
    private static final int HOURS_PER_DAY = 24;
    private static final int READ_TIMEOUT = 200;
    private static final int WDG_LOOP_TIMEOUT = 60;

    protected final Queue objQ;
    private final int m_maxQueue;
    private final int m_minQueue;
    private int m_discardCount = 0;
    private boolean m_queueFull = false;
    

    /**
     * Creates a consumer with a Queue of unlimited length.
     */

    public BufferedConsumer(String name)
    {
        this(name, new QueueImpl());
    }

    /**
     * Creates a consumer with a Queue of unlimited length 
     * that uses a Q provided by client.
     */

    public BufferedConsumer(String name, Queue queue)
    {
        this(name, queue, 0);
    }
    
    /**
     * Creates a consumer with a Queue of finite length.
     * If objects are appended to a full Q then they are
     * thrown away!!
     */

    public BufferedConsumer(String name, int queueLength)
    {
        this(name, new QueueImpl(), queueLength);
    }
    
    /**
     * Creates a consumer with a Queue of finite length that uses
     * a Q provided by client.
     * If objects are appended to a full Q then they are
     * thrown away!!
     */

    public BufferedConsumer(String name, Queue queue, int queueLength)
    {
        super(name);
        objQ = queue;
        m_maxQueue = queueLength;
        // Integer 80% of the limit, e.g. 50 gives 40 and 7 gives 5. A limit of 0 gives 0, but then
        // the queue never counts as full.
        m_minQueue = 8*m_maxQueue/10;
    }

    /**
     * Add an object to the Q that will be asynchronously processed.
     * If the Q has fixed limit then act accordingly if limit exceeded.
     */

    protected void append(Object obj)
    {
        // A limit of 0 means unlimited. Otherwise the object is dropped once size reaches the
        // limit.
        if (m_maxQueue == 0 || objQ.size() < m_maxQueue)
            objQ.put(obj);
        else
        {
            // Only the first drop of a full spell is logged and resets the count. Later drops are
            // only counted, so a flood writes one line, not one per object.
            if (!m_queueFull)
            {
                Log.report(this, 2, 3, "Queue full, data being discarded");
                m_queueFull = true;
                m_discardCount = 0;
            }
            m_discardCount++;
        }
    }

    /**
     * Get number of objects in que.
     */

    protected int getQsize(){ return objQ.size(); }

    /**
     * Is there an instance of this object on the Q?
     */

    protected boolean doesQContain(Object obj)
    {
        if (getQsize() == 0)
            return false;
        else
            return objQ.contains(obj);
    }

    /**
     * Process an object pulled from the consumer queue.
     * Derived classes implement this method to handle objects added 
     * to the queue.
     */
     
    abstract protected void process(Object obj);

    /**
     * Implement this method to perform any one time operations
     * before entering processing loop.
     * Note that the connections can be created here, but in general
     * not a good idea to open files.
     */

    protected void open(){}

    /**
     * Implement this method to perform any one time operations
     * after leaving processing loop.
     * Note that in general, not a good idea to close files.
     */
    protected void close(){}

    /**
     * Aggregator can override this method to do their processing
     * (note that the once a second regularity cannot be guaranteed).
     */

    protected void tick(){}
    
    /**
     * Typically you would aggregated output on hourly boundaries.
     * This method is called on hour boundaries.
     */

    protected void onNewHour(){}

    /**
     * Implement this method if something needs to be done every day
     */
    protected void onNewDay(){}

    
/*
**------------------------------------------------------------
**
**  --- run: main runner thread
**
**------------------------------------------------------------
 */
    /**
     * Main thread
     */

    public final void run()
    {
        setWdgTimeout(WDG_LOOP_TIMEOUT);
        open();
        long millis = System.currentTimeMillis();
        // Second, hour and day are whole buckets since the epoch. The day is derived from the hour
        // count, so new days fall on UTC midnight, not local midnight.
        long lastTick = millis / (long) TICK_INTERVAL;
        int lastHour = (int) (millis / (long) MILLIS_PER_HOUR);
        int lastDay = lastHour/HOURS_PER_DAY;

        while (isStayAlive())
        {
            // Set again on every pass, not only once before open().
            setWdgTimeout(WDG_LOOP_TIMEOUT);
            try
            {
                // The wait is bounded so an idle queue still lets the loop reach the clock checks
                // and the stay-alive test. A null result means the wait timed out.
                Object obj = objQ.get(READ_TIMEOUT);
                if (obj != null)
                {
                    process(obj);
                }
            }
            catch (InterruptedException e)
            {
            }
            catch (Exception e)
            {
                // A failing process() is logged and the loop goes on; that object is not retried.
                Log.report(this, 4, 4, "Exception in process(): "+e);
            }

            // Full state clears only below the 80% mark, not at the limit. This stops "full" and
            // "discarded" lines from alternating near the limit.
            if (m_queueFull && objQ.size() < m_minQueue)
            {
                m_queueFull = false;
                Log.report(this, 3, 3, "Discarded "+
                    m_discardCount+" packets since Queue full");
            }
            
            millis = System.currentTimeMillis();
            long thisTick = millis / (long) TICK_INTERVAL;
            // At most one tick per pass. If a pass spans several seconds, the missed ticks are not
            // replayed.
            if (thisTick != lastTick)
            {
                lastTick = thisTick;
                try
                {
                    tick();
                }
                catch (Exception e)
                {
                    Log.report(this, 4, 4, "Exception in tick(): "+e);
                }

                // Hour and day changes are only checked on a second change, so they lag by at most
                // one pass.
                int thisHour = (int) (millis / (long) MILLIS_PER_HOUR);
                if (thisHour != lastHour)
                {
                    lastHour = thisHour;
                    try
                    {
                        onNewHour();
                    }
                    catch (Exception e)
                    {
                        Log.report(this, 4, 4, "Exception in onNewHour(): "+e);
                    }
                }

                int thisDay = thisHour/HOURS_PER_DAY;
                if (thisDay != lastDay)
                {
                    lastDay = thisDay;
                    try
                    {
                        onNewDay();
                    }
                    catch (Exception e)
                    {
                        Log.report(this, 4, 4, "Exception in onNewDay(): "+e);
                    }
                }
            }
        }
        // Reached only after leaving the loop; an exception from open() ends run() without calling
        // close().
        close();
    }
}
