package ca.syberia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
* A wrapper around a SimpleDateFormat that uses UTC as the time zone.
*/
public class DateFormatter
{
    /**
     * Zero offset with no daylight rules. It is shared by every instance and by the shortened
     * formats built in parse.
     */
    private static final SimpleTimeZone UTC_TIME_ZONE = new SimpleTimeZone(0, "UTC");

    private final SimpleDateFormat m_formatter;
    private final String m_pattern;

    public DateFormatter(String pattern)
    {
        m_pattern = pattern;
        m_formatter = new SimpleDateFormat(pattern);
        // Lenient parsing rolls out-of-range fields over; for example, month 13 becomes month 1 of
        // the next year.
        m_formatter.setLenient(true);
        m_formatter.setTimeZone(UTC_TIME_ZONE);
    }

    public String getPattern()
    {
        return m_pattern;
    }

    /** formats a date using the internal formatter */
    public synchronized String format(Date date)
    {
        // SimpleDateFormat holds mutable state, so the shared instance is only touched inside
        // synchronized methods.
        return m_formatter.format(date);
    }

    /**
     * parses a date using the internal formatter
     * throws ParseException if the text cannot be parsed
     */
    public synchronized Date parse(String text) throws ParseException
    {
        // Text shorter than the pattern is retried with the pattern cut to the same length. For
        // example, 7 characters against "yyyy-MM-dd" retries with "yyyy-MM". With a pattern
        // starting "yyyy", text under 4 characters is rethrown as is.
        try {
            return m_formatter.parse(text);
        }
        catch (ParseException ex) {
            // if the string is too short and it's not just a year, try again with a shortened pattern
            if (text.length() < m_pattern.length() &&
                (!m_pattern.startsWith("yyyy") || text.length() >= 4)) {
                // The cut is by character count, so it only lines up when the text follows the
                // pattern's fixed-width layout. A failure here propagates in place of the first
                // exception.
                SimpleDateFormat shortFormat = new SimpleDateFormat(m_pattern.substring(0, text.length()));
                shortFormat.setTimeZone(UTC_TIME_ZONE);
                return shortFormat.parse(text);
            }
            else {
                throw ex;
            }
        }
    }

    /** formats the long number of milliseconds using the internal formatter */
    public String format(long milliseconds)
    {
        return format(new Date(milliseconds));
    }

    /** parses the string using the internal formatter, returns the number of milliseconds */
    public long parseToMillis(String text) throws ParseException
    {
        return parse(text).getTime();
    }
}
