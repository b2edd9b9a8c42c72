package ca.syberia.util;

import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * Formats and parses times in UTC using SimpleDateFormat pattern syntax, with up to nine
 * fraction-of-second digits. SimpleDateFormat always gets exactly three 'S' letters; the extra
 * digits are added or cut off around its output. Instances are shared per pattern.
 */
public class DateFormatterImpl implements DateFormatter
{
    private static final     String           MILLISECONDS_PATTERN     = "SSS";
    private static final     char             QUOTE                    = '\'';
    private static final     char             DECIMAL_SEPARATOR        = '.';
    private static final     int              MILLISECOND_DIGITS       = MILLISECONDS_PATTERN.length();
    private static final     int              NANOSECOND_DIGITS        = 9;
    private static final     char             MILLISECOND_PATTERN_CHAR = 'S';
    private static final     SimpleTimeZone   UTC_TIME_ZONE            = new SimpleTimeZone(0, "UTC");
    /**
     * Must be MILLISECOND_DIGITS long, because padMilliseconds takes suffixes of it.
     */
    private static final     String           ZEROS                    = "000";
    /*
     * Rounding increment in nanoseconds, indexed by the number of
     * fraction-of-second digits in the pattern.
     */
    private static final     long[]           ROUNDING_NS              =
        {
            500000000,
            50000000,
            5000000,
            500000,
            50000,
            5000,
            500,
            50,
            5,
            0
        };

    /*
     * Rounding increment in milliseconds, indexed by the number of
     * fraction-of-second digits in the pattern.
     */
    private static final     long[]           ROUNDING_MS              =
        {
            500,
            50,
            5,
            0
        };
    /**
     * Weak references let unused formatters be collected. Dead entries are pruned on every get and
     * by resetAll.
     */
    private static final Map<String, WeakReference<DateFormatterImpl>>  FORMATTERS                 = new HashMap<String, WeakReference<DateFormatterImpl>>();
    /**
     * Quoted literal text in a pattern may be at most this many characters (30), or removeLiterals
     * throws.
     */
    private static final String BLANKS = "                              ";
    private final        String                                         m_pattern;
    /**
     * Quotes are removed, so this has the same length as the formatted output. Its 'S' indexes are
     * therefore used directly as positions in formatted and parsed text.
     */
    private final        String                                         m_patternWithoutLiterals;
    private final        int                                            m_numMilliSecondsFields;
    private              SimpleDateFormat                               m_formatter;

    private              char                                           m_decimalSeparatorForLocale;
    private              Locale                                         m_locale                 = null;

    private final boolean m_isPatternMoreThanMilliseconds;
    private final boolean m_doCheckTruncateMilliseconds;
    
    /**
     * Returns the live instance for the pattern if there is one, rebuilding its SimpleDateFormat
     * so that a changed default locale is picked up when no locale was set. Otherwise creates and
     * registers a new instance.
     */
    public static synchronized DateFormatterImpl get (String pattern)
    {
        clearFormatters();
        WeakReference<DateFormatterImpl> ref = FORMATTERS.get (pattern);
        DateFormatterImpl result;
        if (ref == null || (result = ref.get()) == null)
        {
            return new DateFormatterImpl (pattern);
        }
        else
        {
            result.resetPattern();
            return result;
        }
    }


    private static synchronized void addMe (DateFormatterImpl that)
    {
        FORMATTERS.put (that.getPattern(), new WeakReference<DateFormatterImpl>(that));
    }
    /**
     * Instantiates a new date formatter.
     *
     * @param pattern the pattern
     */
    private DateFormatterImpl (String pattern)
    {
        m_pattern                = pattern;
        m_patternWithoutLiterals = removeLiterals (pattern);        
        int firstMilli = getPatternIndexFirstMillisecond ();
        // Counts the run from the first 'S' to the last, e.g. "HH:mm:ss.SSSSSS" gives 6.
        if (firstMilli > 0)
        {
            int lastMilli = getPatternIndexLastMillisecond();
            m_numMilliSecondsFields = lastMilli - firstMilli + 1;
        }
        else
        {
            m_numMilliSecondsFields = 0;
        }
        // More than three digits routes formatting through formatNanos; fewer than three means
        // cutting the formatter's three digits afterwards. At most nine 'S' are allowed, because
        // ROUNDING_NS has ten entries.
        m_isPatternMoreThanMilliseconds = m_numMilliSecondsFields > MILLISECOND_DIGITS;
        m_doCheckTruncateMilliseconds = m_numMilliSecondsFields > 0 && m_numMilliSecondsFields < MILLISECOND_DIGITS;
        resetPattern();
        addMe (this);
    }
    
