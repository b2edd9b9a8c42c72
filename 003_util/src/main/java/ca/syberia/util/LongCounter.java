/*
 * Keeps a running total that several threads can add to at once, since AtomicLong makes each
 * addition one atomic step.
 */
package ca.syberia.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread-safe running total.
 */
public class LongCounter
{
    private final AtomicLong m_total = new AtomicLong();

    public void increment(long amount)
    {
        m_total.addAndGet(amount);
    }

    public long get()
    {
        return m_total.get();
    }

    public String toString()
    {
        return String.valueOf(get());
    }
}
