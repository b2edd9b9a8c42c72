package ca.syberia.util;

/**
 * Marks of monotonic time, in milliseconds, for measuring intervals that
 * changes of the wall clock must not disturb.
 */
public final class MonotonicTime
{
    /** The wall-clock time at start, so that marks are far from zero, which callers take as never. */
    private static final long START_MILLIS = System.currentTimeMillis();
    private static final long START_NANOS = System.nanoTime();

    private static final MonotonicTimeGetter GETTER = new MonotonicTimeGetter()
    {
        public long mark()
        {
            // Nanoseconds since start, cut to whole milliseconds: 2,500,000 ns after start gives
            // START_MILLIS + 2.
            return START_MILLIS + (System.nanoTime() - START_NANOS) / 1000000;
        }

        public long elapsedMillis(long oldMark, long newMark)
        {
            return newMark - oldMark;
        }

        public long addMillis(long mark, long millis)
        {
            return mark + millis;
        }
    };

    private MonotonicTime() {}

    /** @return the current mark */
    public static long mark()
    {
        return GETTER.mark();
    }

    /** @return the milliseconds since the mark */
    public static long elapsedMillis(long oldMark)
    {
        return GETTER.elapsedMillis(oldMark, mark());
    }

    /** @return the milliseconds from the old mark to the new one */
    public static long elapsedMillis(long oldMark, long newMark)
    {
        return GETTER.elapsedMillis(oldMark, newMark);
    }

    /** @return the mark the given milliseconds from now (before now if negative) */
    public static long addMillis(long millis)
    {
        return GETTER.addMillis(mark(), millis);
    }

    /** Adds to a mark of a 32-bit counter, which wraps around. */
    public static long addAsIntegers(long mark, long count)
    {
        // Both values are cut to 32 bits and added as ints, so the sum wraps. A mark of 2147483647
        // plus 1 gives -2147483648.
        return (int)mark + (int)count;
    }

    /** @return the difference of two marks of a 32-bit counter, which wraps around */
    public static long differenceAsIntegers(long oldMark, long newMark)
    {
        // Subtracting as ints keeps the difference right across the wrap. From 2147483647 to
        // -2147483648 gives 1.
        return (int)newMark - (int)oldMark;
    }
}
