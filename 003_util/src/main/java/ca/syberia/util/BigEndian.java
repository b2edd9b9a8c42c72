/*
 * Static helpers that read and write integers, floats and zero-terminated strings at a byte
 * position, most significant byte first. Each operation comes in two forms, one for a byte[] and
 * one for a ByteArray. The ByteArray readers add getOffset() to the index and hand the backing
 * array to the byte[] reader. The ByteArray writers instead store each byte through array.set.
 * Signed reads rely on Java's sign extension, and the unsigned variants mask it off after the
 * read.
 */
package ca.syberia.util;

public class BigEndian
{
    
    public static int readInt(byte[] buffer, int index)
    {
        // Each byte is masked with 0xff so a negative byte cannot sign-extend over the higher
        // bits. For example, 12 34 56 78 gives 0x12345678, and FF FF FF FE gives -2.
        int value = (buffer[index + 0] & 0xff) << 24 |
                    (buffer[index + 1] & 0xff) << 16 |
                    (buffer[index + 2] & 0xff) <<  8 |
                    (buffer[index + 3] & 0xff);

        return value;
    }

    public static int readInt(ByteArray array, int index)
    {
        return readInt(array.getArray(), array.getOffset() + index);
    }

    public static long readUInt(byte[] buffer, int index)
    {
        // The long mask widens the signed result without its sign, so FF FF FF FE gives 4294967294
        // instead of -2.
        return (readInt(buffer, index) & 0xffffffffL);
    }
    
    public static long readUInt(ByteArray array, int index)
    {
        return readUInt(array.getArray(), array.getOffset() + index);
    }
    
    public static void writeInt(byte[] buffer, int index, int value)
    {
        // Shifting and masking keep one byte per slot, high byte first. For example, 0x12345678 is
        // stored as 12 34 56 78.
        buffer[index + 0] = (byte)((value >> 24) & 0xff);
        buffer[index + 1] = (byte)((value >> 16) & 0xff);
        buffer[index + 2] = (byte)((value >>  8) & 0xff);
        buffer[index + 3] = (byte)((value >>  0) & 0xff);
    }

    public static void writeInt(ByteArray array, int index, int value)
    {
        array.set((byte)((value >> 24) & 0xff), index + 0);
        array.set((byte)((value >> 16) & 0xff), index + 1);
        array.set((byte)((value >>  8) & 0xff), index + 2);
        array.set((byte)((value >>  0) & 0xff), index + 3);
    }
    
    public static short readUByte(ByteArray array, int index)
    {
        // Masking turns the signed byte into 0-255, so 0xFF reads as 255.
        return (short)((array.get(index)) & 0xff);
    }
    
    public static short readUByte(byte[] array, int index)
    {
        return (short)((array[index]) & 0xff);
    }

    public static short readShort(byte[] buffer, int index)
    {
        // The two bytes are combined in an int, then cast to short so values from 0x8000 up come
        // back negative. For example, FF FE gives -2.
        int value = ((buffer[index + 0] & 0xff) <<  8) |
                    ((buffer[index + 1] & 0xff) <<  0);
        return (short)value;
    }

    public static short readShort(ByteArray array, int index)
    {
        return readShort(array.getArray(), array.getOffset() + index);
    }

    public static int readUShort(byte[] buffer, int index) 
    {
        // The 0xffff mask undoes the sign extension of the short, so FF FE gives 65534.
        return (readShort(buffer, index) & 0xffff);
    }
    
    public static int readUShort(ByteArray array, int index) 
    {
        return readUShort(array.getArray(), array.getOffset() + index);
    }
    
    public static void writeShort(byte[] buffer, int index, short value)
    {
        buffer[index + 0] = (byte)((value >> 8) & 0xff);
        buffer[index + 1] = (byte)((value >> 0) & 0xff);
    }

    public static void writeShort(ByteArray array, int index, short value)
    {
        array.set((byte)((value >> 8) & 0xff), index + 0);
        array.set((byte)((value >> 0) & 0xff), index + 1);
    }

    public static long readLong(byte[] buffer, int index)
    {
        // Each byte is cast to long before shifting, because an int shift uses only the low five
        // bits of the distance. Without the cast, a shift by 56 would act as a shift by 24.
        long value = ((long)(buffer[index + 0] & 0xff) << 56) |
                     ((long)(buffer[index + 1] & 0xff) << 48) |
                     ((long)(buffer[index + 2] & 0xff) << 40) |
                     ((long)(buffer[index + 3] & 0xff) << 32) |
                     ((long)(buffer[index + 4] & 0xff) << 24) |
                     ((long)(buffer[index + 5] & 0xff) << 16) |
                     ((long)(buffer[index + 6] & 0xff) << 8) |
                     ((long)(buffer[index + 7] & 0xff) << 0);
        
        return value;
    }

