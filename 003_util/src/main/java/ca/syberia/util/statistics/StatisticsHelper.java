/*
 * Holds shared number formats and small helpers that render counts and percentages for the
 * statistics classes.
 */
package ca.syberia.util.statistics;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class StatisticsHelper
{
    /**
     * The format(long) and format(double) convenience methods route into the synchronized
     * overloads below, so these shared instances can be used for formatting from many threads.
     */
    public static final DecimalFormat THREE_DECIMALS = new SharedDecimalFormat("#,##0.000");
    public static final DecimalFormat NO_DECIMALS = new SharedDecimalFormat("#,##0");
    public static final String NOT_APPLICABLE = "N/A";
    public static final String OF = " of ";
    private static final String OPEN = " (";

    private StatisticsHelper() {
    }

    /** A DecimalFormat that formats for one thread at a time, as the shared formats above are used by many. */
    private static final class SharedDecimalFormat extends DecimalFormat
    {
        SharedDecimalFormat(final String pattern) {
            super(pattern);
        }

        public synchronized StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
            return super.format(number, toAppendTo, pos);
        }

        public synchronized StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
            return super.format(number, toAppendTo, pos);
        }
    }

    /**
     * For example, is 1 and of 3 give "1 of 3 (33.333%)".
     */
    public static String getIsOf(final long is, final long of)
    {
        return  NO_DECIMALS.format(is) + OF + NO_DECIMALS.format(of) + OPEN + getPercent(is, of) + ')';
    }

    public static String getPercent(final long is, final long of)
    {
        // Multiplying by 100.0 first makes the division floating point, so 1 of 3 gives 33.333%.
        // An of of zero gives "0%" instead of dividing.
        return ((of == 0) ? "0" : THREE_DECIMALS.format(100.0 * is / of)) + '%';
    }
}
