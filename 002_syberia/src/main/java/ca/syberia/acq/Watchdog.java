/*
 * Opens a native watchdog on construction and exposes calls to hit it and send alarm states; one
 * shared instance is available through getWatchdog. startShutdownMonitor runs this object on a
 * daemon thread that calls monitorKillEvent. When that call returns true, the registered Stoppable
 * is stopped and the JVM exits.
 */
package ca.syberia.acq;

import ca.syberia.util.Log;
import ca.syberia.util.Stoppable;

/** Java native interface to access the Watchdog.
 * <p>
 */
public class Watchdog implements Runnable
{

    /**
     * Each NAQS value is one bit inside the 0x07 mask; the event values 0x08, 0x10 and 0x20
     * together make up the 0x38 event mask, and all the CIDA values fit within 0x3f.
     */
    public static final int WDG_ALARM_NAQS_MASK = 0x07;
    public static final int WDG_ALARM_NAQS_GREEN = 0x04;
    public static final int WDG_ALARM_NAQS_YELLOW = 0x02;
    public static final int WDG_ALARM_NAQS_RED = 0x01;

    public static final int WDG_ALARM_CIDA_MASK         = 0x3f;
    public static final int WDG_ALARM_GREEN_LIGHT       = 0x14;
    public static final int WDG_ALARM_YELLOW_LIGHT      = 0x22;
    public static final int WDG_ALARM_RED_LIGHT         = 0x39;
    public static final int WDG_ALARM_EVENT_MASK        = 0x38;
    public static final int WDG_ALARM_EVENT_RED         = 0x08;
    public static final int WDG_ALARM_EVENT_YELLOW      = 0x10;
    public static final int WDG_ALARM_EVENT_SOUND       = 0x20;

    private static Watchdog singleton = null;

    private int hwdg;
    private Stoppable app = null;
    private Thread shutdownMonitor = null;

    static {
    System.loadLibrary("nmxqjni");
    }


    /** Creates a Watchdog and opens it. */
    public Watchdog()
    {
        open();
    } // Watchdog()

    public static Watchdog getWatchdog()
    {
        if (singleton == null)
            singleton = new Watchdog();
        return singleton;
    } // getWatchdog()

    public void finalize()
    {
        close();
    }

    public boolean isOpen()
    {
        if (hwdg != 0) return true;
        return false;
    }

    private native void open();
    private native void close();

    public native void hitWatchdog();

    public native int sendAlarm(int alarmType, int alarmState);

    private native boolean monitorKillEvent();

    public void startShutdownMonitor() { startShutdownMonitor(null); }

    /**
     * The Stoppable is replaced on every call, but a new thread starts only if none is alive; a
     * second call while the monitor thread runs just swaps the target.
     */
    public synchronized void startShutdownMonitor(Stoppable stoppable)
    {
        this.app = stoppable;
        if (shutdownMonitor == null || !shutdownMonitor.isAlive())
        {
            shutdownMonitor = new Thread(this);
            // Because the thread is a daemon, it does not by itself keep the JVM running.
            shutdownMonitor.setDaemon(true);
            shutdownMonitor.start();
        } // if
    } // startShutdownMonitor()

    private synchronized void shutdown()
    {
        Log.report(this, 1, 3,
            "Received shutdown message");
        if (app != null)
            app.stop();
        System.exit(0);
    } // shutdown()

    public void run()
    {
        if (monitorKillEvent())
        {
            shutdown();
        } // if
        // Cleared when monitorKillEvent returns false, so a later startShutdownMonitor starts a
        // fresh thread.
        shutdownMonitor = null;
    } // run()

} // Watchdog
