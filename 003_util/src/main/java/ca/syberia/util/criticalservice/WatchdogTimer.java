package ca.syberia.util.criticalservice;

import ca.syberia.util.MonotonicTime;
import ca.syberia.util.Time;
import ca.syberia.util.WatchdogCheck;

public class WatchdogTimer implements WatchdogCheck
{
	// MONOTONIC
	// A timer used for determining if a timeout interval has passed.
	// It is based on the elapsed time since the watchdog was last kicked,
	// not on absolute time since the epoch.
	// Note that the test() method is not synchronized.

	private long m_lastTimeMark;
	private long m_timeoutMillis;

	public WatchdogTimer()
	{
		m_lastTimeMark = MonotonicTime.mark();
		// A timeout of -1 makes test() fail until set() is called, since the elapsed time is never
		// negative.
		m_timeoutMillis = -1;
	}
	
	/* (non-Javadoc)
	 * @see ca.syberia.util.WatchdogCheck#set(int)
	 */
	public synchronized void set(int timeoutSeconds)
	{
		m_lastTimeMark = MonotonicTime.mark();
		// This restarts the timer: set(60) keeps test() true for 60000 ms after the call.
		m_timeoutMillis = Time.secondsToMillis(timeoutSeconds);
	}

	/* (non-Javadoc)
	 * @see ca.syberia.util.WatchdogCheck#test()
	 */
	public boolean test()
	{
		return MonotonicTime.elapsedMillis(m_lastTimeMark) <= m_timeoutMillis;
	}

	/* (non-Javadoc)
	 * @see ca.syberia.util.WatchdogCheck#describe()
	 */
	public String describe()
	{
		// This reports the time since the last set() or construction, even when test() passes.
		return "has not ticked in " + MonotonicTime.elapsedMillis(m_lastTimeMark) + "ms";
	}
}
