/*
 * Holds a physical unit as six integer exponents (meters, volts, amps, counts, seconds and
 * square-root hertz) and prints it as a numerator and denominator string. multiplyUnits and
 * divideUnits trim the text and pass +1 or -1 to factorUnits. factorUnits tries the single-symbol
 * table first and then the compound table, and each table adds or subtracts that multiplier on the
 * matching exponents. toString renders both sides with getSimpleItem. On the way it folds pairs of
 * sqrt(Hz) into the seconds exponent, which rewrites the stored fields.
 */
package ca.syberia.util;

public class Units
{
  private int m_distanceExponent = 0; // Meters^(m_distanceExponent)
  private int m_voltsExponent = 0; // Volts^(m_voltsExponent)
  private int m_ampsExponent = 0; // Amps^(m_ampsExponent)
  /**
   * Exponent of counts: positive values print in the numerator and negative values in the
   * denominator.
   */
  private int m_countsExponent = 0;
  /**
   * Exponent of seconds; reconcileTime also changes it when it folds sqrt(Hz) pairs, so calling
   * toString can alter it.
   */
  private int m_timeExponent = 0;

  private int m_hzSquareRootExponent = 0; // use 1 to mean sqrt Hz, and 2 to mean Hz (ie square of sqrtHz)
  
  // NOTE: for hzSquareRoot, values where abs(value)>1 are folded into the time
  // exponent when the units are printed, leaving at most a single sqrt(Hz).

  public static final String METERS="m";
  public static final String VOLTS="V";
  public static final String AMPS="A";
  public static final String COUNTS="counts";
  public static final String SECONDS="s";
  public static final String SQRT_HZ="rtHz";

  public static final String METERS_PER_SECOND="m/s";
  public static final String METERS_PER_SECOND_SQUARED="m/s^2";

  public static final String VOLTS_PER_SQRT_HZ="V/rtHz";
  /**
   * Parsed only in exactly this spelling, while the other per-root-hertz constants use rtHz.
   */
  public static final String METERS_PER_SQRT_HZ="m/sqrt Hz";
  public static final String METERS_PER_SECOND_PER_SQRT_HZ="m/s rtHz";
  public static final String METERS_PER_SECOND_SQUARED_PER_SQRT_HZ="m/s^2 rtHz";

  public static final String VOLTS_PER_METER="V/m";
  public static final String VOLTS_SECONDS_PER_METER="V s/m";
  public static final String VOLTS_SECONDS_SQUARED_PER_METER="V s^2/m";

  public static final String METERS_PER_AMP="m/A";
  public static final String METERS_PER_SECOND_PER_AMP="m/s A";
  public static final String METERS_PER_SECOND_SQUARED_PER_AMP="m/s^2 A";

  public static final String COUNTS_PER_SQRT_HZ="counts/rtHz";
  public static final String COUNTS_PER_METER="counts/m";
  public static final String COUNTS_SECONDS_PER_METER="counts s/m";
  public static final String COUNTS_SECONDS_SQUARED_PER_METER="counts s^2/m";

  public static final String COUNTS_PER_VOLT="counts/V";

  public Units()
  {
  }

  /**
   * Parses the string as if multiplying it into an all-zero unit; text that matches no table
   * throws InvalidInputException.
   */
  public Units(String units)
  throws InvalidInputException
  {
    multiplyUnits(units);
  }

  public void multiplyUnits(String aUnit)
  throws InvalidInputException
  {
    // Only leading and trailing whitespace is removed, so "m / s" does not match "m/s"; a null
    // argument fails here with NullPointerException.
    aUnit=aUnit.trim();
    factorUnits(aUnit, 1);
  }

  public void divideUnits(String aUnit)
  throws InvalidInputException
  {
    aUnit=aUnit.trim();

    // The -1 flips every exponent change, so dividing by "m/s" takes one from meters and adds one
    // to seconds.
    factorUnits(aUnit, -1);
  }

  /**
   * Copies all six exponents, so the two objects change independently afterwards.
   */
  public Units(Units units)
  {
    m_distanceExponent = units.m_distanceExponent;
    m_voltsExponent = units.m_voltsExponent;
    m_ampsExponent = units.m_ampsExponent;
    m_countsExponent = units.m_countsExponent;
    m_timeExponent = units.m_timeExponent;
    m_hzSquareRootExponent = units.m_hzSquareRootExponent;
  }

  private void factorUnits(String aUnit, int multiplier)
  throws InvalidInputException
  {
    // The two tables share no string, so trying single symbols first does not change the result.
    boolean done=factorSingleUnits(aUnit, multiplier);

    if(done)
      return;

    // Reached only when no single symbol matched; if this also fails, the exponents stay unchanged
    // and the caller gets InvalidInputException.
    done=factorCompoundUnits(aUnit, multiplier);
    if(!done)
      throw new InvalidInputException("Units "+aUnit+" were not factorable.");
  }

