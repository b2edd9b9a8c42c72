package ca.syberia.util;

/**
 * This class gets the free space on the filesystem containing the supplied filesystem path.
 * This implementation uses the native Linux statvfs function to retrieve the free space. Therefore,
 * an <code>UnsatisfiedLinkError</code> will be thrown when using this class on a non-linux platform.
 *
 */
public class LinuxStatvfsFreeSpaceGetter implements FreeSpaceGetter {

    /**
     * This is implemented natively. The class loads no library, so the native library must already
     * be loaded before the first call.
     */
    public native long getFreeSpace(String path);

}
