/*
 * Wraps any DataInput so that its multi-byte numbers are decoded little-endian. readShort,
 * readInt, readLong, readFloat and readDouble pull an exact byte count through getBytes and pass
 * it to LittleEndian. Single bytes, booleans, skips and byte arrays go straight to the wrapped
 * source, as do readChar, readUTF and readLine, which keep that source's usual DataInput byte
 * order.
 */
package ca.syberia.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Wraps a DataInput, reading multi-byte numeric values in little-endian (Intel) order.
 *
 */
public class LittleEndianDataInput implements DataInput {

    private final DataInput m_input;

    public LittleEndianDataInput(
        final DataInput source
    ) {
        m_input = source;
    }

    public int skipBytes(
        final int numBytes
    ) throws IOException {
        return m_input.skipBytes(numBytes);
    }

    public int readUnsignedShort(
    ) throws IOException {
        // This is built on the little-endian readShort. The mask turns a negative short such as -1
        // (bytes FF FF) into 65535.
        return readShort() & 0xFFFF;
    }

    public int readUnsignedByte(
    ) throws IOException {
        return m_input.readUnsignedByte();
    }

    public String readUTF(
    ) throws IOException {
        return m_input.readUTF();
    }

    @SuppressWarnings( { "deprecation" })
    public String readLine(
    ) throws IOException {
        return m_input.readLine();
    }

    public void readFully(
        final byte[] b,
        final int off,
        final int len
    ) throws IOException {
        m_input.readFully(b, off, len);
    }

    public void readFully(
        final byte[] b
    ) throws IOException {
        m_input.readFully(b);
    }

    public char readChar(
    ) throws IOException {
        return m_input.readChar();
    }

    public byte readByte(
    ) throws IOException {
        return m_input.readByte();
    }

    public boolean readBoolean(
    ) throws IOException {
        return m_input.readBoolean();
    }

    /**
     * A new buffer is made on each call. readFully either fills all num bytes or throws, so
     * LittleEndian never decodes a partly read value.
     */
    private byte[] getBytes(
        final int num
        ) throws IOException {
        final byte buff[] = new byte[num];
        m_input.readFully(buff);
        return buff;
    }

    public short readShort(
    ) throws IOException {
        return LittleEndian.readShort(getBytes(2), 0);
    }

    public int readInt(
    ) throws IOException {
        return LittleEndian.readInt(getBytes(4), 0);
    }

    public long readLong(
    ) throws IOException {
        return LittleEndian.readLong(getBytes(8), 0);
    }

    public float readFloat(
    ) throws IOException {
        return LittleEndian.readFloat(getBytes(4), 0);
    }

    public double readDouble(
    ) throws IOException {
        return LittleEndian.readDouble(getBytes(8), 0);
    }

    public boolean isForwardOrder(
    ) {
        return false;
    }
}
