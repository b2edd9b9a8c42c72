package ca.syberia.util.progress;

import ca.syberia.util.Log;
import ca.syberia.util.MonotonicTime;
import ca.syberia.util.StringHelper;
import ca.syberia.util.collections.CopyOnAddList;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

// Note that it is common to have 2 types of increments:
//   short indeterminate tests where the range is supplied and
//   results in some number of increments within that range, and
//   top-level or unknown extent iterations where the number of expected
//   increments is known and 0% should be given up to 99%
//
// It is also common for some things to progress via increments of a certain
// size even though there is a relatively small range allotted within the parent
//
// We use fixed-point arithmetic to acheive sub-integer increments via integer
// math. This is critically important in making sure that parent monitors are 
// able to advance correctly when the parent's range is small compared to the 
// child's range. 
//
@ThreadSafe
public class ProgressMonitor implements Progress
{
	/**
	 * 100 in fixed point is 2147483600, which is 47 below Integer.MAX_VALUE, so a full increment
	 * still falls within FIXED_POINT_DONE_THRESHOLD of the maximum.
	 */
	public static final int  PERCENT_WHEN_DONE        = 100;
	public static final float PERCENT_WHEN_DONE_FLOAT = 100.0F;
	private static final int PERCENT_BEFORE_DONE      = (PERCENT_WHEN_DONE - 1);
	private static final int DEFAULT_LOG_VERBOSITY    = Log.DEBUG;
	
	// ===========================================================================
	// Fixed-point stuff.

	private static final int FIXED_PERCENT_WHEN_DONE     = Integer.MAX_VALUE;
	/**
	 * Each percent is 21474836 units, so a parent can gain a fraction of a percent from one child
	 * step.
	 */
	private static final int FIXED_POINT_ONE_PERCENT     = FIXED_PERCENT_WHEN_DONE / PERCENT_WHEN_DONE;
	private static final int FIXED_POINT_HALF_PERCENT    = FIXED_POINT_ONE_PERCENT / 2;
	private static final int FIXED_PERCENT_BEFORE_DONE   = PERCENT_BEFORE_DONE * FIXED_POINT_ONE_PERCENT;
	private static final int FIXED_POINT_DONE_THRESHOLD  = 200;
	private static final int NOT_SET                     = Integer.MIN_VALUE;
	private static final String SUB                      = "Sub-";	
	private static final String UNKNOWN                  = "Unknown";
	
	private final Object m_mutex;
	private final String m_name;
	private final int    m_defaultLogVerbosity;
	
	private final long m_startMark;
	private volatile long m_lastTickMark = 0l;
	private volatile int m_parentIncrementFixedPoint;
	
	private volatile ProgressMonitor       m_parentMonitor;
	private final boolean            m_allowParentToComplete;
	private volatile int   m_previousPercentDone = 0;		
	private final List<String> m_messages = Collections.synchronizedList(new LinkedList<String>());
	
	private volatile int m_percentDone = 0;
	private volatile int m_percentDoneFixedPoint = NOT_SET;
	
	private volatile Map<Object, Object> m_results;
	
	private volatile Exception m_exception;

	private volatile boolean m_doneMoreThanOnce = false;
	
	private volatile List<ProgressMonitorEventObserver> m_observers;

	// This much percent done will be added when increment() is called
	private volatile int m_fixedRateIncrementFixedPoint = FIXED_POINT_ONE_PERCENT;
	
	// ===========================================================================
	// Constructors and setup

	public ProgressMonitor(String description)
	{
		this(description, null, PERCENT_WHEN_DONE_FLOAT);
	}

	public ProgressMonitor(String description, int defaultLogVerbosity)
	{
		this(description, null, PERCENT_WHEN_DONE_FLOAT, true, defaultLogVerbosity);
	}

