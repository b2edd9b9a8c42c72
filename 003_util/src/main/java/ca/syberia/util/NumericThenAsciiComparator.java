package ca.syberia.util;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Compares strings by abbreviating the integer suffixes. It is using similar concept as sorting object
 * identifiers where it is found that the same prefix should be sorted by its suffix as a number. And
 * where its prefixes are different, sort it using its alphabetical order.
 * 
 * 
 */
public final class NumericThenAsciiComparator implements Comparator<String>
{
    /**
     * Compare two strings
     * 
     * @param string1 - string 1
     * @param string2 - string 2
     * @return an int value where 0 indicates equality.
     */
    public int compare(String string1, String string2)
    {
        // A string without trailing digits gives its length; one made only of digits gives 0 and
        // an empty prefix.
        int i1 = getIndexOfIntegerSuffix(string1);
        int i2 = getIndexOfIntegerSuffix(string2);
        String s1 = string1.substring(0, i1);
        String s2 = string2.substring(0, i2);
        // Numeric order applies only when both strings end in digits and share the same prefix, so
        // "item2" sorts before "item10". Any other pair is ordered by prefix, or by the whole
        // strings when the prefixes match.
        if (i1 < string1.length())
        {
        	if (i2 < string2.length())
        	{
        		if (s1.equals(s2)) 
        		{
        			String n1 = string1.substring(i1);
        			String n2 = string2.substring(i2);
        			// BigInteger handles suffixes longer than a long; "item007" and "item7"
        			// compare as equal.
        			return compareIntegers(n1, n2);
        		}
        	}
        }
        // different prefixes sort in their alphabetical order
        return s1.equals(s2) ? string1.compareTo(string2) : s1.compareTo(s2);
    }
    
	/**
	 * Identifies the start of the integer suffix.
	 * @param s input String
	 * @return An index representing the first integer digit (0-9)
	 */
    private int getIndexOfIntegerSuffix(String s)
    {
        // A null argument throws NullPointerException here.
        int i = s.length() - 1;
        while (i >= 0)
        {
        	char c = s.charAt(i);
        	if ('0' <= c && c <= '9')
        	{
        		i--;
        	}
        	else
        	{
        		break;
        	}
        }
        return i + 1;
    }

    /**
     * Compares two strings which is an integer. Assumes the string is a valid number.
     * 
     * @param s1 - first integer
     * @param s2 - second integer
     * @return 0 for equality
     * @throws NumberFormatException in case the string does not contain a parseable integer
     */
    private int compareIntegers(String s1, String s2) throws NumberFormatException
    {
    	return new BigInteger(s1).compareTo(new BigInteger(s2));
    }
}
