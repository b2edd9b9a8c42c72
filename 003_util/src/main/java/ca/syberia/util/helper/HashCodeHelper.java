package ca.syberia.util.helper;

/**
 * Helps build hash codes by folding values into a seed, one term at a time.
 */
public final class HashCodeHelper
{
    /** The starting value of a hash code. */
    public static final int SEED = 23;
    private static final int PRIME = 37;

    private HashCodeHelper() {}

    /**
     * @return the hash of a single value
     */
    public static int hash(int value)
    {
        return hash(SEED, value);
    }

    /**
     * @return the hash so far folded with the next value
     */
    public static int hash(int seed, int value)
    {
        return PRIME * seed + value;
    }
}
