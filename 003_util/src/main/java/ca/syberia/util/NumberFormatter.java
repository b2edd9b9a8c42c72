package ca.syberia.util;

import java.math.BigDecimal;

/**
 * Utility class for formatting numbers.
 * 
 *
 */
public class NumberFormatter 
{
    private static final String DECIMAL = ".";
    private static final String EXPONENT = "E";
    private static final String MINUS = "-";
    private static final String ZERO = "0";
    /**
     * Every pad width is taken as a substring of this string, so a width longer than it throws
     * StringIndexOutOfBoundsException.
     */
    private static final String ZERO_PADDING =
        "000000000000000000000000000000000000000000000000000000000000000000000";
    
    private static final String ST = "st";
    private static final String ND = "nd";
    private static final String RD = "rd";
    private static final String TH = "th";

    /** private constructs to prevent instantiation */
    private NumberFormatter()
    {
        //nothing to do
    }
    
    /**
     * Return a string representation of the double; quick formatting with no
     * exponent strings, decimal shifting, precision truncation, etc/.
     *  
     * @param   value                   number to format
     * @param   uninitializedValue      string to return for uninitialized values        
     * @return  string representing just a truly uninitialized double or the
     *          double toString() 
     */
    public static String format(double value, String uninitializedValue)
    {
        // Double.MIN_VALUE is the smallest positive double and marks an unset value here, so a
        // real value of exactly that size also prints as uninitializedValue.
        if(value == Double.MIN_VALUE)
            return uninitializedValue;
        else
            return String.valueOf(value);
    }

    
    /** 
     * Return a simple string representation of the string based on some parameters. The value is first shifted
     * (positive is a multiplication, negative is a division of a power of 10).  Then the decimal places are
     * truncated without any rounding.
     * 
     * <p>
     * Note - All parameters must be very carfully thought out otherwise the full precision could be lost.  This
     * is simpler method geared towards long numbers with no exponent allowed.  If a floating point number has 
     * an exponent, then it will not know to adjust the decimal accordingly.
     *  
     * @param   value               number to format
     * @param   decimalMovement     shift the decimal, negative is division, positive multiplication of 1/10th powers
     * @param   decimalPlaces       number of places after the decimal to include
     * @param   uninitializedValue  string to return for uninitialized values
     * @return  formatted number as a string
     */    
    public static String format(long value, int decimalMovement, int decimalPlaces, String uninitializedValue)
    {
        // Long.MIN_VALUE marks an unset value. Example: 12345 with decimalMovement -2 and
        // decimalPlaces 1 becomes "123.45" and then "123.4", truncated rather than rounded.
        if(value == Long.MIN_VALUE)
            return uninitializedValue;
        else
            return truncToPrecision(moveDecimal(String.valueOf(value), decimalMovement), decimalPlaces);
    }

    /** 
     * Return a simple string representation of the string based on some parameters. The value is first shifted
     * (positive is a multiplication, negative is a division of a power of 10).  Then the decimal places are
     * truncated without any rounding.
     * 
     * <p>
     * Note - All parameters must be very carfully thought out otherwise the full precision could be lost.  This
     * is simpler method geared towards long numbers with no exponent allowed.  If a floating point number has 
     * an exponent, then it will not know to adjust the decimal accordingly.
     *  
     * @param   value               number to format
     * @param   decimalMovement     shift the decimal, negative is division, positive multiplication of 1/10th powers
     * @param   decimalPlaces       number of places after the decimal to include
     * @param   uninitializedValue  string to return for uninitialized values
     * @return  formatted number as a string
     */    
    public static String format(int value, int decimalMovement, int decimalPlaces, String uninitializedValue)
    {
        // Integer.MIN_VALUE marks an unset value; otherwise this is handled exactly like the long
        // overload.
        if(value == Integer.MIN_VALUE)
            return uninitializedValue;
        else
            return truncToPrecision(moveDecimal(String.valueOf(value), decimalMovement), decimalPlaces);
    }

