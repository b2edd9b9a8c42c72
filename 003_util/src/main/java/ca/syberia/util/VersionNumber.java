/*
 * Parses and holds dot-separated integer versions with an optional modifier, taken from everything
 * after the first "-" in the last part, and orders them numerically. Versions come from a string
 * or from an int array; getNextVersion derives the next release by bumping the last of up to three
 * parts. compareTo treats missing parts as zero, so "1" and "1.0" compare as 0, while equals and
 * hashCode also require the same depth and modifier.
 */
package ca.syberia.util;

import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Representation of a version number with support for arbitrary depth, modifiers and
 * natural sort ordering.
 */
public class VersionNumber implements Comparable<VersionNumber>
{
    private static final int PRIMARY_VERSION_INDEX = 0;
    private static final int SECONDARY_VERSION_INDEX = 1;
    private static final int TERTIARY_VERSION_INDEX = 2;

    private static final char VERSION_NUMBER_SEPARATOR_CHAR = '.';
    private static final String VERSION_NUMBER_SEPARATOR = "" + VERSION_NUMBER_SEPARATOR_CHAR;
    private static final String VERSION_MODIFIER_SEPARATOR = "-";

    private static final String SNAPSHOT_SUFFIX = "SNAPSHOT";

    /**
     * Nothing in the class writes these after construction; m_modifier is null when there is no
     * modifier.
     */
    private final int[] m_versionNumbers;
    private final String m_modifier;

    public VersionNumber(String versionNumberString)
    {
        String trimmedVersionNumberString = versionNumberString.trim();

        if (trimmedVersionNumberString.length() == 0)
        {
            throw new IllegalArgumentException("Empty version number");
        }
        // StringTokenizer silently drops empty parts, so a final period is rejected up front;
        // leading or doubled periods still collapse, and "1..2" parses with depth 2.
        if (trimmedVersionNumberString.charAt(
                trimmedVersionNumberString.length() - 1) == VERSION_NUMBER_SEPARATOR_CHAR)
        {
            throw new IllegalArgumentException("Version number cannot terminate with a period");
        }

        StringTokenizer tokenizer = new StringTokenizer(
                trimmedVersionNumberString, VERSION_NUMBER_SEPARATOR);

        m_versionNumbers = new int[tokenizer.countTokens()];

        String modifier = null;
        for (int i = 0; i < m_versionNumbers.length; i++)
        {
            String token = tokenizer.nextToken();
            // Only the last part is split for a modifier, so "1.2.3-rc-1" gives [1,2,3] with
            // modifier "rc-1"; a dash in an earlier part stays in the text given to parseInt.
            if (i == m_versionNumbers.length - 1 &&
				token.indexOf(VERSION_MODIFIER_SEPARATOR) > -1)
            {
		String[] split = token.split(VERSION_MODIFIER_SEPARATOR);
                token = split[0];
		for (int j = 1; j < split.length; j++)
		{
		    if (modifier == null) modifier = split[j];
		    else modifier += VERSION_MODIFIER_SEPARATOR + split[j];
		}
            }
            m_versionNumbers[i] = parseVersionNumber(token);
        }
        m_modifier = modifier;
    }

    public VersionNumber(int[] versionNumberArray, boolean isSnapshot)
    {
        m_versionNumbers = new int[versionNumberArray.length];
        // The array is copied, so later changes to the caller's array do not change this version.
        System.arraycopy(versionNumberArray, 0, m_versionNumbers, 0, versionNumberArray.length);

        if (isSnapshot)
        {
            m_modifier = SNAPSHOT_SUFFIX;
        }
        else
        {
            m_modifier = null;
        }
    }

    public VersionNumber(int[] versionNumberArray)
    {
        this(versionNumberArray, false);
    }

    private int parseVersionNumber(String versionNumberString)
    {
        try
        {
            return Integer.parseInt(versionNumberString);
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("Invalid version number - '" +
                    versionNumberString + '\'');
        }
    }

    public int getDepth()
    {
        return m_versionNumbers.length;
    }

    public int getPrimaryVersionNumber()
    {
        return m_versionNumbers[PRIMARY_VERSION_INDEX];
    }

    public int getSecondaryVersionNumber()
    {
        if (getDepth() < 2)
        {
            throw new IllegalStateException(
                    "The depth of this version number is not at least 2");
        }
        return m_versionNumbers[SECONDARY_VERSION_INDEX];
    }

    public int getTertiaryVersionNumber()
    {
        if (getDepth() < 3)
        {
            throw new IllegalStateException(
                    "The depth of this version number is not at least 3");
        }
        return m_versionNumbers[TERTIARY_VERSION_INDEX];
    }

