package ca.syberia.packet;

import ca.syberia.util.QueueImpl;

/**
* HrdCommandQueue is a thread-safe queue for containing and processing 
* HrdCommandPackets in time order.
*
* @see HrdCommandPacket
*/

public class HrdCommandQueue implements HrdCommandHandler
{
	/** 
	* Number of packets currently in the queue.
	*/
	public int size()
	{
		return impl.size();
	}

	/** 
	* Clear queue.
	*/
	public void clear()
	{
		impl.clear();
	}

	/**
	* Place given packet into the queue.
	*/
	public void put( HrdCommandPacket itemToQueue )
	{
		impl.put( itemToQueue );
	}

	/**
	* Wait for a packet to arrive in the queue, then return it.
	* @see QueueImpl#get()
	*/
	public HrdCommandPacket get() throws InterruptedException
	{
		// The cast holds because impl is private and put() only ever accepts HrdCommandPackets.
		return (HrdCommandPacket) impl.get();
	}

	/**
	* Wait for a packet to arrive in the queue, then return it, or
	* timeout.
	* @see QueueImpl#get(int)
	*/
	public HrdCommandPacket get( int timeout ) throws InterruptedException
	{
		return (HrdCommandPacket) impl.get( timeout );
	}


	/**
	 * Every operation delegates to this single QueueImpl, so blocking, timeout and thread safety
	 * all come from it.
	 */
	private QueueImpl impl = new QueueImpl();

}
