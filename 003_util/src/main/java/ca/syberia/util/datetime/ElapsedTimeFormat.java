package ca.syberia.util.datetime;

import ca.syberia.util.StringHelper;
import ca.syberia.util.Time;

import java.util.EnumSet;

/**
 * {@code ElapsedTimeFormat} formats elapsed times which are measured as
 * <ul>
 * <li>Elapsed milliseconds since some reference point (e.g., as returned by
 * {@link System#currentTimeMillis()} and {@link System#nanoTime()}),
 * <li>Durations in elapsed milliseconds.
 * </ul>
 * 
 * <p>The format is left padded with zeroes: {@code [d d ]HH:mm:ss.mmm}, where the day part only appears if there is at
 * least one day. If the elapsed time is negative, a minus sign is prepended.</p>
 * 
 * <p>Formatting of nanosecond values appends the six sub-millisecond digits of the nanoseconds to the
 * {@code mmm} part.</p>
 */
public class ElapsedTimeFormat {
    /**
     * Enum defining options for formatting elapsed times.
     */
    public static enum Option {
        /**
         * Drop the {@code .mmm} portion of the time (or the {@code .mmmnnnnnn} portion if dealing with nanosecond values).
         */
        DROP_MILLIS,

        /**
         * Drop the {@code :ss[.mmm]} portion of the time when both the seconds and the milliseconds are zero.
         */
        DROP_SECONDS_IF_ZERO
    }

    /**
     * The set is stored as given, not copied, so later changes to the caller's set change how this
     * formatter behaves.
     */
    private final EnumSet<Option> m_options;

    /**
     * Create an {@code ElapsedTimeFormat} that formats times normally (i.e. no {@link Option} is applied).
     */
    public ElapsedTimeFormat() {
        this(EnumSet.noneOf(Option.class));
    }

    /**
     * Create an {@code ElapsedTimeFormat} that formats times using the given {@link Option}s.
     * 
     * @param options options. Can be empty, but must never be {@code null}.
     */
    public ElapsedTimeFormat(EnumSet<Option> options) {
        m_options = options;
    }

    /**
     * See {@link #format(long, EnumSet)}.
     * 
     * @param elapsedTimeMillis elapsed time in milliseconds.
     * @return String representation.
     */
    public String formatElapsedTime(long elapsedTimeMillis) {
        return format(elapsedTimeMillis, m_options);
    }

    /**
     * See {@link #formatNanos(long, EnumSet)}.
     * 
     * @param elapsedTimeNanos elapsed time in nanoseconds.
     * @return String representation.
     */
    public String formatElapsedTimeNanos(long elapsedTimeNanos) {
        return formatNanos(elapsedTimeNanos, m_options);
    }

    /**
     * Formats given elapsedTimeMillis value in format {@code [d d ]HH:mm:ss.mmm} with normal formatting (i.e. each part is left padded with '0' to the
     * following lengths: d = 1, HH = 2, mm = 2, ss = 2, mmm = 3).
     * 
     * @param elapsedTimeMillis value to be formatted. May be negative.
     * @return string representation of elapsedTimeMillis (see above).
     */
    public static String format(long elapsedTimeMillis) {
        return format(elapsedTimeMillis, EnumSet.noneOf(Option.class));
    }

    /**
     * Formats given elapsedTimeMillis value in format {@code [d d ]HH:mm:ss.mmm} having formatted elapsed time accordingly to the options
     * given (i.e. each part is left padded with '0' to the
     * following lengths: d = 1, HH = 2, mm = 2, ss = 2, mmm = 3).
     * 
     * @param elapsedTimeMillis value to be formatted. May be negative.
     * @param options formatting options.
     * @return string representation of elapsedTimeMillis (see above).
     */
    public static String format(long elapsedTimeMillis, EnumSet<Option> options) {
        // The sign is removed first so every division and remainder below works on a non-negative
        // value. Java's % keeps the dividend's sign, so a negative input would otherwise produce
        // parts like "-1".
        boolean negative = false;
        if (elapsedTimeMillis < 0) {
            negative = true;
            elapsedTimeMillis *= -1;
        }

        // Example: 90061001 ms gives d = 1, H = 1, m = 1, s = 1 and millis = 1, so the output is
        // "1 d 01:01:01.001".
        long d = elapsedTimeMillis / 86400000L;
        elapsedTimeMillis %= 86400000L;
        
        long H = elapsedTimeMillis / 3600000L;
        elapsedTimeMillis %= 3600000L;

        long m = elapsedTimeMillis / 60000L;
        elapsedTimeMillis %= 60000L;

        long s = elapsedTimeMillis / 1000L;
        long millis = elapsedTimeMillis % 1000L;
        StringBuilder result = new StringBuilder();
        if (negative) {
            result.append('-');
        }
        // The day part is written only when there is at least one day, and it is not padded.
        if (d > 0) {
            result.append(Long.toString(d));
            result.append(" d ");
        }
        result.append(StringHelper.padStartToLength(Long.toString(H), 2, '0')).append(':');
        result.append(StringHelper.padStartToLength(Long.toString(m), 2, '0'));
        // Seconds are written unless the option is set and both seconds and millis are zero.
        // Millis can only appear together with seconds. With DROP_SECONDS_IF_ZERO, 3600000 formats
        // as "01:00".
        if (millis != 0 || s != 0 || !isDropSecondsIfZero(options)) {
            result.append(':').append(StringHelper.padStartToLength(Long.toString(s), 2, '0'));
            if (!isDropMillis(options)) {
                result.append('.').append(StringHelper.padStartToLength(Long.toString(millis), 3, '0'));
            }
        }
        return result.toString();
    }