    /**
     * Depth counts from 1; depth 1 is the primary number.
     */
    public int getVersionNumberAtDepth(int depth)
    {
        if (depth < 1 || depth > m_versionNumbers.length)
        {
            throw new IllegalArgumentException("Depth must be between 1 and " +
                    m_versionNumbers.length + " (inclusive)");
        }
        return m_versionNumbers[depth - 1];
    }

    public String getModifier()
    {
        return m_modifier;
    }

    public boolean isSnapshot()
    {
        return isSnapshot(m_modifier);
    }

    private static boolean isSnapshot(String modifier)
    {
        return modifier != null && modifier.equals(SNAPSHOT_SUFFIX);
    }

    /**
     * Bumps the last part and drops any modifier except a new SNAPSHOT: "1.2.3-rc" with snapshot
     * true gives "1.2.4-SNAPSHOT". Depths above 3 throw.
     */
    public VersionNumber getNextVersion(boolean snapshot)
    {
        switch (getDepth())
        {
            case 1:
                return new VersionNumber(new int[]{getPrimaryVersionNumber() + 1}, snapshot);
            case 2:
                return new VersionNumber(new int[]{getPrimaryVersionNumber(),
                        getSecondaryVersionNumber() + 1}, snapshot);
            case 3:
                return new VersionNumber(new int[]{getPrimaryVersionNumber(),
                        getSecondaryVersionNumber(), getTertiaryVersionNumber() + 1}, snapshot);
            default:
                throw new IllegalStateException("Invalid depth of versions: " + getDepth());
        }
    }

    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof VersionNumber))
        {
            return false;
        }
        VersionNumber otherVersionNumber = (VersionNumber) other;
        if (getDepth() != otherVersionNumber.getDepth())
        {
            return false;
        }
        // The modifier comparison treats null as a value, so two versions without a modifier match
        // at this step.
        if (!Objects.equals(m_modifier, otherVersionNumber.m_modifier))
        {
            return false;
        }
        for (int depth = 1; depth <= getDepth(); depth++)
        {
            if (getVersionNumberAtDepth(depth) != otherVersionNumber.getVersionNumberAtDepth(depth))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * For each part, shifts the running value left one bit, sets the low bit when the result is
     * negative, then XORs in the part; [1,2] gives 1, then 2^2=0. The modifier's hash, if there is
     * one, is XORed in last.
     */
    public int hashCode()
    {
        int arrayHash = 0;
        for (int number : m_versionNumbers)
        {
            arrayHash <<= 1;
            if (arrayHash < 0)
            {
                arrayHash |= 1;
            }
            arrayHash ^= number;
        }
        if (m_modifier != null)
        {
            return arrayHash ^ m_modifier.hashCode();
        }
        return arrayHash;        
    }

    public int compareTo(VersionNumber other)
    {
        VersionNumber that = other;

        int thisDepth = this.getDepth();
        int thatDepth = that.getDepth();

        // Parts missing from the shorter version count as 0, so "1.2" against "1.10" returns -1 at
        // the second part, and "1" against "1.0" falls through to the modifiers.
        for (int i = 0; i < Math.max(thisDepth, thatDepth); i++)
        {
            int thisValue = (i < thisDepth) ? this.m_versionNumbers[i] : 0;
            int thatValue = (i < thatDepth) ? that.m_versionNumbers[i] : 0;

            if (thisValue < thatValue)
            {
                return -1;
            }
            else if (thisValue > thatValue)
            {
                return 1;
            }
        }

        String thisModifier = this.getModifier();
        String thatModifier = that.getModifier();
        // When the numbers are equal, a version without a modifier ranks above one with a modifier
        // (1.0 above 1.0-SNAPSHOT), and two modifiers compare as plain strings.
        if (thisModifier == null && thatModifier != null)
        {
            return 1;
        }
        else if (thisModifier != null && thatModifier == null)
        {
            return -1;
        }
        else if (thisModifier != null && thatModifier != null)
        {
            return thisModifier.compareTo(thatModifier);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Reverses the string parser: parts joined with periods, then "-" and the modifier, as in
     * "1.2.3-rc-1".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < m_versionNumbers.length; i++)
        {
            sb.append(m_versionNumbers[i]);
            if (i < m_versionNumbers.length - 1)
            {
                sb.append(VERSION_NUMBER_SEPARATOR_CHAR);
            }
        }
        if (m_modifier != null)
        {
            sb.append(VERSION_MODIFIER_SEPARATOR);
            sb.append(m_modifier);
        }
        return sb.toString();
    }
}
