/*
 * Counts processed objects, totals and averages their processing time, and records the longest
 * duration with its end time and the smallest and largest queue sizes seen. A caller calls
 * processStart before each item and processComplete after it, so each duration is measured from
 * the most recent start. Each completion hands the object to a reporter, which either does nothing
 * or, once per interval, logs the summary and resets the queue-size range.
 */
package ca.syberia.util.consumer;

import ca.syberia.util.DateFormats;
import ca.syberia.util.Log;
import ca.syberia.util.LongCounter;
import ca.syberia.util.MonotonicTime;
import ca.syberia.util.statistics.StatisticsHelper;

/**
 * Measures the number of objects processed and the time it takes to process them.
 *
 */
public class ProcessingStatistics
{

	private static final String UNKNOWN = "unknown";

	private final LongCounter m_processingTime = new LongCounter();

	/**
	 * These sentinels mean no sample yet; getAndResetQueueSizes prints "unknown" for them and
	 * restores them after each report.
	 */
	private int m_largestQueueSize = Integer.MIN_VALUE;
	private int m_smallestQueueSize = Integer.MAX_VALUE;

	/**
	 * Stays -1 until processStart runs; processComplete always measures from the latest value.
	 */
	private long m_start = -1;
	private volatile int m_objectsProcessed = 0;
	private long m_longestProcess = 0;
	private long m_longestEndTime = 0;

	static class Reporter
	{
		void report(ProcessingStatistics stats)
		{
		}
	}

	static class IntervalReporter extends Reporter
	{
		long m_lastReportMark = 0;

		private final long m_intervalMillis;

		public IntervalReporter(long intervalMillis)
		{
			m_intervalMillis = intervalMillis;
		}

		@Override
		void report(ProcessingStatistics stats)
		{
			// MONOTONIC
			if (MonotonicTime.elapsedMillis(m_lastReportMark) > m_intervalMillis)
			{
				// The mark is moved before logging, so the next report waits a full interval from
				// this one.
				m_lastReportMark = MonotonicTime.mark();
				Log.verbose(stats, 105, stats.toString() + stats.getAndResetQueueSizes());
			}
		}
	}
	
	private Reporter m_reporter;

	public ProcessingStatistics(long statsReportIntervalMs)
	{
		// A zero or negative interval picks the base Reporter, whose report does nothing, so
		// nothing is ever logged.
		if (statsReportIntervalMs > 0)
			m_reporter = new IntervalReporter(statsReportIntervalMs);
		else
			m_reporter = new Reporter();
	}

	public void processStart(int qSize)
	{
		m_start = System.currentTimeMillis();
		recordQueueSize(qSize);
	}

	private void recordQueueSize(int qSize)
	{
		m_largestQueueSize = Math.max(m_largestQueueSize, qSize);
		m_smallestQueueSize = Math.min(m_smallestQueueSize, qSize);
	}

	public synchronized void processComplete(int qSize)
	{
		++m_objectsProcessed;

		long now = System.currentTimeMillis();
		long processingTime = (now - m_start);
		
		// Durations of 0 ms are left out of the total and the longest check, though the object is
		// still counted; e.g. start and end in the same millisecond add 1 to the count but 0 to
		// the total.
		if (processingTime > 0)
		{
			m_processingTime.increment(processingTime);
	
			if (processingTime > m_longestProcess)
			{
				m_longestProcess = processingTime;
				m_longestEndTime = now;
			}
		}

		recordQueueSize(qSize);
		
		m_reporter.report(this);
	}

	public synchronized int getObjectsProcessed()
	{
		return m_objectsProcessed;
	}

	public synchronized String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(Integer.toString(m_objectsProcessed));
		buffer.append(" objects processed in ");
		buffer.append(m_processingTime);
		buffer.append("ms (");
		long processingTime = m_processingTime.get();
		// Integer division gives the average, e.g. 7 objects in 20 ms gives 2; a total above zero
		// implies a count above zero, so the division is never by zero.
		buffer.append(processingTime == 0 ? "unknown " : StatisticsHelper.NO_DECIMALS.format(processingTime/m_objectsProcessed));
		buffer.append("ms/object) ");

		buffer.append("Longest Duration: ");
		buffer.append(StatisticsHelper.NO_DECIMALS.format(m_longestProcess));
		buffer.append(" ms ended at ");
		buffer.append(DateFormats.getISO8601WithMillis().format(m_longestEndTime));
		return buffer.toString();
	}

	String getAndResetQueueSizes()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(" Queue grew to ");
		buffer
				.append(m_largestQueueSize == Integer.MIN_VALUE ? UNKNOWN
						: m_largestQueueSize);
		buffer.append(" and was as small as ");
		buffer.append(m_smallestQueueSize == Integer.MAX_VALUE ? UNKNOWN
				: m_smallestQueueSize);

		// Resetting here makes each report show only the range seen since the previous one.
		m_largestQueueSize = Integer.MIN_VALUE;
		m_smallestQueueSize = Integer.MAX_VALUE;

		return buffer.toString();
	}

}