    private static boolean isDropMillis(EnumSet<Option> options) {
        return options.contains(Option.DROP_MILLIS);
    }

    private static boolean isDropSecondsIfZero(EnumSet<Option> options) {
        return options.contains(Option.DROP_SECONDS_IF_ZERO);
    }

    /**
     * Formats given elapsedTimeNanos value in format {@code [d d ]HH:mm:ss.mmmnnnnnn} with normal formatting (i.e. each part is left padded with '0' to the
     * following lengths: d = 1, HH = 2, mm = 2, ss = 2, mmm = 3, nnnnnn = 6).
     * 
     * @param elapsedTimeNanos
     *            value to be formatted. May be negative.
     * @return string representation of elapsedTimeNanos (see above).
     */
    public static String formatNanos(long elapsedTimeNanos) {
        return formatNanos(elapsedTimeNanos, EnumSet.noneOf(Option.class));
    }

    /**
     * Formats given elapsedTimeNanos value in format {@code [d d ]HH:mm:ss.mmmnnnnnn} having formatted elapsed time accordingly to the options
     * given (i.e. each part is left padded with '0' to the
     * following lengths: d = 1, HH = 2, mm = 2, ss = 2, mmm = 3, nnnnnn = 6).
     * 
     * @param elapsedTimeNanos value to be formatted. May be negative.
     * @param options formatting options.
     * @return string representation of elapsedTimeNanos (see above).
     */
    public static String formatNanos(long elapsedTimeNanos, EnumSet<Option> options) {
        // The sign is handled here so the millisecond formatter and the nano remainder below both
        // see a non-negative value. The minus sign is inserted in front afterwards.
        boolean negative = false;
        if (elapsedTimeNanos < 0) {
            negative = true;
            elapsedTimeNanos *= -1;
        }
        StringBuilder buffer = new StringBuilder(format(Time.nanosToMillis(elapsedTimeNanos), options));
        if (negative) {
            buffer.insert(0, '-');
        }
        // A '.' appears in the output of format only before the millis, so its presence shows that
        // the millis were written.
        boolean addNanos = !isDropMillis(options) && buffer.indexOf(".") >= 0; // the millis were written, i.e. seconds were not dropped
        if (addNanos) {
            // This is the part below one millisecond, padded to six digits. For example, 1001500
            // ns appends "001500" after the mmm digits.
            long nanos = elapsedTimeNanos % 1000000L;
            buffer.append(StringHelper.padStartToLength(Long.toString(nanos), 6, '0'));
        }
        return buffer.toString();
    }

    /**
     * Converts given String to long denoting how much elapsed time is represented by this string. String is expected to be in format
     * {@code HH:mm} or {@code [d ]HH:mm:ss[.mmm]}. See also {@link #format(long)}.
     * 
     * @param string
     *            string representing a duration in format defined above.
     * @return duration it represents in milliseconds.
     */
    public static long parseToMillis(String string) {
        // Exactly two fields are read as HH:mm. Any other count is read as days and hours, then
        // minutes, then seconds with an optional fraction, so there must be at least three fields.
        String[] split = StringHelper.split(string, ':');
        if (split.length == 2) {
            // The int fields are multiplied by long constants, so the sum is computed in long.
            return 3600000L * Integer.parseInt(split[0]) + 60000L * Integer.parseInt(split[1]);
        }
        int d = 0;
        int H;
        int m;
        int s;
        int millis = 0;
        String[] secondsMillis = StringHelper.split(split[2], '.');
        s = Integer.parseInt(secondsMillis[0]);
        if (secondsMillis.length > 1) {
            // Only the first three fraction digits are read, so the extra digits written by
            // formatNanos are ignored. A fraction shorter than three digits throws
            // StringIndexOutOfBoundsException.
            millis = Integer.parseInt(secondsMillis[1].substring(0, 3));
        }
        String[] daysHours = StringHelper.split(split[0], ' ');
        if (daysHours.length > 1) {
            d = Integer.parseInt(daysHours[0]);
            // Hours come from the last token, so both "1 02" and the "1 d 02" written by format
            // are accepted.
            H = Integer.parseInt(daysHours[daysHours.length - 1]);
        } else {
            H = Integer.parseInt(daysHours[0]);
        }
        m = Integer.parseInt(split[1]);
        return millis + Time.secondsToMillis(s) + Time.minutesToMillis(m) + 3600000L * H + 86400000L * d;
    }
}
