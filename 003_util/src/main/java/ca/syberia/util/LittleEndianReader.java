package ca.syberia.util;

/**
 * Class to allow sequential reading from a data source such as a buffer or
 * a file.  More easily allows reading multiple pieces of data without having
 * to increment the offset each time.
 *
 */
public class LittleEndianReader implements EndianReader {

    /**
     * The caller's array is kept, not copied, and is read in place. The offset advances after each
     * read and is not synchronized.
     */
    private final byte[] m_buffer;
    private int m_offset;

    public LittleEndianReader(
        final byte[] aBuffer,
        final int anOffset) {
        m_buffer = aBuffer;
        m_offset = anOffset;
    }

    public LittleEndianReader(final byte[] aBuffer) {
        this(aBuffer, 0);
    }

    public void setOffset(
        final int newOffset
    ) {
        m_offset = newOffset;
    }

    public int getOffset(
    ) {
        return m_offset;
    }

    /**
     * Copies a number of bytes to a byte array.
     *
     * @param barray - reference to byte array to read data into
     * @param start - the offset in <i>barray</i> at which to start storing the data
     * @param bytesToRead - the number of bytes to read from (offset .. offset + bytesToRead)
     * @return the number of bytes read
     */
    public int read(
        final byte[] barray,
        final int start,
        final int bytesToRead
    ) {
        // arraycopy throws before the offset moves, so an out-of-range read leaves the offset
        // unchanged.
        System.arraycopy(m_buffer, m_offset, barray, start, bytesToRead);
        m_offset += bytesToRead;
        // The requested count is always returned; a short read never happens.
        return bytesToRead;
    }

    public int read(
        final byte[] barray
    ) {
        return read(barray, 0, barray.length);
    }

    public int readInt(
    ) {
        int val = LittleEndian.readInt(m_buffer, m_offset);
        m_offset += 4;
        return val;
    }
    public long readUInt(
    ) {
        long val = LittleEndian.readUInt(m_buffer, m_offset);
        m_offset += 4;
        return val;
    }

    public byte readByte(
    ) {
        byte val = m_buffer[m_offset];
        m_offset++;
        return val;
    }

    public short readUByte() {
        // The mask keeps the byte unsigned: 0xFF gives 255.
        return (short) (readByte() & 0xFF);
    }

    public short readShort(
    ) {
        short val = LittleEndian.readShort(m_buffer, m_offset);
        m_offset += 2;
        return val;
    }

    public int readUShort(
    ) {
        int val = LittleEndian.readUShort(m_buffer, m_offset);
        m_offset += 2;
        return val;
    }

    public long readLong(
    ) {
        long val = LittleEndian.readLong(m_buffer, m_offset);
        m_offset += 8;
        return val;
    }

    public int readInt24() {
        // This reads 3 bytes, so the offset advances by 3.
        int val = LittleEndian.readInt24(m_buffer, m_offset);
        m_offset += 3;
        return val;
    }

    public float readFloat() {
        float val = LittleEndian.readFloat(m_buffer, m_offset);
        m_offset += 4;
        return val;
    }

    public double readDouble() {
        double val = LittleEndian.readDouble(m_buffer, m_offset);
        m_offset += 8;
        return val;
    }

    public String readString(final int strlen) {
        String val = LittleEndian.readString(m_buffer, m_offset, strlen);
        // The offset advances by strlen, the field width, whatever the decoded string holds.
        m_offset += strlen;
        return val;
    }
}
