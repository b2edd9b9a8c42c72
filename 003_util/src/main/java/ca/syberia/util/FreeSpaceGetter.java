package ca.syberia.util;

/**
 * This interface does not define the unit of the returned value.
 */
public interface FreeSpaceGetter
{
    /**
     * Gets the free space.
     *
     * @param path the path in the file system managed by this free space getter
     * @return the free space
     */
    public long getFreeSpace (String path);
}
