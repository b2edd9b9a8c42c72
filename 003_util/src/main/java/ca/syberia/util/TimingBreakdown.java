package ca.syberia.util;

import ca.syberia.util.logging.LogVerbosity;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * A utility to record the breakdown of one timed operation. For example, if one
 * operation consists of three parts, create a TimingBreakdown object before
 * and mark the end of each step. This then produces the timing of each of the
 * steps as well as the total. <code>
 * TimingBreakdown timer = new TimingBreakdown("Example");
 * doSomething();       // do first thing
 * timer.recordStepCompletion("First");
 * doSomethingElse();   // do second thing
 * timer.recordStepCompletion("Second");
 * doMore();            // do third thing
 * timer.recordStepCompletion("Third");
 * timer.checkTotalTime(900);
 *
 *
 * </code> Steps are only recorded when the given log verbosity is on.
 *
 */
@NotThreadSafe
public class TimingBreakdown implements StepsTimer {

    private static final String START_TIME = "Start Time";

    private final int m_logVerbosity;
    private final String m_overallName;

    /**
     * Parallel lists: entry 0 is the start mark, and step i lasts from mark i-1 to mark i.
     */
    private final List<Object> m_steps;
    private final List<Long> m_stepEndMarks;

    public TimingBreakdown(String overallName) {
        this(overallName, Log.DEBUG);
    }

    public TimingBreakdown(String overallName, int logVerbosity) {
        this(overallName, logVerbosity, 10);
    }

    public TimingBreakdown(String overallName, int logVerbosity,
            int expectedNumSteps) {
        m_logVerbosity = logVerbosity;
        m_overallName = overallName;
        m_steps = new ArrayList<>(expectedNumSteps);
        m_stepEndMarks = new ArrayList<>(expectedNumSteps);
        // The start mark is taken here so the first step is timed from construction. The method is
        // final, so a subclass cannot change this call during construction.
        recordStepCompletion(START_TIME);
    }

    @Override
    public void reset() {
        m_steps.clear();
        m_stepEndMarks.clear();
        // Timing restarts from the moment of the reset.
        recordStepCompletion(START_TIME);
    }

    @Override
    public final void recordStepCompletion(String nameOfStep) {
        recordStepCompletion((Object) nameOfStep);
    }

    @Override
    public final void recordStepCompletion(Object nameOfStep) {

        // When the verbosity is off, nothing is recorded. The total is then -1, so checkTotalTime
        // reports no overrun for any limit of -1 or more.
        if (Log.isOn(m_logVerbosity)) {
            m_steps.add(nameOfStep);
            m_stepEndMarks.add(MonotonicTime.mark());
        }
    }

    @Override
    public boolean checkTotalTime(long maxTimeInMillis) {
        // A threshold of -1 lists every step, including those of 0 ms.
        return checkTotalTime(maxTimeInMillis, -1);
    }

    @Override
    public boolean checkTotalTime(long maxTimeInMillis, long stepReportThresholdMillis) {
        // The report is logged only when the limit is exceeded, and only if the verbosity is on.
        if (getTotalTimeInMillis() > maxTimeInMillis) {
            if (Log.isOn(m_logVerbosity)) {
                Log.report(this, 1, m_logVerbosity, toString(stepReportThresholdMillis));
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return toString(-1);
    }

    /**
     * Produce a report of the total time and the time of each step.
     *
     * @param stepReportThresholdMillis steps taking no longer than this are skipped and not output
     * @return a report string
     */
    public String toString(long stepReportThresholdMillis) {
        StringBuilder buffer = new StringBuilder(m_overallName);
        if (Log.isOn(m_logVerbosity)) {
            int skipped = 0;
            buffer.append(" took ");
            buffer.append(getTotalTimeInMillis());
            buffer.append(" ms. Steps: & ");
            // The loop starts at 1 because entry 0 is the start mark, not a step. Marks at 0, 100
            // and 350 ms give "First: 100 ms & Second: 250 ms" out of 350.
            for (int i = 1; i < m_steps.size(); i++) {
                long stepTimeInMillis = getStepTimeInMillis(i);
                if (stepTimeInMillis > stepReportThresholdMillis) {
                    buffer.append(getStepName(i));
                    buffer.append(": ");
                    buffer.append(stepTimeInMillis);
                    buffer.append(" ms & ");
                } else {
                    skipped++;
                }
            }
            if (skipped > 0) {
                buffer.append(" (skipped " + skipped + " steps less than "
                        + stepReportThresholdMillis + "ms each)");
            }
        } else {
            buffer.append(": timing breakdown disabled - requires "
                    + LogVerbosity.get(m_logVerbosity).toString() + " log verbosity");
        }
        return buffer.toString();
    }

    @Override
    public long getTotalTimeInMillis() {
        return (m_stepEndMarks.isEmpty()) ? -1 : MonotonicTime.elapsedMillis(m_stepEndMarks.get(0),
                m_stepEndMarks.get(m_stepEndMarks.size() - 1));
    }

    long getStepTimeInMillis(int stepNumber) {
        // stepNumber must be at least 1 and less than the number of marks.
        return MonotonicTime.elapsedMillis(m_stepEndMarks.get(stepNumber - 1),
                m_stepEndMarks.get(stepNumber));
    }

    String getStepName(int stepNumber) {
        return (m_steps.isEmpty()) ? null : m_steps.get(stepNumber).toString();
    }
}
