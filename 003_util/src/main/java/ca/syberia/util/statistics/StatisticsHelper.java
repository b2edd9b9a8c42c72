package ca.syberia.util.statistics;

import java.text.DecimalFormat;

public class StatisticsHelper
{
    public static final DecimalFormat THREE_DECIMALS = new DecimalFormat("#,##0.000");
    public static final DecimalFormat NO_DECIMALS = new DecimalFormat("#,##0");
    public static final String NOT_APPLICABLE = "N/A";
    public static final String OF = " of ";
    private static final String OPEN = " (";

    private StatisticsHelper() {
    }

    public static String getIsOf(final long is, final long of)
    {
        return  NO_DECIMALS.format(is) + OF + NO_DECIMALS.format(of) + OPEN + getPercent(is, of) + ')';
    }

    public static String getPercent(final long is, final long of)
    {
        return ((of == 0) ? "0" : THREE_DECIMALS.format(100.0 * is / of)) + '%';
    }
}