	public ProgressMonitor(ProgressMonitor parent, float maxPercent, boolean allowParentToComplete)
	{
		// A child without a description is named "Sub-" plus the parent's name and inherits its
		// log verbosity.
		this(parent == null ? UNKNOWN : SUB + parent.getName(), parent, maxPercent, allowParentToComplete, 
			 parent == null ? DEFAULT_LOG_VERBOSITY : parent.m_defaultLogVerbosity);
	}
	
	public ProgressMonitor(ProgressMonitor parent, float maxPercent)
	{
		this(parent == null ? UNKNOWN : SUB + parent.getName(), parent, maxPercent, true);
	}

	public ProgressMonitor(String description, ProgressMonitor parent, float maxPercent)
	{
		this(description, parent, maxPercent, true);
	}

	public ProgressMonitor(String description, ProgressMonitor parent, float percentAllocated, 
						   boolean allowParentToComplete)
	{
		this(description, parent, percentAllocated, allowParentToComplete, DEFAULT_LOG_VERBOSITY);
	}
	
	public ProgressMonitor(String description, ProgressMonitor parent, float percentAllocated, 
			               boolean allowParentToComplete, int defaultLogVerbosity)
	{
		// Children share the parent's lock, so one lock guards the whole tree. The nested parent
		// updates made while a child holds it re-enter that same lock instead of taking a second
		// one.
		m_mutex = (parent == null ? new Object() : parent.m_mutex);
		m_name = description;
		m_defaultLogVerbosity = defaultLogVerbosity;
		m_startMark = MonotonicTime.mark();
		m_lastTickMark = m_startMark;
		if (parent != null)
		{
			m_parentMonitor = parent;
		}
		else
		{
			m_parentMonitor = null;
		}
		// Each child percent moves the parent by percentAllocated/100 percent. With 10% allocated
		// that is about 2147483 units, a tenth of one parent percent.
		m_parentIncrementFixedPoint = toFixedPoint(percentAllocated / PERCENT_WHEN_DONE);
		m_allowParentToComplete = allowParentToComplete;
	}
	
	/**
	 * Only the width maxPercent - minPercent is used; minPercent is not an offset.
	 */
	public ProgressMonitor(ProgressMonitor parent, int minPercent, int maxPercent)
	{
		this(parent, maxPercent - minPercent);
	}
	
	public ProgressMonitor(String description, ProgressMonitor parent, 
						   int minPercent, int maxPercent)
	{
		this(description, parent, maxPercent - minPercent);
	}
	
	public static int toFixedPoint(int percent)
	{
		return percent * FIXED_POINT_ONE_PERCENT;
	}
	
	public static int toFixedPoint(float percent)
	{
		// Truncates toward zero, so a fraction of a unit is lost on each conversion.
		return (int)(percent * FIXED_POINT_ONE_PERCENT);
	}

	// Rounds to the nearest percent; an overflow past the maximum counts as done
	static int toPercentage(int fixedPoint)
	{
		// Adding half a percent rounds to the nearest percent, so 2.5% becomes 3. A sum past
		// Integer.MAX_VALUE wraps negative and is treated as done.
		int f = fixedPoint + FIXED_POINT_HALF_PERCENT;
		return f < 0 ? PERCENT_WHEN_DONE : f / FIXED_POINT_ONE_PERCENT;
	}
	
	// ===========================================================================
	
	@Override
	public String getName()
	{
		return m_name;
	}
	
	// ===========================================================================

	@Override
	public void clearMessage()
	{
		// Only the current top message is withdrawn from ancestors, because they also hold
		// messages pushed by other children.
		String message = getMessage();
		m_messages.clear();
		if (m_parentMonitor != null) m_parentMonitor.removeMessage(message);
	}

	@Override
	public void setMessage(String message)
	{
		pushMessage(message);
	}
	
	private void pushMessage(String message)
	{
		// The newest message goes first, and every ancestor puts the same message at its front.
		m_messages.add(0, message);
		// propagate to parent
		if (m_parentMonitor != null) m_parentMonitor.pushMessage(message); 
	}
	
