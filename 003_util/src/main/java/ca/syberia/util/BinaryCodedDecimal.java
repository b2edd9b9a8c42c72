package ca.syberia.util;

/**
 * Implementations of BCD operations.
 */
public class BinaryCodedDecimal
{
    private BinaryCodedDecimal() { }

    /**
     * Convert a Binary-encoded value to Binary Coded Decimal (BCD).
     * A BDC byte can hold two decimal digits in the range 0-9.
     * Thus BCD can be thought of as 0-99.
     */
    public static int toBCD(int binary)
    {
        // Two nibbles can hold only the decimal values 0 through 99.
        if (binary < 0 || binary > 99)
        {
            throw new IllegalArgumentException(
                    "Cannot represent " + binary + "as a Binary Coded Decimal byte.");
        }

        // Use integer division to get the most significant half byte of a BCD.
        // Subtract out that part to get the least significant half byte.
        int high = (int)Math.floor(binary/10);
        // For example, 47 gives a high nibble of 4 and a low nibble of 7, which packs to 0x47.
        int low = binary % 10;

        // Shift the top nibble and or it with the lower nibble.
        return (high << 4) | low;
    }
}
