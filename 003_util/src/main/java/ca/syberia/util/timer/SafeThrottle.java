package ca.syberia.util.timer;

import ca.syberia.util.MonotonicTime;

import java.util.concurrent.atomic.AtomicLong;

import net.jcip.annotations.ThreadSafe;

/**
 * Use this class when implementing rate throttling.
 *
 *
 * First, you must construct an instance of this class.
 * Then use the {@link SafeThrottle#should()} method
 * to determine if the rate limit has been met. For example:
 * <pre>
 *     throttle = new SafeThrottle(MINIMUM_TIME_BETWEEN_RECORDINGS);
 *     ...
 *     if (throttle.should()) {
 *         // rate limit is met so issue a warning
 *     }
 * </pre>
 *
 */
@ThreadSafe
public final class SafeThrottle {
    private final long m_periodMillis;
    /**
     * Holds the mark of the last call that returned true.
     */
    private final AtomicLong m_lastInstance = new AtomicLong(0);

    /**
     * Constructs a new safe rate throttle
     */
    public SafeThrottle(long periodMillis) {
        m_periodMillis = periodMillis;
    }

    /**
     * This method returns 'true' if &gt; the specified amount of time has passed since
     * it last returned 'true'.
     *
     * @return true if &gt; the sample rate passed in the c'tor
     * has elapsed since the last time this method returned 'true'.
     */
    public boolean should() {
        long last = m_lastInstance.get();
        long current = MonotonicTime.mark();
        // Only the caller whose compareAndSet wins returns true. A racing caller that read the
        // same 'last' gets false, so each period yields at most one true.
        if ((current - last) > m_periodMillis && m_lastInstance.compareAndSet(last, current)) {
            return true;
        }
        return false;
    }
}
