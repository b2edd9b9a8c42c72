package ca.syberia.util;

import java.util.Locale;

/**
 * Formats one number C-printf style, e.g. <code>new Format("%2.2x").form(value)</code>.
 * <p>
 * The pattern holds one conversion <code>%[flags][width][.precision]c</code>,
 * with c one of d, i, x, X, o, f, e, E, g or G, and any text around it.
 * As in C, the precision of an integer conversion is its least number of digits.
 * </p>
 */
public class Format
{
    private final String prefix;
    private final String suffix;
    private final String flags;
    private final int width;
    private final int precision;
    private final char conversion;

    /**
     * @param pattern the printf pattern
     * @throws IllegalArgumentException if the pattern holds no conversion
     */
    public Format(String pattern)
    {
        int start = pattern.indexOf('%');
        int i = start + 1;
        while (start >= 0 && i < pattern.length() && "-+ 0#".indexOf(pattern.charAt(i)) >= 0)
            i++;
        int flagsEnd = i;
        while (start >= 0 && i < pattern.length() && Character.isDigit(pattern.charAt(i)))
            i++;
        int widthEnd = i;
        int precisionStart = -1;
        if (start >= 0 && i < pattern.length() && pattern.charAt(i) == '.') {
            precisionStart = ++i;
            while (i < pattern.length() && Character.isDigit(pattern.charAt(i)))
                i++;
        }
        if (start < 0 || i >= pattern.length() || "diXxoeEfgG".indexOf(pattern.charAt(i)) < 0)
            throw new IllegalArgumentException("Invalid format: " + pattern);

        prefix = pattern.substring(0, start);
        flags = pattern.substring(start + 1, flagsEnd);
        width = (widthEnd > flagsEnd) ? Integer.parseInt(pattern.substring(flagsEnd, widthEnd)) : 0;
        precision = (precisionStart < 0) ? -1
            : (i > precisionStart) ? Integer.parseInt(pattern.substring(precisionStart, i)) : 0;
        conversion = pattern.charAt(i);
        suffix = pattern.substring(i + 1);
    }

    /**
     * @return the pattern with the integer in place of its conversion
     */
    public String form(long value)
    {
        String digits;
        switch (conversion) {
        case 'x': digits = Long.toHexString(value); break;
        case 'X': digits = Long.toHexString(value).toUpperCase(); break;
        case 'o': digits = Long.toOctalString(value); break;
        case 'd': case 'i': digits = Long.toString(Math.abs(value)); break;
        default: return form((double)value);
        }
        StringBuffer number = new StringBuffer();
        for (int n = digits.length(); n < precision; n++)
            number.append('0');
        number.append(digits);
        boolean decimal = (conversion == 'd' || conversion == 'i');
        String sign = (decimal && value < 0) ? "-" : (decimal && flags.indexOf('+') >= 0) ? "+"
            : (decimal && flags.indexOf(' ') >= 0) ? " " : "";
        boolean zeros = flags.indexOf('0') >= 0 && flags.indexOf('-') < 0 && precision < 0;
        while (zeros && sign.length() + number.length() < width)
            number.insert(0, '0');
        return prefix + pad(sign + number) + suffix;
    }

    /**
     * @return the pattern with the real number in place of its conversion
     */
    public String form(double value)
    {
        if ("diXxo".indexOf(conversion) >= 0)
            return form((long)value);
        String javaPattern = "%" + flags.replace("#", "") + (width > 0 ? width : "")
            + (precision >= 0 ? "." + precision : "") + conversion;
        return prefix + String.format(Locale.ROOT, javaPattern, value) + suffix;
    }

    private String pad(String text)
    {
        StringBuffer padded = new StringBuffer(text);
        while (padded.length() < width) {
            if (flags.indexOf('-') >= 0)
                padded.append(' ');
            else
                padded.insert(0, ' ');
        }
        return padded.toString();
    }
}
