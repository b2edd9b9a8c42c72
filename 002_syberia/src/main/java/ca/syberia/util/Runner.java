package ca.syberia.util;

/**
 <code>Runner.java</code> buils <code>Thread</code> functionality into an abstract class.
 By extending <code>Runner</code> you get free thread providing good object oriented
 practice and maintenance.
 */

public abstract class Runner implements Runnable, Stoppable
{
  /**
   * Loaded into the watchdog counter on every start().
   */
  final int WDG_STARTUP_TIMEOUT = 10;

  private String name;
  private Thread t = null;
  private int priority = Thread.NORM_PRIORITY;
  /**
   * run() is expected to loop while this is true. stop() clears it before interrupting.
   */
  protected boolean stayAlive = false;
  private boolean isDaemon = false;
  private WdgCounter wdgCounter = new WdgCounter();

  /* The Constructors */

  /**
    * Builds a <code>Runner</code> object and initializes its name.
    * @param threadName is the name of the runner thread.
    */
  public Runner(String threadName)
  {
    name = threadName;
    if ( name==null )
    {
      String temp = getClass().getName();
      // The default name is the simple class name, e.g. "ca.syberia.util.Runner" gives "Runner".
      name = temp.substring(1+temp.lastIndexOf('.'), temp.length());
    }
  }

  /**
   * Same as Runner(String), but an 'anonymous' name will be used on the
   * created thread. (Actually the Class name will be used on the thread.)
   */

  public Runner()
  {
    this(null);
  }

  /**
   * Make the thread a java daemon thread
   * @param on The daemon status of the thread
   */
  public void setDaemon(boolean on)
  {
    isDaemon = on;
  }

  /* The abstract method */

  /**
   * This abstract method MUST be overridden by users to run the application.
   * <P>You do NOT call this method. It is called by the thread created
   * in start().
  */
  abstract public void run();

  /* The supplied methods */

  /**
    *  Determines whether the thread is alive.
    * @returns <code>true</code> if the thread is runnable.
    */
  public boolean isAlive()
  {
    if  (t != null && t.isAlive() )
      return  true;
    else
      return  false;
  }

  /**
    * Sets the priority of the thread.
    * @param newPriority is the thread's new priority, 1 to 10.
    * @see Thread.setPriority
    */
  public void setPriority(int newPriority)
  {
    // Clamped to the Thread priority range 1..10. Before start() the value is only stored, and it
    // is applied when the thread is created.
    if ( newPriority > 10 )
      newPriority = 10;
    if ( newPriority < 1 )
      newPriority = 1;

    priority = newPriority;
    setThreadPriority();
  }

  private synchronized void setThreadPriority()
  {
  	if ( t != null )
    {
      try
      {
        // If Thread.setPriority throws, the failure is only logged. The requested value stays
        // stored and is applied again on the next start().
        t.setPriority(priority);
      }
      catch (Exception e)
      {
        Log.report(this, 1, 3, "Cannot set thread priority");
      }
    }
  }

  /**
    * @returns the priority of the thread, or zero if the thread is
    * not running
    */
  public int getPriority()
  {
    // Returns 0 before start() and after stop(), because stop() clears t.
    if ( t != null )
      return t.getPriority();
    return 0;
  }

  /**
    * Starts the thread.
    * @exception IllegalThreadStateException is thrown if the thread
    * is already running.
    * @see Thread.start
    */
  public void start()
  {
    if ( this.isAlive() )
    {
      // the thread is already runnable
      throw new IllegalThreadStateException("Runner");
    }

    // The watchdog is reset before the new thread exists, so isRunningOk never sees a counter left
    // over from a previous run.
    setWdgTimeout(WDG_STARTUP_TIMEOUT);

    stayAlive = true;
    // A new Thread is created on every start, because a Java Thread cannot be started twice.
    t = new Thread(this, name);
    // Priority and daemon status must be applied before t.start(). Thread.setDaemon throws
    // IllegalThreadStateException on a started thread.
    setThreadPriority();
    t.setDaemon(isDaemon);
    t.start();
  }

  /**
    * Stops a running thread.
    * <P>If the thread is not running, this method has no effect. If
    * the thread is waiting for I/O, it may not respond to the
    * interrupt that this method causes. Refer you J2SDK documentation
    * for a discussion of this.
    * @see Thread.interrupt
    */
  public void stop()
  {
    stop(true);
  }
  
  public void stop(boolean doJoin)
  {
    if ( this.isAlive() )
    {
      // The flag is cleared before the interrupt, so run() sees it as soon as a blocking call is
      // woken.
      stayAlive = false;
      this.interrupt();
      
      if (doJoin)
      {
          try
          {
            // If the caller is interrupted while joining, the wait is abandoned silently. The
            // thread may then still be running when t is cleared below.
            t.join();
          }
          catch (InterruptedException e)
          {
          }
      }
    }

    // Cleared even when the thread was not alive, so the next start() always creates a fresh
    // thread.
    t = null;
  }

  /**
    * restarts the thread.
    * <P>Note that restart takes some time, since the current
    * thread must complete closing before the new thread can start.
    * For safety, this method blocks until the old thread has stopped,
    * then restarts the new thread.
    */
  public void restart()
  {
    stop();
    start();
  }

  /**
    * interrupts the thread.
    */
  public void interrupt()
  {
    if  (t != null )
    t.interrupt();
  }

  /**
    * 'joins' a running thread.
    * <P>Refer to your local J2SDK documentation for a discussion of 'join'.
    */
  public void join() throws InterruptedException
  {
    if  (t != null )
      t.join();
  }

  /**
    * returns the name of the Runner
    */
  public String getName()
  {
    return this.name;
  }

  protected void setWdgTimeout(int val)
  {
    wdgCounter.set(val);
  }

  /**
   * tests whether it looks like the Runner is running OK
   * @returns <code>true</code> if all is OK
   */
  public boolean isRunningOk()
  {
    if ( this.isAlive()  &&  wdgCounter.test() )
      return true;
    else
      return false;
  }

  /**
    * sleeps the Runner thread. It will be interrupted by the 'interrupt' method.
    * @param millis is the number of milliseconds to sleep.
    */
  protected void sleep(long millis)
  {
    try
    {
      // Any exception, including InterruptedException, is swallowed and the interrupt status is
      // cleared. run() must therefore recheck stayAlive after each sleep.
      Thread.sleep(millis);
    }
    catch (Exception e)
    {
    }
  }
}

// end of Runner.java
