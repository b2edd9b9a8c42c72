package ca.syberia.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Helper methods for working with byte arrays.
 */
public class ByteArrayHelper {
    private static final int HALF_BYTE = 4; // one half of byte used to look up
    // the ascii
    private static final int RIGHT_4_BITS = 15; // left mask for masking the
    // right 4 bits
    private static final int BYTE_NOT_IN_ARRAY = -1; // returned by indexOf in
    // ByteArrayHelper.
    // indicates byte not found
    // in array.

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'

    };

    private ByteArrayHelper() {
        // util class
    }

    /**
     * Pads out a byte array and puts the padding at the 'beginning' of the array.
     * 
     * @param length
     *            Total length of the padded array.
     * @param srcByteArray
     *            The byte array to pad.
     * @param padding
     *            The padding value to add.
     * @return A byte array that is a shallow copy of the parameter byte array but padded with the padding value some
     *         where at the beginning of the array, will always return a non null value.
     */
    public static byte[] createPaddedArray( final int length, final byte[] srcByteArray, final byte padding ) {
        // Make a new byte array of length.
        final byte[] returnArray = new byte[ length ];
        // Get the length of the srcByteArray.
        final int sourceArrayLength = srcByteArray.length;
        // Get the length of the padding.
        final int paddingLength = length - sourceArrayLength;
        // Put the padding value in the beginning of the array.
        Arrays.fill( returnArray, 0, paddingLength, padding );
        // Put the source byte array in the end of the array.
        System.arraycopy( srcByteArray, 0, returnArray, paddingLength, sourceArrayLength );
        // Return the result.
        return returnArray;
    }

    /**
     * Derives the CRC32 from the byte array.
     * 
     * @param bytes
     *            The byte array to derive the CRC32 checksum.
     * @return The CRC32 checksum for the byte array.
     */
    public static long getCRC32( final byte[] bytes ) {
        // The CRC32 value fills the low 32 bits of the long, so it runs from 0 to 4294967295.
        final CRC32 crc32 = new CRC32();

        crc32.update( bytes );

        return crc32.getValue();
    }

    /**
     * Derives the CRC32 from the byte array.
     * 
     * @param byteArray
     *            The byte array to derive the CRC32 checksum.
     * @return The CRC32 checksum for the byte array.
     */
    public static long getCRC32( final ByteArray byteArray ) {
        // Only the viewed bytes are checksummed, not the whole backing array.
        return getCRC32( byteArray.getArray(), byteArray.getOffset(), byteArray.getLength() );
    }

    /**
     * Derives the CRC32 from a portion of the byte array.
     * 
     * @param bytes
     *            The byte array to derive the CRC32 checksum.
     * @param offset
     *            Offset of the first byte to include.
     * @param length
     *            Number of bytes to include.
     * @return The CRC32 checksum for the byte array portion.
     */
    public static long getCRC32( final byte[] bytes, final int offset, final int length ) {
        final CRC32 crc32 = new CRC32();

        crc32.update( bytes, offset, length );

        return crc32.getValue();
    }

    /**
     * @param byteArray
     *            The byte array to print as hex.
     * @param spaceBetween
     *            Indicates if you would like a space between each value.
     * @return The hex string of the byte array.
     */
    public static String byteArrayToHexString( final byte[] byteArray, final boolean spaceBetween ) {
        // Start with an empty buffer.
        StringBuilder s = new StringBuilder();
        // Loop through all the elements.
        if ( spaceBetween ) {
            // With spaces, every byte is followed by one, including the last: {0x0a, 0xff} gives
            // "0a ff ".
            for ( final byte element : byteArray ) {
                // Get the hex value and append it to the buffer.
                s = s.append( byteToHex( element ) ).append( " " );
            }
        } else // do not add spaces between characters
        {
            for ( final byte element : byteArray ) {
                // Get the hex value and append it to the buffer.
                s = s.append( byteToHex( element ) );
            }
        }

        // Return the result as a string.
        return s.toString();
    }

    /**
     * Extracts a subarray from the parent array. Starting with offsetStart and continuing through (but not including)
     * offsetEnd.
     * 
     * @param byteArray
     *            The byteArray to extract the subarray from.
     * @param offsetStart
     *            Inclusive offset value to start at.
     * @param offsetEnd
     *            Non inclusive offset value to end at.
     * @return The sub byte array.
     */
    public static byte[] subByteArrayFromStartEnd( final byte[] byteArray, final int offsetStart, final int offsetEnd ) {
        // offsetEnd is exclusive: (data, 2, 5) copies indexes 2, 3 and 4.
        final int length = offsetEnd - offsetStart;

        final byte[] subArray = new byte[ length ];

        System.arraycopy( byteArray, offsetStart, subArray, 0, length );

        return subArray;
    }

    /**
     * Extracts a subarray of the given length from the parent array, starting with offsetStart.
     * 
     * @param byteArray
     *            The byteArray to extract the subarray from.
     * @param offsetStart
     *            Inclusive offset value to start at.
     * @param length
     *            Total length of the subarray
     * @return The sub byte array.
     */
    public static byte[] subByteArray( final byte[] byteArray, final int offsetStart, final int length ) {
        final byte[] subArray = new byte[ length ];

        System.arraycopy( byteArray, offsetStart, subArray, 0, length );

        return subArray;
    }

    /**
     * @return The array of hex digits.
     */
    public static char[] gethexDigitArray() {
        // The internal table itself is returned, so changing it changes what byteToHex produces.
        return HEX_DIGITS;
    }

    /**
     * NOTE: this always produces two lower case hex digits per byte because it's intended use is ease of viewing by
     * humans.
     * <ul>
     * <li>Use Integer.toHexString() if want unpadded output
     * <ul>
     * <li>(1 -> 0x1) instead of (1-> 0x01)</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * @param b
     *            Byte to change to hex.
     * @return The byte in hex format.
     */
    public static String byteToHex( final byte b ) {
        // The shift sign-extends negative bytes, and the mask keeps only the low four bits. So -1
        // gives "ff" and 10 gives "0a".
        final char[] array = { HEX_DIGITS[ ( b >> HALF_BYTE ) & RIGHT_4_BITS ], HEX_DIGITS[ b & RIGHT_4_BITS ] };

        return new String( array );
    }

    /**
     * @param hex
     *            The hex String to be converted to bytes.
     * @return The byte representation of the hex input.
     * @throws NumberFormatException
     *             If input String not in hex form.
     */
    public static byte[] hexToBytes( final String hex ) throws NumberFormatException {
        BigInteger bigInt;
        try {
            // BigInteger rejects empty or non-hex input, and the cause is replaced by a plain
            // message.
            bigInt = new BigInteger( hex, 16 );
        } catch ( final NumberFormatException e ) {
            throw new NumberFormatException( "Input Not Hex!" );
        }
        byte[] bigIntBytes = bigInt.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set, so "ff" becomes {0x00, 0xff};
        // that byte is dropped here. For "0" this leaves an empty array, which is filled back in
        // below.
        if ( bigIntBytes[ 0 ] == 0 ) {
            bigIntBytes = subByteArrayFromStartEnd( bigIntBytes, 1, bigIntBytes.length );
        }
        // keep the leading zero bytes that the hex digits give
        final byte[] bytes = new byte[ Math.max( ( hex.length() + 1 ) / 2, bigIntBytes.length ) ];
        // Right-aligns the value in ceil(digits / 2) bytes so leading zero digits survive. "00ff"
        // gives {0x00, 0xff}, and the odd-length "abc" gives {0x0a, 0xbc}.
        System.arraycopy( bigIntBytes, 0, bytes, bytes.length - bigIntBytes.length, bigIntBytes.length );
        return bytes;
    }

    /**
     * Returns a length counting until padByte is encountered.
     * 
     * @param byteArray
     *            The byte array to look for padByte.
     * @param padByte
     *            The pad value.
     * @return The length value in the byte array.
     */
    public static int unPaddedLength( final byte[] byteArray, final byte padByte ) {
        // Counts the bytes before the first padByte: {5, 6, 0, 0} with pad 0 gives 2. With no
        // padByte present, the full length is returned.
        int length = 0;
        int index = 0;

        // Get the location of the first pad byte.
        index = indexOf( byteArray, padByte );

        // We couldn't find the pad byte, so return the array length.
        if ( index == BYTE_NOT_IN_ARRAY ) {
            return byteArray.length;
        }

        // Loop from the first element to the first occurrence of padByte.
        for ( int i = 0; i < index; i++ ) {
            // Increase the actual data length.
            length++;
        }

        // Return length of the un-padded byte array.
        return length;
    }

    /**
     * Returns the first occurrence of aByte. Returns -1 if aByte not found in byteArray.
     * 
     * @param byteArray
     *            The byte array to look for aByte.
     * @param aByte
     *            Byte to look for.
     * @return First occurrence of aByte, -1 if not found.
     */
    public static int indexOf( final byte[] byteArray, final byte aByte ) {
        // Loop through all bytes.
        for ( int i = 0; i < byteArray.length; i++ ) {
            // Do the bytes match?
            if ( byteArray[ i ] == aByte ) {
                // Yes so return the index value of the first occurrence.
                return i;
            }
        }

        // We didn't find it so return -1;
        return BYTE_NOT_IN_ARRAY;
    }
}
