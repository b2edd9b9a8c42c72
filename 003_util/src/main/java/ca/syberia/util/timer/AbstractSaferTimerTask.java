package ca.syberia.util.timer;

import ca.syberia.util.Log;

import java.util.TimerTask;

/*
Wraps TimerTask.run() so that implementations don't need their own try/catch block:
Throwables are logged and the task continues, while Errors are logged and rethrown.
*/


public abstract class AbstractSaferTimerTask extends TimerTask {
    private final String m_name;

    protected AbstractSaferTimerTask(String name) {
        m_name = name;
    }

    /*
    Implementations of this class should place the code they want to execute periodically
    in this method.
    */
    protected abstract void doRun();

    /**
     * run() is final so every subclass gets this catch. An Error is rethrown, which ends the
     * java.util.Timer thread and all its tasks. Any other Throwable is logged and the schedule
     * continues.
     */
    @Override
    public final void run() {
        try {
            doRun();
        } catch (Error e) {
            Log.fatal(this, 1, m_name + " caught Error doing run -- dying", e);

            // rethrow the error so it is not swallowed
            throw e;
        } catch (Throwable t) {
            Log.error(this, 2, m_name + " caught Throwable doing run -- continuing", t);
        }
    }
}
