package ca.syberia.util;

/**
 * Interface which reports an object size when serialized
 */
public interface Sizable 
{

    /**
     * Size of this Sizable instance in bytes.
     *
     * @return size of object
     */
    public int sizeof();
}
