package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
* A packet factory that builds NMX packets.
*
* @see NmxPacket
*/

public class NmxPacketBuilder {

	public NmxPacketBuilder() {
	}

	/**
	 * Create an NmxPacket from a byte array that starts with the OSN.
	 *
	 * @param buffer	a byte array containing the packet
	 * @param bufferOffset	offset to start reading from
	 * @param length	length of data
	 * @throws InvalidInputException
	*/
	public NmxPacket createPacket(
		byte[] buffer, int bufferOffset, int length
	) throws InvalidInputException {
		// Input starts with the OSN and length counts it. The bytes are copied.
		return new NmxPacket( buffer, bufferOffset, length );
	}

	/** 
	 * Create an NmxPacket from a byte array without OSN and the given oldest sequence number.
	 */
	public NmxPacket createPacket(
		byte[] buffer, int oldest
	) throws InvalidInputException
	{
		// Input has no OSN. The array is kept by reference, not copied.
		return new NmxPacket( buffer, oldest );
	}


}
