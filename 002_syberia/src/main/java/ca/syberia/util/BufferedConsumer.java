package ca.syberia.util;

/** The queuing consumer, provides a queue which data is pushed onto and 
 * processed by the subclass in a seperate thread.  Also provides reporting of
 * progress.  The timed get on the queue ensures a nominal 1 second or faster
 * subclass tick event, and the watchdog timeout is reset on every loop. */
public abstract class BufferedConsumer extends Runner
{   
    /** Defines the number of milliseconds per tick for process. */
    private static final int  TICK_INTERVAL = 1000;
    
    /** The number of milliseconds in an hour. */
    private static final int MILLIS_PER_HOUR = 3600000;
    
    /** The number of hours per day. */
    private static final int HOURS_PER_DAY = 24;
    
    /** The timeout to wait for the get to occur before kicking the watchdog of
     * the object.  This must be less that 60 seconds so that the object does
     * not get restarted by the <code>WatchDog</code> class.  This must also be
     * less than the tick time interval, otherwise the overall performance of
     * the object becomes questionable. */
    private static final int READ_TIMEOUT = 200;

    /** Defines the watchdog timeout for the thread, which is the loop time 
     * basically, give a few seconds grace for now. */
    private static final int WDG_LOOP_TIMEOUT = 60;     // Seconds!!!
    
    /** The queue of objects waiting to be processed. */
    protected QueueImpl objQ = new QueueImpl(); 
    
    /** The maximum queue size before data is thrown away. */
    private int                 m_maxQueue = 0;

    /** The queue size before data is started to be sent again. */
    private int                 m_minQueue = 0;

    /** The number of packets being lost in the queue. */
    private int                 m_discardCount = 0;
    
    /** Used to keep track of the queue being full. */
    private boolean             m_queueFull = false;
        
    /** Consumer with given name.  There is no upper bound on the queue.
     * @param name The name for the thread.
     */
    public BufferedConsumer( String name ) 
    {
        // m_maxQueue stays 0, which means append never discards.
        super( name );
    }
    
    /** Constructs a new buffered consumer with an upper bound for the queue.
     * Note that when the queue is full, newly appended data is discarded,
     * so the queueLength only defines the maximum number of buffered
     * packets. */
    public BufferedConsumer( String name, int queueLength )
    {
        super( name );
        m_maxQueue = queueLength;
        // The end of a full episode is reported below 80%. With integer division, 100 gives 80 and
        // 7 gives 5.
        m_minQueue = (8 * m_maxQueue) / 10;
    }
    
    /** Appends the obj to the objQ internal queue. */
    protected void append( Object obj ) 
    {
        if( m_maxQueue != 0 )
        {
            int s = objQ.size();
            // At or above the limit the new object is dropped. Objects already queued are kept.
            if( s >= m_maxQueue )
            {
                // Only the first drop of an episode logs a message and resets the count. Later
                // drops are only counted.
                if( !m_queueFull ) 
                {
                    Log.report( this, 2, 3, 
                                "Queue full, data being discarded" ); 
                    m_queueFull = true;
                    m_discardCount = 0;
                }
                m_discardCount++;
            }
            else
                objQ.put( obj );
        }
        else
            objQ.put( obj );            
    }
    
    /** The current size of the queue. */
    protected int getQsize()
    {
        return objQ.size();
    }
    
    /** Returns true if the queue contains the object. */
    protected boolean doesQContain( Object obj ) 
    {
        if( getQsize() == 0 ) 
            return false;
        else
            return objQ.contains( obj ); 
    }
        
    // Called to process a queue object
    protected abstract void process( Object obj );
            
    protected void open() {}        // Called to open process

    protected void close() {}       // Called to close process
        
    protected void tick() {}        // Called every second

    protected void onNewHour() {}   // Called every new hour of day UTC

    protected void onNewDay() {}    // Called every new day UTC
    
    /** Runs the consumer loop until stopped. Subclasses extend the hook
     * methods to implement processing and other house keeping activities. */    
    public final void run() 
    {
        // Setup the watch dog!
        setWdgTimeout( WDG_LOOP_TIMEOUT );
        
        // Notify user that we are starting now.
        open();
        
        // Setup current time so we know when to process a new tick.
        long millis = System.currentTimeMillis();
        // Baselines are taken before the loop, so no hook fires at start. The first tick comes at
        // the next second boundary.
        long lastTick = millis / TICK_INTERVAL;
        
        // Setup the hour now, so when the hour changes the report can
        // take place.
        int lastHour = (int)( millis / MILLIS_PER_HOUR );
        
        // Setup the day now, so on day rollover the user can do their
        // stuff if needed.
        int lastDay = (int)( lastHour / HOURS_PER_DAY );
                    
        while( stayAlive )
        {
            // Reset the watchdog timeout.
            setWdgTimeout( WDG_LOOP_TIMEOUT );
            
            // Wait for the next queued object and process it.
            try
            {
                // The timed get bounds an idle wait to 200 ms, so the clock is checked several
                // times a second. The watchdog is reset only between calls, so one process() call
                // must finish well within WDG_LOOP_TIMEOUT.
                Object obj = objQ.get( READ_TIMEOUT );
                if( obj != null )
                    process( obj );
            }
            catch ( InterruptedException ie ) {}
            catch ( Exception e )
            {
                // The exception is logged and the loop goes on. The object that failed is not
                // retried.
                Log.report( this, 4, 4, 
                            "Exception in process(): " + e );
            }
            
            // Show that discarding data has stopped.
            if( m_queueFull && ( getQsize() < m_minQueue ) ) 
            {
                // The flag clears only below m_minQueue. Data accepted again between min and max
                // stays in the same episode, and the count reported covers all of it.
                m_queueFull = false;
                Log.report( this, 3, 3, 
                            "Discarded " + m_discardCount + 
                            " packets since Queue full" ); 
            }
                
            // Handle times here, with the time as of the end
            // of processing the object that was just pulled from
            // the queue.
            millis = System.currentTimeMillis();
            long thisTick = millis / TICK_INTERVAL;
            // Ticks come from a change of second, not a count. If process() blocks for 3 s, only
            // one tick is delivered.
            if( thisTick != lastTick )
            {
                lastTick = thisTick;
                
                try
                {
                    tick();
                }
                catch ( Exception e )
                {
                    Log.report( this, 4, 4, 
                                "Exception in tick(): " + e );
                }
                        
                // Commence the hourly reporting...
                int thisHour = (int)( millis / MILLIS_PER_HOUR );
                // The hour and day checks run only inside a tick, so at most once a second. At UTC
                // midnight the order is tick, onNewHour, then onNewDay.
                if( thisHour != lastHour ) 
                {
                    lastHour = thisHour;
                    try
                    {
                        onNewHour();
                    }
                    catch ( Exception e )
                    {
                        Log.report( this, 4, 4, 
                                    "Exception in onNewHour(): " + e );
                    }
                }
                            
                // Handle day rollover.
                int thisDay = (int)( thisHour / HOURS_PER_DAY );
                // Hours since the epoch divided by 24 give the UTC day: hour 48 is day 2.
                if( thisDay != lastDay ) 
                {
                    lastDay = thisDay;
                    try
                    {
                        onNewDay();
                    }
                    catch ( Exception e )
                    {
                        Log.report( this, 4, 4, 
                                    "Exception in onNewDay(): " + e );
                    }
                }
            }
        }
        
        // Reached once stayAlive is false and the current pass of the loop has finished.
        close();
    }
}
