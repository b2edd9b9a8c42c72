/** Follows the state of one component from the time of the last message
 *  received from it.
 *  <p>
 *  State 0 is online. Each timeout (in seconds) moves the component one
 *  state further when no message was received for that long: with the
 *  timeouts {300, 1200}, it is stale (state 1) after 5 minutes and offline
 *  (state 2) after 20. A component is offline until its first message.
 */

public class StateMonitor implements Comparable
{

    private final String name;
    private final int[] timeouts;
    private int state;
    private long lastPing;

    /** Creates a StateMonitor for the named component, offline. */
    public StateMonitor(String name, int[] timeouts)
    {
        this.name = name;
        this.timeouts = timeouts;
        this.state = timeouts.length;
        this.lastPing = System.currentTimeMillis();
    }

    /** Records a message from the component: it is online.
     *  @return the state before the message */
    public synchronized int ping()
    {
        int prevState = state;
        state = 0;
        lastPing = System.currentTimeMillis();
        return prevState;
    }

    /** Moves to the state that the time since the last message calls for.
     *  @return the state before the test */
    public synchronized int test()
    {
        int prevState = state;
        long silentSecs = (System.currentTimeMillis() - lastPing) / 1000;
        while (state < timeouts.length && silentSecs >= timeouts[state])
        {
            state++;
        } // while
        return prevState;
    }

    public synchronized int getState()
    {
        return state;
    }

    /** @return the seconds of silence that led to the present state */
    public synchronized int getTimeout()
    {
        return getTimeout(state);
    }

    /** @return the seconds of silence that lead to the given state (0 for online) */
    public int getTimeout(int aState)
    {
        return (aState > 0) ? timeouts[aState - 1] : 0;
    }

    public String getName()
    {
        return name;
    }

    public synchronized boolean isOnline()
    {
        return state == 0;
    }

    /** Orders the monitors by component name. */
    public int compareTo(Object other)
    {
        return name.compareTo(((StateMonitor) other).name);
    }

    public String toString()
    {
        return name + " state " + state;
    }
}
