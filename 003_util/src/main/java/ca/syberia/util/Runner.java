package ca.syberia.util;

import ca.syberia.util.rules.AbstractDescriptiveCondition;
import ca.syberia.util.rules.DescriptiveCondition;

/**
 * Implementation of the same interface as java.lang.Thread, with a different
 * object model. In particular the implementation of Runnable should be
 * declared as run() in the application subclass.
 */
public abstract class Runner implements Runnable, Stoppable
{
    private static final String IS_RUNNING_OK = " is running OK";
    /**
     * Armed in prepareForExecutor, so each start begins with this watchdog allowance. The unit is
     * whatever WatchdogCheck.set uses.
     */
    static final int WDG_STARTUP_TIMEOUT = 10;
    private final String m_name;
    private final WatchdogCheck m_watchdogCheck;
    private volatile Thread  m_thread;
    private volatile int     m_priority   = Thread.NORM_PRIORITY;
    private volatile boolean m_stayAlive  = false;
    private volatile boolean m_isDaemon   = false;
    private DescriptiveCondition m_condition;
    private volatile String m_whyNotLast;
    private final String m_runningOkMessage;

    public Runner(String threadName, WatchdogCheck check){
        String name = threadName;
        // With no name, the simple class name is used. For example "a.b.Pump" gives "Pump". With
        // no package, lastIndexOf is -1, so the whole name is kept.
        if (name == null) {
            String temp = getClass().getName();
            name = temp.substring(1 + temp.lastIndexOf('.'), temp.length());
        }
        m_name = name;
        m_watchdogCheck = check;
        // Built after m_name is set. The clear call below copies this text into m_whyNotLast, so
        // it must come first.
        m_runningOkMessage = getName() + IS_RUNNING_OK;
        clearWhyNotIsRunningOk();
    }

    public Runner(String threadName)
    {
        this(threadName, new WdgCounter());
    }

    public Runner()
    {
        this((String)null);
    }

    public void setDaemon(boolean on)
    { m_isDaemon = on; }

    @Override
    public abstract void run();

    /**
    Returns true if this thread was started and has not been terminated.
    */
    public synchronized boolean isAlive()
    {
        return (m_thread != null)
        && m_thread.isAlive();
    }

    /**
    Sets the ready-to-run priority of the underlying thread.
    @see java.lang.Thread#setPriority
    */
    public void setPriority(int newPriority)
    {
        // Clamped into MIN_PRIORITY..MAX_PRIORITY so Thread.setPriority never gets an out-of-range
        // value; 42 becomes MAX_PRIORITY.
        if (newPriority > Thread.MAX_PRIORITY)
        {
            newPriority = Thread.MAX_PRIORITY;
        }
        if (newPriority < Thread.MIN_PRIORITY)
        {
            newPriority = Thread.MIN_PRIORITY;
        }
        synchronized(this)
        {
            m_priority = newPriority;
            // Applies at once to a live thread. With no thread, the value waits for start().
            setThreadPriority();
        }
    }

    private synchronized void setThreadPriority()
    {
        if (m_thread != null)
        {
            try
            {
                m_thread.setPriority(m_priority);
            }
            catch (Exception e)
            {
                Log.warning(this, 1, "Cannot set thread priority");
            }
        }
    }
    
    public synchronized int getPriority()
    {
        // Reports the thread's real priority. Before start or after stop it is 0, which is below
        // MIN_PRIORITY; the stored m_priority is not returned.
        if (m_thread != null)
        {
            return m_thread.getPriority();
        }
        else
        {
            return 0;
        }
    }

    /**
    Starts the dispatch thread and immediately returns. This method calls
    prepareForExecutor().
    @see prepareForExecutor
    */
    public synchronized void start()
    {
        // Throws while a previous thread is still alive, so a running thread is never replaced. It
        // also sets the stay-alive flag before run() can read it.
        prepareForExecutor();
        m_thread = new Thread(this, m_name);
        // Priority and daemon flag must be applied before Thread.start, because setDaemon on a
        // started thread throws.
        setThreadPriority();
        m_thread.setDaemon(m_isDaemon);
        m_thread.start();
    }

    /**
     * Updates internal state, as if the Runner had been started using the
     * start() method. This lets the Runner be used as a Runnable in an
     * Executor or ThreadPool.
     */
    public void prepareForExecutor()
    {
        if (isAlive())
        {
            throw new IllegalThreadStateException(getName() + " is already alive");
        }
        setWdgTimeout(WDG_STARTUP_TIMEOUT);
        m_stayAlive = true;
    }

    /**
    * public version which joins with the worker thread
    */
    @Override
    public void stop()
    {
        stop(true);
    }

