/*
 * Treats every registered critical service as a condition of one rule and reports whether all are
 * met. An empty registry always counts as met. When an evaluation finds a failure, it signals a
 * daemon FixRequester thread, which calls fix on each failed service in turn and then sleeps until
 * signalled again or until its timeout ends the loop. The evaluating thread never waits for fixes
 * to finish.
 */
package ca.syberia.util.criticalservice;

import ca.syberia.util.Log;
import ca.syberia.util.Runner;
import ca.syberia.util.rules.DescriptiveCondition;
import ca.syberia.util.rules.ThreadSafeShortCircuitRule;

import java.util.List;

public class ServiceWatchdogImpl extends ThreadSafeShortCircuitRule implements ServiceWatchdog
{
	private static final String ALL_CRITICAL_SERVICES_ARE_RUNNING_OK = "All critical services are running OK";
	private final FixRequester m_fixer = new FixRequester(); 

	public ServiceWatchdogImpl()
	{
	}

	public void register(CriticalService criticalService)
	{
		addConditional(criticalService);
	}

	public void unregister(CriticalService criticalService)
	{
		removeConditional(criticalService);
	}

	protected boolean allConditionalsMet()
	{
		// With nothing registered the rule is met and the fix thread is never signalled.
		if (isNoConditionals())
			return true;
		
		boolean allConditionalsMet = super.allConditionalsMet();
		// Fixing runs on the other thread; the result is returned without waiting for it.
		if (!allConditionalsMet)
			m_fixer.doFix();
		
		return allConditionalsMet;
	}

	
	public String why()
	{
		if (isNoConditionals())
			return ALL_CRITICAL_SERVICES_ARE_RUNNING_OK;
		
		return super.why();
	}
	
	public String whyLast()
	{
		if (isNoConditionals())
			return ALL_CRITICAL_SERVICES_ARE_RUNNING_OK;
		
		return super.whyLast();
	}
	
	public synchronized List<DescriptiveCondition> getFailedConditionals()
	{
		return super.getFailedConditionals();
	}
	
	class FixRequester extends Runner
	{
		private static final long TIMEOUT_TIL_KILL_THREAD = 300000;
		/**
		 * Starts true so the first pass runs; a request arriving while a pass is running sets it
		 * true again and causes another pass.
		 */
		private volatile boolean m_doFix = true;
		
		public FixRequester()
		{
			super("ServiceFixRequester");
			setDaemon(true);
		}
		
		public void run()
		{
			while(m_doFix)
			{
				// Clearing the flag before scanning, not after, keeps any request made during the
				// scan from being lost.
				setDoFix(false);
				
				List<DescriptiveCondition> failedConditionals = ServiceWatchdogImpl.this.getFailedConditionals();
				for (DescriptiveCondition criticalService : failedConditionals)
				{
					// The cast relies on every conditional being a CriticalService, as register
					// adds them.
					CriticalService next = (CriticalService)criticalService;
					
					if (Log.isVerbose())
						Log.verbose(this, 1, "Asking " + next.getServiceName() +
							   " to fix itself");

					try
					{
						boolean triedToFix = next.fix();
						
						if (!triedToFix &&  Log.isVerbose())
							Log.verbose(this, 2, "A fix was not attempted by the service " +
							   next.getServiceName());
					}
					catch (Exception e)
					{
						Log.warning(this, 3, "Unable to fix " +
							   next.getServiceName(), e);
					}
				}

				// Waits up to 300000 ms; if no request sets the flag in that time, the loop ends
				// and the thread finishes.
				waitForNeedingFixAgain();
			}
		}

		protected void doFix()
		{
			if (isAlive())
			{
				setDoFix(true);
				notifyForFix();
			}
			else
			{
				setDoFix(true);
				start();
			}
		}

		private synchronized void setDoFix(boolean b)
		{
			m_doFix = b;
		}

		private synchronized void notifyForFix()
		{
			notify();
		}
		
		private synchronized void waitForNeedingFixAgain()
		{
			try
			{
				wait(TIMEOUT_TIL_KILL_THREAD);
			} 
			catch (InterruptedException e)
			{
			}
		}
	}
}