	private void removeMessage(String message)
	{
		m_messages.remove(message);
		// propagate to parent
		if (m_parentMonitor != null) m_parentMonitor.removeMessage(message); 
	}
	
	@Override
	public String getMessage()
	{
		// Locks the list itself so the emptiness check and get(0) see the same contents.
		synchronized (m_messages)
		{
			return m_messages.isEmpty() ?
					null :
					m_messages.get(0);
		}
	}

	// ================================================================================
	
	@Override
	public void setException(Exception e)
	{
		synchronized(m_mutex)
		{
			m_exception = e;
			// An exception implies the task is complete w/ error.
			setPercentDone(this, PERCENT_WHEN_DONE);
		}
	}

	@Override
	public Exception getException()
	{
		return m_exception;
	}

	@Override
	public boolean isDoneMoreThanOnce()
	{
		return m_doneMoreThanOnce;
	}

	@Override
	public void addResult(Object key, Object result)
	{
		synchronized(m_mutex)
		{
			if (m_results == null)
			{
				m_results = new HashMap<Object, Object>();
			}
			m_results.put(key, result);
		}
	}
	
	@Override
	public Object getResult(Object key)
	{
		synchronized(m_mutex)
		{
			return m_results == null ? null : m_results.get(key);
		}
	}

	// ================================================================================
	
	@Override
	public boolean isDone()
	{
		return getPercentDone() >= PERCENT_WHEN_DONE;
	}

	public boolean isComplete()
	{
		return isDone();
	}

	@Override
	public boolean isSuccessful()
	{
		return isComplete() && m_exception == null;
	}

	@Override
	public int getPercentDone()
	{
		return m_percentDone;
	}

	/*
	 * This is called when it is certain there are no race conditions, eg. when
	 * it is known that this thread has exclusive access to all objects normally
	 * covered by an external lock (the <m_mutex> in this case).
	 */	
	private void setPercentDoneNoSyncFixedPoint(Object client, int percentDone)
	{
		// Flag and log a monitor that was already done before this update
		if (m_percentDone >= PERCENT_WHEN_DONE)
		{
			// Also set by a second setDone, since the check runs before the new value is applied.
			m_doneMoreThanOnce = true;
			if (Log.isDebug()) 
			{
				Log.debug(client, 22, getName() + " is already done");
			}
		} 

		// Progress never moves backwards here, and a lower value is ignored. Only reset() can
		// lower it.
		m_percentDone = Math.max(percentDone, m_percentDone);
		
		// Add the increment to the parent
		if (m_parentMonitor != null)
		{
			// Only the change since the last forward is sent, so a child's progress is never
			// counted twice. A child reaching 50% with 10% allocated adds about 107 million units,
			// roughly 5% of the parent.
			int incrementFixedPoint = (m_percentDone - m_previousPercentDone) * m_parentIncrementFixedPoint;
			m_parentMonitor.incrementPercentDoneFixedPoint(client, incrementFixedPoint, 
														   m_allowParentToComplete);
			m_previousPercentDone = m_percentDone;
		}
		doTouch();
	}
	
	private void doTouch()
	{
		m_lastTickMark = MonotonicTime.mark();
		// No progressMade events once done. Completion is reported through complete() from
		// checkDone instead.
		if (m_observers != null && m_percentDone < PERCENT_WHEN_DONE)
		{
			for (ProgressMonitorEventObserver o : m_observers)
			{
				o.progressMade();
			}
		}
	}
	
	@Deprecated
	public void setDone(int logSeverity, String extraInfo)
	{
		setDone(this, logSeverity, extraInfo);
	}
	
	@Override
	public void setDone(Object client, int logSeverity, String extraInfo)
	{
		synchronized(m_mutex)
		{
			// The percent is set first so checkDone sees 100. Ancestors receive the increment, and
			// may complete, before this monitor's observers run.
			doSetDone(client);
			checkDone(client, logSeverity, extraInfo);
		}
	}
	