    /** 
     * Return a simple string representation of the string based on some parameters.  The value is first shifted
     * (positive is a multiplication, negative is a division of a power of 10).  Then the decimal places are
     * truncated without any rounding.  Note that there can be some weirdness with regards to decimal placement.
     *  
     * @param   value               number to format
     * @param   decimalMovement     shift the decimal, negative is division, positive multiplication
     * @param   decimalPlaces       number of places after the decimal to include
     * @param   uninitializedValue  string to return for uninitialized values
     * @return  formatted number as a string
     */    
    public static String format(double value, int decimalMovement, int decimalPlaces, String uninitializedValue)
    {
        // smallest positive float value marks an uninitialized value
        if(value == 1.401298464324817e-45)
            return uninitializedValue;
        else
            return truncToPrecision(moveDecimal(String.valueOf(value), decimalMovement), decimalPlaces);
    }

    /**
     * Return a simple string representation of the double based on a precision level.  This method handles
     * the exponent that Java appends to the end of a double.
     * 
     * @param   value               value to format
     * @param   precision           value in for precision of the decimal
     * @param   uninitializedValue  string to return for uninitialized values
     * @return  string of the formatted double
     */
    public static String format(double value, int precision, String uninitializedValue)
    {
        if(value == Double.MIN_VALUE)
            return uninitializedValue;

        // Rounding happens before the string is built, so the truncation that follows only pads:
        // 2.345 at 2 places gives "2.35", and 1.5 gives "1.50". When Double.toString switches to
        // exponent form (below 1e-3 or from 1e7 upward), the string is returned as it is,
        // unpadded.
        String rawValue = String.valueOf(round(value, precision));
        if(  rawValue != null && rawValue.length() > 0 &&
            rawValue.indexOf(EXPONENT) == -1 )
            return truncToPrecision(rawValue, precision);
        else
            return rawValue;
    }
    
    /**
     * Rounds a value to the provided number of decimal places.
     * @param   value          value to round
     * @param   places         number of decimals to round to
     * @return  rounded value
     */
    public static double round(double value, int places) 
    {
        // BigDecimal.valueOf goes through Double.toString, so 2.345 rounds from the decimal digits
        // "2.345" to 2.35, not from its slightly smaller binary value.
        return round(BigDecimal.valueOf(value), places).doubleValue();
    }
    
    /**
     * Rounds a value to the provided number of decimal places.
     * @param   value          value to round
     * @param   places         number of decimals to round to
     * @return  rounded value
     */
    public static BigDecimal round(BigDecimal value, int places) 
    {
        // Half-up rounds ties away from zero, so -1.25 at one place becomes -1.3. A negative
        // places value rounds to the left of the decimal point.
        return value.setScale(places, BigDecimal.ROUND_HALF_UP);
    }
    
    /**
     * Returns a string representation of the number with exactly the number of desired
     * decimal places.  A whole number will be appended by a decimal and the desired decimal 
     * places or the actual decimal present 
     * at the desired locations filled with leading or trailing zeros if required.  Cases
     * with excess decimal places will remove them without rounding.
     * 
     * <p>
     * Case Examples:
     * <pre>
     * 100.0 to 2 -> 100.00
     * 100 to 2 -> 100.00
     * 0.1 to 2 -> 0.10
     * .1 to 2 -> 0.10
     * .123 to 2 -> 0.12
     * .115 to 2 -> 0.11
     * .999 to 2 -> 0.99
     * .999999999999 to 2 -> 0.99
     * </pre>
     * 
     * @param   number              number to convert
     * @param   decimalPlaces       number of places after the decimal should be formatted to
     * @return  number or number padded with zeros to fit the number of decimal places
     */
    public static String truncToPrecision(String number, int decimalPlaces)
    {
    	// Padding is on by default.
    	return truncToPrecision(number, decimalPlaces, true);
    }
    
