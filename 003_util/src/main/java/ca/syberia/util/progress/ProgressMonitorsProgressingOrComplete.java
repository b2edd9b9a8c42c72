/*
 * A rule condition over a set of observers that holds when every watched monitor is complete or at
 * least one has reported progress since the last check. Each checkCondition call consumes the
 * observers' flags and rebuilds the list of those that progressed, which why() then names. Once
 * all are complete, m_allComplete short-circuits later checks until add or remove changes the set,
 * and both of those drop the cached message strings.
 */
package ca.syberia.util.progress;

import ca.syberia.util.Log;
import ca.syberia.util.rules.AbstractDescriptiveCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressMonitorsProgressingOrComplete extends AbstractDescriptiveCondition
{
	public static final String IS_PROGRESSING = " has progressed";
	public static final String IS_NOT_PROGRESSING = " has not progressed";
	
	private final List<ProgressMonitorProgressingObserver> m_progressMonitorObservers;
	private final List<ProgressMonitorProgressingObserver> m_progressMonitorObserversSeeingProgress;

	/**
	 * Starts true, so an empty set holds; add clears it and checkCondition recomputes it.
	 */
	private boolean            m_allComplete;
	
	private String             m_allCompleteString;
	private String             m_noneProgressingString;
		
	public ProgressMonitorsProgressingOrComplete()
	{
		m_progressMonitorObservers = new ArrayList<ProgressMonitorProgressingObserver>();
		m_progressMonitorObserversSeeingProgress = new ArrayList<ProgressMonitorProgressingObserver>();
		m_allComplete = true;
		m_allCompleteString = null;
		m_noneProgressingString = null;
	}

	public synchronized void add(ProgressMonitorProgressingObserver observer)
	{
		m_progressMonitorObservers.add(observer);
		m_allComplete = false;
		m_allCompleteString = null;
		m_noneProgressingString = null;
	}

	public synchronized void remove(Progress monitor)
	{
		// The main list must hold the monitor, so a miss there is logged as an error; the
		// progressing list may lack it because it only holds observers seen progressing in the
		// last check.
		removeObserverOf(monitor, m_progressMonitorObservers, true);
		removeObserverOf(monitor, m_progressMonitorObserversSeeingProgress, false);
		if (m_progressMonitorObservers.isEmpty())
		{
			m_allComplete = true;
		}
		m_allCompleteString = null;
		m_noneProgressingString = null;
	}

	private void removeObserverOf(Progress monitor, 
			List<ProgressMonitorProgressingObserver> observers,
			boolean errorIfNotFound)
	{
		Iterator<ProgressMonitorProgressingObserver> iter = observers.iterator();
		while (iter.hasNext())
		{
			ProgressMonitorProgressingObserver observer = iter.next();
			// Matches the monitor by identity and stops at the first match, so a monitor added
			// twice needs two removals.
			if (observer.getProgressMonitor() == monitor)
			{
				iter.remove();
				return;
			}
		}
		if (errorIfNotFound)
		{
			Log.error(this, 20, "Monitor <" + monitor.getName() + "> not found for removal");
		}
	}
	
	@Override
	protected synchronized boolean checkCondition()
	{
		if (m_allComplete)
		{
			return true;
		}
		
		// first, update status from progress monitors and check complete
		boolean allComplete = true;
		// Cleared first so the list reflects only this check; each flag is reset as it is read, so
		// a given burst of progress counts once.
		m_progressMonitorObserversSeeingProgress.clear();
		for (int i=0; i<m_progressMonitorObservers.size(); ++i)
		{
			ProgressMonitorProgressingObserver observer = m_progressMonitorObservers.get(i);
			if (!observer.isComplete())
			{
				allComplete = false;
			}
			if (observer.getAndResetIsProgressing())
			{
				m_progressMonitorObserversSeeingProgress.add(observer);
			}
		}
		m_allComplete = allComplete;
		// Example: three monitors, none complete, one reported progress since the last check;
		// allComplete is false, the list has one entry, and the result is true.
		return allComplete || !m_progressMonitorObserversSeeingProgress.isEmpty();
	}

	@Override
	public synchronized String why()
	{
		if (m_allComplete)
		{
			// Cache the string, and only re-evaluate if the list is changed later.
			if (m_allCompleteString == null)
			{
				constructAllCompleteString();
				m_noneProgressingString = null;
			}
			return m_allCompleteString;
		}
		else
		{
			return constructProgressingString();			
		}
	}

	@Override
	public synchronized String whyNot()
	{
		// Built from the full observer list, so it names every monitor, and it stays cached until
		// add or remove.
		if (m_noneProgressingString == null)
		{							
			constructNoneProgressingString();
		}
		return m_noneProgressingString;
	}
	
	private void constructAllCompleteString()
	{			
		m_allCompleteString = constructStatusString(m_progressMonitorObservers, " is complete");
	}

	private String constructProgressingString()
	{
		return constructStatusString(m_progressMonitorObserversSeeingProgress, 
									 IS_PROGRESSING);
	}

	private void constructNoneProgressingString()
	{			
		m_noneProgressingString = constructStatusString(m_progressMonitorObservers, 
												IS_NOT_PROGRESSING);
	}

	private String constructStatusString(
			List<ProgressMonitorProgressingObserver> observers,
			String state)
	{
		if (observers.isEmpty())
		{
			return "No monitors to observe";
		}

		final StringBuilder buffer = new StringBuilder();	
		// Two or more names are wrapped in parentheses and joined by " and ", e.g. observers A and
		// B give "(A has progressed and B has progressed)".
		if (observers.size()>1) buffer.append('(');
		boolean firstItem = true;
		for (ProgressMonitorProgressingObserver observer : observers)
		{				
			if (!firstItem) buffer.append(" and ");
			buffer.append(observer.getName());
			buffer.append(state);
			firstItem = false;
		}
		if (observers.size()>1) buffer.append(')');
		
		return buffer.toString();		
	}
}
