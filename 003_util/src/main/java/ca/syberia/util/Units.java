/*
 * Tracks a physical unit as six integer exponents (distance, volts, amps, counts, time and
 * square-root hertz) and renders them back as text. Unit strings enter through the constructor,
 * multiplyUnits or divideUnits. Each string is trimmed and matched whole, first against the single
 * symbols and then against the compound ones, and its exponent pattern is added (multiply) or
 * subtracted (divide). toString builds a numerator from the positive exponents and a denominator
 * from the negative ones, and on the way it folds pairs of square-root hertz into seconds in the
 * stored state.
 */
package ca.syberia.util;

public class Units
{
    private static final String EMPTY_STRING = "";

    /**
     * Each exponent is the net power of one base unit; a fresh instance has all of them at zero,
     * which toString renders as an empty string.
     */
    private int m_distanceExponent = 0;
    private int m_voltsExponent = 0;
    private int m_ampsExponent = 0;
    private int m_countsExponent = 0;
    private int m_timeExponent = 0;
    private int m_hzSquareRootExponent = 0;

    /**
     * Single-symbol spellings accepted by factorSingleUnits, and the symbols toString prints.
     */
    public static final String METERS = "m";
    public static final String VOLTS = "V";
    public static final String AMPS = "A";
    public static final String COUNTS = "counts";
    public static final String SECONDS = "s";
    public static final String SQRT_HZ = "rtHz";

    /**
     * Compound spellings are accepted only as whole strings; everything after the slash, spaces
     * included, is denominator, so "m/s rtHz" is meters over seconds times root hertz while "V
     * s/m" is volts times seconds over meters.
     */
    public static final String METERS_PER_SECOND = "m/s";
    public static final String METERS_PER_SECOND_SQUARED = "m/s^2";

    public static final String VOLTS_PER_SQRT_HZ= "V/rtHz";
    public static final String METERS_PER_SQRT_HZ= "m/sqrt Hz";
    public static final String METERS_PER_SECOND_PER_SQRT_HZ = "m/s rtHz";
    public static final String METERS_PER_SECOND_SQUARED_PER_SQRT_HZ = "m/s^2 rtHz";
    public static final String VOLTS_PER_METER = "V/m";
    public static final String VOLTS_SECONDS_PER_METER = "V s/m";
    public static final String VOLTS_SECONDS_SQUARED_PER_METER = "V s^2/m";

    public static final String METERS_PER_AMP = "m/A";
    public static final String METERS_PER_SECOND_PER_AMP = "m/s A";
    public static final String METERS_PER_SECOND_SQUARED_PER_AMP = "m/s^2 A";

    public static final String COUNTS_PER_SQRT_HZ = "counts/rtHz";
    public static final String COUNTS_PER_METER = "counts/m";
    public static final String COUNTS_SECONDS_PER_METER = "counts s/m";
    public static final String COUNTS_SECONDS_SQUARED_PER_METER = "counts s^2/m";
    public static final String COUNTS_PER_VOLT = "counts/V";

    public Units()
    {
    }

    /**
     * Starts from all-zero exponents, so this is the same as multiplying one string onto an empty
     * unit; an unmatched string throws InvalidInputException.
     */
    public Units(String units) throws InvalidInputException
    {
        multiplyUnits(units);
    }

    /**
     * Trimming removes only the outer whitespace, so the inner spacing must match a constant
     * exactly and "m / s" is rejected.
     */
    public void multiplyUnits(String newUnits) throws InvalidInputException
    {
        newUnits = newUnits.trim();
        factorUnits(newUnits, 1);
    }
    
    /**
     * Passes factor -1, so every exponent of the given unit is subtracted; dividing "m/s" into "m"
     * leaves distance at 0 and time at +1.
     */
    public void divideUnits(String newUnits) throws InvalidInputException
    {
        newUnits = newUnits.trim();
        factorUnits(newUnits, -1);
    }

    /**
     * The six exponents are the whole state, so this copy does not depend on the source
     * afterwards.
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

    /**
     * Neither table changes any exponent unless it matches, so a string that throws here leaves
     * the unit exactly as it was before the call.
     */
    private void factorUnits(String newUnits, int factor) throws InvalidInputException
    {
        boolean done = factorSingleUnits(newUnits, factor);
        if (done) return;

        done = factorCompoundUnits(newUnits, factor);
        if (!done) throw new InvalidInputException("Units " + newUnits + " were not factorable.");
    }

