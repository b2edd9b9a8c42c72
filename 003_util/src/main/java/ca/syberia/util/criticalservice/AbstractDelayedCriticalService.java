package ca.syberia.util.criticalservice;

import ca.syberia.util.MonotonicTime;

public abstract class AbstractDelayedCriticalService extends AbstractCriticalService
{
	/**
	 * A null mark means the delay is over. The fields are volatile so that readyToFail() from
	 * another thread is seen.
	 */
	private volatile Long m_startTimeMark; 
	private volatile long m_delayBeforeReadyToFail;
	
	/**
	 * Pass in the amount of time to delay before this CriticalService is ready to fail.
	 * This can be used by classes that are loaded before and during the boot process and are expected
	 * to be ready to fail after the boot system has been established and the system is operational
	 * 
	 * @param delayBeforeReadyToFailMillis
	 */
	public AbstractDelayedCriticalService(long delayBeforeReadyToFailMillis)
	{
		m_delayBeforeReadyToFail = delayBeforeReadyToFailMillis;
		// The delay is measured from construction.
		m_startTimeMark = MonotonicTime.mark();
	}
	
	/**
	 * This must be called by the implementation of a delayed critical service when it
	 * is ready to be checked. 
	 * After this method has been called, the call to isRunningOk() will no longer wait for the delay but decide
	 * if the service is running OK by running the checkIsRunningOK() implementation.
	 */
	public void readyToFail()
	{
		m_startTimeMark = null;
		m_delayBeforeReadyToFail = 0;
	}
	
	protected final boolean isRunningOk()
	{
		// During the delay this reports OK without checking: with a 30000 ms delay, a check after
		// 10 s returns true. Once the delay passes, the mark is cleared and the delay never
		// applies again.
		if (m_startTimeMark == null || MonotonicTime.elapsedMillis(m_startTimeMark) >= m_delayBeforeReadyToFail) //MONOTONIC
		{
			m_startTimeMark = null;
			return checkIsRunningOK();
		}
		
		return true;
	}

	/**
	 * Implementations should test whether the service is running and return true/false
	 * according to its state.  It has no knowledge of whether a watchdog is watching and
	 * what the timeout period is.
	 * 
	 * @return whether the service is running OK
	 */
	protected abstract boolean checkIsRunningOK();
}
