package ca.syberia.util;

/**
 * Helps write equals() for fields that may be null.
 */
public final class EqualsHelper
{
    private EqualsHelper() {}

    /** @return true if both are null or they are equal */
    public static boolean equalsCheckingNull(Object first, Object second)
    {
        return (first == null) ? second == null : first.equals(second);
    }

    /** @return true if they are equal, a null string being equal to an empty one */
    public static boolean equalsCheckingNullStrings(String first, String second)
    {
        return equalsCheckingNull(first == null ? "" : first, second == null ? "" : second);
    }

    /** @return true if the two times (in seconds) are the same, as their hash codes are */
    public static boolean equalTimes(Double first, Double second)
    {
        return first.equals(second);
    }
}
