/*
 * Writes values into a caller-supplied byte array at a moving offset. Each write has LittleEndian
 * do the little-endian encoding and then advances the offset by the number of bytes it stored, so
 * successive writes land back to back.
 */
package ca.syberia.util;

/**
 * Class to allow sequential writing to a data source such as a buffer or
 * a file.  More easily allows writing multiple pieces of data without having
 * to increment the offset each time.
 *
 */
public class LittleEndianWriter implements EndianWriter {

    private final byte[] m_buffer;
    /**
     * This is the next position to write. setOffset can move it anywhere, including back over data
     * already written.
     */
    private int m_offset;

    public LittleEndianWriter(
        final byte[] aBuffer,
        final int anOffset) {
        m_buffer = aBuffer;
        m_offset = anOffset;
    }

    public LittleEndianWriter(final byte[] aBuffer) {
        this(aBuffer, 0);
    }

    public void setOffset(final int newOffset) {
        m_offset = newOffset;
    }

    public void write(
        final byte[] barray,
        final int start,
        final int bytesToWrite
    ) {
        // System.arraycopy throws if either range falls outside its array. Because the increment
        // comes after the copy, the offset is then left where it was.
        System.arraycopy(barray, start, m_buffer, m_offset, bytesToWrite);
        m_offset += bytesToWrite;
    }

    public void write(
        final byte[] barray
    ) {
        write(barray, 0, barray.length);
    }

    public void writeInt(final int value) {
        LittleEndian.writeInt(m_buffer, m_offset, value);
        m_offset += 4;
    }

    public void writeByte(final byte value) {
        m_buffer[m_offset] = value;
        m_offset++;
    }

    public void writeShort(final short value) {
        LittleEndian.writeShort(m_buffer, m_offset, value);
        m_offset += 2;
    }

    public void writeLong(final long value) {
        LittleEndian.writeLong(m_buffer, m_offset, value);
        m_offset += 8;
    }

    public void writeInt24(final int value) {
        LittleEndian.writeInt24(m_buffer, m_offset, value);
        m_offset += 3;
    }

    public void writeFloat(float value) {
        LittleEndian.writeFloat(m_buffer, m_offset, value);
        m_offset += 4;
    }

    public void writeDouble(final double value) {
        LittleEndian.writeDouble(m_buffer, m_offset, value);
        m_offset += 8;
    }

    public void writeString(
        final String str,
        final int len
    ) {
        LittleEndian.writeString(m_buffer, m_offset, str, len);
         // The offset moves by len whatever the length of str, so each string takes a field len
         // bytes wide and the next value starts right after it.
         m_offset += len;
    }
}