    /**
     * Quotes are dropped and quoted text becomes blanks of the same length, matching how the
     * literal appears in output: "HH'h'mm.SS" becomes "HH mm.SS". An unmatched quote throws.
     */
    protected static String removeLiterals (String data)
    {
        /*
         * Any text in quotes is a literal; it is replaced by blanks
         * (and its quotes dropped) when calculating the index
         * of the first millisecond field
         */
        int startIndex;
        while ((startIndex = data.indexOf (QUOTE)) != -1)
        {
            int endIndex = data.indexOf (QUOTE, startIndex + 1);
            data = data.substring(0, startIndex)
                + BLANKS.substring(0, endIndex - startIndex - 1)
                + data.substring(endIndex + 1);
        }
        
        return data; 
    }

    
    /**
     * Format the date based on the pattern passed to constructor.
     *
     * @param milliseconds the milliseconds
     * @return the string formatted by the pattern
     */
    private String doFormatMillis(long milliseconds)
    {
        // Adds half of the last shown digit so the value is rounded, not truncated. With "ss.SS",
        // 1236 ms becomes 1241, formats as "01.241" and is cut to "01.24".
        return checkTruncateMilliseconds (m_formatter.format (new Date (milliseconds + getRoundingMillis (milliseconds))));
    }

    /**
     * Format the date based on the specified pattern.
     *
     * @param date date to format
     * @return the string formatted by the pattern
     */
    @Override
    public  synchronized String format (Date date)
    {
        // Patterns with more than three digits need nanosecond precision, so the milliseconds are
        // widened first.
        if (isPatternMoreThanMilliseconds ())
        {
            return formatNanos (Time.millisToNanos (date.getTime()));
        }
        else
        {
            return doFormatMillis (date.getTime());
        }
    }

    /**
     * Format the date based on the specified pattern.
     *
     * @param milliseconds the milliseconds
     * @return the string formatted by the pattern
     */
    @Override
    public  synchronized String format (long milliseconds)
    {
        if (isPatternMoreThanMilliseconds ())
        {
            return formatNanos (Time.millisToNanos(milliseconds));
        }
        else
        {
            return doFormatMillis (milliseconds);
        }
    }

    /**
     * Format the date based on the specified pattern.
     *
     * @param nanoseconds the nanoseconds
     * @return the string formatted by the pattern
     */
    @Override
    public synchronized String formatNanos (long nanoseconds)
    {
        // Rounds to the last shown digit; negative times are not rounded.
        long nanos = nanoseconds + getRoundingNanos (nanoseconds);
        if (isPatternMoreThanMilliseconds ())
        {
            //
            // When field lengths > 3 we must construct them manually
            //
            int numMillisecondsFields = getNumMillisecondsFields ();      
            // With six digits, div = 1000 and mod = 1000, so 1234567000 ns gives a fraction of 567
            // and millis of 1234.
            int div = (int)Math.pow (10.0, NANOSECOND_DIGITS - numMillisecondsFields);
            int mod = (int)Math.pow (10.0, numMillisecondsFields - MILLISECOND_DIGITS);
            long fraction = (nanos / div) % mod;
            long millis = nanos / 1000000L;
            // Integer division truncates toward zero. For negative times, borrow one millisecond
            // so the sub-millisecond digits stay non-negative.
            if (millis < 0 && fraction != 0)
            {
                millis -= 1;
                fraction = mod + fraction;
            }
            String partial = m_formatter.format (new Date (millis));
            String subMillis = padWithZeroes (fraction, numMillisecondsFields - MILLISECOND_DIGITS);
            int lastMilli = getPatternIndexLastMillisecond();
            if (lastMilli == m_patternWithoutLiterals.length() - 1)
            {
                return partial + subMillis;
            }
            else
            {
                // This is the index just past the third millisecond digit, since the formatter
                // printed only three of the pattern's 'S'. It holds only if every field before it
                // prints exactly as many characters as it has pattern letters.
                int insertAt = (lastMilli - numMillisecondsFields + MILLISECOND_DIGITS) + 1;
                return partial.substring(0, insertAt) + subMillis + partial.substring (insertAt);
                
            }
        }
        else
        {
            return checkTruncateMilliseconds (m_formatter.format (new Date (nanos / 1000000L)));
        }
    }
    
