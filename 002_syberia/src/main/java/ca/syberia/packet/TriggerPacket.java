/*
 * Abstract base for trigger messages; it reports MSG_TYPE as its data type, and toFullString falls
 * back to toString.
 */
package ca.syberia.packet;

public abstract class TriggerPacket extends Packet
{
	public static final int MSG_TYPE = 5;
	
	public TriggerPacket()
	{
	}
	
	public int getDataType()
	{
		return MSG_TYPE;
	}
	
    public String toFullString()
    {
      return toString();
    }
	
}
