package ca.syberia.packet;

/**
* <code>NmxPacketBuffer</code> implements a circular buffer for storing NmxPackets.  
* The buffer will hold a fixed number of packets, with older packets being
* replaced by newer ones. 
* <code>NmxPacketBuffer</code> 
* is also an <code>NmxPacketHandler</code> so that packets inserted
* into the buffer may be processed as appropriate.
* Similarly, an <code>NmxPacketBuffer</code> can send its packets to
* an <code>NmxPacketHandler</code>.
*
* @see NmxPacketHandler
* @see Packet
*/

public class NmxPacketBuffer implements NmxPacketHandler
{
	/**
	 * Held packets occupy slots firstPacket .. firstPacket+numPackets-1, modulo capacity, oldest
	 * first.
	 */
	private int capacity              = 1; //max number of packets we will hold
	private int numPackets              = 0; //current number of packets we are holding
	private int firstPacket             = 0; //index of first packet we are holding
	private NmxPacket buffer[] = null;
        
        /**
	* Construct a buffer to hold bufferLength packets.  Note that a
	* cost is associated with each packet stored.
	*/
	public NmxPacketBuffer(int bufferLength) 
        {
		reset(bufferLength);
	}
        
        /**
	* Reconstructs to hold a new buffer length of packets. This 
	* erases all packets held.
	*/
        public synchronized void reset(int bufferLength)
        {
                // Any length of 1 or less, including zero and negatives, becomes a capacity of 1.
                if (bufferLength>1)
			this.capacity = bufferLength;
		else
			this.capacity = 1;
                
		buffer = new NmxPacket[capacity];
                
		this.numPackets = 0;
		this.firstPacket = 0;
        }
        
        /**
	* Place a packet in the buffer; replacing the oldest packet if buffer is full.
	*/
	public synchronized void put(NmxPacket pkt) 
        {
		// Writes to the slot after the newest packet. When the buffer is full that is the oldest
		// slot, so firstPacket moves on. For example, capacity 3, first 0: write slot 0, first
		// becomes 1.
		buffer[ ( firstPacket + numPackets ) % capacity ] = pkt;
		if ( numPackets < capacity )
			numPackets++;
		else
			firstPacket = ( firstPacket + 1 ) % capacity;
	}
        
	/**
	* Pass all contained packets to given NmxPacketHandler.
	* Useful to "pump" time-sliced data out of a buffer.
	*/
        public void sendTo(NmxPacketHandler handler)
        {
                // Asking for capacity is capped to numPackets inside, so this sends every held
                // packet.
                sendTo(handler, capacity);
        }
        
	/**
	* Pass the newest "numToSend" contained packets to given NmxPacketHandler.
	* Useful to "pump" time-sliced data out of a buffer.
	*/
        public synchronized void sendTo(NmxPacketHandler handler, int numToSend)
        {
		// A negative count makes the loop start past numPackets, so nothing is sent.
		if ( numToSend > numPackets )
                {
			numToSend = numPackets;
                }
		for (int ipkt = numPackets-numToSend; ipkt < numPackets; ++ipkt)
                {
                        // Handlers run while this buffer's lock is held, so put() from other
                        // threads waits until sending ends.
                        handler.put(buffer[(firstPacket + ipkt) % capacity]);
                }
	}
}