    @Override
    public  synchronized String format (double date)
    {
        // The input is in seconds. The check is done in double, because casting a larger value to
        // long would clamp it to Long.MAX_VALUE.
        double nanos = 1E09 * date;
        if (nanos > Long.MAX_VALUE)
        {
            throw new DateOverflowException (Double.toString (date));
        }
        return formatNanos ((long)nanos);
    }

    @Override
    public synchronized Date parse (String text) throws ParseException
    {
        // SimpleDateFormat reads 'S' as a count of milliseconds, so "12.5" would mean 5 ms;
        // padding it to "12.500" gives 500 ms.
        String paddedText = padMilliseconds (text);
        try
        {
            return m_formatter.parse (paddedText);
        }
        catch (ParseException e)
        {
            // Retries text that is a prefix of the pattern, such as only the date part. This is
            // skipped when the pattern has quotes, or when a "yyyy" pattern gets fewer than four
            // characters. The retry uses the raw pattern, without locale or 'S' adjustment.
            if (text.length() < m_pattern.length() &&
                (!m_pattern.startsWith ("yyyy") || text.length() >= 4) &&
                m_pattern.indexOf("'") < 0)
            {
                SimpleDateFormat shortFormat = new SimpleDateFormat (m_pattern.substring(0, text.length()));
                shortFormat.setTimeZone (UTC_TIME_ZONE);
                return shortFormat.parse (paddedText);
            }
            else
            {
                throw e;
            }
        }        
    }

    /**
     * Parses a millisecond time string, returning time in milliseconds since
     * epoch UTC.
     *
     * @param text
     *            string to parse
     * @return the time since epoch UTC in milliseconds
     *
     * @throws ParseException
     *             if the text argument cannot be parsed
     */
    @Override
    public synchronized long parseToMillis (String text) throws ParseException
    {
        return parse (text).getTime();
    }

    /**
     * Parses a millisecond time string, returning time in nanoseconds since
     * epoch UTC.
     *
     * @param text
     *            string to parse
     * @return the time since epoch UTC in nanoseconds
     *
     * @throws ParseException
     *             if the text argument cannot be parsed
     */
    @Override
    public synchronized long parseToNanos (String text) throws ParseException, DateOverflowException
    {
        long extraNanos = 0;
        String dateToParse = text;
        /*
         * We need to strip out the excess fractions of second if we
         * have them, before parsing
         */
        int startFraction = getPatternIndexFirstMillisecond();
        // Pattern positions are used as text positions, so the text must line up with the pattern
        // up to the fraction.
        if (startFraction != -1 && startFraction < text.length())
        {
            int endFraction = findEndOfNumber (text, startFraction); 
            int lengthFraction = endFraction - startFraction;
            if (lengthFraction > MILLISECOND_DIGITS)
            {
                int endMillis = startFraction + MILLISECOND_DIGITS; // Leave this and drop the rest
                String afterMillisString = text.substring (endMillis, endFraction);
                extraNanos = Integer.parseInt (afterMillisString);
                // Scales the dropped digits to nanoseconds: "12.3456" keeps "345" and turns "6"
                // into 6 × 10^5 = 600000 ns.
                extraNanos *= Math.pow (10, (NANOSECOND_DIGITS - MILLISECOND_DIGITS) - (endFraction - endMillis));
                dateToParse = text.substring (0, endMillis) + text.substring (endFraction);
            }                  
        }
        long timeInMillis = parseToMillis (dateToParse);
        // Checked in double because the long product below would wrap silently.
        double result = ((double)timeInMillis) * 1E06 + (double)extraNanos;
        if (result > Long.MAX_VALUE)
        {
            throw new DateOverflowException (text);
        }
        return timeInMillis * 1000000L + extraNanos;
    }