	private void doSetDone(Object client)
	{
		setPercentDoneNoSyncFixedPoint(client, PERCENT_WHEN_DONE);
		syncPercentDoneFixedPoint();
	}
	
	@Deprecated
	public void setDone()
	{
		setDone(this);
	}

	@Override
	public void setDone(Object client)
	{
		setDone(client, m_defaultLogVerbosity, null);
	}
	
	@Override
	public void setDoneNoLogging(Object client)
	{
		synchronized(m_mutex)
		{
			doSetDone(client);
			checkDone();
		}
	}
	
	@Override
	public void touch()
	{
		doTouch();
		// Goes up the chain so the last-tick time and observers of every ancestor update too.
		if (m_parentMonitor != null) m_parentMonitor.touch();
	}
	
	@Deprecated
	public void setPercentDone(int percentDone)
	{
		setPercentDone(this, percentDone);
	}

	@Override
	public void setPercentDone(Object client, int percentDone)
	{
		synchronized(m_mutex)
		{
			setPercentDoneNoSyncFixedPoint(client, percentDone);
			syncPercentDoneFixedPoint();
			checkDone(client, m_defaultLogVerbosity, null);
		}
	}	

	// package local
	final void reset()
	{
		reset(0);
	}
	
	
	protected Progress getParentMonitor()
	{
		return m_parentMonitor;
	}
	
	public void setParentMonitorRangeFixedPoint(int range)
	{
		// range is a fixed-point share of the parent. Dividing by 100 gives the units per child
		// percent, so toFixedPoint(10) yields 2147483.
		m_parentIncrementFixedPoint = range / PERCENT_WHEN_DONE;
	}
	
	private void reset(int percentDone)
	{
		synchronized(m_mutex)
		{
			// Assigned directly, bypassing the never-decrease rule. With the parent cleared, later
			// progress is no longer forwarded.
			m_percentDone = percentDone;
			m_percentDoneFixedPoint = NOT_SET;
			m_parentMonitor = null;
			m_parentIncrementFixedPoint = FIXED_POINT_ONE_PERCENT;
		}
	}

	/*
	 * Sets the fixed point % done exactly equal to the integer % done IF that
	 * is possible considering the state (fixed point in use and not near done).
	 */
	private void syncPercentDoneFixedPoint()
	{
		if (m_percentDoneFixedPoint != NOT_SET
				&& m_percentDoneFixedPoint <= FIXED_PERCENT_BEFORE_DONE)
		{
			// Any sub-percent fraction built up so far is dropped here. Values above 99% are left
			// alone so they can still finish through the fixed-point path.
			int fixed = toFixedPoint(m_percentDone);
			if (m_percentDoneFixedPoint != fixed) m_percentDoneFixedPoint = fixed;
		}
	}

	// ===========================================================================
	// incrementPercentDone
	
	@Deprecated
	public void incrementPercentDone(int increment)
	{
		incrementPercentDone(this, increment, true);
	}

	@Deprecated
	public void incrementPercentDone(int increment, boolean allowDone)
	{
		incrementPercentDone(this, increment, allowDone);
	}

	public void incrementPercentDone(Object client, int increment)
	{
		incrementPercentDone(client, increment, true);
	}

	@Override
	public void incrementPercentDone(Object client, int increment, boolean allowDone)
	{
		synchronized(m_mutex)
		{
			int newPercentDone = m_percentDone + increment;
			// With allowDone false, progress stops at 99%, so only setDone or an allowing call can
			// finish the monitor.
			if (!allowDone && newPercentDone >= PERCENT_WHEN_DONE)
			{
				newPercentDone = PERCENT_BEFORE_DONE;
			}

			// Run the normal code with the calculated new addIncrement value
			setPercentDone(client, newPercentDone);
		}
	}
	
	// ===========================================================================
	// incrementPercentDone (w/ fixed point)
	
