/*
 * Registers itself on a ProgressMonitor and keeps a volatile flag that is set by any progress or
 * completion event and cleared when read as true.
 */
package ca.syberia.util.progress;

public class ProgressMonitorProgressingObserver implements ProgressMonitorEventObserver
{
	private final ProgressMonitor m_progressMonitor;
	private final String                   m_name;
	
	private volatile boolean               m_isProgressing;
	
	public ProgressMonitorProgressingObserver(ProgressMonitor progressMonitor)
	{
		this(progressMonitor, null);
	}
	
	public ProgressMonitorProgressingObserver(ProgressMonitor progressMonitor, 
											  String name)
	{
		m_isProgressing = false;
		m_progressMonitor = progressMonitor;
		m_name = name;

		progressMonitor.addObserver(this);
	}

	public Progress getProgressMonitor()
	{
		return m_progressMonitor;
	}

	public String getName()
	{
		// A null name falls back to the monitor's own name.
		return m_name == null ? m_progressMonitor.getName() : m_name;
	}
	
	public boolean isComplete()
	{
		return m_progressMonitor.isComplete();
	}
	
	/**
	 * A true result clears the flag, so later calls return false until progressMade or complete
	 * fires again.
	 */
	public boolean getAndResetIsProgressing()
	{
		boolean isProgressing = m_isProgressing;
		if (isProgressing)
		{
			m_isProgressing = false;
		}
		return isProgressing;
	}

	@Override
	public void complete()
	{
		// Completion also counts as progress, so a monitor that finishes is reported as
		// progressing once.
		m_isProgressing = true;
	}
	
	@Override
	public void progressMade()
	{
		m_isProgressing = true;
	}
	
}
