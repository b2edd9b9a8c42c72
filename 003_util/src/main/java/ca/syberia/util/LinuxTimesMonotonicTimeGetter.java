/*
 * Measures elapsed time from native clock-tick marks, turning tick counts into milliseconds with
 * one fixed factor.
 */
package ca.syberia.util;

/**
 * The Linux implementation for getting the monotonic mark.
 *
 */
public class LinuxTimesMonotonicTimeGetter implements MonotonicTimeGetter {

    /**
     * This is integer division, done once at construction: at 100 ticks per second each mark is 10
     * ms.
     */
    private final long m_msPerMark = 1000 / getClockTicksPerSecond();

    public native long mark();

    public native long getClockTicksPerSecond();

    public long elapsedMillis(
        final long oldMark,
        final long newMark
    ) {
        return m_msPerMark * MonotonicTime.differenceAsIntegers(oldMark, newMark);
    }

    public long addMillis(
        final long mark,
        final long millis
    ) {
        // Milliseconds are cut down to whole ticks: at 10 ms per mark, adding 25 ms moves the mark
        // by 2.
        return MonotonicTime.addAsIntegers(mark, millis / m_msPerMark);
    }

}
