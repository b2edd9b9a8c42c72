package ca.syberia.packet;

import ca.syberia.util.QueueImpl;

/**
 * NmxPacketQueue implements the Get and Put methods for NmxPacket
 * objects, delegating to a QueueImpl.
 */

public class NmxPacketQueue implements NmxPacketHandler {

   /** the number of objects in the queue */

   public int size() { return impl.size(); }

   /** clear the queue */

   public void clear() { impl.clear(); }

   /** put a new packet onto the queue */

   public void put(NmxPacket item) { impl.put(item); }

   /** get the oldest object from the queue, waiting if necessary */

   public NmxPacket get() throws InterruptedException { 
      // The cast cannot fail: impl is private and only put(NmxPacket) adds to it.
      return (NmxPacket) impl.get(); 
   }

   /** get the oldest object from the queue, waiting at most
    * the specified timeout
    */

   public NmxPacket get(int timeout) throws InterruptedException { 
      return (NmxPacket) impl.get(timeout); 
   }

   /**
    * Each queue owns its own QueueImpl; this class adds no locking of its own.
    */
   private QueueImpl impl = new QueueImpl();


} //--- NmxPacketQueue
