package ca.syberia.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for Strings.
 */
public class StringHelper
{
	public static final String UTF8 = "UTF-8";    
	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final String COLON = ":";
	public static final String SLASH = "/";
	public static final String COMMA = ",";
	public static final String PERIOD = ".";
	public static final String DASH = "-";
	public static final String COLON_SPACE = ": ";
	public static final String OPEN_BRACE_CURLY = "{";
	public static final String CLOSE_BRACE_CURLY = "}";
	public static final String CR = "\n";
	public static final String UNDERSCORE = "_";
	private final static String ZERO_DOT = "0.";
	private StringHelper() {}

	/**
	 * Pads at the end only. A string already at or over the length comes back unchanged.
	 */
	public static String padToFixedLength(String string, int lengthToPadTo, char charToPadWith)
	{
		StringBuilder stringIn = new StringBuilder(string);
		if (stringIn.length() < lengthToPadTo) {
			for (int i = stringIn.length(); i < lengthToPadTo; i++) {
				stringIn = stringIn.append(charToPadWith);
			}
		}
		return stringIn.toString();
	}

	/**
	 * Pads at the start: ("7", 3, '0') gives "007".
	 */
	public static String padStartToLength(String string, int lengthToPadTo, char charToPadWith)
	{
		StringBuilder stringIn = new StringBuilder(string);
		if (stringIn.length() < lengthToPadTo) {
			for (int i = stringIn.length(); i < lengthToPadTo; i++) {
				stringIn.insert(0, charToPadWith);
			}
		}

		return stringIn.toString();
	}

	/**
	 * Longer strings keep their first length chars. Shorter ones are right-aligned with spaces:
	 * ("ab", 4) gives "  ab".
	 */
	public static String toFixedLength(String s, int length){
		String fixed = new String(s);

		if (fixed.length() > length) // trim excess chars
		{
			fixed = s.substring(0, length);
		}
		else // pad the string to desired length
		{
			fixed = padStartToLength(fixed, length, ' ');
		}

		return fixed;
	}

	public static int getLonger(String string1, String string2)
	{
		return Math.max(string1.length(), string2.length());
	}

	/**
	 * An empty list gives 0, and a null element throws.
	 */
	public static int getLongest(List<String> strings)
	{
		Iterator<String> iter = strings.iterator();
		int maxSize = 0;
		while (iter.hasNext())
		{
			String string = iter.next();
			if (string.length() > maxSize)
			{
				maxSize = string.length();
			}
		}
		return maxSize;
	}

	public static String stringRepeatingChar(char charIn, int num)
	{
		StringBuilder repeatingString = new StringBuilder();
		for (int i = 0; i < num; i++)
		{
			repeatingString.append(charIn);
		}
		return repeatingString.toString();
	}