    /**
     * Returns a string representation of the number with exactly the number of desired
     * decimal places.  A whole number will be appended by a decimal and the desired decimal 
     * places or the actual decimal present 
     * at the desired locations filled with leading or trailing zeros if required.  Cases
     * with excess decimal places will remove them without rounding.
     * 
     * <p>
     * Case Examples:
     * <pre>
     * 100.0 to 2 -> 100.00
     * 100 to 2 -> 100.00
     * 0.1 to 2 -> 0.10
     * .1 to 2 -> 0.10
     * .123 to 2 -> 0.12
     * .115 to 2 -> 0.11
     * .999 to 2 -> 0.99
     * .999999999999 to 2 -> 0.99
     * </pre>
     * 
     * @param   number              number to convert
     * @param   decimalPlaces       number of places after the decimal should be formatted to
     * @param   padNumber			if true and the size of the number is less than requested, pad with zeros; if false then do not pad
     * @return  number or number padded with zeros to fit the number of decimal places
     */
    public static String truncToPrecision(String number, int decimalPlaces, boolean padNumber) 
    {
        // Null or empty input is treated as zero; decimalPlaces 2 gives "0.00".
        if(number == null || number.length() == 0)
        {
            if (padNumber && decimalPlaces > 0)
               return ZERO + DECIMAL + ZERO_PADDING.substring(0, decimalPlaces); 
            else 
               return ZERO;
        }
        
        // remove the exponent if necessary
        number = removeExponent(number);
        
        int index = number.indexOf(DECIMAL);
        // A whole number gets a decimal point only when padding: "100" to 2 gives "100.00", and
        // without padding it comes back unchanged.
        if(index == -1)
        {
            if (padNumber && decimalPlaces > 0)
               return number + DECIMAL + ZERO_PADDING.substring(0, decimalPlaces);
            else
               return number;
        }
        
        // Only the padding path inserts the zero before a bare decimal here; the unpadded path
        // gets it from appendLeadingZero at the end.
        if(padNumber)
        {
        	// put in the 0 before the decimal if necessary
	        if(index == 0 || (index == 1 && number.startsWith(MINUS)))
	        {
	            // note: must put in the leading 0 if the decimal appears in any spot other than after
	            // any exponent or negative sign 
	            if(number.startsWith(MINUS))
	                number = MINUS + ZERO + number.substring(index);
	            else
	                number = ZERO + number.substring(index);
	            // The decimal moved one place right, and newIndex is counted from it.
	            index++;
	        }
        }
        
        int newIndex;
        // Zero or fewer places cuts at the decimal point itself and drops it: "12.34" to 0 gives
        // "12".
        if(decimalPlaces < 1)
            newIndex = index + 0;
        else
            newIndex = index + decimalPlaces + 1;
        
        if (newIndex <= number.length())
        {
            //cut off the end to the new index
            number = number.substring(0, newIndex);
        }
        else
        {
            // Without padding a shorter fraction stays short: "1.5" to 3 gives "1.5", and with
            // padding "1.500".
            if (padNumber)
            {
               //pad the end with zeros to the new index
               number += ZERO_PADDING.substring(0, newIndex - number.length());
            }
        }
        
        // Turns ".5" into "0.5" and "-.5" into "-0.5" on the unpadded path.
        number = appendLeadingZero(number);
        
        return number;
    }
    
