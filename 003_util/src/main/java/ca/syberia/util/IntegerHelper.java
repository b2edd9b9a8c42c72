package ca.syberia.util;

/**
 * Utility methods for integer types.
 */
public class IntegerHelper {
    private static final int MASK_8_BITS = 0xFF;
    private static final long MASK_32_BITS = 0xFFFFFFFFL;
    private static final int MASK_4_BITS = 0x0F;

    private IntegerHelper() {
    }

    /**
     * This method returns the next closest number that is divisible by <code>divisor</code>
     * starting at <code>num</code>.
     */
    public static int nextClosestDivisible(int num, int divisor){
        // A divisor of 0 throws ArithmeticException. For example, (10, 4) gives 12 and (12, 4)
        // gives 12.
        if( num % divisor == 0 ){
            return num;
        }
        int mod = num % divisor;
        return num + divisor - mod;
    }

    /**
     * Converts a signed 32-bit integer to an unsigned 32-bit integer.
     * @return An unsigned 32-bit notation of the signed 32-bit notation.
     */
    public static long signedToUnsignedInt(
        final int signedInt
    ) {
        // Widening sign-extends, and masking keeps the low 32 bits: -1 becomes 4294967295.
        long unsignedInt = signedInt;
        if (signedInt < 0) {
            unsignedInt &= MASK_32_BITS;
        }
        return unsignedInt;
    }

    /**
     * convert a signed byte to an unsigned int.
     * @param signedInt the signed byte
     * @return the unsigned int.
     */
    public static int signedToUnsignedIntOneByte(
        final int signedInt
    ) {
        int unsignedInt = signedInt;
        if (signedInt < 0) {
            // For example, -1 becomes 255. Non-negative input is returned unchanged, even above
            // 255.
            unsignedInt = signedInt & MASK_8_BITS;
        }
        return unsignedInt;
    }

    /**
     * Converts a signed 32-bit integer to a hex string representing an unsigned 32-bit integer.
     * @return The string representation of an unsigned 32-bit integer from the given signed one.
     */
    public static String signedToUnsignedHexString(
        final int signedInt
    ) {
        final long unsignedInt = signedToUnsignedInt(signedInt);
        // There is no zero padding: -1 gives "ffffffff" and 255 gives "ff".
        return Long.toHexString(unsignedInt);
    }

    /**
     * Converts an hex integer between 0 and 15 to a char corresponding to its hex representation.
     * @param nibble The int value between 0 and 15 to convert to a char.
     * @return The char representing a hex integer.
     */
    public static char nibbletoHex(
        final int nibble
    ) {
        final char[] hexDigitArray = ByteArrayHelper.gethexDigitArray();
        // Only the low 4 bits index the table, so 17 maps to the same digit as 1.
        return hexDigitArray[(nibble&MASK_4_BITS)];
    }

}