    /**
     * Parses the to seconds.
     *
     * @param text
     *            the text
     * @return the time since epoch UTC in seconds
     * @throws ParseException
     *             the parse exception
     */
    @Override
    public synchronized double parseToSeconds (String text) throws ParseException
    {
        return parseToNanos (text) * 1.0 / 1E09;
    }

    /**
     * Gets the pattern of formatter.
     *
     * @return the pattern
     */
    @Override
    public synchronized String getPattern()
    {
        return m_pattern;
    }
    
    @Override
    public String toString()
    {
        return getPattern();
    }
    
    /**
     * Rebuilds every live formatter, e.g. after the default locale changes, and drops collected
     * entries.
     */
    public synchronized static void resetAll()
    {
        Iterator<String> it = FORMATTERS.keySet().iterator();
        while (it.hasNext())
        {
            String pattern = it.next();
            WeakReference<DateFormatterImpl> weak = FORMATTERS.get(pattern);
            DateFormatterImpl formatter = weak.get();
            if (formatter == null)
            {
                it.remove();
            }
            else
            {
                formatter.resetPattern();
            }
        }
    }
    
    /**
     * Removing through the iterator avoids ConcurrentModificationException.
     */
    private synchronized static void clearFormatters()
    {
        Iterator<String> it = FORMATTERS.keySet().iterator();
        while (it.hasNext())
        {
            String pattern = it.next();
            WeakReference<DateFormatterImpl> weak = FORMATTERS.get(pattern);
            DateFormatterImpl formatter = weak.get();
            if (formatter == null)
            {
                it.remove();
            }
        }
    }

    /**
     * Checks if this this pattern has over three (3) digits for the milliseconds field.
     *
     * @return true, if is pattern more than milliseconds
     */
    private boolean isPatternMoreThanMilliseconds()
    {
        return m_isPatternMoreThanMilliseconds;
    }

    /**
     * Gets the number of milliseconds fields
     *
     * @return the number of milliseconds fields
     */
    private int getNumMillisecondsFields()
    {
        return m_numMilliSecondsFields;
    }

    /**
     * Left pad with zeroes.
     *
     * @param number the number to pad with zeroes
     * @param numberOfDigits the desired width of the result
     * @return the string
     */
    private static String padWithZeroes (long number, int numberOfDigits)
    {
        // The sign is dropped; callers pass non-negative fractions.
        long num = Math.abs (number);
        StringBuilder string = new StringBuilder (Long.toString(num));
        while (string.length() < numberOfDigits)
        {
            string.insert (0, '0');
        }
        return string.toString();
    }

    private String adjustPattern(String pattern)
    {
        return constrainMilliseconds (convertToLocale(pattern));
    }

    private String convertToLocale(String pattern)
    {
        // Every '.' is replaced, including any inside quoted literals.
        if (pattern.indexOf (DECIMAL_SEPARATOR) != -1 && getDecimalSeparatorForLocale() != DECIMAL_SEPARATOR)
        {
            return pattern.replace (DECIMAL_SEPARATOR, getDecimalSeparatorForLocale());
        }
        else
        {
            return pattern;
        }
    }

    /**
     * The formatter always gets exactly three 'S'. A longer run is cut, and formatNanos adds the
     * rest. A shorter run is widened, because a lone 'S' prints milliseconds unpadded ("5" rather
     * than "005") and truncation must keep the leading digits.
     */
    private static String constrainMilliseconds(String pattern)
    {
        int firstMilli = pattern.indexOf (MILLISECOND_PATTERN_CHAR);
        if (firstMilli != -1)
        {
            int lastMilli = pattern.lastIndexOf (MILLISECOND_PATTERN_CHAR);                    
            int countMillis = lastMilli - firstMilli + 1;
            if (countMillis > MILLISECOND_DIGITS)
            {
                return pattern.substring (0, firstMilli + MILLISECOND_DIGITS) +
                        pattern.substring (lastMilli + 1);
            }
            else if (countMillis < MILLISECOND_DIGITS)
            {
                return pattern.substring (0, firstMilli) +
                        MILLISECONDS_PATTERN + 
                        pattern.substring (lastMilli + 1);
            }
        }
        return pattern;
    }

