/*
 * A rule condition that holds while the monitor behind the given observer is below 100 percent
 * done; why and whyNot name that observer.
 */
package ca.syberia.util.progress;

import ca.syberia.util.rules.AbstractDescriptiveCondition;

public class ProgressMonitorNotComplete extends AbstractDescriptiveCondition
{
	private final ProgressMonitorProgressingObserver m_observer;
	
	public ProgressMonitorNotComplete(ProgressMonitorProgressingObserver observer)
	{
		m_observer = observer;
	}
	
	@Override
	protected boolean checkCondition()
	{
		// Goes through the observer to its monitor's isComplete, so each check reads the monitor's
		// current percent.
		return !m_observer.isComplete();
	}
	
	@Override
	public String why()
	{
		return m_observer.getName() + " is not complete";
	}

	@Override
	public String whyNot()
	{
		return m_observer.getName() + " is complete";
	}
}
