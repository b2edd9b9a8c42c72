/*
 * Tracks whether each configured component is still sending alerts, and reports ComponentOnline,
 * ComponentOffline, AlertSystemUp and AlertSystemDown through Alert.report. The constructor builds
 * one StateMonitor per distinct component name. Each monitor is kept in a case-insensitive lookup
 * table for incoming messages and in a sorted set for periodic scans. processAlert pings the
 * matching monitor. test is called repeatedly as a tick that checks for timeouts and counts down
 * the startup period. While that countdown is above zero, online and offline alerts are held back;
 * when it ends, a single startup summary is sent.
 */
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertMessage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/** Monitors several components and reports the ComponentOnline and
 *  ComponentOffline events.
 *  The monitoring is based on the StateMonitor class which listens
 *  to AlertMessages received form the components.
 */

public class SystemMonitor
{

    /**
     * Number of test() calls to wait for every component to come online before the startup summary
     * is sent anyway.
     */
    public static final int DEFAULT_STARTUP_TIMEOUT = 120;

    /** Timeouts used to go online -> stale -> offline. */
    public static final int RX_TIMEOUTS[] = {300, 1200};

    /**
     * Maps the lower-cased component name to its StateMonitor, so message source ids match
     * regardless of case.
     */
    private Hashtable table = new Hashtable();
    /**
     * Holds the same monitors in natural order, which TreeSet needs StateMonitor to be Comparable
     * for; this order sets the order of names in the reports and in toString.
     */
    private Set monitors = new TreeSet();

    /**
     * Startup countdown in test() calls; zero means the startup period is over and online and
     * offline alerts are sent.
     */
    private int ticksToStartAlert;

    /** Creates a SystemMonitor, using the specified SystemMonitorConfig
     *  configuration.
     */
    public SystemMonitor(SystemMonitorConfig config, int startupTimeout)
    {
        for (Iterator iter = config.getComponents(); iter.hasNext();)
        {
            String name = iter.next().toString();
            String key = name.toLowerCase();
            // Names that differ only in case share one monitor, and the first one the config
            // iterator yields keeps its spelling.
            if (!table.containsKey(key))
            {
                StateMonitor monitor = new StateMonitor(name, RX_TIMEOUTS);
                table.put(key, monitor);
                monitors.add(monitor);
            } // if
        } // for

        // A zero or negative timeout skips the startup period: alerts start at once and no
        // AlertSystemUp summary is ever sent.
        ticksToStartAlert = (startupTimeout > 0) ? startupTimeout : 0;

    } // SystemMonitor()

    /** Creates a SystemMonitor, using the specified SystemMonitorConfig
     *  configuration.
     */
    public SystemMonitor(SystemMonitorConfig config)
    {
        this(config, DEFAULT_STARTUP_TIMEOUT);
    }

    /** Processes the specified AlertMessage. */
    public void processAlert(AlertMessage alert)
    {
        String source = alert.getSourceId();
        // Sources not listed in the configuration find no monitor and are ignored.
        StateMonitor monitor = (StateMonitor) table.get(source.toLowerCase());
        if (monitor != null)
        {
            int prevState = monitor.ping();
            // ping returns the state before this message, and a non-zero value is reported as a
            // return from an outage; the minutes shown come from that state's timeout, e.g. 1200 /
            // 60 = 20.
            if (prevState != 0 && ticksToStartAlert == 0)
            {
                Alert.report("ComponentOnline",
                    monitor.getTimeout(prevState) / 60,
                    "Started receiving from %1 after outage " +
                    "of more than %p minutes",
                    "/" + monitor.getName());
            } // if
        } // if
    }

    protected int countOnlineMonitors()
    {
        int count = 0;
        for (Iterator iter = monitors.iterator(); iter.hasNext();)
        {
            StateMonitor monitor = (StateMonitor) iter.next();
            if (monitor.isOnline())
            {
                count++;
            } // if
        } // for
        return count;
    }

    protected void reportStartup()
    {
        StringBuffer online = new StringBuffer();
        StringBuffer offline = new StringBuffer();
        int onlineCount = 0;
        int offlineCount = 0;

        for (Iterator iter = monitors.iterator(); iter.hasNext();)
        {
            StateMonitor monitor = (StateMonitor) iter.next();
            if (monitor.isOnline())
            {
                // The post-increment puts a separator before every name except the first.
                if (onlineCount++ > 0)
                {
                    online.append(", ");
                } // if
                online.append(monitor.getName());
            }
            else
            {
                if (offlineCount++ > 0)
                {
                    offline.append(", ");
                } // if
                offline.append(monitor.getName());
            } // if - else
        } // for iter

        if (onlineCount == 0)
        {
            online.append("none");
        } // if

        if (offlineCount == 0)
        {
            offline.append("none");
        } // if

        StringBuffer format = new StringBuffer(80);
        format.append("Nmx Alert system is now running\n");
        format.append("Components online: %1\n");
        format.append("Components offline: %2\n");

        StringBuffer args = new StringBuffer(80);
        // Each argument is prefixed with '/' to fill %1 and %2, e.g. online A, B and offline C
        // give "/A, B/C".
        args.append("/" + online);
        args.append("/" + offline);

        Alert.report("AlertSystemUp", 1, format.toString(), args.toString());
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("monitors:\n");
        for (Iterator iter = monitors.iterator(); iter.hasNext();)
        {
            StateMonitor monitor = (StateMonitor) iter.next();
            sb.append(monitor + "\n");
        } // for
        return sb.toString();
    }

    public void test()
    {
        // test for ComponentOffline
        for (Iterator iter = monitors.iterator(); iter.hasNext();)
        {
            StateMonitor monitor = (StateMonitor) iter.next();
            int prevState = monitor.test();
            // test returns the state before the check, so a change means a timeout just elapsed;
            // the minutes come from the current timeout, e.g. 300 / 60 = 5.
            if (prevState != monitor.getState() && ticksToStartAlert == 0)
            {
                Alert.report("ComponentOffline",
                    monitor.getTimeout() / 60,
                    "No message received from %1 for %p minutes",
                    "/" + monitor.getName());
            } // if
        } // for

        // test for AlertSystemUp
        if (ticksToStartAlert > 0)
        {
            ticksToStartAlert--;
            // The summary goes out when the countdown runs out or as soon as every component is
            // online, whichever comes first; setting the countdown to zero makes this happen only
            // once.
            if (ticksToStartAlert == 0 ||
                countOnlineMonitors() == monitors.size())
            {
                reportStartup();
                ticksToStartAlert = 0;
            }
        }
    }

    public void stop()
    {
        // No shutdown alert is sent while the startup summary is still pending.
        if (ticksToStartAlert == 0)
        {
            Alert.report("AlertSystemDown", 1, "Nmx Alert System is shutting down");

            // make sure alert gets sent out ...
            try
            {
                // The one-second pause gives the report time to be sent before stop returns; an
                // interrupt only cuts the pause short.
                Thread.sleep(1000 * 1);
            } catch (Exception err)
            {
            }
        }
    }

}
