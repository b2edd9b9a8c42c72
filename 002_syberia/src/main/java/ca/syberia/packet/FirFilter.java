package ca.syberia.packet;

import ca.syberia.util.Log;

/** This class returns a Decimated, filtered(not RFIR) signal.
Accepts two kinds of packets DecompDataPacket and NmxPacket.
Those data packets whose key matches the key of this filter
are filtered, decimated and passed on to the output handler
as DecompDataPackets.
Shifts the time forward to match the appr. point in the signal.
*/
public class FirFilter
 implements NmxPacketHandler, DecompDataHandler {

	private int key; // input
	private DecompDataHandler handler; // ouput
	private int packetSeconds;
	private int packetSamples;
	private int[] outputBuffer;
	private int bufferIndex;
	private int[] Samples; // processing buffer for the input samples
	private double dbInPktTime; // start time of input packet
	private double dbOutPktTime; // start time of output packet
	private int InPktStartIndex; // index into double buffer of first
			                     // unprocessed sample in input packet
	private int numSavedSamples; // number of saved unprocessed samples
       									// in the filter buffer
	private int filterOrder;
	private double[] filterCoeff;
	private int decimation;
	private double sampleRate;
	private int skips;
	private int TimeTears;


	/** Constructs a new FIR filter given the parameters
	*/
	public FirFilter(int channelKey, DecompDataHandler theHandler,
		  double[] filterCoefficients, int filterDecimation,
                  int packetSecs, double inputSampleRate) {

		key = channelKey;
		handler = theHandler;
		filterOrder = filterCoefficients.length;
		decimation = filterDecimation;
		filterCoeff = filterCoefficients;
		packetSeconds = packetSecs;
		sampleRate = inputSampleRate;
		// Integer arithmetic truncates here. For example, 100 sps over 10 s with decimation 4
		// gives 250 output samples per packet.
		packetSamples = (int)inputSampleRate * packetSecs / filterDecimation;
		outputBuffer = new int[packetSamples];
		// Samples starts empty, so the first copy of saved samples copies nothing.
		Samples = new int[0];
      	numSavedSamples = 0;
      	bufferIndex = 0;
      	dbOutPktTime = 0;
    }


	
/** Called to pass a packet into the FirFilter
	*/
    public void put(DecompDataPacket dp) {
        // Packets for other keys are dropped without notice.
        if(key == dp.getKey()) {
            process(dp.getStartTime(), dp.getSamples(), dp.getSampleRate());
		}
	}
	
	
	
/** Called to pass a packet into the FirFilter
	*/
    public void put(NmxPacket packet) {
		DataPacket dp;
		// NmxPackets that are not DataPackets are ignored.
		if(packet instanceof DataPacket) {
			dp = (DataPacket)packet;
			if(key == dp.getKey()){
				process(dp.getStartTime(), dp.getSamples(), dp.getSampleRate());
			}
		}
	}
	
	
	
	private void process(double pktStartTime, int[]pktSamples, int pktSampleRate) {
		int sampleIndex = 0;
		// a negative count of saved samples is the number of this packet's
		// samples that the decimation steps over
		if (numSavedSamples < 0) {
			// A negative count comes from the end of the previous call: the decimation stepped
			// past the last sample, and that many leading samples of this packet are skipped.
			sampleIndex = -numSavedSamples;
			numSavedSamples = 0;
		}
		
		Log.report(this, 1, 0, key + ": processing " + pktSamples.length + " samp at " +
                   pktSampleRate + " sps, time = " + pktStartTime);

        dbInPktTime = pktStartTime;

        // remember where we are for  later time processing
        InPktStartIndex =  numSavedSamples;

		// check to see if there is a time tear
		checkForTimeTear();

		// align packet to second boundary for beginning filtering
		if (bufferIndex == 0) {
        	double dbStartTime = getStartTime(pktSamples.length);
			sampleIndex = alignToSecond(dbStartTime);
		}

		// Create a local array and leave room for any saved samples
		int numSamples = pktSamples.length + numSavedSamples;
		int[] newSamples = new int[numSamples];
		// The saved samples are the tail of the previous buffer, and the new packet is appended
		// after them.
		System.arraycopy(Samples, Samples.length - numSavedSamples, newSamples, 0,
							numSavedSamples);
		System.arraycopy(pktSamples, 0, newSamples, numSavedSamples, pktSamples.length);
        Samples = newSamples;
			
		// loop and process until not enough samples to process
        while ((numSamples - sampleIndex) >= filterOrder) {
			if (filterOrder != 1) {
                // convolution
                double sum = 0; // the accumulator
		        for (int i = 0; i < filterOrder; i++) {
                	sum += Samples[sampleIndex + i] * filterCoeff[i];
		        }
		        // The cast truncates the double sum toward zero.
		        outputBuffer[bufferIndex] = (int) sum;
			} else {
				// filter = 1, pass-through
				outputBuffer[bufferIndex] = Samples[sampleIndex];
			}
			// update indexes and pointers
			bufferIndex++;
			sampleIndex = sampleIndex + decimation;
			if (bufferIndex == packetSamples) {
                // send the packet and reset the index
                DecompDataPacket outputPacket =
                    new DecompDataPacket(key, dbOutPktTime, outputBuffer,
                                            packetSamples, packetSamples / packetSeconds);
				Log.report(this, 2, 0, key + ": 0ut time = " + dbOutPktTime);
				handler.put(outputPacket);
				bufferIndex = 0;
				outputBuffer = new int[packetSamples];
				// Each following packet's time advances by exactly packetSeconds and is not
				// re-read from the input.
				dbOutPktTime += packetSeconds; // update the output packet time
			}
		}
		
		// Figure out how many samples are left over for processing later
		if (bufferIndex > 0) {
			// This can be negative. For example, with order 1, decimation 4 and 10 samples,
			// outputs come from 0, 4 and 8, and sampleIndex ends at 12, so -2 is saved.
			numSavedSamples = numSamples - sampleIndex;
		} else {
			// If we have nothing waiting, then save some for time reference. 
			if (filterOrder == 1) {
				// The count is capped at the samples available, so a short packet saves all of its
				// samples.
				numSavedSamples = (packetSamples < numSamples) ? packetSamples : numSamples;
			} else {
				numSavedSamples = (filterOrder < numSamples) ? filterOrder : numSamples;
			}
		}
	}

/** Adjust the starting sample to the first second boundary and return 
	its index */
	private int alignToSecond(double dbAlignTime) {
		int startIndex = -1;
        int skippedSeconds = 0;

        // Start at the nearest whole second and step forward one second until the first tap,
        // centred (filterOrder-1)/2 before the second, has a non-negative index. For example,
        // order 5, 100 sps, packet at 12.30 and InPktStartIndex 5: 12 gives -27, and 13 gives 73.
        long lgNearestSecond = Math.round(dbAlignTime);
        while (startIndex < 0) {
            double dbTimeDiff = lgNearestSecond - dbInPktTime;
            startIndex = (int)(InPktStartIndex +
                               Math.round(dbTimeDiff*sampleRate - (filterOrder-1)/2.0));
            lgNearestSecond++;
            skippedSeconds++;
        }

        // Needing more than one try means at least one second boundary was passed over.
        if(skippedSeconds > 1){
            skips++;
            Log.report(this, 3, 0, key + ": number of skips = " + skips);
        }

        // The output time is the centre tap of the first output. Continuing the example, 12.30 +
        // (73 + 2 - 5) / 100 = 13.00.
        double dbTimeFromStart = (startIndex + (filterOrder-1)/2.0 - InPktStartIndex)/sampleRate;
        dbOutPktTime = dbInPktTime + dbTimeFromStart;
       			 
        return startIndex;
	}

/** Check to see if there is a time tear. A tear is detected when the
	new packet starts at least 0.1 s later than the time covered by the
	output and the stored samples. 
	*/
	private void checkForTimeTear() {
		// This is the time just after the last output sample produced so far.
		double dbTimeLastOutSample = dbOutPktTime + ((bufferIndex  * packetSeconds) /
                                                (double)packetSamples);

		// figure out time interval for the samples in storage
		double timeInStorage =  (numSavedSamples - ((filterOrder-1)/2.0))/sampleRate;
		
		// Check if the gap to the new start time exceeds the storage time plus 0.1 s
		if ((dbInPktTime - dbTimeLastOutSample) >= (timeInStorage + 0.1f)) {

            // There is a time tear, reset and maybe send a short packet
            TimeTears++;
            Log.report(this, 4, 0, key + ": number of time tears = " + TimeTears);
            if (bufferIndex != 0) {

				// This short packet carries only the bufferIndex samples produced before the tear.
				DecompDataPacket outputPacket =
                    new DecompDataPacket(key, dbOutPktTime, outputBuffer, bufferIndex,
                                         packetSamples / packetSeconds);
                Log.report(this, 5, 0, key + ": out time = " + dbOutPktTime);
				handler.put(outputPacket);
				bufferIndex = 0;
				outputBuffer = new int[packetSamples];
            }
            // Dropping the saved samples makes the next alignment use only the new packet.
            Samples = new int[0];
			numSavedSamples = 0;
			InPktStartIndex = 0;
		}
	}
		
/* Calculate the start time used for alignment */
	private double getStartTime(int inPktSize) {
		double startTime;
		// Integer division gives 0 unless filterOrder is at least 2 * inPktSize. For example,
		// order 101 with 40-sample packets gives 1, which moves the start back one second.
		int pktsPerSum = filterOrder / (2 * inPktSize);
		startTime = dbInPktTime - pktsPerSum;
		return startTime;
	}



/** Convert object to a printable format */
public String toString() {
    String str = "FirFilter " + filterOrder + " " + decimation + " " +
                 sampleRate + " " + packetSamples + " " + packetSeconds;
    return str;
}


}