    public static long readLong(ByteArray array, int index)
    {
        return readLong(array.getArray(), array.getOffset() + index);
    }

    public static void writeLong(byte[] buffer, int index, long value)
    {
        // Bytes are taken from the top of the long down, so 0x0102030405060708 is stored as 01 02
        // ... 08.
        buffer[index + 0] = (byte)((value >> 56) & 0xffL);
        buffer[index + 1] = (byte)((value >> 48) & 0xffL);
        buffer[index + 2] = (byte)((value >> 40) & 0xffL);
        buffer[index + 3] = (byte)((value >> 32) & 0xffL);
        buffer[index + 4] = (byte)((value >> 24) & 0xffL);
        buffer[index + 5] = (byte)((value >> 16) & 0xffL);
        buffer[index + 6] = (byte)((value >>  8) & 0xffL);
        buffer[index + 7] = (byte)((value >>  0) & 0xffL);
    }

    public static void writeLong(ByteArray array, int index, long value)
    {
        array.set((byte)((value >> 56) & 0xffL), index + 0);
        array.set((byte)((value >> 48) & 0xffL), index + 1);
        array.set((byte)((value >> 40) & 0xffL), index + 2);
        array.set((byte)((value >> 32) & 0xffL), index + 3);
        array.set((byte)((value >> 24) & 0xffL), index + 4);
        array.set((byte)((value >> 16) & 0xffL), index + 5);
        array.set((byte)((value >>  8) & 0xffL), index + 6);
        array.set((byte)((value >>  0) & 0xffL), index + 7);
    }

    public static int readInt24(byte[] buffer, int index)
    {
        // The first byte is left unmasked so its sign fills the upper bits of the int. For
        // example, FF FF FE gives -2, while 7F FF FF gives 8388607.
        int value = buffer[index + 0] << 16 |
                   (buffer[index + 1] & 0xff) << 8 |
                   (buffer[index + 2] & 0xff);
        
        return value;
    }

    public static int readInt24(ByteArray array, int index)
    {
        return readInt24(array.getArray(), array.getOffset() + index);
    }

    public static int readUInt24(byte[] buffer, int index)
    {
        // Keeping the low 24 bits drops that sign fill, so FF FF FE gives 16777214.
        return readInt24(buffer, index) & 0xffffff;
    }

    public static int readUInt24(ByteArray array, int index)
    {
        return readUInt24(array.getArray(), array.getOffset() + index);
    }

    public static void writeInt24(byte[] buffer, int index, int value)
    {
        // Only the low 24 bits of value are stored; anything above them is dropped.
        buffer[index + 0] = (byte)((value >> 16) & 0xff);
        buffer[index + 1] = (byte)((value >>  8) & 0xff);
        buffer[index + 2] = (byte)((value >>  0) & 0xff);
    }

    public static void writeInt24(ByteArray array, int index, int value)
    {
        array.set((byte)((value >> 16) & 0xff), index + 0);
        array.set((byte)((value >>  8) & 0xff), index + 1);
        array.set((byte)((value >>  0) & 0xff), index + 2);
    }

    /**
     * Read a signed long that is stored in numBytes (1 to 8) bytes.
     * The most significant byte carries the sign.
     */
    public static long readPartOfLong(byte[] buffer, int index, int numBytes)
    {
        // A width outside 1 to 8 throws IllegalArgumentException with no message.
        if ( numBytes<1 || numBytes>8 )
        {
            throw new IllegalArgumentException();
        }

        // The leading byte is kept signed so its sign carries into every higher bit. For example,
        // with numBytes 2 and bytes FF 80, this yields -256, and OR-ing in 0x80 gives -128.
        long value = ((long)buffer[index]) << (8*(numBytes-1));
        for ( int i=1; i<numBytes; ++i )
        {
            // Each later byte is masked and placed one byte lower than the previous one, ending at
            // shift 0.
            value |= ((buffer[index+i] & 0xffL) << 8*(numBytes-i-1));
        }

        return value;
    }

    public static long readPartOfLong(ByteArray array, int index, int numBytes)
    {
        return readPartOfLong(array.getArray(), array.getOffset() + index, numBytes);
    }

    /**
     * Read an unsigned long that is stored in numBytes (1 to 8) bytes.
     */
    public static long readUPartOfLong(byte[] buffer, int index, int numBytes)
    {
        if ( numBytes<1 || numBytes>8 )
        {
            throw new IllegalArgumentException();
        }

        long value = 0;
        for ( int i=0; i<numBytes; ++i )
        {
            // Every byte is masked here, so the same FF 80 read with numBytes 2 gives 65408.
            value |= ((buffer[index+i] & 0xffL) << 8*(numBytes-i-1));
        }

        return value;
    }

