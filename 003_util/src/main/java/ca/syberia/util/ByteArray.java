package ca.syberia.util;

import ca.syberia.util.helper.HashCodeHelper;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jcip.annotations.NotThreadSafe;

/**
 * class to hold <code>byte</code> array
 */
@NotThreadSafe
public class ByteArray implements Cloneable, Sizable {
    private static final int SHORT_SIZE_IN_BYTE = 2;
    private static final int INT_SIZE_IN_BYTE = 4;
    private static final int LONG_SIZE_IN_BYTE = 8;

    private byte[] m_array;
    private int    m_length;
    private int    m_offset;

    /**
     * creates <code>ByteArray</code> from byte array
     * 
     * @param array
     */
    public ByteArray( final byte[] array ) {
        // Wraps the whole array without copying, so writes through this object change the caller's
        // array.
        setArray( array );
    }

    /**
     * create <code>ByteArray</code> from byte array
     * 
     * @param array
     * @param offset
     *            offset to the original byte array
     * @param length
     *            length of this array
     */
    public ByteArray( final byte[] array, final int offset, final int length ) {
        setArray( array, offset, length );
    }

    /**
     * create a sub <code>ByteArray</code> from another <code>ByteArray</code>
     * 
     * @param offset
     *            offset to the original byte array
     * @param length
     *            length of this array
     */
    public ByteArray( final ByteArray bigArray, final int offset, final int length ) {
        setArray( bigArray, offset, length );
    }

    /**
     * get byte array
     * 
     * @return byte array
     */
    public byte[] getArray() {
        // This is the shared backing array itself, not trimmed to the view. Index into it starting
        // at getOffset().
        return m_array;
    }

    /**
     * get offset of this array
     * 
     * @return offset of this array
     */
    public int getOffset() {
        return m_offset;
    }