	@Deprecated
	public void incrementPercentDone(float increment)
	{
		incrementPercentDone(this, increment, true);
	}
	
	@Deprecated
	public void incrementPercentDone(float increment, boolean allowDone)
	{
		incrementPercentDone(this, increment, allowDone);

	}
	public void incrementPercentDone(Object client, float increment)
	{
		incrementPercentDone(client, increment, true);
	}
	
	public void incrementPercentDone(Object client, float increment, boolean allowDone)
	{
		int fixedPointIncrement = ProgressMonitor.toFixedPoint(increment);
		incrementPercentDoneFixedPoint(client, fixedPointIncrement, allowDone);
	}
	
	/**
	 * Note that this integer argument is in 'fixed point' format which is equal
	 * to percent * ((2^31 - 1) / 100) when converted to integer.
	 * 
	 * First, convert to fixed point using the conversion functions.
	 * public static int toFixedPoint(int percent)
	 * AND
	 * public static int toFixedPoint(float percent)
	 * Then, call this method normally.
	 * 
	 * Generally, you should prefer to call a 'normal' addIncrement method that 
	 * adds a specified % done amount from your parent monitor or one of its 
	 * ancestors, but if you are adding small increments, this code may be for 
	 * you.
	 */
	public void incrementPercentDoneFixedPoint(Object client, int increment, boolean allowDone)
	{
		synchronized(m_mutex)
		{
			// Turn real percentage into fixed point if it hasn't already been done
			if (m_percentDoneFixedPoint == NOT_SET)
			{
				// Seeded from the integer percent on first use, so progress set earlier through
				// setPercentDone is kept.
				m_percentDoneFixedPoint = toFixedPoint(m_percentDone);
			}

			// Calculate new fixed point addIncrement		
			m_percentDoneFixedPoint += increment;
			
			// Detect overflow and clamp value at maximum
			if (m_percentDoneFixedPoint < 0) 
			{
				m_percentDoneFixedPoint = Integer.MAX_VALUE;
			}

			// Convert to percentage
			int percent;
			// Values between 99% and 200 units below the maximum report as 99, so rounding alone
			// never completes a monitor. Only a clamped overflow or a full 100% reaches 100.
			if (m_percentDoneFixedPoint <= FIXED_PERCENT_BEFORE_DONE ||
				Integer.MAX_VALUE - m_percentDoneFixedPoint <= FIXED_POINT_DONE_THRESHOLD)
			{
				percent = toPercentage(m_percentDoneFixedPoint);
			}
			else
			{
				percent = PERCENT_BEFORE_DONE;
			}
				
			// The same 99% cap applies to fixed-point increments.
			if (!allowDone && percent >= PERCENT_WHEN_DONE)
			{
				percent = PERCENT_BEFORE_DONE;
			}
			
			// Run the normal code with the calculated new addIncrement value
			setPercentDoneNoSyncFixedPoint(client, percent);
		
			checkDone(client, m_defaultLogVerbosity, null);
		}
	}
		
	/*
	 * Done events and logging.
	 */
	private void checkDone(Object client, int logSeverity, String extraInfo)
	{
		if (m_percentDone >= PERCENT_WHEN_DONE)
		{
			done(client, logSeverity, extraInfo);
		}
	}
	
	/*
	 * Done events without logging.
	 */
	private void checkDone()
	{
		if (m_percentDone >= PERCENT_WHEN_DONE)
		{
			doDone();
		}
	}
	
	private void done(Object client, int logSeverity, String extraInfo)
	{
		doDone();
		report(client, logSeverity, new String[] {getName(), " completed in ", 
									               Long.toString(getTimeElapsed()),
				                               	   "ms"}, 
			   extraInfo);
	}
	
	private void doDone()
	{
		if (m_observers != null)
		{
			// Observers run while m_mutex is held, which is the lock of the whole tree. They may
			// get complete() more than once, once for every done check that sees 100.
			for (ProgressMonitorEventObserver o : m_observers)
			{
				o.complete();
			}			
		}
		clearMessage();
	}
	
