/*
 * Decodes a block of 17-byte bundles into a series of integer samples. Each bundle starts with a
 * code byte that holds four 2-bit sub-frame codes. Four 4-byte sub-frames follow, and each packs
 * four byte differences, two short differences, one int difference, or nothing. setData supplies
 * the raw bytes and the starting value, and getNumSamples sizes the output from the lookup table.
 * getSamples walks the same bundles, adding each difference to a running value, and both methods
 * stop at the first null bundle.
 */
package ca.syberia.util;

public class NMXPDataBundles
//////////////////////////////
{
	/**
	 * One code byte plus four 4-byte sub-frames.
	 */
	public final static int BUNDLE_SIZE = 17;

	/**
	 * A bundle whose code byte equals this ends decoding, so it and any later bundles add no
	 * samples.
	 */
	public final static byte NULL_BUNDLE = 9;

	static final byte BYTE_PACKING = 1;

	static final byte SHORT_PACKING = 2;

	static final byte LONG_PACKING = 3;

	// list of number of samples per Mini-X bundle code
	static final int[] SAMPLES_PER_MINI_X = {
	//////////////////////////////////////////

	0, 4, 2, 1, 4, 8, 6, 5, 2, 6, 4, 3, 1, 5, 3, 2,

	4, 8, 6, 5, 8, 12, 10, 9, 6, 10, 8, 7, 5, 9, 7, 6,

	2, 6, 4, 3, 6, 10, 8, 7, 4, 8, 6, 5, 3, 7, 5, 4,

	1, 5, 3, 2, 5, 9, 7, 6, 3, 7, 5, 4, 2, 6, 4, 3,

	4, 8, 6, 5, 8, 12, 10, 9, 6, 10, 8, 7, 5, 9, 7, 6,

	8, 12, 10, 9, 12, 16, 14, 13, 10, 14, 12, 11, 9, 13, 11, 10,

	6, 10, 8, 7, 10, 14, 12, 11, 8, 12, 10, 9, 7, 11, 9, 8,

	5, 9, 7, 6, 9, 13, 11, 10, 7, 11, 9, 8, 6, 10, 8, 7,

	2, 6, 4, 3, 6, 10, 8, 7, 4, 8, 6, 5, 3, 7, 5, 4,

	6, 10, 8, 7, 10, 14, 12, 11, 8, 12, 10, 9, 7, 11, 9, 8,

	4, 8, 6, 5, 8, 12, 10, 9, 6, 10, 8, 7, 5, 9, 7, 6,

	3, 7, 5, 4, 7, 11, 9, 8, 5, 9, 7, 6, 4, 8, 6, 5,

	1, 5, 3, 2, 5, 9, 7, 6, 3, 7, 5, 4, 2, 6, 4, 3,

	5, 9, 7, 6, 9, 13, 11, 10, 7, 11, 9, 8, 6, 10, 8, 7,

	3, 7, 5, 4, 7, 11, 9, 8, 5, 9, 7, 6, 4, 8, 6, 5,

	2, 6, 4, 3, 6, 10, 8, 7, 4, 8, 6, 5, 3, 7, 5, 4,

	                                               };

	private byte m_numBundles;

	private int m_initialValue;

	/**
	 * Stays null until setData accepts an array; until then the bundle count is 0, so getSamples
	 * returns an empty array and getNumSamples returns 0.
	 */
	private byte[] m_data;

	public NMXPDataBundles()
	////////////////////////
	{
	}

	public NMXPDataBundles(int initialValue, byte[] data)
	/////////////////////////////////////////////////////
	{
		setData(initialValue, data);
	}

	public void setData(int initialValue, byte[] data)
	//////////////////////////////////////////////////
	{
		// Null arrays and lengths that are not a multiple of 17 are ignored, leaving the earlier
		// data, initial value and count unchanged; a 34-byte array gives 2 bundles, while a
		// 35-byte one is dropped.
		if((data != null) && (data.length % BUNDLE_SIZE == 0))
		{
			m_initialValue = initialValue;
			m_data = data;
			m_numBundles = (byte)(m_data.length / BUNDLE_SIZE);
		}
	}

	/**
	 * @return array of integers holding the sample values in
	 *         the time series
	 */
	public int[] getSamples()
	///////////////////////
	{
		int numSamples = getNumSamples();
		if(numSamples < 0)
			numSamples = 0;

		int xCode;
		int numBundles = getNumBundles();
		int[] samples = new int[numSamples];
		int last = getInitialValue();
		int sample = 0;
		int offset;
		int bundleCode;
		for(int bundle = 0; bundle < numBundles; ++bundle)
		{
			offset = bundle * BUNDLE_SIZE;
			// Masking to 0..255 lets the code compare with NULL_BUNDLE and yield sub-frame codes
			// without sign extension.
			bundleCode = m_data[offset] & 0xff;
			if(bundleCode == NULL_BUNDLE)
				break;

			// Skip the code byte so offset points at sub-frame 0.
			++offset;
			for(int i = 0; i < 4; ++i)
			{
				xCode = getXCode(bundleCode, i);
				switch(xCode)
				{
				case BYTE_PACKING:
					// Each value is a signed difference added to the running value; with initial
					// value 100 and bytes 1 and -2, the samples are 101 and 99.
					samples[sample++] = last += m_data[offset];
					++offset;
				samples[sample++] = last += m_data[offset];
				++offset;
				samples[sample++] = last += m_data[offset];
				++offset;
				samples[sample++] = last += m_data[offset];
				++offset;
				break;

				case SHORT_PACKING:
					// Short and int differences are read little-endian at the current offset.
					last += LittleEndian.readShort(m_data, offset);
					samples[sample++] = last;
					offset += 2;
					last += LittleEndian.readShort(m_data, offset);
					samples[sample++] = last;
					offset += 2;
					break;

				case LONG_PACKING:
					last += LittleEndian.readInt(m_data, offset);
					samples[sample++] = last;
					offset += 4;
					break;

				// Only code 0 reaches here, since getXCode returns 0 to 3.
				default: // unused sub-frame, 4 bytes without samples
					offset += 4;
					break;
				}
			}
		}

		return samples;
	}

	/**
	 * @return total number of samples in this block of bundles
	 */
	public int getNumSamples()
	//////////////////////////
	{
		int numSamples = 0;
		int numBundles = getNumBundles();
		int xCode;
		for(int bundle = 0; bundle < numBundles; ++bundle)
		{
			xCode = m_data[bundle * BUNDLE_SIZE] & 0xff;
			if(xCode == NULL_BUNDLE)
				break;

			// The table gives the number of samples a code byte yields; 0x5A splits into codes 1,
			// 1, 2, 2, giving 4+4+2+2 = 12.
			numSamples += SAMPLES_PER_MINI_X[xCode];
		}

		return numSamples;
	}

	/**
	 * @return initial value of this block of bundles
	 */
	public int getInitialValue()
	/////////////////////////////
	{
		return m_initialValue;
	}

	public void setInitialValue(int x)
	/////////////////////////////////
	{
		m_initialValue = x;
	}

	/**
	 * @return number of bundles in this data set
	 */
	public byte getNumBundles()
	/////////////////////////
	{
		return m_numBundles;
	}

	/**
	 * @return number of data bytes in this object
	 */
	public int getSize()
	///////////////////
	{
		// Counts all accepted bundles, including any after a null bundle.
		return getNumBundles() * BUNDLE_SIZE;
	}

	/**
	 * @return the raw bundle data
	 */
	public byte[] getData()
	//////////////////////
	{
		return m_data;
	}

	/**
	 * @param bundleCode the Mini-X bundle code
	 * @param subFrame index of the sub-frame within the bundle, 0 to 3
	 * @return Mini-X code
	 */
	public int getXCode(int bundleCode, int subFrame)
	/////////////////////////////////////////////////
	{
		// Sub-frame 0 sits in the top two bits; for 0x5A, sub-frame 0 shifts by 6 to give 1, and
		// sub-frame 3 shifts by 0 to give 2.
		return (bundleCode >> (2 * (3 - subFrame))) & 3;
	}
}
