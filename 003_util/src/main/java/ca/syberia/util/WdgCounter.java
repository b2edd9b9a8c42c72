/*
 * Counts down by one on each test from the value last given to set, passing while the result stays
 * at or above zero, so set(2) allows two passing tests.
 */
package ca.syberia.util;

public class WdgCounter implements WatchdogCheck
{
    private int m_counter = 0;

    public synchronized void set(int val)
    {
        m_counter = val;
    }

    public synchronized boolean test()
    {
        return (--m_counter >= 0);
    }

    public synchronized String describe()
    {
        return "is behind in the count by " + m_counter;
    }
}