	// ===========================================================================
	// Reporting

	@Override
	public long getTimeElapsed()
	{
		return MonotonicTime.elapsedMillis(m_startMark);
	}
	
	public long getTimeElapsedSinceLastTick()
	{
		return MonotonicTime.elapsedMillis(m_lastTickMark);
	}
	
	@Deprecated
	public void reportProgress(int logSeverity)
	{
		reportProgress(this, logSeverity, null);
	}
	
	@Override
	public void reportProgress(Object client, int logSeverity)
	{
		reportProgress(client, logSeverity, null);
	}
	
	@Deprecated
	public void reportProgress(int logSeverity, String extraInfo)
	{
		reportProgress(this, logSeverity, extraInfo);
	}
	
	@Override
	public void reportProgress(Object client, int logSeverity, String extraInfo)
	{
		report(client, logSeverity, getProgressReportArray(), extraInfo);
	}

	private String[] getProgressReportArray()
	{
		synchronized(m_mutex)
		{
			// Built under the mutex so the percent and times come from one consistent state.
			return new String[] {getName(), " is ", Integer.toString(getPercentDone()), 
				            	 "% done in ", 
			                     Long.toString(getTimeElapsed()), "ms (", 
			                     Long.toString(getTimeElapsedSinceLastTick()),
			                     "ms since last tick)"};
		}
	}
	
	@Override
	public String getProgressReport()
	{
		return StringHelper.join(getProgressReportArray());
	}

	private void report(Object client, int logSeverity, String[] status, String extraInfo)
	{
		if (Log.isOn(logSeverity))
		{
			final StringBuilder message = new StringBuilder();

			message.append(StringHelper.join(status));			
			if (extraInfo != null)
			{
				message.append(": ");
				message.append(extraInfo);
			}
			
			Log.report(client, getPercentDone(), logSeverity, message.toString());
		}
	}

	@Deprecated
	public void setObserver(ProgressMonitorEventObserver observer)
	{
		addObserver(observer);
	}
	
	
	@Override
	public void addObserver(ProgressMonitorEventObserver observer)
	{
		synchronized(m_mutex)
		{
			if (m_observers == null) m_observers = new CopyOnAddList<ProgressMonitorEventObserver>();
			m_observers.add(observer);
		}
	}
	
	@Override
	public void removeObserver(ProgressMonitorEventObserver observer)
	{
		synchronized(m_mutex)
		{
			if (m_observers != null) m_observers.remove(observer);
		}		
	}

	@Override
	public String toString()
	{
		return Integer.toString(getPercentDone()) + '%';
	}
		
	public final void setNumIncrements(int numIncrements)
	{
		// 0 makes a single increment finish the monitor, and 4 gives about 25% per increment.
		m_fixedRateIncrementFixedPoint = (numIncrements == 0) ?
				FIXED_PERCENT_WHEN_DONE :
					toFixedPoint(PERCENT_WHEN_DONE_FLOAT / numIncrements);
	}

	public final void setNumIncrements(int numIncrements, int perParentIncrementRange)
	{
		// With 0 increments, perParentIncrementRange is used unchanged as the increment.
		m_fixedRateIncrementFixedPoint = (numIncrements == 0) ?
			perParentIncrementRange :	
			toFixedPoint(perParentIncrementRange / (float)numIncrements);
	}
	
	/**
	 * Increments by the fixed rate set with setNumIncrements().
	 */
	public final void increment(Object client, boolean allowDone)
	{
		incrementPercentDoneFixedPoint(client, m_fixedRateIncrementFixedPoint, allowDone);
	}
	
	/**
	 * Adds several fixed-rate increments with one call.
	 */
	public final void increment(Object client, int numPhases, boolean allowDone)
	{
		incrementPercentDoneFixedPoint(client, numPhases * m_fixedRateIncrementFixedPoint, allowDone);		
	}
}
