package ca.syberia.util;

/**
 * Simple counter class used to detect timeout conditions. It is
 * set to the desired count by the set() method. It is decremented by the test() method.
 */

public class WdgCounter
{
    private int counter=0;

    public WdgCounter() {}

    /**
     * Set the counter to the desired value
     * @param aVal int
     */
    synchronized public void set(int aVal)
    {
        counter=aVal;
    }

    /**
     * Decrement the counter and return the boolean indicating whether the counter
     * has not gone below 0, that is, the timeout is not expired.
     * @return boolean
     */
    synchronized public boolean test()
    {
        // After set(n) the first n calls return true and later ones false; set(0) expires on the
        // first call. The counter keeps going down past zero.
        counter--;
        if(counter >=0)
            return true;
        return false;
    }
}
