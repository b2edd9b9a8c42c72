package ca.syberia.util.consumer;

import ca.syberia.util.Log;
import ca.syberia.util.Queue;
import ca.syberia.util.WatchdogCheck;

/**
 * Runs tick(), then onNewHour() and onNewDay(), from doTick() whenever a tick interval boundary
 * has been crossed. An exception in one callback is logged and does not stop the others.
 */
public abstract class PollingCountBufferedConsumer<T> extends CountBufferedConsumer<T>
{
	/** how often to wake up and inspect the current time **/
	private static final int TICK_INTERVAL = 1000; //ms
	/** Read Timeout value: must be less than tick interval **/
	private static final int READ_TIMEOUT = 200; // ms
	private long m_lastTick;
	private int m_lastHour;
	private int m_lastDay;

	public PollingCountBufferedConsumer(String name, int queueLength)
	{
		super(name, queueLength);
		// init() calls the overridable getTickInterval() during construction, so an override must
		// not depend on subclass fields. A zero interval throws ArithmeticException.
		init();		
	}

	public PollingCountBufferedConsumer(String name, Queue<T> queue, int queueLength, WatchdogCheck watchdogCheck)
	{
		super(name, queue, queueLength, watchdogCheck);
		init();		
	}

	public PollingCountBufferedConsumer(String name, Queue<T> queue, int queueLength)
	{
		super(name, queue, queueLength);
		init();		
	}

	public PollingCountBufferedConsumer(String name, Queue<T> queue)
	{
		super(name, queue);
		init();		
	}

	public PollingCountBufferedConsumer(String name)
	{
		super(name);
		init();		
	}
	
	
	private void init()
	{
		long now = System.currentTimeMillis();
		// Seeding from the current time means no callback fires until the next boundary. For
		// example, 7,200,000 ms gives hour 2 and day 0.
		m_lastTick = now / getTickInterval();
		m_lastHour = (int)(now/3600000L); // ms per hour
		m_lastDay = m_lastHour / 24;
	}
	
	/**
	 * Called back periodically. See TICK_INTERVAL.
	 */
	protected void tick()
	{
		
	}
	
	/**
	 * Called back after the hour for the next hour has ticked over.
	 */
	protected void onNewHour()
	{
		
	}

	/**
	 * Called on the next day after the day has ticked over.
	 */
	protected void onNewDay()
	{
		
	}
	
	protected int getGetTimeout() // override 
	{
		return READ_TIMEOUT;
	}
	
	/**
	 * The number of milliseconds between notifications of a tick.
	 * @return the tick interval in milliseconds
	 */
	protected int getTickInterval()
	{
		return TICK_INTERVAL;
	}

	/**
	 * Override of super, calls tick() once each tick interval
	 */
	final protected void doTick()
	{
		long now = System.currentTimeMillis();
		// The comparison is != rather than >, so a wall clock set backwards still fires tick()
		// once.
		long thisTick = now/getTickInterval(); //marks the tick interval boundaries

		if (thisTick != m_lastTick)
		{
			// The tick is recorded before tick() runs, so a throwing tick() is not retried within
			// the same interval.
			m_lastTick = thisTick;

			try
			{
				tick();
			}
			catch(Exception e)
			{
				Log.error(this, 0x4, "Exception in " + "tick(): " + e);
			}
			
			// Hours and days are checked only when a tick boundary is crossed. They count from the
			// epoch, so days roll over at midnight UTC: hour 48 gives day 2.
			int thisHour = (int)(now/3600000L); // ms per hour
			checkNewHour(thisHour);
			
			checkNewDay(thisHour/24);
		}
		//make sure the watchdog doesn't go off while we are waiting
		setWdgTimeout(60);	//secs		
	}

	private void checkNewDay(int thisDay)
	{
		boolean isNewDay = thisDay != m_lastDay;
		if (isNewDay)
		{		
			m_lastDay = thisDay;

			try
			{
				onNewDay();
			}
			catch(Exception e)
			{
				Log.error(this, 0x4, "Exception in " + "onNewDay(): " + e);
			}
		}
	}

	private void checkNewHour(int thisHour)
	{
		boolean isNewHour = thisHour != m_lastHour;
		if (isNewHour)
		{		
			m_lastHour = thisHour;

			try
			{
				onNewHour();
			}
			catch(Exception e)
			{
				Log.error(this, 0x4, "Exception in " + "onNewHour(): " + e);
			}
		}
	}
}