    /**
     * get byte at index
     * 
     * @param index
     * 
     * @return byte at index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public byte get( final int index ) {
        // Indexes are relative to the view: index 0 is getArray()[getOffset()].
        if ( index >= m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        return m_array[ m_offset + index ];
    }

    /**
     * get <code>int</code> at index
     * 
     * @param index
     * 
     * @return <code>int</code> 4 bytes at index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public int getInt( final int index ) {
        // An int needs four bytes, so with length 10 the last valid index is 6.
        if ( index + INT_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        return readInt( index );
    }

    /**
     * get <code>short</code> at index
     * 
     * @param index
     * 
     * @return <code>short</code> 2 bytes at index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public short getShort( final int index ) {
        if ( index + SHORT_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        return readShort( index );
    }

    /**
     * get <code>long</code> at index
     * 
     * @param index
     * 
     * @return <code>long</code> 8 bytes at index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public long getLong( final int index ) {
        if ( index + LONG_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        return readLong( index );
    }

    /**
     * get the whole array as a new array
     * 
     * @return copy of the bytes of this array
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public byte[] toArray() {
        return this.get( 0, this.getLength() );
    }

    /**
     * get the portion of array as a new array
     * 
     * @param beginIndex
     *            first byte to get
     * @param endIndex
     *            last byte to get + 1
     * 
     * @return byte array at index beginIndex to endIndex - 1
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public byte[] get( final int beginIndex, final int endIndex ) {
        // Both ends are checked against the view's end and the backing array's end, and endIndex
        // may equal the length. With offset 4 and length 10, get(2, 5) copies backing bytes 6 to
        // 8.
        final int myBeginOffset = beginIndex + m_offset;

        if ( myBeginOffset <= m_offset + m_length && myBeginOffset <= m_array.length ) {
            // within bounds
        } else {
            throw new ArrayIndexOutOfBoundsException( beginIndex );
        }

        final int myEndOffset = endIndex + m_offset;

        if ( myEndOffset <= m_offset + m_length && myEndOffset <= m_array.length ) {
            // within bounds
        } else {
            throw new ArrayIndexOutOfBoundsException( endIndex );
        }

        final byte[] buffer = new byte[ endIndex - beginIndex ];

        System.arraycopy( m_array, myBeginOffset, buffer, 0, buffer.length );

        return buffer;
    }

    /**
     * set byte <code>b</code> at index
     * 
     * @param b
     * @param index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public void set( final byte b, final int index ) {
        if ( index >= m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        m_array[ m_offset + index ] = b;
    }

    /**
     * set integer
     * 
     * @param value
     * @param index
     */
    public void setInt( final int value, final int index ) {
        if ( index + INT_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        // Written into the shared backing array, so every view over it sees the change.
        BigEndian.writeInt( m_array, m_offset + index, value );
    }

    /**
     * set short
     * 
     * @param value
     * @param index
     */
    public void setShort( final short value, final int index ) {
        if ( index + SHORT_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        BigEndian.writeShort( m_array, m_offset + index, value );
    }

    /**
     * set long
     * 
     * @param value
     * @param index
     */
    public void setLong( final long value, final int index ) {
        if ( index + LONG_SIZE_IN_BYTE > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }

        BigEndian.writeLong( m_array, m_offset + index, value );
    }

    /**
     * set byte array <code>b</code> at index index, index + 1, index + 2,
     * ....index + b.length - 1
     * 
     * @param b
     * @param index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public void set( final byte[] b, final int index ) {
        // A null source is ignored rather than rejected.
        if ( b == null ) {
            return;
        }

        if ( b.length + index > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index + b.length - 1 );
        }

        System.arraycopy( b, 0, m_array, m_offset + index, b.length );
    }

    /**
     * set <code>b</code> at index index, index + 1, index + 2,
     * ....index + b.length - 1
     * 
     * @param b
     * @param index
     * 
     * @throws ArrayIndexOutOfBoundsException
     */
    public void set( final ByteArray b, final int index ) {
        if ( b == null ) {
            return;
        }

        if ( index + b.getLength() > m_length ) {
            throw new ArrayIndexOutOfBoundsException( index + b.getLength() - 1 );
        }

        // Copies from b's own view, honouring its offset. System.arraycopy handles overlap when
        // both views share one backing array.
        System.arraycopy( b.getArray(), b.getOffset(), m_array, m_offset + index, b
                .getLength() );
    }

    /**
     * write body to stream
     * 
     * @param stream
     * 
     * @throws IOException
     */
    public void write( final DataOutput stream ) throws IOException {
        // Nothing is written, and no error is raised, when the view is empty or runs past the end
        // of the backing array.
        if ( m_array == null || m_array.length < 1 || m_length < 1 ||
             m_length + m_offset > m_array.length ) {
            return;
        }

        stream.write( m_array, m_offset, m_length );
    }

    /**
     * write body to DataOutputStream
     * 
     * @param stream
     * 
     * @throws IOException
     */
    public void write( final DataOutputStream stream ) throws IOException {
        // DataOutputStream is both a DataOutput and an OutputStream, so without this overload a
        // call with one would be ambiguous.
        if ( m_array == null || m_array.length < 1 || m_length < 1 ||
             m_length + m_offset > m_array.length ) {
            return;
        }

        stream.write( m_array, m_offset, m_length );
    }

    /**
     * write body to stream
     * 
     * @param stream
     * 
     * @throws IOException
     */
    public void write( final OutputStream stream ) throws IOException {
        if ( m_array == null || m_array.length < 1 || m_length < 1 ||
             m_length + m_offset > m_array.length ) {
            return;
        }

        stream.write( m_array, m_offset, m_length );
    }

    /**
     * set byte array to this <code>ByteArray</code>
     * 
     * @param array
     *            use array.length as length of this <code>ByteArray</code>
     */
    public void setArray( final byte[] array ) {
        // Views the whole array from offset 0. A null array throws NullPointerException here.
        setArray( array, 0, array.length );
    }

    /**
     * set byte array to this <code>ByteArray</code>
     * 
     * @param array
     *            the byte array to wrap
     * @param offset
     *            offset to the original byte array
     * @param length
     *            length of this <code>ByteArray</code>
     */
    public void setArray( final byte[] array, final int offset, final int length ) {
        // The view must end within array: offset 2 with length 8 needs an array of at least 10
        // bytes.
        if ( offset + length > array.length ) {
            throw new ArrayIndexOutOfBoundsException( "Array must be at least " +
                                                      ( offset + length ) );
        }

        // Kept by reference, not copied.
        m_array = array;
        m_offset = offset;
        m_length = length;
    }

    /**
     * set the backing array of another <code>ByteArray</code> to this <code>ByteArray</code>
     * 
     * @param array
     *            the <code>ByteArray</code> whose backing array is shared
     * @param offset
     *            offset relative to the other <code>ByteArray</code>
     * @param length
     *            length of this <code>ByteArray</code>
     */
    public void setArray( final ByteArray array, final int offset, final int length ) {
        // Shares the other view's backing array. The offset counts from that view's start, so an
        // outer offset of 4 plus offset 2 gives 6 in the backing array. No range check is made
        // here.
        m_array = array.m_array;
        m_offset = array.m_offset + offset;
        m_length = length;
    }

    /**
     * get <code>InputStream</code> from this array
     * 
     * @return <code>InputStream</code> from this array
     */
    public InputStream getInputStream() {
        return getInputStream( 0, m_length );
    }

    /**
     * get <code>InputStream</code> from this array
     * 
     * @param offset
     *            offset to this array
     * 
     * @return <code>InputStream</code> from this array
     */
    public InputStream getInputStream( final int offset, final int length ) {
        // offset is relative to this view, not to the backing array.
        return new FastUnsafeByteArrayInputStream( m_array, m_offset + offset, length );
    }

    /**
     * get amount of data available
     * 
     * @return amount of data available
     */
    public int getLength() {
        return m_length;
    }

    /**
     * clone this <code>ByteArray</code>
     * 
     * @return clone of this <code>ByteArray</code>
     */
    public Object clone() {
        try {
            final ByteArray clone = (ByteArray) super.clone();
            // The clone gets its own copy of only the viewed bytes, so it has offset 0 and shares
            // nothing with this object. super.clone alone would leave both on the same array.
            final byte[] bytes = new byte[ m_length ];

            System.arraycopy( m_array, m_offset, bytes, 0, m_length );
            clone.setArray( bytes );
            return clone;
        } catch ( final CloneNotSupportedException e ) {
            // fall back to building a new instance below
        }

        // Used when super.clone throws; builds an equivalent copy.
        final byte[] bytes = new byte[ m_length ];

        System.arraycopy( m_array, m_offset, bytes, 0, m_length );
        return new ByteArray( bytes );
    }

    /**
     * read unsigned byte at index
     * 
     * @param index
     * 
     * @return unsigned byte
     */
    public short readUByte( final int index ) {
        // The read* methods make no check against the view's length. The get* methods check first.
        return BigEndian.readUByte( m_array, m_offset + index );
    }

    /**
     * read unsigned short at index
     * 
     * @param index
     * 
     * @return unsigned short
     */
    public int readUShort( final int index ) {
        return BigEndian.readUShort( m_array, m_offset + index );
    }

    /**
     * read short[2 bytes] at index
     * 
     * @param index
     * 
     * @return short[2 bytes]
     */
    public short readShort( final int index ) {
        return BigEndian.readShort( m_array, m_offset + index );
    }

    /**
     * read unsigned int24 bits at index
     * 
     * @param index
     * 
     * @return unsigned int24 bits
     */
    public int readUInt24( final int index ) {
        return BigEndian.readUInt24( m_array, m_offset + index );
    }

    /**
     * read int24 bits at index
     * 
     * @param index
     * 
     * @return int24 bits
     */
    public int readInt24( final int index ) {
        return BigEndian.readInt24( m_array, m_offset + index );
    }

    /**
     * read int[4 bytes] at index
     * 
     * @param index
     * 
     * @return int[4 bytes]
     */
    public int readInt( final int index ) {
        return BigEndian.readInt( m_array, m_offset + index );
    }

    /**
     * read unsigned int[4 bytes] at index
     * 
     * @param index
     * 
     * @return unsigned int32
     */
    public long readUInt( final int index ) {
        return BigEndian.readUInt( m_array, m_offset + index );
    }

    /**
     * read long[8 bytes] at index
     * 
     * @param index
     * 
     * @return long[8 bytes]
     */
    public long readLong( final int index ) {
        return BigEndian.readLong( m_array, m_offset + index );
    }

    @Override
    public int hashCode() {
        // Only the length and the last byte are mixed in. This stays consistent with equals, since
        // equal views share both. {1, 2, 9} hashes from length 3 and byte 9.
        final int theLength = this.getLength();
        final int answer = HashCodeHelper.hash( theLength );

        if ( theLength == 0 ) {
            return answer;
        }
        return HashCodeHelper.hash( answer, this.get( theLength - 1 ) );

    }

    @Override
    public boolean equals( final Object obj ) {
        if ( ( obj == null ) || !( obj instanceof ByteArray ) ) {
            return false;
        }

        final ByteArray that = (ByteArray) obj;

        // Two views without a backing array are equal. Otherwise only length and content count,
        // not the offset or which backing array is used.
        if ( this.getArray() == null && that.getArray() == null ) {
            return true;
        }

        if ( this.getLength() != that.getLength() ) {
            return false;
        }

        for ( int cntr = 0; cntr < this.getLength(); cntr++ ) {
            if ( that.get( cntr ) != this.get( cntr ) ) {
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see ca.syberia.util.Sizable#sizeof()
     */
    public int sizeof() {
        // The size of the view, not of the backing array.
        return this.getLength();
    }

}
