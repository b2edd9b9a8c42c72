package ca.syberia.util.timer;

/**
 * Accepts only AbstractSaferTimerTask, so every scheduled task runs inside its catch-and-log
 * wrapper. Delays and periods are in milliseconds.
 */
public interface SaferTimer {

    /**
     * Schedules the safer timer task to be run at the specified time in the future.
     * <p>
     * The code constructing the task must not pass in a task that is already scheduled with the timer.
     *
     * @param task a task to be scheduled.
     * @param delay delay in milliseconds before task is to be executed.
     */
    void schedule(AbstractSaferTimerTask task, long delay);

    /**
     * Schedules the safer timer task to be run repeatedly, starting at the specified time in the future.
     * <p>
     * The code constructing the task must not pass in a task that is already scheduled with the timer.
     *
     * @param task a task to be scheduled.
     * @param delay delay in milliseconds before task is to be executed.
     * @param period time in milliseconds between successive task executions.
     */
    void schedule(AbstractSaferTimerTask task, long delay, long period);
}
