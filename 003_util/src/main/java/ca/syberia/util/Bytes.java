/*
 * Holds 1024-based byte size constants and converts between units, dividing when going to a larger
 * unit (truncating any remainder) and multiplying when going to bytes.
 */
package ca.syberia.util;

/**
 * Byte size constants and unit conversions.
 */
public class Bytes {
    public static final long KB = 1024;
    public static final long MB = 1024 * KB;
    public static final long GB = 1024 * MB;
    public static final long TB = 1024 * GB;

    private Bytes() {
        // do nothing
    }

    /**
     * Integer division truncates, so 1536 bytes gives 1, not 1.5.
     */
    public static final long bytesToKilobytes( final long bytes ) {
        return bytes / KB;
    }

    public static final long bytesToMegabytes( final long bytes ) {
        return bytes / MB;
    }

    public static final long bytesToGigabytes( final long bytes ) {
        return bytes / GB;
    }

    public static final long bytesToTerabytes( final long bytes ) {
        return bytes / TB;
    }

    /**
     * One unit step is a factor of 1024, so this divides by KB: 3000 gives 2.
     */
    public static final long kilobytesToMegabytes( final long kb ) {
        return kb / KB;
    }

    /**
     * Two unit steps, so this divides by MB (1024 * 1024).
     */
    public static final long kilobytesToGigabytes( final long kb ) {
        return kb / MB;
    }

    public static final long megabytesToGigabytes( final long mb ) {
        return mb / KB;
    }

    /**
     * The product is a long, so a large gb wraps past Long.MAX_VALUE without any error.
     */
    public static final long gigabytesToBytes( final long gb ) {
        return gb * GB;
    }

    public static final long megabytesToBytes( final long mb ) {
        return mb * MB;
    }

    public static final long kilobytesToBytes( final long kb ) {
        return kb * KB;
    }
}