	/**
	 * Formats a double to the specified precision using scientific notation
	 * @param d - the value to format
	 * @param decimals - the number of decimal places
	 * @return - string representation
	 */
	public static String expFormat(double d, int decimals)
	{
		String pattern = ZERO_DOT;
		// For decimals 3, "0." is padded to 5 chars ("0.000"), and the pattern becomes "0.000E00".
		pattern = padToFixedLength(pattern, decimals + 2, '0');
		pattern = pattern + "E00";
		// Uses the default-locale format. If it is not a DecimalFormat, the pattern is not applied
		// and the default format is used.
		NumberFormat nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat)
		{
			((DecimalFormat) nf).applyPattern(pattern);
		}
		String s = nf.format(d);
		// Non-negative exponents print without a sign, so the space makes "1.234E03" as wide as
		// "1.234E-03".
		if (Math.abs(d) >= 1.0)
		{
			s = s + " ";
		}
		return s;
	}

	/**
	 * Formats a double to the specified precision using scientific notation.
	 * Return a string with the specified total number of characters
	 * @param d - the value to format
	 * @param numChars - the total number of characters desired
	 * @param decimals - the number of decimal places
	 * @return - string representation
	 */
	public static String expFixedFormat(double d, int numChars, int decimals)
	{
		String s = expFormat(d, decimals);
		s = padStartToLength(s, numChars, ' ');
		return s;
	}

	/**
	 * Formats a double to the specified precision using floating point notation
	 * @param d - the value to format
	 * @param decimals - the number of decimal places
	 * @return - string representation
	 */
	public static String floatFormat(double d, int decimals)
	{
		String pattern = padToFixedLength(ZERO_DOT, decimals+2, '0');
		// The positive subpattern starts with a space so positives line up with the minus sign.
		// With 2 decimals, 1.5 gives " 1.50" and -1.5 gives "-1.50".
		pattern = " " + pattern + ";-" + pattern;
		NumberFormat nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat)
		{
			((DecimalFormat) nf).applyPattern(pattern);
		}
		String s = nf.format(d);
		// Every value below 1.0, negatives included, gets the trailing space.
		if (d < 1.0)
		{
			s = s + " ";
		}
		return s;
	}

	/**
	 * Formats a double to the specified precision using floating point notation.
	 * Return a string with the specified total number of characters.
	 * @param d - the value to format
	 * @param numChars - the total number of characters desired
	 * @param decimals - the number of decimal places
	 * @return - string representation
	 */
	public static String floatFixedFormat(double d, int numChars, int decimals)
	{
		String s = floatFormat(d, decimals);
		s = padStartToLength(s, numChars, ' ');
		return s;
	}

	/**
	 * Formats a double to show the specified number of significant figures.
	 * @param d - the value to format
	 * @param numSigFigs - the number of significant figures after the first
	 */
	public static String sigFigsFormat(double d, int numSigFigs)
	{
		return sigFigsFormat(d, numSigFigs, 10.0);
	}

	/**
	 * Formats a double to show the specified number of significant figures.
	 * @param d - the value to format
	 * @param numSigFigs - the number of significant figures after the first
	 * @param sizeForExponential - if value >= this order of magnitude, use exponential
	 */
	public static String sigFigsFormat(double d, int numSigFigs, double sizeForExponential)
	{
		double absVal = Math.abs(d);
		String s;
		// With the default limit and a '.' separator, (3.14159, 3) takes this branch and gives "
		// 3.14" plus five spaces. 0.5 takes the next branch, while 12.0 and 0.05 go exponential.
		if ((absVal < sizeForExponential) && (absVal >= 1.0))
		{
			s = floatFormat(d, numSigFigs - 1);
			s = s + "     ";
		}
		else if (((absVal < 1.0) && (absVal >= .1)) || (absVal == 0.0))
		{
			s = floatFormat(d, numSigFigs);
			s = s + "    ";
		}
		else
		{
			s = expFormat(d, numSigFigs - 1);
		}
		return s;
	}

	/**
	 * Concatenates the strings in the array with no delimiter between them<br>
	 * @param report - array of strings
	 * @return - string of all array elements concatenated
	 */
	public static String join(String[] report)
	{
		return join(report, null);
	}

	/**
	 * Concatenates the strings in the collection with the specified delimiter
	 * between them<br>
	 * @param report - collection of strings
	 * @param delimiter - character(s) e.g ","
	 * @return - string of all collection elements concatenated
	 */
	public static String join(Iterable<String> report, String delimiter)
	{
		int length = 0;
		// This pass only sizes the builder; null elements count as zero.
		int delimiterLength = delimiter == null ? 0 : delimiter.length();

		for(String element : report) { 
			length += (element == null ? 0 : element.length()); 
			length += delimiterLength; 
		} 

		// length = length of all elements + length of delimiter string 
		// times number of spaces in between
		length = Math.max(0, length - delimiterLength); //subtract last delimiter length 

		StringBuilder buffer = new StringBuilder(length); 
		Iterator<String> it = report.iterator(); 

		while (it.hasNext()) { 
			String next = it.next();

			// Null elements and their delimiter are dropped: ["a", null, "b"] with "," gives
			// "a,b".
			if(next != null) { 
				buffer.append(next); 
				if(delimiter != null && it.hasNext()) { 
					buffer.append(delimiter); 
				} 
			} 
		} 

		return buffer.toString();
	}

	public static String join(String[] report, String delimiter)
	{
		return join(Arrays.asList(report), delimiter);
	}

	/**
	 * Splits a string at each occurrence of the given character.
	 */
	public static String[] split(String string, char c)
	{
		// Empty fields are kept: "a,,b" gives ["a", "", "b"], and "" gives [""].
		if (string == null)
		{
			throw new IllegalArgumentException("String cannot be null");
		}

		int size = 1;
		for (int i = 0; i < string.length(); i++)
		{
			if (string.charAt(i) == c)
			{
				size++;
			}
		}

		String[] result = new String[size];
		int i = 0;
		int index = 0;
		int start;
		while (i < result.length)
		{
			start = index;
			index = string.indexOf(c, start);
			result[i++] = (index < 0) ? string.substring(start) : string.substring(start, index);
			// Skips the separator just found. The field count fixed above ends the loop before the
			// -1 from the last search is reused.
			index++;
		}
		return result;
	}

	/**
	 * Converts the first letter of the string into an upper case letter.
	 * @param text The text to convert.
	 * @return the text with its first letter converted to upper case.
	 */
	public static String firstToUpperCase(String text)
	{
		// Empty text throws from substring. Upper-casing uses the default locale, and if it yields
		// several chars only the first is kept.
		char upperCase = text.substring(0,1).toUpperCase().charAt(0);

		return replaceFirstChar(text, upperCase);
	}

	/**
	 * Converts the first letter of the string into a lower case letter.
	 * @param text The text to convert.
	 * @return the text with its first letter converted to lower case.
	 */
	public static String firstToLowerCase(String text)
	{
		char lowerCase = text.substring(0,1).toLowerCase().charAt(0);

		return replaceFirstChar(text, lowerCase);
	}

	/**
	 * Replaces the first char in the String, which must be at least 1 long.
	 *
	 * @param text String to have first char replaced
	 * @param replacement new first char
	 * @return String with new first char
	 */
	public static String replaceFirstChar(String text, char replacement)
	{
		StringBuilder builder = new StringBuilder(text);
		// text must have at least one char, because deleteCharAt throws on "".
		builder.deleteCharAt(0);
		builder.insert(0, replacement);

		return builder.toString();
	}

	/**
	 * Determines if the string is "".
	 * @param string the <code>String</code> to be examined, must not be null
	 * @return <code>true</code> if the argument is "",
	 * otherwise return <code>false</code>.
	 */
	public static boolean isEmpty(String string)
	{
		// Null throws; use isBlank where null is possible.
		return(string.length() == 0);
   	}
   	   	
	/**
	 * Determines if the string is empty
	 * @param string the <code>String</code> to be examined
	 * @return <code>true</code> if the argument is null, "" or "null",
	 * otherwise return <code>false</code>.
	 */
	public static boolean isBlank(String string)
	{
		if(string != null)
		{
			String s = string.trim();
			// After trimming, the literal "null" counts as blank. The match is case-sensitive, so
			// "NULL" does not.
			return(isEmpty(s) || s.equals("null"));
		}
		
		return true;
		
    }

    /** Used to determine if a character is an ascii number.
     *
     * @param c the character that we are checking
     * @return true if the character is an ascii digit 0,..,9
     */
    public static boolean isAsciiNumber(char c)
    {
        return ((c >= '0') && (c <= '9'));
    }

	/** Get a thread name that is based on, and can be associated with a bay
	 *
	 * @param name the name of the program
	 * @param label a label identifying the item or section of interest
	 * @return a thread name
	 */
	public static String getThreadName(String name, String label)
	{
		// Spaces become underscores: ("Srv", "bay 1") gives "Srv<bay_1>", and a null label gives
		// "Srv<>".
		return name + '<' + ((label == null) ? "" : label.replaceAll(SPACE, UNDERSCORE)) + '>';
	}

    /**
     * Concatenate Objects as Strings.
     *
     * @param objects to concatenate, null converts to ""
     * @return <b>String</b> concatenation of all the objects, null is retained as empty string ""
     */
    public static String concatenate(Object... objects)
    {
        final StringBuilder stringBuilder = new StringBuilder();

        for (Object object : objects)
        {
            stringBuilder.append((object == null) ? EMPTY : object);
        }

        return stringBuilder.toString();
    }

	/**
	 * Returns a <code>String</code> object made by concatenating
	 * all of the <code>Object</code> toString
	 * strings
	 *
	 * @param delimiter between the joined strings
	 * @param objects List of strings to be joined
	 * @return the joined <code>String</code>
	 */
	public static String join(String delimiter, Iterable<?> objects)
	{
		StringBuilder stringBuilder = new StringBuilder();

		Iterator<?> iterator = objects.iterator();

		while (iterator.hasNext()) 
		{
			Object object = iterator.next();
			
			// Unlike join(Iterable, String), a null element stays as an empty field: [a, null, b]
			// with "," gives "a,,b".
			stringBuilder.append((object == null) ? EMPTY : object);

			if (iterator.hasNext()) 
			{
				stringBuilder.append(delimiter);
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Returns a <code>String</code> object made by concatenating
	 * all of the <code>Object</code> toString
	 * strings
	 *
	 * @param delimiter between the joined strings
	 * @param objects varargs of strings to be joined
	 * @return the joined <code>String</code>
	 */
	public static String join(String delimiter, Object... objects)
	{
		StringBuilder stringBuilder = new StringBuilder();

		// A null or empty argument list gives "".
		if (objects != null && objects.length > 0)
		{
			// Begin with first element as appending delimiter in loop
			stringBuilder.append((objects[0] == null) ? EMPTY : objects[0]);

			for (int i = 1; i < objects.length; i++)
			{
				stringBuilder.append(delimiter);
				stringBuilder.append((objects[i] == null) ? EMPTY : objects[i]);
			}
		}

		return stringBuilder.toString();
	}
}
