/*
 * Wraps a delegate InputStream so reading, skipping, mark, reset and available each run while
 * holding this forwarder's monitor, so threads sharing one forwarder cannot run these calls at the
 * same time. close, markSupported and toString pass straight through without taking the lock.
 */
package ca.syberia.util;

import java.io.IOException;
import java.io.InputStream;

import net.jcip.annotations.ThreadSafe;

/**
 * Forwards InputStream methods to a delegate stream; reading, skipping,
 * mark and reset are synchronized on this forwarder.
 */ 
@ThreadSafe
public class SynchronizedInputStreamForwarder extends InputStream 
{
	private final InputStream m_stream;

	public SynchronizedInputStreamForwarder(InputStream delegate)
	{
		m_stream = delegate;
	}
	
	@Override
	public String toString() 
	{
		return m_stream.toString();
	}
	
	@Override
	public synchronized int available() throws IOException 
	{
		return m_stream.available();
	}

	@Override
	public void close() throws IOException 
	{
		// Not synchronized, so close can run while another thread is inside a read.
		m_stream.close();
	}

	@Override
	public synchronized void mark(int readLimit) 
	{
		m_stream.mark(readLimit);
	}

	@Override
	public boolean markSupported() 
	{
		return m_stream.markSupported();
	}

	@Override
	public synchronized int read() throws IOException 
	{
		return m_stream.read();
	}

	@Override
	public synchronized int read(byte[] b, int off, int len)
			throws IOException {
		return m_stream.read(b, off, len);
	}

	@Override
	public synchronized int read(byte[] b) throws IOException {
		return m_stream.read(b);
	}

	@Override
	public synchronized void reset() throws IOException 
	{
		m_stream.reset();
	}

	@Override
	public synchronized long skip(long n) throws IOException 
	{
		return m_stream.skip(n);
	}
}
