/*
 * Reads a log entry out of an NMX packet: a severity byte and a text message that runs to the end
 * of the packet. It reports a fixed channel, which NmxPacket folds into the packet key.
 * Construction and length checks are inherited unchanged.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class LogPacket extends NmxPacket {

	public static final int PACKET_TYPE = 5;
	public static final int LOG_CHANNEL = 7;

	public final static String SUBTYPE_NAME = "Log";

	/**
	 * Offsets index guts, which excludes the 4-byte OSN: severity is at 7+8 = 15, and the message
	 * starts at 17.
	 */
	public static final int OFFSET_TO_SEVERITY = NmxPacket.OFFSET_TO_INSTR_ID + 8;
	public static final int OFFSET_TO_MESSAGE  = NmxPacket.OFFSET_TO_INSTR_ID + 10;
	
	/* ---------------+
	   | Constructors |
	   +--------------*/
		
	/** 
	* @param buffer           byte array of packet
	* @param oldestAvailable  oldest sequence number in the ReTx buffer
	*/
	public LogPacket( byte[] buffer, int oldestAvailable ) throws InvalidInputException
	{
		super( buffer, oldestAvailable );
	}
	
	public LogPacket( byte[] buffer, int offset, int availableBytes ) throws InvalidInputException
	{
		super( buffer, offset, availableBytes );
	}
	
	/* ---------------------+
	   | Constructors' end. |
	   +--------------------*/


	/* ------------------+
	   | Inquiry Methods |
	   +-----------------*/
	public int getChannel()
	{
		return LOG_CHANNEL;
	}
	
	public String getSubTypeName()
	{
		return SUBTYPE_NAME;
	}
	
	/* -----------------------+
	   | Inquiry Methods end. |
	   +----------------------*/
	public int getSeverity()
	{
		return guts[OFFSET_TO_SEVERITY]; // byte at offset 15
	}
	
	public char getSeverityChar()
	{
		// Same byte as getSeverity, cast to a character code instead of an int.
		return (char)(guts[OFFSET_TO_SEVERITY]); // byte at offset 15
	}
	
	public String getMessage()
	{
		// Takes every byte from 17 to the end as text; trim then strips leading and trailing
		// characters up to space, NUL padding included.
		String str = LittleEndian.readString(guts, OFFSET_TO_MESSAGE, guts.length - OFFSET_TO_MESSAGE);
		return str.trim();
	}
}