    public static long readUPartOfLong(ByteArray array, int index, int numBytes)
    {
        return readUPartOfLong(array.getArray(), array.getOffset() + index, numBytes);
    }

    /** Write an arbitrary pieve of a Long */

    public static void writePartOfLong(byte[] buffer, int index, long value, int numBytes)
    {
        if ( numBytes<1 || numBytes>8 )
        {
            throw new IllegalArgumentException();
        }

        for ( int i=0; i<numBytes; ++i )
        {
            // Only the low numBytes bytes of value are written, highest first. For example,
            // 0x123456 with numBytes 2 stores 34 56.
            buffer[index + i] = (byte)((value >> 8*(numBytes-i-1)) & 0xffL);
        }
    }

    public static void writePartOfLong(ByteArray array, int index, long value, int numBytes)
    {
        if ( numBytes<1 || numBytes>8 )
        {
            throw new IllegalArgumentException();
        }

        for ( int i=0; i<numBytes; ++i )
        {
            array.set((byte)((value >> 8*(numBytes-i-1)) & 0xffL), index + i);
        }
    }

    public static float readFloat(byte[] buffer, int index)
    {
        int bits = readInt(buffer, index);
        // The four bytes are reinterpreted as IEEE 754 single-precision bits, not converted
        // numerically.
        return Float.intBitsToFloat(bits);
    }

    public static float readFloat(ByteArray array, int index)
    {
        return readFloat(array.getArray(), array.getOffset() + index);
    }

    public static void writeFloat(byte[] buffer, int index, float num)
    {
        // floatToIntBits maps every NaN to one canonical bit pattern before storing.
        int bits = Float.floatToIntBits(num);
        writeInt(buffer, index, bits);
    }

    public static void writeFloat(ByteArray array, int index, float num)
    {
        int bits = Float.floatToIntBits(num);
        writeInt(array, index, bits);
    }

    public static double readDouble(byte[] buffer, int index)
    {
        long bits = readLong(buffer, index);
        return Double.longBitsToDouble(bits);
    }

    public static double readDouble(ByteArray array, int index)
    {
        return readDouble(array.getArray(), array.getOffset() + index);
    }

    public static void writeDouble(byte[] buffer, int index, double num)
    {
        // doubleToLongBits likewise stores one canonical NaN pattern.
        long bits = Double.doubleToLongBits(num);
        writeLong(buffer, index, bits);
    }

    public static void writeDouble(ByteArray array, int index, double num)
    {
        long bits = Double.doubleToLongBits(num);
        writeLong(array, index, bits);
    }

    public static double readFloat16(byte[] buffer, int index)
    {
        // The 16 bits are read unsigned and passed to Float16.bitsToFloat; the result comes back
        // as a double.
        return Float16.bitsToFloat(readUShort(buffer, index));
    }

    public static double readFloat16(ByteArray array, int index)
    {
        return readFloat16(array.getArray(), array.getOffset() + index);
    }

    public static String readString(byte[] buffer, int index, int fieldLen)
    {
        int len = 0;
        // The scan stops at the first zero byte or after fieldLen bytes, whichever comes first. A
        // field with no zero therefore reads all fieldLen bytes.
        for ( ; len<fieldLen && buffer[index+len]!=0; ++len );

        if ( len>0 )
        {
            // Bytes are decoded with the platform default charset.
            return new String(buffer, index, len);
        }
        else
        {
            // An empty field, or one whose first byte is zero, yields an empty string.
            return new String();
        }
    }

    public static String readString(ByteArray array, int index, int fieldLen)
    {
        return readString(array.getArray(), array.getOffset() + index, fieldLen);
    }

    public static void writeString(byte[] buffer, int index, String str, int len)
    {
        // The length limit counts encoded bytes, not characters, and encoding uses the default
        // charset.
        byte[] data = str.getBytes();
        // At most len-1 bytes are copied so the terminator still fits in the field. For example,
        // "hello" with len 4 stores h e l and then 0 at index+3.
        int bytesToCopy = Math.min(data.length, len-1);

        if ( bytesToCopy>0 )
        {
            System.arraycopy(data, 0, buffer, index, bytesToCopy);
        }

        // Only the copied bytes and the terminator are written; any bytes after the terminator
        // within the field keep their old values.
        buffer[index+bytesToCopy] = 0;
    }

    public static void writeString(ByteArray array, int index, String str, int len)
    {
        byte[] data = str.getBytes();
        int bytesToCopy = Math.min(data.length, len-1);

        // Copy no more than fits in the field, leaving room for the terminator
        for ( int i=0; i<bytesToCopy; ++i )
        {
            array.set(data[i], index + i);
        }

        // As with the byte[] form, the terminator lands right after the copied bytes.
        array.set((byte)0, index+bytesToCopy);
    }

}
