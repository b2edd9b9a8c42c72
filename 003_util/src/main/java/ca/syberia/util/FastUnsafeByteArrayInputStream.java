/*
 * Reads bytes straight from the caller's array, which is kept rather than copied, between a start
 * offset and an end bound. A single position advances on read and skip; mark saves it and reset
 * restores it. Later writes by the caller into the array show up in later reads.
 */
package ca.syberia.util;

import java.io.IOException;
import java.io.InputStream;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class FastUnsafeByteArrayInputStream extends    InputStream
{
    private final   byte[]  m_buffer;
    private final   int     m_count;
    private         int     m_position;
    private         int     m_mark;

    /**
     * Instantiates a new fast byte array input stream.
     *
     * @param buffer the buffer
     * @param offset the offset
     * @param length the length
     */
    public FastUnsafeByteArrayInputStream (byte[] buffer, int offset, int length)
    {
        m_buffer = buffer;
        // The end bound is offset plus length, capped at the array size; e.g. a 10-byte array with
        // offset 4 and length 8 reads indexes 4 to 9.
        m_count = Math.min (length + offset, m_buffer.length);
        // The mark starts at the offset, so reset before any mark goes back to the first readable
        // byte.
        m_mark = offset;
        m_position = offset;
    }

    /**
     * Instantiates a new fast byte array input stream.
     *
     * @param buffer the buffer
     */
    public FastUnsafeByteArrayInputStream (byte[] buffer)
    {
        this (buffer, 0, buffer.length);
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    @Override
    public void mark (int readLimit)
    {
        // readLimit is ignored; the mark stays valid however far reading goes.
        m_mark = m_position;
    }
    
    @Override
    public void reset() throws IOException
    {
        m_position = m_mark;
    }

    @Override
    public final int available()
    {
        return m_count - m_position;
    }

    @Override
    public final int read()
    {
        if (m_position < m_count)
        {
            return (m_buffer[m_position++] & 0xff);
        }
        return -1;
    }

    @Override
    public final int read (byte[] b, int off, int len)
    {
        if (m_position >= m_count)
        {
            return -1;
        }
        
        // Returns -1 whenever nothing remains, even for len 0; otherwise copies at most the bytes
        // left.
        int numberBytes = Math.min (m_count - m_position, len);
        System.arraycopy (m_buffer, m_position, b, off, numberBytes);
        m_position += numberBytes;
        
        return numberBytes;
    }

    @Override
    public final long skip (long n)
    {
        // Negative n counts as zero, and n past the end is cut to the bytes left.
        long numberBytes = Math.min (m_count - m_position, n < 0 ? 0 : n);
        m_position += numberBytes;
        return numberBytes;
    }

}
