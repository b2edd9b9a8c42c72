/*
 * Keeps a running count, total, maximum and minimum for one or more labelled long statistics and
 * turns them into text. Each call to completed counts one action and feeds its values by position
 * into processStatistic. That method updates the per-index arrays and calls the hooks maxFound,
 * minFound, foundNewMaximum and thresholdExceeded, which subclasses override. addStatistics and
 * addStatisticLabels build matching keys in the same order, so a value map and a label list can be
 * paired. Each value is formatted through the formatter held for its index.
 */
package ca.syberia.util.statistics;

import ca.syberia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ActionStatistics
{
    /**
     * Suffixes joined to a label to form keys; with the label "Latency" the keys are "Latency
     * Count", "Latency Average" and so on.
     */
    public static final String STAT_MINIMUM = "Minimum";
    public static final String STAT_MAXIMUM = "Maximum";
    public static final String STAT_AVERAGE = "Average";
    public static final String STAT_COUNT = "Count";

    private static final StatisticFormatter DEFAULT_FORMATTER = new DefaultStatisticFormatter();
    /**
     * The starting extremes are the opposite bounds, so the first value recorded is both above the
     * maximum and below the minimum; when printing, these same values mean no value has arrived
     * yet.
     */
    private static final long MAX_INITIAL_VALUE = Long.MIN_VALUE;
    private static final long MIN_INITIAL_VALUE = Long.MAX_VALUE;

    private final String[] m_labels;
    private final StatisticFormatter[] m_formatters;
    private final long[] m_total;
    private final long[] m_max;
    private final long[] m_min;
    private final long[] m_reportThreshold;

    /**
     * Counts calls to completed, not values, and is shared by all indexes when averages are taken.
     */
    private long m_count = 0;

    /**
     * With no labels, one unlabelled statistic is kept. Each non-empty label gets a trailing space
     * so it can be joined directly to the stat names. The array is stored without copying, so the
     * caller's array gets the spaces too. An empty label stays empty, giving keys such as
     * "Average".
     */
    public ActionStatistics(final String... labels) {
        m_labels = (labels.length == 0) ? new String[]{""} : labels;
        for (int i = 0; i < m_labels.length; i++) {
            if (!m_labels[i].endsWith(" ") && m_labels[i].length() > 0) {
                m_labels[i] += ' ';
            }
        }
        final int numStatistics = m_labels.length;
        m_total = new long[numStatistics];
        m_max = new long[numStatistics];
        Arrays.fill(m_max, MAX_INITIAL_VALUE);
        m_min = new long[numStatistics];
        Arrays.fill(m_min, MIN_INITIAL_VALUE);
        m_formatters = new StatisticFormatter[numStatistics];
        Arrays.fill(m_formatters, DEFAULT_FORMATTER);
        m_reportThreshold = new long[numStatistics];
        // Long.MAX_VALUE means no threshold, since no long is greater than it.
        Arrays.fill(m_reportThreshold, Long.MAX_VALUE);
    }

    /**
     * Sets thresholds in order from index 0. Passing fewer values leaves the rest as they were;
     * passing more than the number of statistics throws an IndexOutOfBoundsException.
     */
    public void setReportThreshold(final long... thresholds) {
        System.arraycopy(thresholds, 0, m_reportThreshold, 0, thresholds.length);
    }

    public void setReportThreshold(final int index, final long threshold) {
        m_reportThreshold[index] = threshold;
    }

    /**
     * The count is raised before any value is processed, so hooks reading getCount see this
     * action's number, e.g. 3 on the third call. Passing more values than labels throws
     * ArrayIndexOutOfBoundsException. Passing fewer leaves the later indexes untouched, though the
     * action still counts toward their averages.
     */
    final public void completed(final long... statistics) {
        m_count++;
        for (int i = 0; i < statistics.length; i++) {
            processStatistic(i, statistics[i]);
        }
    }

    protected void processStatistic(final int index, final long stat)
    {
        m_total[index] += stat;
        if (stat > m_max[index]) {
            // No new-maximum message is logged for the first value, which only replaces the
            // starting sentinel, and none unless verbose logging is on.
            if ((m_max[index] != MAX_INITIAL_VALUE) && Log.isVerbose()) {
                foundNewMaximum(index, stat);
            }
            m_max[index] = stat;
            maxFound(index);
        }
        if (stat < m_min[index]) {
            m_min[index] = stat;
            minFound(index);
        }
        // Checked after the minimum and maximum are updated, and for every value above the
        // threshold, not only the first.
        if (stat > m_reportThreshold[index]) thresholdExceeded(index, stat);
    }

    protected void thresholdExceeded(final int index, final long stat)
    {
        Log.verbose(this, 1, getLabel(index) + "exceeded threshold with value " + formatStatistic(index, stat));
    }

    protected void foundNewMaximum(final int index, final long stat)
    {
        Log.verbose(this, 10, getLabel(index) + "has new maximum " + formatStatistic(index, stat));
    }

    protected void maxFound(final int index) { }

    protected void minFound(final int index) { }

    protected String getLabel(final int index) { return m_labels[index]; }

    /**
     * Returns the live array, so any change the caller makes alters the totals.
     */
    public long[] getTotal() {
        return m_total;
    }

    public long getTotal(final int index)
    {
        return m_total[index];
    }

    public long getCount() {
        return m_count;
    }

    final public Map<String, String> getStatistics() {
        return addStatistics(new LinkedHashMap<String, String>(3));
    }

    /**
     * The count key uses the first label only and comes first. Then each index adds its average,
     * maximum and minimum, the same order addStatisticLabels uses.
     */
    final public Map<String, String> addStatistics(final Map<String, String> stats) {
        stats.put(getLabel(0) + STAT_COUNT, StatisticsHelper.NO_DECIMALS.format(m_count));
        for (int i = 0; i < m_total.length; i++) {
            addStatistics(stats, i);
        }
        return stats;
    }

    protected void addStatistics(final Map<String, String> stats, final int index) {
        stats.put(getLabel(index) + STAT_AVERAGE, (m_count == 0) ? StatisticsHelper.NOT_APPLICABLE : formatStatistic(index, getAverage(index)));
        stats.put(getLabel(index) + STAT_MAXIMUM, getMaxStatistic(index));
        stats.put(getLabel(index) + STAT_MINIMUM, getMinStatistic(index));
    }

    public List<String> getStatisticLabels() {
        final List<String> labels = new ArrayList<String>(3);
        addStatisticLabels(labels);
        return labels;
    }

    final public void addStatisticLabels(final List<String> labels) {
        labels.add(getLabel(0) + STAT_COUNT);
        for (int i = 0; i < m_total.length; i++) {
            addStatisticLabels(labels, i);
        }
    }

    protected void addStatisticLabels(List<String> labels, int i)
    {
        labels.add(getLabel(i) + STAT_AVERAGE);
        labels.add(getLabel(i) + STAT_MAXIMUM);
        labels.add(getLabel(i) + STAT_MINIMUM);
    }

    /**
     * Integer division truncates: a total of 10 over 4 actions gives 2. Zero actions give 0 rather
     * than dividing by zero.
     */
    public long getAverage(final int index) {
        return (m_count == 0) ? 0 : m_total[index] / m_count;
    }

    protected String getMaxStatistic(final int index) {
        // Long.MIN_VALUE is the starting maximum, so it prints as not applicable until a value
        // arrives.
        return (getMax(index) == Long.MIN_VALUE) ? StatisticsHelper.NOT_APPLICABLE : formatStatistic(index, getMax(index));
    }

    public long getMax(final int index) {
        return m_max[index];
    }

    protected String getMinStatistic(final int index) {
        return (getMin(index) == Long.MAX_VALUE) ? StatisticsHelper.NOT_APPLICABLE : formatStatistic(index, getMin(index));
    }

    public long getMin(final int index) {
        return m_min[index];
    }

    protected void setFormatter(final int index, final StatisticFormatter formatter) {
        m_formatters[index] = formatter;
    }

    /**
     * Every printed value for an index goes through that index's formatter, which by default gives
     * a grouped whole number such as "1,234".
     */
    final protected String formatStatistic(final int index, final long statistic) {
        return getFormatter(index).format(statistic);
    }

    final protected StatisticFormatter getFormatter(final int index) {
        return m_formatters[index];
    }

    interface StatisticFormatter {
        String format(final long statistic);
    }
    static class DefaultStatisticFormatter implements StatisticFormatter {
        public String format(final long statistic) {
            return StatisticsHelper.NO_DECIMALS.format(statistic);
        }
    }

}
