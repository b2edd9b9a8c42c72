package ca.syberia.util;

import java.util.Arrays;

/**
 * An object that holds an array.  The objects contained in the array
 * are used for comparitive and hash purposes.  The hash value used 
 * is the same as Arrays.hashCode().
 * 
 * Also note, if the hash or equals code is modified, it should still
 * match Arrays.hashCode() to ensure an Object[] can be cheaply
 * promoted to an ArrayHashKey
 */
public class ArrayHashKey
{
    /** The array to use for comparison and hashing. */
    private final Object[] m_array;

    /** Cache the hashCode. */
    private int m_hash = java.lang.Integer.MIN_VALUE;

    /** Create a multi-part key with these parts. */
    public ArrayHashKey(Object[] array)
    {
        // The array is kept by reference. Changing its elements after hashCode() has run leaves
        // the cached hash out of date.
        m_array = array;
    }

    /** Get the array. */
    public Object[] get()
    {
        return m_array;
    }
    
    public int hashCode()
    {
        // MIN_VALUE marks "not yet computed". A null array returns 0 each time without caching.
        if (m_hash == java.lang.Integer.MIN_VALUE)
        {
            if (m_array == null)
            {
                return 0;
            }
            else
            {
                int result = 1;
                for (Object element : m_array)
                {
                    // Same formula as Arrays.hashCode(). For {a, b} the result is 31*(31*1 +
                    // a.hashCode()) + b.hashCode(), and a null element counts as 0.
                    result = 31 * result + (element == null ? 0 : element.hashCode());
                }
                
                m_hash = result;
            }
        }
        
        return m_hash;
    }
    
    public boolean equals(Object obj)
    {
        if ((obj == null) || !(obj instanceof ArrayHashKey))
        {
            return false;
        }
        else
        {
            return Arrays.equals(m_array, ((ArrayHashKey)obj).get());
        }
    }
}