    /**
     * Returns a string representation of the number with exactly the number of desired
     * decimal places.  A whole number will be appended by a decimal and the desired decimal 
     * places or the actual decimal present 
     * at the desired locations filled with leading or trailing zeros if required.  Cases
     * with excess decimal places will remove them without rounding.
     * 
     * <p>
     * Case Examples:
     * <pre>
     * .0001 to 2 -> 0.00
     * .0001 to 3 -> 0.000
     *  100.0 to 1 -> 100.0
     *  100.0 to 2 -> 100.00
     *  100 to 2 -> 100.00  (specifying '00' as two extra precision digits)
     *  100 to 0 -> 100  (specifying 0 extra precision digits)
     *  0.1 to 2 -> 0.10
     *  .1 to 1-> 0.1
     *  .1 to 2 -> 0.10
     *  .123 to 2 -> 0.12
     *  .115 to 2 -> 0.11
     *  .999 to 2 -> 0.99
     *  .999999999999 to 2 -> 0.99
     * </pre>
     * 
     * @param   number              number to convert
     * @param   totalDigits         the number of total digits to include in the result (significant and insignificant)
     * @param   padNumber			if true and the size of the number is less than requested, pad with zeros; if false then do not pad
     * @return  number or number padded with zeros to fit the total number of digits desired
     */
    public static String truncToTotalDigits(String number, int totalDigits, boolean padNumber)
    {
        // The sign is set aside so that exponent removal and zero stripping see only digits; it is
        // put back on every return.
        boolean negative = false;
        
    	if(number == null || number.length() == 0)
        {
            if (padNumber && totalDigits > 0)
               return ZERO + DECIMAL + ZERO_PADDING.substring(0, totalDigits);
            else
               return ZERO;
        }
        
        // is it negative
        if(number.charAt(0) == MINUS.charAt(0))
        {
            negative = true;
            number = number.substring(1);
        }
        
        // remove the exponent if necessary
        number = removeExponent(number);
            
        // remove the leading insignificant digits, but not the zero that is the whole number
        while (number.startsWith(ZERO) && number.length() > 1)
        {
           // This also strips the whole-number zero of "0.25", leaving ".25"; that zero is
           // restored further down before the result is returned.
           number = number.substring(1); 
        }
        
        int index = number.indexOf(DECIMAL);
        
        if(index == -1)
        {
            // Example: "100" with 5 total digits and padding gives "100.00". A whole number with
            // more digits than requested comes back untruncated.
            int extraDigits = totalDigits - number.length();
            
        	if (padNumber && extraDigits > 0)
               number += DECIMAL + ZERO_PADDING.substring(0, extraDigits);
            
            if (negative)
               return MINUS + number;
            else
               return number;
        }
        
        if(padNumber)
        {
	        // put in the 0 before the decimal if necessary
	        if(index == 0 || (index == 1 && number.startsWith(MINUS)))
	        {
	            // note: must put in the leading 0 if the decimal appears in any spot other than after
	            // any exponent or negative sign 
	            number = ZERO + number.substring(index);
	            // Keeps index on the decimal after the zero was inserted.
	            index++;
	        }
        }
        
        // The else branch reduces to totalDigits + 1, one place per digit plus one for the decimal
        // point: "123.456" to 5 gives newIndex 6 and "123.45".
        int newIndex;
        if(totalDigits < 1)
            newIndex = index + 0;
        else
            newIndex = number.length()-(number.length() - totalDigits)+1;
        
        // Thrown when the integer part has more digits than totalDigits: "12345.6" to 3 gives
        // newIndex 4 against index 5. With totalDigits below 1, newIndex equals index, so any
        // number with a decimal point throws.
        if (newIndex <= index)
           throw new IllegalArgumentException("Significant digits of " + number + " is greater than " + totalDigits);
         
        if (newIndex <= number.length())
        {
        	// A bare leading decimal only reaches here without padding: ".123" to 2 gives "0.12".
        	// When the cut lands right after the decimal point, the point is dropped too: "12.5"
        	// to 2 gives "12".
        	if (number.charAt(0) == DECIMAL.charAt(0))
        	   number = ZERO + number.substring(0, newIndex);
        	else if (number.charAt(newIndex-1) == DECIMAL.charAt(0))
        		//remove a trailing decimal as well
                number = number.substring(0, newIndex-1);
        	else 
        	   //cut off the end to the new index
               number = number.substring(0, newIndex);
        }
        else
        {
            // Both branches put back the zero that was stripped from a leading "0." earlier.
            if (padNumber)
            {
            	if (number.charAt(0) == DECIMAL.charAt(0))
            	   //insert a leading zero
            	   number = ZERO + number;
            	//pad the end with zeros to the new index
                number += ZERO_PADDING.substring(0, newIndex - number.length());
            }
            else
            {
            	if (number.charAt(0) == DECIMAL.charAt(0))
             	   //insert a leading zero
             	   number = ZERO + number;
            }
        }
        
        if (negative)
           return MINUS + number;
        else
           return number;
    }
    
    
    /**
     * Remove the exponent portion of a number (if it exists).  For example:
     * '2.035E-3' would be 0.002035.
     * 
     * @param   number          number to check for an exponent
     * @return  number without the exponent
     */
    public static String removeExponent(String number)
    {
        // Only an upper-case "E" is recognised, which is what Double.toString emits.
        if(number.indexOf(EXPONENT) > -1)
        {
            String[] temp = number.split(EXPONENT);
            // The exponent becomes a decimal shift: "2.035E-3" moves three places left to
            // "0.002035", and "1.0E10" moves ten places right to "10000000000".
            number = moveDecimal(temp[0], Integer.parseInt(temp[1]));
        }
        return number;
    }
    
