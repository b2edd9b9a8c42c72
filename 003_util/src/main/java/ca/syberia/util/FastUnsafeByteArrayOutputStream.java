package ca.syberia.util;

import java.io.IOException;
import java.io.OutputStream;

import net.jcip.annotations.NotThreadSafe;

/**
 * An unsynchronized growable buffer. toByteArray and writeTo can hand out the internal array.
 */
@NotThreadSafe
public class FastUnsafeByteArrayOutputStream extends    OutputStream
{
    private static final    int DEFAULT_INITIAL_GUTS_LENGTH = 32;

    private byte[]  m_guts;

    //.. the number of valid bytes in the buffer
    private int     m_length;

    /**
     * Instantiates a new fast byte array output stream.
     */
    public FastUnsafeByteArrayOutputStream()
    {
        this (DEFAULT_INITIAL_GUTS_LENGTH);
    }

    /**
     * Instantiates a new fast byte array output stream.
     *
     * @param size the initial size of the output byte[]
     */
    public FastUnsafeByteArrayOutputStream (int size)
    {
        m_guts = new byte[size];
        m_length = 0;
    }
    
    /**
     * Reset this byte array output stream so that it can be used again,
     * free of the contents written to it previously. The buffer size is
     * not reset.
     */
    public void reset()
    {
        m_length = 0;
    }

    /**
     * Get the size of the contents written to this byte array output stream.
     *
     * @return the current size of the contents written to the stream
     */
    public int size()
    {
        return m_length;
    }

    /**
     * Convert to byte[]. If the internal buffer is exactly full it is
     * returned directly, otherwise the written bytes are copied into a
     * new array.
     *
     * @return the byte array
     */
    public byte[] toByteArray()
    {
        // The array returned when the buffer is exactly full is the internal buffer, so after
        // reset, new writes overwrite it.
        if (m_length == m_guts.length)
        {
            return m_guts;
        }
        else
        {
            byte[] ret = new byte[m_length];
            System.arraycopy (m_guts, 0, ret, 0, m_length);
            return ret;
        }
    }

    /**
     * Convert the written bytes to a String.
     *
     * @return the new, converted string
     */
    @Override
    public String toString()
    {
        // Decodes with the platform default charset.
        return new String (m_guts, 0, m_length);
    }

    /**
     * Writes the specified byte to this output stream.
     *
     * @param oneByte byte to be written.
     */
    @Override
    public void write (int oneByte)
    {
        grow (1);
        m_guts[m_length++] = (byte) oneByte;
    }

    /**
     * Grow this byte array output stream in size
     * by the number of bytes received
     *
     * @param add the number of bytes with which to grow the byte array
     */
    private void grow (int add)
    {
        if (m_length + add > m_guts.length)
        {
            // Doubles the capacity, or grows to exactly the needed size if that is larger. With
            // capacity 32 and 30 used, adding 5 gives 64; with 0 used, adding 100 gives 100.
            int newlen = m_guts.length * 2;

            //.. however respect demands
            if (m_length + add > newlen)
            {
                newlen = m_length + add;
            }

            //.. create a bigger buffer
            byte[] newbuf = new byte[newlen];

            //.. transfer the old bytes
            System.arraycopy (m_guts, 0, newbuf, 0, m_length);

            m_guts = newbuf;
        }
    }

    /**
     * Writes the specified byte[] to this output stream.
     *
     * @param buffer byte[] contains the bytes to be written
     * @param offset offset in the array at which to find the data (rather
     * than starting at 0)
     *
     * @param add length of the data to write
     */
    @Override
    public void write(byte[] buffer, int offset, int add)
    {
        // A negative length skips growing and makes arraycopy throw, leaving the length unchanged.
        if (add >= 0)
        {
            grow (add);
        }
        System.arraycopy (buffer, offset, m_guts, m_length, add);

        m_length += add;
    }

    /**
     * Write all the data written to this OutputStream to another specified
     * OutputStream, directly from the internal buffer without copying it.
     *
     * @param out the OutputStream where to write this byte[]
     *
     * @throws IOException if an exception occurs while writing to the stream
     */
    public void writeTo(OutputStream out)
            throws IOException
    {
        // Writes only the valid bytes, not the whole capacity.
        out.write (m_guts, 0, m_length);
    }

}
