/*
 * Maps a table index to a sample rate and back; getIndex returns the first index holding the rate,
 * and any rate not listed yields 0.
 */
package ca.syberia.packet;

public class SampleRateTable
{
	private static final int[] sampleRate =
		{1, 1, 2, 5, 10, 20, 40, 50, 80, 100, 125, 200, 250, 500, 1000, 25, 120, 240, 480, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}; 
	public static int getSampleRate(int index)
	{
		return sampleRate[index];
	}
	
	public static int getIndex(int rate)
	{
		for (int ix = 0; ix < sampleRate.length; ix++)
		{
			if (rate == sampleRate[ix])
			{
				return ix;
			}
		}
		return 0;
	}

}
