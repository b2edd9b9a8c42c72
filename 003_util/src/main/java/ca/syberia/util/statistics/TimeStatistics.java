/*
 * Specialises the counted statistics for elapsed times. Index 0, and any index passed to
 * setTimeStatistic, is formatted as an elapsed duration. For those indexes the getters and log
 * hooks pass stored values through Time.millisToNanos before they reach TimeFormatter, which takes
 * nanoseconds. Other indexes behave as in the parent.
 */
package ca.syberia.util.statistics;

import ca.syberia.util.Time;
import ca.syberia.util.datetime.ElapsedTimeFormat;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class TimeStatistics extends ActionStatisticsWithCounts
{
    private static final StatisticFormatter TIME_FORMATTER = new TimeFormatter();

    public TimeStatistics(final String... label) {
        super(label);
        setFormatter(0, TIME_FORMATTER);
    }

    /**
     * Returns this so several indexes can be marked in one chained expression.
     */
    public TimeStatistics setTimeStatistic(final int index) {
        setFormatter(index, TIME_FORMATTER);
        return this;
    }

    protected void thresholdExceeded(final int index, final long stat)
    {
        super.thresholdExceeded(index, isTimeStatistic(index) ? Time.millisToNanos(stat) : stat);
    }

    protected void foundNewMaximum(final int index, final long stat)
    {
        super.foundNewMaximum(index, isTimeStatistic(index) ? Time.millisToNanos(stat) : stat);
    }

    /**
     * For time indexes the total is converted before dividing, so the quotient is on the converted
     * scale.
     */
    public long getAverage(final int index) {
        // no average while nothing is counted
        return (getCount() == 0) ? 0 : isTimeStatistic(index) ? Time.millisToNanos(getTotal(index)) / getCount() : super.getAverage(index);
    }

    private boolean isTimeStatistic(final int index)
    {
        // Comparing by identity with the shared formatter instance is what marks an index as a
        // time statistic.
        return (getFormatter(index) == TIME_FORMATTER);
    }

    public long getMax(final int index) {
        return isTimeStatistic(index) ? Time.millisToNanos(super.getMax(index)) : super.getMax(index);
    }

    public long getMin(final int index) {
        // the unset minimum stays Long.MAX_VALUE instead of being converted
        return isTimeStatistic(index) ? ((super.getMin(index) == Long.MAX_VALUE) ?
                                          Long.MAX_VALUE : Time.millisToNanos(super.getMin(index))) :
                                         super.getMin(index);
    }

    public long getFirst(final int index) {
        return isTimeStatistic(index) ? Time.millisToNanos(super.getFirst(index)) : super.getFirst(index);
    }

    final static class TimeFormatter implements StatisticFormatter
    {
        public String format(final long elapsedNanos) {
            return ElapsedTimeFormat.formatNanos(elapsedNanos);
        }
    }
}
