package ca.syberia.util;

/**
 * A source of monotonic time marks, which keep counting forward whatever
 * is done to the wall clock.
 */
public interface MonotonicTimeGetter
{
    /** @return the current mark */
    long mark();

    /** @return the milliseconds from the old mark to the new one */
    long elapsedMillis(long oldMark, long newMark);

    /** @return the mark the given milliseconds after the given mark */
    long addMillis(long mark, long millis);
}