    /**
     * Formats a number in engineering notation - an exponent of a power of three.
     * 
     * @param   number          number to format
     * @param   base            divisor applied to the number first; for small results the remainder
     *                          of the original number by this divisor is shown after the decimal
     * @return  the formatted string with the exponent appended
     */
    public static String formatAsEngineeringNotation(int number, int base)
    {
        String tempStr;
        String suffix = "";

        // Integer division truncates toward zero; base must not be 0.
        int scaled = number / base;

        // Use the absolute value of number so that we can divide and
        // mod it properly but retain the sign of the full number.
        int tempNum = Math.abs(scaled);

        // The thresholds are strict, so exactly 1000 stays unscaled and prints "1000.0" with base
        // 1. 2500000 with base 1 gives scaled 2 and digit 5, "2.5e6"; 2999999 gives "2.9e6"
        // because the single digit after the point is truncated, not rounded.
        if (tempNum > 1000000000) // 1e9
        {
           scaled /= 1000000000;
           tempStr = String.valueOf(tempNum % 1000000000 / 100000000);
           suffix = "e9";
        }
        else if (tempNum > 1000000) // 1e6
        {
           scaled /= 1000000;
           tempStr = String.valueOf(tempNum % 1000000 / 100000);
           suffix = "e6";
        }
        else if (tempNum > 1000) // 1e3
        {
           scaled /= 1000;
           tempStr = String.valueOf(tempNum % 1000 / 100);
           suffix = "e3";
        }
        else
        {
           // Below the thresholds the tenths digit comes from the remainder by base: 25 with base
           // 10 gives 2 and 25 % 10 * 10 / 10 = 5, so "2.5".
           tempStr = String.valueOf(Math.abs(number) % base * 10 / base);
        }
        
        tempStr = scaled + "." + tempStr + suffix;
        return tempStr;
    }
    
    /**
     * Format a number with commas in multiples of 3 digits using common US style.
     * 
     * @param   number          number to format
     * @return  formatted number string
     */
    public static String formatWithCommas(long number)
    {        
        // Values below 1000 need no separator.
        if (number < 1000)
            return String.valueOf(number);
        
        StringBuilder sb = new StringBuilder(String.valueOf(number));
        
        // Each offset is 4 more than the last because every inserted comma lengthens the string:
        // 1234567 becomes "1234,567" (length 8), then a comma at 1 gives "1,234,567".
        sb.insert(sb.length() - 3, ",".charAt(0));
        
        // A length below 8 means at most three digits remain before the first comma.
        if (sb.length() < 8)
           return sb.toString();
        sb.insert(sb.length() - 7, ",".charAt(0));
        
        if (sb.length() < 12)
           return sb.toString();
        sb.insert(sb.length() - 11, ",".charAt(0));
        
        if (sb.length() < 16)
           return sb.toString();
        sb.insert(sb.length() - 15, ",".charAt(0));
        
        if (sb.length() < 20)
           return sb.toString();
        sb.insert(sb.length() - 19, ",".charAt(0));
        
        if (sb.length() < 24)
           return sb.toString();
        // Six commas cover the 19 digits of Long.MAX_VALUE.
        sb.insert(sb.length() - 23, ",".charAt(0));
        
        return sb.toString();
    }
    
    /**
     * Strip the leading zeros from a numeric string.  If the number consists 
     * purely of zeros a single zero will remain.
     */
    private static String stripLeadingZeros(String number)
    {
        if(number != null && number.length() > 0)
        {
            // strip off the leading zeros
            int i = 0;
            // Stopping before the last character keeps one zero, so "000" becomes "0".
            int end = number.length() -1;
            
            // skip leading zeros, never past the last character
            while((i<end) && number.startsWith(ZERO, i))
                i++;
            
            // strip them off if necessary
            if(i>0)
            {
                // Covers input such as "00.", which would otherwise reduce to ".". A zero before a
                // decimal is also stripped, so "0.5" becomes ".5", and moveDecimal restores it
                // afterwards.
                if((i == end) && number.endsWith("."))
                    number = ZERO;
                else
                    number = number.substring(i);
            }
        }
        return number;
    }
    
