package ca.syberia.util;

import java.text.DecimalFormat;
import java.text.ParseException;

public class Number
///////////////////
{
	/**
	 * getDecimalFormat() does not use this pattern. It is only returned by
	 * getDefaultDecimalPattern.
	 */
	private static final String DEFAULT_DECIMAL_PATTERN = "##.####";

	private Number()
	////////////
	{
	}

	public static DecimalFormat getDecimalFormat(String aPattern)
	/////////////////////////////////////////////////////////////
	{
		return new DecimalFormat(aPattern);
	}

	public static DecimalFormat getDecimalFormat()
	//////////////////////////////////////////////
	{
		// Uses the default locale's pattern and separators. Each call gets its own instance.
		return new DecimalFormat();
	}

	public static String getDefaultDecimalPattern()
	///////////////////////////////////////////////
	{
		return DEFAULT_DECIMAL_PATTERN;
	}

	public static double parseStringToDouble(String aString) throws ParseException
	////////////////////////////////////////////////////////////////////////////////////////
	{
		// Parses from the start and stops at the first character it cannot use. Example: "12abc"
		// gives 12. Text with no leading number throws ParseException.
		return getDecimalFormat().parse(aString).doubleValue();
	}

	/**
	 * Converts a string representation of a number to a double value.
	 * The specialty of the method differs from the java <code>Double.parseDouble()</code>
	 * method on the handling of the special float values of Double.POSITIVE_INFINITY
	 * and Double.NEGATIVE_INFINITY.
	 * @param value String representation of a numeric value.
	 * @return numeric value
	 * @throws NumberFormatException if the input string cannot be parse into a valid
	 *         numeric value.
	 * @see java.lang.Double#parseDouble(java.lang.String)
	 * @see java.lang.Double#POSITIVE_INFINITY
	 * @see java.lang.Double#NEGATIVE_INFINITY
	 */
	public static double stringToDouble(String value) throws java.lang.NumberFormatException
	////////////////////////////////////////////////////////////////////////////////////////
	{
		final double defaultReturnV = 0.0;
		double returnValue = defaultReturnV;
		// Null gets a NumberFormatException here rather than the NullPointerException
		// Double.parseDouble throws.
		if(value == null)
			throw new NumberFormatException();
		try
		{
			returnValue = Double.parseDouble(value);
		} catch(NumberFormatException ne)
		{
			//value is not a numeric, now check
			//for either positive or negative infinite.
			if(value.equals(String.valueOf(Double.POSITIVE_INFINITY)))
				returnValue = Double.POSITIVE_INFINITY;
			else if(value.equals(String.valueOf(Double.NEGATIVE_INFINITY)))
				returnValue = Double.NEGATIVE_INFINITY;
			else
				throw new NumberFormatException();
		}
		return returnValue;
	}
}
