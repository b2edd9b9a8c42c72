/*
 * Sends heartbeats through a HeartbeatGateway on a repeating timer task, normally only while a
 * condition holds. While the condition fails, extra heartbeats may still be sent for a set grace
 * window, with a different window during a startup period. Logging grows more severe as silence
 * lengthens. start first schedules a one-shot task that weakly records the thread running timer
 * tasks, for logTimerThreadStatus, and then the repeating heartbeat task. forceHeartbeat makes the
 * next run send even if the condition fails.
 */
package ca.syberia.util.heart;

import ca.syberia.util.Log;
import ca.syberia.util.MonotonicTime;
import ca.syberia.util.Time;
import ca.syberia.util.rules.DescriptiveCondition;
import ca.syberia.util.timer.AbstractSaferTimerTask;
import ca.syberia.util.timer.SaferTimer;
import ca.syberia.util.timer.SaferTimerForwarder;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class Heart {
    private static final String THE_TIMER_THREAD_IS = "The timer thread is ";
    /**
     * Milliseconds between heartbeat runs when no period is given.
     */
    protected final static long DEFAULT_HEARTBEAT_TIME = 5000;
    private final DescriptiveCondition m_heartbeatRule;
    private final HeartbeatTimerTask m_heartbeatTask;

    private final Timer m_timer;
    private final SaferTimer m_saferTimer;
    private final long m_heartbeatTime;

    /**
     * The constructors without these values pass 0, and with a 0 window shouldSendExtraHeartbeat
     * is never true.
     */
    final int m_extraMillisOfContinuedHeartbeats;
    final int m_extraMillisOfContinuedHeartbeatsDuringStartup;
    final int m_startupPeriodInMillis;
    /**
     * Held weakly so a dead timer thread can still be collected; volatile because it is written on
     * the timer thread and read from others.
     */
    volatile WeakReference<Thread> m_timerThreadReference;

    public Heart(java.util.Timer timer, HeartbeatGateway heartbeatGateway, DescriptiveCondition heartbeatRule) {
        this(timer, heartbeatGateway, DEFAULT_HEARTBEAT_TIME, heartbeatRule);
    }

    public Heart(java.util.Timer timer, HeartbeatGateway heartbeatGateway, long heartbeatTime, DescriptiveCondition heartbeatRule) {
        this(timer, heartbeatGateway, heartbeatTime, heartbeatRule, 0, 0, 0);
    }

    public Heart(java.util.Timer timer, HeartbeatGateway heartbeatGateway, DescriptiveCondition heartbeatRule, int extraMillisOfContinuedHeartbeats, int extraMillisOfContinuedHeartbeatsDuringStartup, int startupPeriodInMillis) {
        this(timer, heartbeatGateway, DEFAULT_HEARTBEAT_TIME, heartbeatRule, extraMillisOfContinuedHeartbeats, extraMillisOfContinuedHeartbeatsDuringStartup, startupPeriodInMillis);
    }

    public Heart(java.util.Timer timer, HeartbeatGateway heartbeatGateway, long heartbeatTime, DescriptiveCondition heartbeatRule, int extraMillisOfContinuedHeartbeats, int extraMillisOfContinuedHeartbeatsDuringStartup, int startupPeriodInMillis) {
        m_timer = timer;
        m_saferTimer = new SaferTimerForwarder(m_timer);
        m_heartbeatTime = heartbeatTime;
        m_heartbeatRule = heartbeatRule;
        // Building the task sends one heartbeat at once, while Heart is still being constructed
        // and before start.
        m_heartbeatTask = new HeartbeatTimerTask(heartbeatGateway);
        m_extraMillisOfContinuedHeartbeats = extraMillisOfContinuedHeartbeats;
        m_extraMillisOfContinuedHeartbeatsDuringStartup = extraMillisOfContinuedHeartbeatsDuringStartup;

        m_startupPeriodInMillis = startupPeriodInMillis;
    }

    public void start() {
        if (Log.isVerbose()) {
            Log.verbose(this, 1, "Starting Heartbeat");
        }
        // The zero delay runs this labeler on the timer thread right away, so the thread it
        // records is the one running tasks from this timer.
        getTimer().schedule(new AbstractSaferTimerTask("Timer-# labeler") {
            @Override
            public void doRun() {
                Log.verbose(this, 3, "Started Heart");
                m_timerThreadReference = new WeakReference<Thread>(Thread.currentThread());
            }
        }, 0L);
        addHeartBeatTask();
    }

    /**
     * All three outcomes are logged at error level, including a live thread.
     */
    public void logTimerThreadStatus() {
        Thread timerThread = (m_timerThreadReference == null) ? null : m_timerThreadReference.get();
        if (timerThread == null) {
            Log.error(this, 7, THE_TIMER_THREAD_IS + "gone");
        } else if (!timerThread.isAlive()) {
            Log.error(this, 8, THE_TIMER_THREAD_IS + "stopped");
        } else {
            Log.error(this, 9, THE_TIMER_THREAD_IS + "alive");
        }
    }

    /**
     * Decides on each run whether to send a normal, forced or extra heartbeat, and how loudly to
     * log a failing condition. Its timestamps are only touched from doRun and the constructor,
     * apart from the volatile force flag.
     */
    private class HeartbeatTimerTask extends AbstractSaferTimerTask {
        /**
         * 120000 ms; the half is 60000 ms and the quarter is 30000 ms.
         */
        private static final long FATAL_TIME = 2 * 60 * 1000;
        private static final long HALF_FATAL_TIME = FATAL_TIME / 2;
        private static final long QUARTER_FATAL_TIME = HALF_FATAL_TIME / 2;
        private final HeartbeatGateway m_gateway;
        private final long m_startTime;
        private boolean m_loggedSuccess = false;
        /**
         * Minute count that was last reported as fatal, used to log once per minute.
         */
        private long m_loggedFailure = 0;
        private long m_lastNormalHeartbeatTime = 0;
        private long m_lastExtraHeartbeatTime = 0;
        private boolean m_wasLastHeartbeatNormal = true;
        /**
         * Volatile because forceHeartbeat is called from threads other than the timer thread.
         */
        private volatile boolean m_force = false;

        public HeartbeatTimerTask(HeartbeatGateway gateway) {
            super(HeartbeatTimerTask.class.getSimpleName());
            m_gateway = gateway;
            m_startTime = MonotonicTime.mark();
            sendNormalHeartbeat();
        }

        void forceHeartbeat() {
            m_force = true;
        }

        public void doRun() {
            try {
                if (getHeartbeatRule().conditionMet()) {
                    sendNormalHeartbeat();
                    if (Log.isVerbose() && !m_loggedSuccess) {
                        Log.verbose(this, 6, "Sent heartbeat (will not repeat message until next failure)");
                        m_loggedSuccess = true;
                    }
                    m_force = false;
                } else if(m_force) {
                    sendExtraHeartbeat();
                    Log.verbose(this, 6, "Forced sent heartbeat");
                    m_force = false;
                } else {
                    m_loggedSuccess = false;
                    long millisSinceLastNormalHeartbeat = MonotonicTime.elapsedMillis(m_lastNormalHeartbeatTime);
                    long millisSinceLastExtraHeartbeat = MonotonicTime.elapsedMillis(m_lastExtraHeartbeatTime);
                    // Silence is measured from whichever kind of heartbeat was sent last.
                    long millisSinceAnyHeartbeat = m_wasLastHeartbeatNormal
                            ? millisSinceLastNormalHeartbeat
                            : millisSinceLastExtraHeartbeat;
                    // For example, with no extras and the condition failing 45 s the level is
                    // VERBOSE, at 70 s WARNING, and any silence over 120 s is FATAL.
                    int logLevel = getLogLevel(millisSinceLastNormalHeartbeat, millisSinceAnyHeartbeat);
                    boolean sendingExtraHeatbeats = shouldSendExtraHeartbeat(millisSinceLastNormalHeartbeat);
                    if (sendingExtraHeatbeats) {
                        sendExtraHeartbeat();
                    }
                    // Both messages are built only when this level is enabled, so the fatal
                    // per-minute message is gated too.
                    if (Log.isOn(logLevel)) {
                        logPerHeartbeatFailureMessage(logLevel, sendingExtraHeatbeats, millisSinceLastNormalHeartbeat, millisSinceAnyHeartbeat);
                        logPerMinuteFatalMessage(millisSinceAnyHeartbeat);
                    }
                }
            } catch (Exception e) {
                Log.error(this, 4, "Heartbeat failure", e);
            }
        }

        private void logPerHeartbeatFailureMessage(int logLevel, boolean sendingExtraHeatbeats, long millisSinceLastNormalHeartbeat, long millisSinceAnyHeartbeat) {
            StringBuilder message = new StringBuilder();
            if(sendingExtraHeatbeats || !m_wasLastHeartbeatNormal) {
                message.append("Heartbeat rule has been failing for " + Time.millisToSeconds(millisSinceLastNormalHeartbeat) + " seconds. ");
            }
            if (sendingExtraHeatbeats) {
                message.append("Sending extra heartbeats. ");
            } else {
                message.append("Have not sent heartbeat in " + Time.millisToSeconds(millisSinceAnyHeartbeat) + " seconds: ");
            }
            message.append(getHeartbeatRule().whyNotLast());
            Log.report(this, 5, logLevel, message.toString());
        }

        /**
         * Logs once per whole-minute count once silence passes 120 s. At 150 s it reports 2
         * minutes, later runs still at 2 stay silent, and at 180 s it reports 3.
         */
        private void logPerMinuteFatalMessage(long millisSinceAnyHeartbeat) {
            long minutesSinceLast = millisSinceAnyHeartbeat / 60000L;
            if (millisSinceAnyHeartbeat > FATAL_TIME) {
                if (minutesSinceLast != m_loggedFailure) {
                    String message = "Have not sent heartbeat in " + minutesSinceLast + " minutes!";
                    Log.fatal(this, 1, message);
                    m_loggedFailure = minutesSinceLast;
                }
            }
        }

        private int getLogLevel(long millisSinceLastNormalHeartbeat, long millisSinceAnyHeartbeat) {
            int logLevel;
            if (millisSinceAnyHeartbeat > FATAL_TIME) {
                logLevel = Log.FATAL;
            } else if (millisSinceLastNormalHeartbeat > HALF_FATAL_TIME) {
                logLevel = Log.WARNING;
            } else if (millisSinceLastNormalHeartbeat > QUARTER_FATAL_TIME) {
                logLevel = Log.VERBOSE;
            } else {
                logLevel = Log.DEBUG;
            }
            return logLevel;
        }

        private void sendNormalHeartbeat() {
            m_lastNormalHeartbeatTime = MonotonicTime.mark();
            m_wasLastHeartbeatNormal = true;
            m_gateway.sendHeartbeat();
        }

        private void sendExtraHeartbeat() {
            m_lastExtraHeartbeatTime = MonotonicTime.mark();
            m_wasLastHeartbeatNormal = false;
            m_gateway.sendHeartbeat();
        }

        /**
         * For example, with a 60000 ms startup period and a 30000 ms startup window, a run 20 s
         * after start with the last normal heartbeat 10 s ago sends an extra, since 10000 is below
         * 30000.
         */
        boolean shouldSendExtraHeartbeat(long millisSinceLastNormalHeartbeat) {
            int extraTime = MonotonicTime.elapsedMillis(m_startTime) < m_startupPeriodInMillis
                    ? m_extraMillisOfContinuedHeartbeatsDuringStartup
                    : m_extraMillisOfContinuedHeartbeats;
            return millisSinceLastNormalHeartbeat < extraTime;
        }
    }

    private void addHeartBeatTask() {
        // The first run waits one full period, and the task then repeats every period.
        addTask(m_heartbeatTask, getHeartbeatTime(), getHeartbeatTime());
    }

    /**
     * Other tasks can be put on the same SaferTimer that the heartbeat uses.
     */
    public void addTask(AbstractSaferTimerTask task, long delay, long period) {
        getTimer().schedule(task, delay, period);
    }

    private long getHeartbeatTime() {
        return m_heartbeatTime;
    }

    protected DescriptiveCondition getHeartbeatRule() {
        return m_heartbeatRule;
    }

    public void forceHeartbeat() {
        m_heartbeatTask.forceHeartbeat();
    }

    public SaferTimer getTimer() {
        return m_saferTimer;
    }
}
