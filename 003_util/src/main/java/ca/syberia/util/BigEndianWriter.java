/*
 * Writes values one after another into a caller-supplied byte array in big-endian order. A cursor,
 * m_offset, marks the position of each write and then advances by the number of bytes that value
 * takes. Encoding is delegated to BigEndian, and setOffset moves the cursor anywhere.
 */
package ca.syberia.util;

public class BigEndianWriter implements EndianWriter
{
    private final byte[] m_buffer;
    private int          m_offset;

    public BigEndianWriter(byte[] aBuffer, int anOffset)
    {
        m_buffer = aBuffer;
        m_offset = anOffset;
    }

    public BigEndianWriter(byte[] aBuffer)
    {
        this(aBuffer, 0);
    }

    public void setOffset(int newOffset)
    {
        m_offset = newOffset;
    }
    
    public void write(byte[] barray, int start, int bytesToWrite)
    {
        // If the copy is out of range, arraycopy throws before the cursor moves, so the offset
        // stays where it was.
        System.arraycopy(barray, start, m_buffer, m_offset, bytesToWrite);
        m_offset += bytesToWrite;
    }

    public void write(byte[] barray)
    {
        write(barray, 0, barray.length);
    }

    public void writeInt(int value)
    {
        BigEndian.writeInt(m_buffer, m_offset, value);
        m_offset += 4;
    }

    public void writeByte(byte value)
    {
        m_buffer[m_offset] = value;
        m_offset++;
    }
    
    public void writeShort(short value)
    {
        BigEndian.writeShort(m_buffer, m_offset, value);
        m_offset += 2;
    }

    public void writeLong(long value)
    {
        BigEndian.writeLong(m_buffer, m_offset, value);
        m_offset += 8;
    }

    public void writeInt24(int value)
    {
        BigEndian.writeInt24(m_buffer,  m_offset, value);
        m_offset += 3;
    }

    public void writeFloat(float value)
    {
        BigEndian.writeFloat(m_buffer, m_offset, value);
        m_offset += 4;
    }

    public void writeDouble(double value)
    {
        BigEndian.writeDouble(m_buffer, m_offset, value);
        m_offset += 8;
    }

    public void writeString(String str, int len)
    {
        BigEndian.writeString(m_buffer, m_offset, str, len);
        // The cursor always advances by the full field length, even when the string is shorter, so
        // following values start at a fixed position.
        m_offset += len;
    }

}
