/*
 * Adapts a java.util.Timer to SaferTimer, passing each scheduling call straight through so tasks
 * run on that timer's background thread.
 */
package ca.syberia.util.timer;

import java.util.Timer;

// forwards scheduling requests to a java.util.Timer
public class SaferTimerForwarder implements SaferTimer {

    private final Timer m_delegate;

    public SaferTimerForwarder(Timer timer) {
        m_delegate = timer;
    }

    @Override
    public void schedule(AbstractSaferTimerTask task, long delay) {
        m_delegate.schedule(task, delay);
    }

    @Override
    public void schedule(AbstractSaferTimerTask task, long delay, long period) {
        // Timer runs repeated tasks at fixed delay, timing each run from the previous run's actual
        // start.
        m_delegate.schedule(task, delay, period);
    }
}
