package ca.syberia.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/**
 * <code>StringHelper</code> provides convenience methods for
 * String operations which are not in the String class.
 */

public class StringHelper
{
    private StringHelper()
    {
        // static utility class
    }

    /** padToFixedLength pads a string to the passed in length using the passed in char */
    public static String padToFixedLength( String string, int lengthToPadTo, char charToPadWith )
    {
        // Only appends. A string already longer than lengthToPadTo is returned unchanged, not
        // truncated.
        StringBuffer stringIn = new StringBuffer(string);
        
        if ( stringIn.length()<lengthToPadTo )
        {
            for( int i = stringIn.length(); i<lengthToPadTo; i++ )
            {
                stringIn = stringIn.append( charToPadWith );
            }
        }
        
        return stringIn.toString();
    }

    /** padStartToLength pads the start of a string to the passed in 
    length using the passed in char */
    public static String padStartToLength( String string, int lengthToPadTo, char charToPadWith )
    {
        StringBuffer stringIn = new StringBuffer(string);
        
        if ( stringIn.length()<lengthToPadTo )
        {
            for( int i = stringIn.length(); i<lengthToPadTo; i++ )
            {
                // ("7", 3, '0') gives "007". Longer strings are returned unchanged.
                stringIn.insert( 0, charToPadWith );
            }
        }
        
        return stringIn.toString();
    }
    

  /**
  * Returns a string that has been made the specified length
  * @param s   the String we want to make the specified length, either
  *            we'll pad the start of the string with spaces if it's shorter than the 
  *            specified length or we'll discard the last characters if it's
  *            longer than the specified length
  * @param length int specify the number of characters the
  *                          returned string should have
  * @return a String with the specified length
  */  
  public static String toFixedLength(String s, int length)
  {
    // ("abcdef", 4) gives "abcd", and ("ab", 4) gives "  ab". A null s throws
    // NullPointerException.
    String fixed = new String(s);
    
    // is the current string too big to fit in its allocation?
    if (fixed.length() > length)
    {
        // clip it!
        fixed = s.substring(0, length);
    }
    else
    {
        // right justify it
        fixed = StringHelper.padStartToLength(fixed, length, ' ');
    }
    return(fixed);
  }
  
  /** getLonger returns the length of the longest of the two passed in strings */
  public static int getLonger( String string1, String string2 )
  {
    return Math.max( string1.length(), string2.length() );
  }
  
  /** getLongest returns the length of the longest of the strings in the passed in list. */
  public static int getLongest( List strings )
  {
    Iterator iter = strings.iterator();
    // An empty list gives 0. An element that is not a String causes a ClassCastException.
    int maxSize = 0;
    while( iter.hasNext() )
    {
        String string = (String)iter.next();
        if ( string.length() > maxSize )
        {
            maxSize = string.length();
        }
    }
    return maxSize;
  }

  /** stringRepeatingChar constructs a string containing the passed in character num times */
  public static String stringRepeatingChar( char charIn, int num )
  {
    StringBuffer repeatingString = new StringBuffer();
    for ( int i = 0; i < num; i++ )
    {
        repeatingString.append( charIn );
    }
    return repeatingString.toString();
  }

  /** 
   * Returns a string that contains d in scientific notation, with two digits in the exponent.
   *
   * @param d  double value to transform  
   * @param decimals the number of decimal places in the mantissa 
   **/
  public static String expFormat( double d, int decimals )
  {
    // decimals 2 gives the pattern "0.00E00", so 1234.5 formats as "1.23E03" and 0.00123 as
    // "1.23E-03".
    String pattern = padToFixedLength( "0.", decimals + 2, '0' ) + "E00";
    // NumberFormat.getInstance() uses the default locale, so the decimal separator can differ. If
    // the instance is not a DecimalFormat, the pattern is not applied.
    NumberFormat nf = NumberFormat.getInstance();          
    
    if ( nf instanceof DecimalFormat )
    {
        ((DecimalFormat)nf).applyPattern( pattern );
    } 
    
    String s = nf.format( d );

    // If the number is >= 1 we will want to right justify so it lines
    // up with things that don't use scientific notation
    if ( Math.abs(d) >= 1 )
    {
        s = s + " ";
    }
    
    return s;
  }
  
  /** expFixedFormat returns the passed in value in scientific notation with the passed in number of chars*/
  public static String expFixedFormat( double d, int numChars, int decimals )
  {
    String s = expFormat( d, decimals );
    s = padStartToLength( s, numChars, ' ' );
    return s;
  }
  
  /** floatFormat returns the passed in value in decimal format with the passed in number of decimals*/
  public static String floatFormat( double d, int decimals )
  {
    // decimals 3 gives " 0.000;-0.000", so 2.5 formats as " 2.500" and -2.5 as "-2.500".
    String pattern = padToFixedLength( "0.", decimals + 2, '0' );
    // Pattern has space before positives and '-' before negatives, so both have the same width
    pattern = " " + pattern + ";-" + pattern;
 
    NumberFormat nf = NumberFormat.getInstance();          

    if ( nf instanceof DecimalFormat )
    {
        ((DecimalFormat)nf).applyPattern( pattern );
    } 
    
    String s = nf.format( d );

    // If the number is below 1 we will want to right justify so it
    // lines up with other values
    if ( d < 1.0 )
    {
        s = s + " ";
    }
    
    return s;
  }
  
  /** floatFixedFormat returns the passed in value in decimal format with the passed in number of chars and decimals*/
  public static String floatFixedFormat( double d, int numChars, int decimals )
  {
    // Only pads at the start. A result wider than numChars is returned unchanged.
    String s = floatFormat( d, decimals );
    s = padStartToLength( s, numChars, ' ' );
    return s;
  }
  
  /**
   * Values with absolute value in [1,10) get numSigFigs-1 decimals. Values in [0.1,1), and zero,
   * get numSigFigs decimals. All other values use scientific notation with numSigFigs-1 mantissa
   * decimals.
   */
  public static String sigFigsFormat( double d, int numSigFigs )
  {
    String s;        
    
    double absVal = Math.abs( d );
    
    if ( absVal < 10.0 && absVal >= 1.0 )
    {
        // # sig figs includes digit left of decimal place
        s = floatFormat( d, numSigFigs-1 );
        
        // Pad to line up with the other formats
        s = s + "     ";
    }
    else if ( (absVal < 1.0 && absVal >= 0.1) || absVal == 0.0 )
    {
        s = floatFormat( d, numSigFigs );
        
        // Pad to line up with the other formats
        s = s + "    ";
    }
    else
    {
        // The mantissa has one digit left of the decimal place
        s = expFormat( d, numSigFigs-1 );
    }

    return s;
  }
}

// end of StringHelper.java
