/*
 * A progress monitor that can be reused: restart sets its percent done back to zero and drops its
 * parent link, so later progress no longer feeds the parent.
 */
package ca.syberia.util.progress;

public class RestartableProgressMonitor extends ProgressMonitor
{
	public RestartableProgressMonitor(ProgressMonitor parent, int percentAllocated)
	{
		super(parent, percentAllocated);
	}
	
	public RestartableProgressMonitor(String description, ProgressMonitor parent, int percentAllocated)
	{
		super(description, parent, percentAllocated);
	}

	public RestartableProgressMonitor(String description)
	{
		super(description);
	}
	
	public void restart()
	{
		reset();
	}
}
