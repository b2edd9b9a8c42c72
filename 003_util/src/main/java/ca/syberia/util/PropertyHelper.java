package ca.syberia.util;

/**
 * This class contains helper methods to getting system properties.
 */
public class PropertyHelper
{
	private PropertyHelper()
	{}
	
	/**
	 * Check if the system property is set.
	 * 
	 * @param propertyName The name of the property to check
	 * @return <code>true</code> if and only if the given system property is set and is empty or "true"
	 */
	public static boolean isEnabled(String propertyName)
	{
		String property = System.getProperty(propertyName);
		// "-Dx" (empty) and "-Dx=TRUE" count as enabled; "-Dx=yes", "-Dx=1" and an unset property
		// do not.
		return (property != null) && (property.isEmpty() || Boolean.parseBoolean(property.toLowerCase()));
	}

	/**
	 * Get an integer system property or the default value if not set, or not a number.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found
	 * @return The property found if set, and is a number, else the default value
	 */
	public static int getIntegerProperty(String propertyName, int defaultValue)
	{
		return getIntegerProperty(propertyName, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
	
	/**
	 * Get a strictly positive integer system property or the default value if not set, 
	 * or not a positive number.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found
	 * @return The property found if set, and is a number >= 1, else the default value
	 */
	public static int getStrictlyPositiveIntegerProperty(String propertyName, int defaultValue)
	{
		// Zero and negative values fall back to the default.
		return getIntegerProperty(propertyName, defaultValue, 1, Integer.MAX_VALUE);
	}
	
	/**
	 * Get a long system property or the default value if not set, or not a number.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found
	 * @return The property found if set, and is a number, else the default value
	 */
	public static long getLongProperty(String propertyName, long defaultValue)
	{
		return getLongProperty(propertyName, defaultValue, Long.MIN_VALUE, Long.MAX_VALUE);
	}
	
	/**
	 * Get a strictly positive long system property or the default value if not set, 
	 * or not a positive number.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found
	 * @return The property found if set, and is a number >= 1, else the default value
	 */
	public static long getStrictlyPositiveLongProperty(String propertyName, long defaultValue)
	{
		return getLongProperty(propertyName, defaultValue, 1L, Long.MAX_VALUE);
	}
	
	/**
	 * Get an integer system property or the default value if not set, or not a number, 
	 * or not within the given range.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found, 
	 * or value is outside range
	 * @param minValue The minimum allowed value
	 * @param maxValue The maximum allowed value
	 * @return The property found if set, and is a number within the given range, else the 
	 * default value
	 */
	public static int getIntegerProperty(String propertyName, int defaultValue, int minValue, int maxValue)
	{
		// Any value that passes the int range check fits in an int. An out-of-range long such as
		// 3000000000 falls back to the default before the cast.
		return (int) getLongProperty(propertyName, defaultValue, minValue, maxValue);
	}

	/**
	 * Get a long system property or the default value if not set, or not a number, 
	 * or not within the given range.
	 * 
	 * @param propertyName The name of the property to get
	 * @param defaultValue The default value to use if the property is not found, 
	 * or value is outside range
	 * @param minValue The minimum allowed value
	 * @param maxValue The maximum allowed value
	 * @return The property found if set, and is a number within the given range, else the 
	 * default value
	 */
	public static long getLongProperty(String propertyName, long defaultValue, long minValue, long maxValue)
	{
		// The text is not trimmed, so " 5" fails to parse and gives the default. The default
		// itself is never range-checked. Accepted values are logged at info, rejected ones at
		// warning.
		String property = System.getProperty(propertyName);
		long value = defaultValue;
		if(property != null)
		{
			try
			{
				value = Long.parseLong(property);
				// Both bounds are inclusive.
				if(value >= minValue && value <= maxValue)
					Log.info(PropertyHelper.class, 1, "Using " + value + " for " + propertyName);
				else
				{
					value = defaultValue;
					Log.warning(PropertyHelper.class, 3, 
							"Ignoring system property " + propertyName + '=' + property + 
							" - Must be between " + minValue + " and " + maxValue);
				}
			}
			catch(NumberFormatException e)
			{
				Log.warning(PropertyHelper.class, 2, 
						"Could not parse system property " + propertyName + '=' + property);
			}
		}
		return value;
	}
}