    /**
     * Append a zero to the start of the number if the first digit is a decimal.
     */
    private static String appendLeadingZero(String number)
    {
        // Expects a non-empty string.
        if(number.charAt(0) == DECIMAL.charAt(0))
            number = ZERO + number;
        else if(number.charAt(0) == MINUS.charAt(0) && number.charAt(1) == DECIMAL.charAt(0))
            number = MINUS + ZERO + number.substring(1);
        return number;
    }
    
    
	/**
	 * Move the decimal of the specified number by the specified number of decimal places.
	 * @param number - the number to shift
	 * @param decimalMovement - the number of decimals to shift the decimal place; a value
	 * of 0 will return the original value; a desired value should be positive for multiplication
	 * and negative for divisions by a power of 10.
	 * @return the original number with the decimal shifted
	 */
	public static String moveDecimal(String number, int decimalMovement)
	{
	    // A zero shift returns the input untouched, so ".5" is not given a leading zero.
	    if(number == null || number.length() == 0 || decimalMovement == 0)
	        return number;
	    
	    boolean negative = false;
	    
        // is it negative
        if(number.charAt(0) == MINUS.charAt(0))
        {
            // The sign is removed so that positions count digits only; it is added back at the
            // end.
            negative = true;
            number = number.substring(1);
        }
	    
	    // The decimal point is removed and decimalPos becomes the count of integer digits: "12.34"
	    // gives "1234" and 2, ".5" gives "5" and 0, and "5." gives "5" and 1.
	    int decimalPos = number.indexOf(DECIMAL);
	    if(decimalPos == -1)
	        decimalPos = number.length();
	    else if(decimalPos == 0)
	        number = number.substring(1);
	    else if(decimalPos == number.length() - 1)
	        number = number.substring(0, decimalPos);
	    else
	        number = number.substring(0, decimalPos) + number.substring(decimalPos + 1);
	    
	    // multiplication, move right
	    decimalPos += decimalMovement;
	    // Reaching or passing the end pads with zeros and leaves no decimal point: "12.34" by +3
	    // gives "12340", and by +2 gives "1234". A position at or before 0 puts zeros after the
	    // point: "12.34" by -3 gives ".01234", later "0.01234".
	    if(decimalPos >= number.length())
        {
            number = number + ZERO_PADDING.substring(0, decimalPos - number.length());
        }
	    // division, move left and add leading 0's if necessary
	    else if(decimalPos <= 0)
	        number = stripLeadingZeros(DECIMAL + ZERO_PADDING.substring(0, Math.abs(decimalPos)) + number);
        else
            number = stripLeadingZeros(number.substring(0, decimalPos) + DECIMAL + number.substring(decimalPos));
	    
	    // "0.05" by +1 yields "00.5", which is stripped to ".5"; this restores "0.5".
	    number = appendLeadingZero(number);
	    
        if(negative)
            return "-" + number;
        else
            return number;
	}
	
	/**
	 * Return a string that adds ordinal suffix to the supplied number.
	 * e.g.  1 -> 1st
     *       2 -> 2nd
     *       3 -> 3rd
     *       4 -> 4th
	 * 
	 * @param n number to format
	 * @return the number followed by its ordinal suffix
	 */
    static public String formatWithOrdinalSuffix(int n) 
    {
        int mod100 = n % 100;
        
        // 11, 12 and 13 take "th" rather than "st", "nd" or "rd", and so do 111, 212 and so on; 10
        // and 14 to 20 would get "th" anyway.
        if (mod100 >= 10 && mod100 <= 20)
        	//10 through 20 all get suffix th
        	return n + TH;
        
        int mod10 = n % 10;
        switch (mod10)
        {
        case 1:
            return n + ST;
        case 2:
            return n + ND;
        case 3:
            return n + RD;
        default:
            return n + TH;
        }
    }
}
