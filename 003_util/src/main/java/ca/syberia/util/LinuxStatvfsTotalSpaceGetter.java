package ca.syberia.util;

/**
 * This class gets the total space on the filesystem containing the supplied filesystem path.
 * This implementation uses the native Linux statvfs function to retrieve the total space. Therefore,
 * an <code>UnsatisfiedLinkError</code> will be thrown when using this class on a non-linux platform.
 *
 */
public class LinuxStatvfsTotalSpaceGetter implements TotalSpaceGetter {

    /**
     * This is implemented natively. The class loads no library, so the native library must already
     * be loaded before the first call.
     */
    public native long getTotalSpace(String path);

}