    /**
     * Gets the decimal separator.
     *
     * @return the decimal separator
     */
    private char getDecimalSeparatorForLocale()
    {
        return m_decimalSeparatorForLocale;
    }

    private String padMilliseconds(String text)
    {
        int startMillis = getPatternIndexFirstMillisecond();
        if (startMillis != -1 && startMillis < text.length())
        {
            int endMillis = findEndOfNumber (text, startMillis);
            int numMillis = endMillis - startMillis;
            if (numMillis < MILLISECOND_DIGITS)
            {
                // One digit gets "00" appended; no digits get "000".
                return text.substring (0, endMillis) + ZEROS.substring (numMillis) +
                        (endMillis < text.length() ? text.substring (endMillis) : "");
            }
        }
        return text;
    }

    /**
     * Returns the index of the first non-digit at or after startOfNumber, or the text length.
     */
    private static int findEndOfNumber(String text, int startOfNumber)
    {
        int endOfNumber=startOfNumber;
        for ( ; endOfNumber < text.length(); endOfNumber++)
        {
            char digit = text.charAt (endOfNumber);
            if (digit < '0' || digit > '9')
            {
                break;
            }
        }
        return endOfNumber;
    }

    /**
     * When the pattern has fewer than three millisecond digits, the
     * formatter still writes three; this cuts the extra digits off and
     * keeps any text that follows them.
     * 
     * @param text the formatted text
     * @return the text with the millisecond digits cut to the pattern's count
     */
    private String checkTruncateMilliseconds(String text)
    {
        if (doCheckTruncateMilliseconds ())
        {
            int first = getPatternIndexFirstMillisecond();
            // With "ss.S", "01.241" keeps "01.2" and drops "41"; rounding was already applied
            // before formatting.
            String ret = text.substring(0, first + getNumMillisecondsFields());
            if(text.length() > first + MILLISECOND_DIGITS)
            {
                ret += text.substring(first + MILLISECOND_DIGITS);
            }
            return ret;
        }
        else
        {
            return text;
        }
    }

    /**
     * Checks if is (check truncate) milliseconds.
     *
     * @return the doCheck
     */
    private boolean doCheckTruncateMilliseconds()
    {
        return m_doCheckTruncateMilliseconds;
    }

    private int getPatternIndexFirstMillisecond()
    {
        return m_patternWithoutLiterals.indexOf (MILLISECOND_PATTERN_CHAR);
    }
    
    private int getPatternIndexLastMillisecond()
    {
        return m_patternWithoutLiterals.lastIndexOf (MILLISECOND_PATTERN_CHAR);
    }

    private long getRoundingNanos (long nanoseconds)
    {
        if (nanoseconds < 0)
        {
            // Negative times are not rounded
            return 0;
        }
        // Adding half of the smallest shown unit rounds to nearest; six digits add 500 ns.
        return ROUNDING_NS [getNumMillisecondsFields()];
    }

    private long getRoundingMillis(long milliseconds)
    {
        if (milliseconds < 0)
        {
            // Negative times are not rounded
            return 0;
        }
        return ROUNDING_MS [getNumMillisecondsFields()];
    }


    private synchronized void resetPattern()
    {
        if (m_locale == null)
        {
            // The separator must be read before adjustPattern, which uses it to localize '.'.
            m_decimalSeparatorForLocale = (new DecimalFormatSymbols()).getDecimalSeparator();
            m_formatter = new SimpleDateFormat (adjustPattern(m_pattern));

        }
        else
        {
            m_decimalSeparatorForLocale = (new DecimalFormatSymbols(m_locale)).getDecimalSeparator();
            m_formatter = new SimpleDateFormat (adjustPattern(m_pattern), m_locale);
        }
        // Lenient parsing rolls out-of-range fields over, e.g. month 13 becomes January of the
        // next year.
        m_formatter.setLenient (true);
        m_formatter.setTimeZone (UTC_TIME_ZONE);
    }


    public void setLocale(Locale locale)
    {
        // Affects every caller sharing this instance through get, and is kept across later resets.
        m_locale = locale;
        resetPattern();
    }
}