    /**
     * Adds factor to the one matching exponent and returns true, or returns false with no change
     * when the string is not a single symbol.
     */
    private boolean factorSingleUnits(String newUnits, int factor)
    {
        if (METERS.equals(newUnits))
        {
            m_distanceExponent += factor;
        }
        else if (VOLTS.equals(newUnits))
        {
            m_voltsExponent +=  factor;
        }
        else if (AMPS.equals(newUnits))
        {
            m_ampsExponent +=  factor;
        }
        else if (COUNTS.equals(newUnits))
        {
            m_countsExponent +=  factor;
        }
        else if (SECONDS.equals(newUnits))
        {
            m_timeExponent +=  factor;
        }
        else if (SQRT_HZ.equals(newUnits))
        {
            m_hzSquareRootExponent += factor;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Each compound string maps to a fixed exponent pattern scaled by factor; for example "m/s^2"
     * with factor 1 adds 1 to distance and subtracts 2 from time.
     */
    private boolean factorCompoundUnits(String newUnits, int factor)
    {
        if (newUnits.equals(METERS_PER_SECOND))
        {
            m_distanceExponent += factor;
            m_timeExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SECOND_SQUARED))
        {
            m_distanceExponent += factor;
            m_timeExponent -= 2* factor;
        }
        else if (newUnits.equals(VOLTS_PER_SQRT_HZ))
        {
            m_voltsExponent += factor;
            m_hzSquareRootExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SQRT_HZ))
        {
            m_distanceExponent += factor;
            m_hzSquareRootExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SECOND_PER_SQRT_HZ))
        {
            m_distanceExponent += factor;
            m_timeExponent -= factor;
            m_hzSquareRootExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SECOND_SQUARED_PER_SQRT_HZ))
        {
            m_distanceExponent += factor;
            m_timeExponent -= 2* factor;
            m_hzSquareRootExponent -= factor;
        }
        else if (newUnits.equals(VOLTS_PER_METER))
        {
            m_voltsExponent += factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(VOLTS_SECONDS_PER_METER))
        {
            m_voltsExponent += factor;
            m_timeExponent += factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(VOLTS_SECONDS_SQUARED_PER_METER))
        {
            m_voltsExponent += factor;
            m_timeExponent += 2* factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_AMP))
        {
            m_distanceExponent += factor;
            m_ampsExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SECOND_PER_AMP))
        {
            m_distanceExponent += factor;
            m_ampsExponent -= factor;
            m_timeExponent -= factor;
        }
        else if (newUnits.equals(METERS_PER_SECOND_SQUARED_PER_AMP))
        {
            m_distanceExponent += factor;
            m_ampsExponent -= factor;
            m_timeExponent -= 2* factor;
        }
        else if (newUnits.equals(COUNTS_PER_SQRT_HZ))
        {
            m_countsExponent += factor;
            m_hzSquareRootExponent -= factor;
        }
        else if (newUnits.equals(COUNTS_PER_METER))
        {
            m_countsExponent += factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(COUNTS_SECONDS_PER_METER))
        {
            m_countsExponent += factor;
            m_timeExponent += factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(COUNTS_SECONDS_SQUARED_PER_METER))
        {
            m_countsExponent += factor;
            m_timeExponent += 2*factor;
            m_distanceExponent -= factor;
        }
        else if (newUnits.equals(COUNTS_PER_VOLT))
        {
            m_countsExponent += factor;
            m_voltsExponent -= factor;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the unit to the dimensionless state of a newly built instance.
     */
    public void clear()
    {
        m_distanceExponent = 0;
        m_voltsExponent = 0;
        m_ampsExponent = 0;
        m_countsExponent = 0;
        m_timeExponent = 0;
        m_hzSquareRootExponent = 0;
    }

    /**
     * Equality depends only on the six exponents and not on the strings used to build them, so "V"
     * divided by "m" equals "V/m".
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Units)) return false;

        Units that = (Units)obj;
        return (this.m_distanceExponent == that.m_distanceExponent &&
                this.m_voltsExponent == that.m_voltsExponent &&
                this.m_ampsExponent == that.m_ampsExponent &&
                this.m_countsExponent == that.m_countsExponent &&
                this.m_timeExponent == that.m_timeExponent &&
                this.m_hzSquareRootExponent == that.m_hzSquareRootExponent);
    }

    /**
     * Sums the exponents, which gives equal units equal hashes; distinct units such as "m/s" and
     * the empty unit both hash to 0.
     */
    public int hashCode()
    {
        return m_distanceExponent +
                m_voltsExponent +
                m_ampsExponent +
                m_countsExponent +
                m_timeExponent +
                m_hzSquareRootExponent;
    }

    public String toString()
    {
        String[] units = new String[5];
        // The numerator slots, in fixed order volts, amps, counts, meters, time, hold only the
        // exponents above zero.
        units[0] = getSimpleItem(m_voltsExponent, VOLTS, true).trim();
        units[1] = getSimpleItem(m_ampsExponent, AMPS, true).trim();
        units[2] = getSimpleItem(m_countsExponent, COUNTS, true).trim();
        units[3] = getSimpleItem(m_distanceExponent, METERS, true).trim();
        // getTime runs reconcileTime first, so any folding of root hertz into seconds has happened
        // before either half is built, and it stays in the stored exponents afterwards.
        units[4] = getTime(true).trim();

        String numerator = makeFactor(units);

        // The same slots are refilled with the negative exponents, shown by magnitude, to form the
        // denominator.
        units[0] = getSimpleItem(m_voltsExponent, VOLTS, false).trim();
        units[1] = getSimpleItem(m_ampsExponent, AMPS, false).trim();
        units[2] = getSimpleItem(m_countsExponent, COUNTS, false).trim();

        // A single "counts" in the denominator becomes "count"; "counts^2" ends in a digit and
        // keeps its spelling.
        if (units[2].trim().endsWith("s")) units[2] = truncateLastLetter(units[2].trim());

        units[3] = getSimpleItem(m_distanceExponent, METERS, false).trim();
        units[4] = getTime(false).trim();

        String denominator =  makeFactor(units);


        // An empty numerator is printed as "1 / ", so time at -1 alone renders "1 / s", while
        // distance 1 with time -2 renders "m / s^2".
        if (numerator.trim().length() == 0 && denominator.trim().length() == 0) return EMPTY_STRING;
        if (numerator.trim().length() == 0 && denominator.trim().length() > 0) return "1 / " + denominator.trim();
        if (numerator.trim().length() > 0 && denominator.trim().length() == 0) return numerator.trim();

        return numerator.trim() + " / " + denominator.trim();
    }

    private String truncateLastLetter(String string)
    {
        string = string.trim();
        if (string.length() == 0) return EMPTY_STRING;

        string = string.substring(0, string.length() - 1);
        return string;
    }

    /**
     * Joins the non-empty entries with single spaces in array order, so ["V","","","m",""] gives
     * "V m".
     */
    private String makeFactor(String[] units)
    {
        String retStr = EMPTY_STRING;
        for (String unit : units)
        {
            if (unit.length() != 0) retStr += unit + " ";
        }

        return retStr.trim();
    }

    private String getTime(boolean isTop)
    {
        reconcileTime();
        String str = EMPTY_STRING;

        str += getSimpleItem(m_timeExponent, SECONDS, isTop) + " ";
        str += getSimpleItem(m_hzSquareRootExponent, SQRT_HZ, isTop);
        return str.trim();
    }

    /**
     * Two root-hertz factors make one hertz, so an exponent beyond ±1 is folded into time: an even
     * -2 adds 1 to time and clears root hertz, while an odd 3 subtracts 1 from time (3/2 truncates
     * to 1) and leaves root hertz at 1.
     */
    private void reconcileTime()
    {
        if (Math.abs(m_hzSquareRootExponent) > 1)
        {
            if (m_hzSquareRootExponent % 2 == 0)
            {
                m_timeExponent -= m_hzSquareRootExponent/2;
                m_hzSquareRootExponent = 0;
            }
            else
            {
                int sign = 1;
                if (m_hzSquareRootExponent < 0) sign = -1;
                m_timeExponent -= m_hzSquareRootExponent/2;
                m_hzSquareRootExponent = sign;
            }
        }
    }

    /**
     * Gives the symbol only on the side that matches the exponent's sign, with "^n" added for
     * magnitudes above 1; an exponent of zero gives an empty string on both sides.
     */
    private String getSimpleItem(int exponent, String symbol, boolean isTop)
    {
        if ((exponent > 0 && isTop) || (exponent < 0 && !isTop))
        {
            if (Math.abs(exponent) > 1) return symbol + "^" + Math.abs(exponent);
            else return symbol;
        }
        return EMPTY_STRING;
    }

}
