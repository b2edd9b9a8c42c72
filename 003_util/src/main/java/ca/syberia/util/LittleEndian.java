/*
 * Reads and writes integers of 2, 3, 4 and 8 bytes with the byte at the lowest index least
 * significant, and builds the wider types from the narrower ones: a long is two ints, low one
 * first, and floats and doubles go through their raw bit patterns. Strings are passed on to
 * BigEndian unchanged. Callers must keep index plus the field's width within the array.
 */
package ca.syberia.util;

/**
 * Reads and writes numbers in a byte array least significant byte first:
 * the little-endian mirror of {@link BigEndian}.
 */
public class LittleEndian
{

    public static int readInt(byte[] buffer, int index)
    {
        // Each byte is masked with 0xff so that a negative Java byte does not sign-extend over the
        // higher bytes; bytes {0x01, 0x00, 0x00, 0x80} give 0x80000001.
        int value = (buffer[index + 3] & 0xff) << 24 |
                    (buffer[index + 2] & 0xff) << 16 |
                    (buffer[index + 1] & 0xff) <<  8 |
                    (buffer[index + 0] & 0xff);

        return value;
    }

    public static long readUInt(byte[] buffer, int index)
    {
        // Masking with a long keeps the 32 bits unsigned: bytes {0xFF, 0xFF, 0xFF, 0xFF} give
        // 4294967295, not -1.
        return (readInt(buffer, index) & 0xffffffffL);
    }

    public static void writeInt(byte[] buffer, int index, int value)
    {
        buffer[index + 3] = (byte)((value >> 24) & 0xff);
        buffer[index + 2] = (byte)((value >> 16) & 0xff);
        buffer[index + 1] = (byte)((value >>  8) & 0xff);
        buffer[index + 0] = (byte)((value >>  0) & 0xff);
    }

    public static short readShort(byte[] buffer, int index)
    {
        int value = ((buffer[index + 1] & 0xff) <<  8) |
                    ((buffer[index + 0] & 0xff) <<  0);
        // The cast keeps the sign, so bytes {0xFF, 0xFF} give -1; readUShort masks that back to
        // 65535.
        return (short)value;
    }

    public static int readUShort(byte[] buffer, int index)
    {
        return (readShort(buffer, index) & 0xffff);
    }

    public static void writeShort(byte[] buffer, int index, short value)
    {
        buffer[index + 1] = (byte)((value >> 8) & 0xff);
        buffer[index + 0] = (byte)((value >> 0) & 0xff);
    }

    public static int readInt24(byte[] buffer, int index)
    {
        // The top byte is left unmasked so that its sign fills bits 24 to 31: bytes {0x00, 0x00,
        // 0x80} give -8388608 and {0xFF, 0xFF, 0xFF} give -1.
        int value = buffer[index + 2] << 16 |
                   (buffer[index + 1] & 0xff) << 8 |
                   (buffer[index + 0] & 0xff);

        return value;
    }

    public static void writeInt24(byte[] buffer, int index, int value)
    {
        // Only the low 24 bits are stored, so a value outside -8388608 to 8388607 does not read
        // back the same.
        buffer[index + 2] = (byte)((value >> 16) & 0xff);
        buffer[index + 1] = (byte)((value >>  8) & 0xff);
        buffer[index + 0] = (byte)((value >>  0) & 0xff);
    }

    public static long readLong(byte[] buffer, int index)
    {
        // readUInt for the low half stops a negative low int from setting all the high 32 bits.
        return (readUInt(buffer, index + 4) << 32) | readUInt(buffer, index);
    }

    public static void writeLong(byte[] buffer, int index, long value)
    {
        writeInt(buffer, index, (int)value);
        writeInt(buffer, index + 4, (int)(value >> 32));
    }

    public static float readFloat(byte[] buffer, int index)
    {
        return Float.intBitsToFloat(readInt(buffer, index));
    }

    public static void writeFloat(byte[] buffer, int index, float num)
    {
        writeInt(buffer, index, Float.floatToIntBits(num));
    }

    public static double readDouble(byte[] buffer, int index)
    {
        return Double.longBitsToDouble(readLong(buffer, index));
    }

    public static void writeDouble(byte[] buffer, int index, double num)
    {
        writeLong(buffer, index, Double.doubleToLongBits(num));
    }

    /** Strings have no byte order: the same zero-terminated field as {@link BigEndian#readString}. */
    public static String readString(byte[] buffer, int index, int fieldLen)
    {
        return BigEndian.readString(buffer, index, fieldLen);
    }

    public static void writeString(byte[] buffer, int index, String str, int len)
    {
        BigEndian.writeString(buffer, index, str, len);
    }
}
