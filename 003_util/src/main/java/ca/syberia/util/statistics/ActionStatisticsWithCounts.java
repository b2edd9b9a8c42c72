/*
 * Extends the base statistics so each minimum and maximum also records the action count and clock
 * time at which it was set, and keeps each index's first value. The maxFound and minFound hooks
 * capture getCount and Time.nowMillis whenever a new extreme arrives. The overridden minimum and
 * maximum texts then print the value with that count as an ordinal and an ISO 8601 time. A First
 * entry follows each index's base entries in both the map and the label list.
 */
package ca.syberia.util.statistics;

import ca.syberia.util.DateFormats;
import ca.syberia.util.Time;

import java.util.List;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

/**
 * Same as {@link ActionStatistics} but also records the count and time at which the current minimum and maximum
 * were found, and the first value of each statistic.
 */
@NotThreadSafe
public class ActionStatisticsWithCounts extends ActionStatistics
{
    public static final String STAT_FIRST = "First";

    private final long[] m_maxCount;
    private final long[] m_minCount;
    private final long[] m_maxTimeMillis;
    private final long[] m_minTimeMillis;
    private final long[] m_first;

    public ActionStatisticsWithCounts(final String... labels) {
        super(labels);
        // Must match the size the base constructor picks, which is one slot when there are no
        // labels.
        final int numStatistics = (labels.length == 0) ? 1 : labels.length;

        m_maxCount  = new long[numStatistics];
        m_minCount  = new long[numStatistics];
        m_maxTimeMillis  = new long[numStatistics];
        m_minTimeMillis  = new long[numStatistics];
        m_first  = new long[numStatistics];
    }

    protected void processStatistic(final int index, final long stat)
    {
        // getCount is already 1 while the first action is processed, because completed raises it
        // beforehand.
        if (getCount() == 1) m_first[index] = stat;
        super.processStatistic(index, stat);
    }

    protected void maxFound(final int index)
    {
        super.maxFound(index);
        m_maxCount[index] = getCount();
        m_maxTimeMillis[index] = Time.nowMillis();
    }

    protected void minFound(final int index)
    {
        super.minFound(index);
        m_minCount[index] = getCount();
        m_minTimeMillis[index] = Time.nowMillis();
    }

    protected void addStatistics(final Map<String, String> stats, final int index) {
        super.addStatistics(stats, index);
        stats.put(getLabel(index) + STAT_FIRST, (getFirst(index) == 0) ? StatisticsHelper.NOT_APPLICABLE : formatStatistic(index, getFirst(index)));
    }

    protected void addStatisticLabels(List<String> labels, int i)
    {
        super.addStatisticLabels(labels, i);
        labels.add(getLabel(i) + STAT_FIRST);
    }

    public long getFirst(final int index) {
        return m_first[index];
    }

    protected String getMaxStatistic(final int index) {
        return getMinMaxStatistic(index, getMax(index), m_maxCount[index], m_maxTimeMillis[index]);
    }

    protected String getMinStatistic(final int index) {
        return getMinMaxStatistic(index, getMin(index), m_minCount[index], m_minTimeMillis[index]);
    }

    private String getMinMaxStatistic(int index, long statistic, long count, long time)
    {
        // A zero count means the extreme was never set, since counts start at 1 once an action is
        // recorded.
        if (count == 0) return StatisticsHelper.NOT_APPLICABLE;
        // Gives the formatted value, then the count as an ordinal, then the time; a maximum set on
        // the 22nd action reads as the value followed by "(22nd @ " and the time.
        return formatStatistic(index, statistic) + " (" +
               count + getCountSuffix(count) +
               " @ " + DateFormats.getISO8601WithMillis().format(time) + ')';
    }

    private String getCountSuffix(long count)
    {
        // 11, 12 and 13 take "th" despite their last digit
        final long lastTwo = count % 100;
        if (lastTwo >= 11 && lastTwo <= 13) return "th";
        // The formatted count may contain grouping separators, but its last character is still the
        // units digit: 1,021 ends in 1 and gets "st", while 111 was already caught above as 11.
        final String formatted = StatisticsHelper.NO_DECIMALS.format(count);
        final char last = formatted.charAt(formatted.length() - 1);
        switch (Integer.valueOf(Character.toString(last))) {
            case 1 : return "st";
            case 2 : return "nd";
            case 3 : return "rd";
            default: return "th";
        }
    }
}
