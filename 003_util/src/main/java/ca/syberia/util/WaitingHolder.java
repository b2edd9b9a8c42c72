package ca.syberia.util;

/**
 * An object that can hold another object for another thread to retrieve. This class
 * implements a mechanism for safely waiting for an object to be set.
 */
public class WaitingHolder<E> extends Holder<E>
{
    private final Object m_mutex = new Object();

    /**
     * Setting and notifying share the mutex, so a waiter cannot miss a set that lands between its
     * isSet check and wait.
     */
    public void set(E object)
    {
        synchronized(m_mutex)
        {
            super.set(object);
            m_mutex.notifyAll();
        }
    }

    public E waitForSet() throws InterruptedException
    {
        return waitForSet(0);
    }

    /**
     * A timeLimit of 0 waits without limit; a positive value is a total budget in milliseconds.
     * The loop re-checks after every wake-up and returns get() even if nothing was set in time.
     */
    public E waitForSet(long timeLimit) throws InterruptedException
    {
        long startMark = timeLimit > 0 ? MonotonicTime.mark() : 0;

        synchronized(m_mutex)
        {
            while(!isSet() &&
                    (timeLimit == 0 || MonotonicTime.elapsedMillis(startMark) < timeLimit))
            {
                m_mutex.wait(timeLimit);
            }
            return get();
        }
    }
}
