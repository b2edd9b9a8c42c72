package ca.syberia.util.datetime;

import ca.syberia.util.Time;

/**
 * {@code SimplifiedElapsedTimeFormat} is similar to {@link ElapsedTimeFormat} with the extra feature of truncated formats depending on elapsed time duration.
 * <ul>
 *     <li>Up to a minute is formatted {@code <seconds.ds>}</li>
 *     <li>Up to an hour is formatted {@code <minutes.dm>}</li>
 *     <li>Up to a day is formatted {@code <hours.dh>}</li>
 *     <li>Longer durations are formatted {@code <days.dd>}</li>
 * </ul>
 *
 * <p>Each value is followed by a single decimal digit {@code d} (tenths of the unit) and the unit letter.
 *
 * <p>Negative values are prefixed with the - sign.</p>
 *
 */
public class SimplifiedElapsedTimeFormat {

    private SimplifiedElapsedTimeFormat() {
    }

    /**
     * Formats given elapsedTimeMillis value depending on elapsed time duration.
     *
     * @param elapsedTimeMillis value to be formatted. May be negative.
     * @return string representation of elapsedTimeMillis (see above).
     */
    public static String format(long elapsedTimeMillis) {
        if (elapsedTimeMillis < 0) {
            // Negating Long.MIN_VALUE overflows back to itself. Adding one makes the negation
            // representable, at the cost of one millisecond.
            if (Long.MIN_VALUE == elapsedTimeMillis) {
                elapsedTimeMillis += 1;
            }
            return '-' + format(elapsedTimeMillis * -1);
        }

        long divider = 1L;
        String elapsedName = "s";
        // The thresholds are strict, so exactly one hour stays in minutes and formats as "60.0m".
        if (elapsedTimeMillis > 86400000L) {
            elapsedName = "d";
            divider = 86400000L;
        } else if (elapsedTimeMillis > 3600000L) {
            elapsedName = "h";
            divider = 3600000L;
        } else if (elapsedTimeMillis > 60000L) {
            elapsedName = "m";
            divider = 60000L;
        } else {
            int seconds = (int) Time.millisToSeconds(elapsedTimeMillis);
            return seconds + "." + (elapsedTimeMillis - Time.secondsToMillis(seconds)) / 100 + 's';
        }

        long interval = elapsedTimeMillis / divider;
        // The tenths digit is truncated, not rounded. For example, 90000 ms gives 1 m with (30000
        // * 10) / 60000 = 5, so the output is "1.5m".
        return interval + "." + ((elapsedTimeMillis - interval * divider) * 10 / divider) + elapsedName;
    }
}