  /**
   * Returns true and moves exactly one exponent by the multiplier when the text is one of the six
   * base symbols.
   */
  private boolean factorSingleUnits(String aUnit, int multiplier)
  {
    if(METERS.equals(aUnit))
    {
      m_distanceExponent+=multiplier;
    }
    else if(VOLTS.equals(aUnit))
    {
      m_voltsExponent+=multiplier;
    }
    else if(AMPS.equals(aUnit))
    {
      m_ampsExponent+=multiplier;
    }
    else if(COUNTS.equals(aUnit))
    {
      m_countsExponent+=multiplier;
    }
    else if(SECONDS.equals(aUnit))
    {
      m_timeExponent+=multiplier;
    }
    else if(SQRT_HZ.equals(aUnit))
    {
      m_hzSquareRootExponent+=multiplier;
    }
    else
    {
      return false; // single failure
    }

    return true; // single success
  }

  /**
   * Each compound adds the multiplier for numerator units and subtracts it for denominator units,
   * twice for squared ones; for example, dividing by "m/s^2" gives meters -1 and seconds +2.
   */
  private boolean factorCompoundUnits(String aUnit, int multiplier)
  {
    if(aUnit.equals(METERS_PER_SECOND))
    {
      m_distanceExponent+=multiplier;
      m_timeExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SECOND_SQUARED))
    {
      m_distanceExponent+=multiplier;
      m_timeExponent-=2*multiplier;
    }
    else if(aUnit.equals(VOLTS_PER_SQRT_HZ))
    {
      m_voltsExponent+=multiplier;
      m_hzSquareRootExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SQRT_HZ))
    {
      m_distanceExponent+=multiplier;
      m_hzSquareRootExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SECOND_PER_SQRT_HZ))
    {
      m_distanceExponent+=multiplier;
      m_timeExponent-=multiplier;
      m_hzSquareRootExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SECOND_SQUARED_PER_SQRT_HZ))
    {
      m_distanceExponent+=multiplier;
      m_timeExponent-=2*multiplier;
      m_hzSquareRootExponent-=multiplier;
    }
    else if(aUnit.equals(VOLTS_PER_METER))
    {
      m_voltsExponent+=multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(VOLTS_SECONDS_PER_METER))
    {
      // Seconds sit in the numerator here, so their exponent rises with the multiplier instead of
      // falling.
      m_voltsExponent+=multiplier;
      m_timeExponent+=multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(VOLTS_SECONDS_SQUARED_PER_METER))
    {
      m_voltsExponent+=multiplier;
      m_timeExponent+=2*multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_AMP))
    {
      m_distanceExponent+=multiplier;
      m_ampsExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SECOND_PER_AMP))
    {
      m_distanceExponent+=multiplier;
      m_ampsExponent-=multiplier;
      m_timeExponent-=multiplier;
    }
    else if(aUnit.equals(METERS_PER_SECOND_SQUARED_PER_AMP))
    {
      m_distanceExponent+=multiplier;
      m_ampsExponent-=multiplier;
      m_timeExponent-=2*multiplier;
    }
    else if(aUnit.equals(COUNTS_PER_SQRT_HZ))
    {
      m_countsExponent+=multiplier;
      m_hzSquareRootExponent-=multiplier;
    }
    else if(aUnit.equals(COUNTS_PER_METER))
    {
      m_countsExponent+=multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(COUNTS_SECONDS_PER_METER))
    {
      m_countsExponent+=multiplier;
      m_timeExponent+=multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(COUNTS_SECONDS_SQUARED_PER_METER))
    {
      m_countsExponent+=multiplier;
      m_timeExponent+=2*multiplier;
      m_distanceExponent-=multiplier;
    }
    else if(aUnit.equals(COUNTS_PER_VOLT))
    {
      m_countsExponent+=multiplier;
      m_voltsExponent-=multiplier;
    }
    else
    {
      return false; // compound failure
    }

    return true; // compound success
  }

  /**
   * Resets to the dimensionless unit, which toString prints as an empty string.
   */
  public void clear()
  {
    m_distanceExponent = 0;
    m_voltsExponent = 0;
    m_ampsExponent = 0;
    m_countsExponent = 0;
    m_timeExponent = 0;
    m_hzSquareRootExponent = 0; // use 1 to mean sqrt Hz, and 2 to mean Hz (ie square of sqrtHz)
  }

  /**
   * Compares the stored exponents as they stand, so rtHz^2 and 1/s compare equal only after
   * toString has folded the first into the second.
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof Units))
      return false;

    Units that=(Units)obj;

    if(m_distanceExponent != that.m_distanceExponent ||
      m_voltsExponent != that.m_voltsExponent ||
      m_ampsExponent != that.m_ampsExponent ||
      m_countsExponent != that.m_countsExponent ||
      m_timeExponent != that.m_timeExponent ||
      m_hzSquareRootExponent!=that.m_hzSquareRootExponent)
    {
      return false;
    }

    return true;
  }

  public String toString()
  {
    // One slot per unit, always in the order V, A, counts, m, then time; the same array is
    // refilled for the denominator.
    String[] parts=new String[5];

    // calculate numerator (top part)
    parts[0]=getSimpleItem(m_voltsExponent, VOLTS, true).trim();
    parts[1]=getSimpleItem(m_ampsExponent, AMPS, true).trim();

    parts[2]=getSimpleItem(m_countsExponent, COUNTS, true).trim();

    parts[3]=getSimpleItem(m_distanceExponent, METERS, true).trim();

    parts[4]=getTime(true).trim();

    String factor=makeFactor(parts);

    // calculate denominator (bottom part)
    parts[0]=getSimpleItem(m_voltsExponent, VOLTS, false).trim();
    parts[1]=getSimpleItem(m_ampsExponent, AMPS, false).trim();

    parts[2]=getSimpleItem(m_countsExponent, COUNTS, false).trim();
    if(parts[2].trim().length()>0)
    {
      // In the denominator the counts symbol loses its final character, so a single count prints
      // as "count".
      parts[2]=truncateLastLetter(parts[2].trim());
    }

    parts[3]=getSimpleItem(m_distanceExponent, METERS, false).trim();

    parts[4]=getTime(false).trim();

    String divisor=makeFactor(parts);

    // Example: meters 1, seconds -2 and sqrt(Hz) -1 give factor "m" and divisor "s^2 rtHz",
    // returned as "m / s^2 rtHz"; with an empty top, "1 / " leads instead.
    if(factor.trim().length()==0 && divisor.trim().length()==0)
    {
      return "";
    }
    else if(factor.trim().length()==0 && divisor.trim().length()>0)
    {
      return "1 / "+divisor.trim();
    }
    else if(factor.trim().length()>0 && divisor.trim().length()==0)
    {
      return factor.trim();
    }
    else
    {
      return factor.trim()+" / "+divisor.trim();
    }
  }

  /**
   * Returns the trimmed text minus its last character, or "" when the text is empty.
   */
  private String truncateLastLetter(String aStr)
  {
    aStr=aStr.trim();

    if(aStr.length()==0) return "";

    aStr=aStr.substring(0, aStr.length()-1);

    return aStr;

  }

  /**
   * Joins the non-empty parts with single spaces in slot order; if every part is empty the result
   * is "".
   */
  private String makeFactor(String[] parts)
  {
    String retStr="";

    for(int i=0; i<parts.length; i++)
    {
      if(parts[i].length()==0) continue; // skip units that do not appear on this side

      retStr+=parts[i]+" ";
    }

    return retStr.trim();
  }

  /**
   * Seconds come before sqrt(Hz) in the joined text; reconcileTime runs on every call, so the
   * numerator and denominator passes both see the folded exponents.
   */
  private String getTime(boolean isNumerator)
  {
    reconcileTime();

    String timeString="";
    timeString+=getSimpleItem(m_timeExponent, SECONDS, isNumerator)+" ";
    timeString+=getSimpleItem(m_hzSquareRootExponent, SQRT_HZ, isNumerator);

    return timeString.trim();
  }

  // folds pairs of sqrt(Hz) into inverse seconds, keeping at most one sqrt(Hz)
  private void reconcileTime()
  {
    // Exponents of -1, 0 and 1 are left unchanged.
    if(Math.abs(m_hzSquareRootExponent)>1)
    {
      if(m_hzSquareRootExponent % 2 ==0) // divisibly evenly by two
      {
        // An even power of sqrt(Hz) is whole hertz, and each hertz is one inverse second: rtHz^2
        // becomes seconds -1, and rtHz^-4 becomes seconds +2.
        m_timeExponent -= (m_hzSquareRootExponent/2);
        m_hzSquareRootExponent=0;
      }
      else
      {
        int sign=1;
        if(m_hzSquareRootExponent<0)
          sign=-1;
        // Integer division truncates toward zero, so 3 takes one from seconds and leaves rtHz^1,
        // and -3 adds one to seconds and leaves rtHz^-1.
        m_timeExponent -= (m_hzSquareRootExponent/2);
        m_hzSquareRootExponent=sign;
      }
    }
  }

  /**
   * Returns the symbol when the exponent's sign matches the side asked for, adding ^n for
   * magnitudes above one (so -2 on the denominator side gives "s^2"); a zero or the other sign
   * yields "".
   */
  private String getSimpleItem(int exponent, String symbol, boolean isNumerator)
  {
    if((exponent>0 && isNumerator)|| (exponent<0 && !isNumerator))
    {
      if(Math.abs(exponent)>1)
      {
        return symbol+"^"+Math.abs(exponent);
      }
      else
      {
        return symbol;
      }
    }
    else
    {
      return "";
    }
  }
}
