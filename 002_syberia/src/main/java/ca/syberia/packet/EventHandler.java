package ca.syberia.packet;

/**
 * Define the handler interface EventHandler.
 * used for packets of type ca.syberia.packet.EventPacket
*/


public interface EventHandler {


      /**
       * Takes one EventPacket per call; nothing is returned to the sender.
       */
      public void put(EventPacket item);

}
