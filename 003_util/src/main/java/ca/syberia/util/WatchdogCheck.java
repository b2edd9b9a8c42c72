package ca.syberia.util;

/**
 * A watchdog check
 */
public interface WatchdogCheck
{
    /**
     * Set the counter to a positive number.
     *
     * @param val positive value to set counter to
     */
    void set(int val);

    /**
     * Test for a timeout for the last call to a set method. This method can only be
     * called once for each call to the set method otherwise it will report as failed.
     *
     * @return true if the test of the counter succeeded, false if it did not
     */
    boolean test();

    /**
     * Describe the thread being watched.
     *
     * @return the description of the thread
     */
    String describe();
}
