package ca.syberia.packet;

import ca.syberia.util.QueueImpl;

/**
 * A queue whose generatable  messages are instances of ca.syberia.packet.DecompDataPacket(s); and
 * whose consumable messages are instances of ca.syberia.packet.DecompDataPacket(s).
	Usage: the exception InterruptedException is to be caught if this interface is implemented by or used to get messages.
*/


public class DecompDataQueue implements DecompDataHandler {

    /**
     * Return the number of elements in the queue.
     */
    public int size() { return impl.size(); }
		
    
    /**
	Remove all messages from this queue.
    */
    public void clear() {
    	impl.clear(); 
    }

    /**
        Insert the ca.syberia.packet.DecompDataPacket into this queue.
    */
	public void put(ca.syberia.packet.DecompDataPacket item) {
		// Only DecompDataPackets go in, which is what lets the casts in get() hold.
		impl.put(item);
	}
	
    /**
        Remove a ca.syberia.packet.DecompDataPacket from this queue.
    */
	public ca.syberia.packet.DecompDataPacket get()
								throws InterruptedException
	{
		// This waits on the underlying queue and may end with InterruptedException.
		return (ca.syberia.packet.DecompDataPacket) impl.get();
	}
	
    /**
        Remove a ca.syberia.packet.DecompDataPacket from this queue,
        waiting up to the given timeout.
    */
	public ca.syberia.packet.DecompDataPacket get(int timeout)
								throws InterruptedException
	{
		return (ca.syberia.packet.DecompDataPacket) impl.get(timeout);
	}

	/**
	 * All storage and waiting is done by impl; this class only fixes the element type.
	 */
	private QueueImpl impl = new QueueImpl();

}