    /**
     * Interrupts and releases a running thread started with start()
     */
    public void stop(boolean doJoin)
    {
        boolean alive;
        Thread thread;

        synchronized (this)
        {
            alive = isAlive();
            // The flag is cleared before interrupting, so a run() loop woken by the interrupt sees
            // it false.
            setNotAlive();
            if (alive)
            {
                interrupt();
            }
            // The field is cleared under the lock, but the join below runs outside it. That way
            // isAlive, isRunningOk and the other synchronized methods are not held up while the
            // worker finishes.
            thread = m_thread;
            m_thread = null;
        }
        // join() might not be needed when running the thread in an Executor
        if (alive && doJoin)
        {
            try
            {
                // If the stopping thread is interrupted, the wait ends and stop returns before the
                // worker has finished.
                thread.join();
            }
            catch (InterruptedException ix)
            {
                // should not happen

            }
        }
    }

    public void restart()
    {
        // stop clears m_thread and joins, so the isAlive check in start passes and a new thread is
        // created.
        stop(true);
        start();
    }

    /**
     * calls Thread.interrupt() on the (private) thread started with start()
     */
    public synchronized void interrupt()
    {
        if (m_thread != null)
        {
            m_thread.interrupt();
        }
    }

    /**
     * calls Thread.join() on the (private) thread started with start()
     */
    public synchronized void join()
    throws InterruptedException
    {
        if (m_thread != null)
        {
            m_thread.join();
        }
    }


    /**
    @return Name of thread to be launched upon start()
    */
    public String getName()
    {
        return m_name;
    }

    protected void setWdgTimeout(int val)
    {
        m_watchdogCheck.set(val);
    }

    public synchronized boolean isRunningOk()
    {
        // Each call overwrites the reason: a failure stores why, and a pass restores the OK
        // message.
        if (!isAlive())
        {
            m_whyNotLast = getName() + " is not alive";
            return false;
        }
        if (!m_watchdogCheck.test())
        {
            m_whyNotLast = getName()+
            " watchdog failed (" + m_watchdogCheck.describe() + ')';
            return false;
        }
        clearWhyNotIsRunningOk();
        return true;
    }

    protected final void  setWhyNotIsRunningOk(String whyNot)
        { m_whyNotLast = whyNot;}
    protected final synchronized void  appendToWhyNotIsRunningOk(String whyNot)
    {
        // If nothing failed earlier, the text starts with the OK message, e.g. "Pump is running OK
        // and queue full".
        String string = m_whyNotLast + " and " + whyNot;
        m_whyNotLast = string;
    }

    protected final void  clearWhyNotIsRunningOk()
        {setWhyNotIsRunningOk(m_runningOkMessage);}

    public final String whyNotIsRunningOk()
        { return m_whyNotLast; }

    /**
        Convenience method to sleep this thread.
        Throws no exceptions.
     */
    protected void sleep(long millis)
    {
        // The interrupt sent by stop is swallowed here and the interrupted status is cleared.
        // Callers check isStayAlive afterwards to notice stopping.
        try { Thread.sleep(millis); } catch (Exception any){}
    }

    /**
    * @return True if thread has been started and not stopped. Running state is
    * determined by the isAlive() method.
    */
    public boolean isStarted()
    { return m_stayAlive; }

    /**
    * Same as isStarted, but method name doesn't match state's meaning.
    * @see isStarted
    */
    public boolean isStayAlive()
    {
        return m_stayAlive;
    }

    /**
     * Clears internal "stay alive" state.  Implementations of run() should check
     * this flag to determine if they still need to execute.
     */
    protected void setNotAlive()
    {
        m_stayAlive = false;
    }

    protected void setStayAlive(boolean b)
    {
        m_stayAlive = b;
    }

    /**
     * A descriptive condition which is true if and only if this Runner is not
     * in an error state, as determined by isRunningOK()
     * @return A descriptive condition reporting whether this Runner is running OK
     */
    public DescriptiveCondition getRunningOkCondition()
    {
        // Created on first use. Each instance reads this Runner's live state, so any instance
        // gives the same answer.
        if (m_condition == null)
        {
            m_condition = new RunnerCondition();
        }
        return m_condition;
    }

    /**
     * Evaluating the condition calls isRunningOk, which also refreshes the reason that whyNot
     * returns.
     */
    class RunnerCondition extends AbstractDescriptiveCondition
    {
        @Override
        public String why()
        {
            return Runner.this.getName()+IS_RUNNING_OK;
        }

        @Override
        public String whyNot()
        {
            return whyNotIsRunningOk();
        }

        @Override
        protected boolean checkCondition()
        {
            return isRunningOk();
        }
    }
}
