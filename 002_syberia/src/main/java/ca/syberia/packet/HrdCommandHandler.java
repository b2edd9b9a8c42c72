package ca.syberia.packet;

/**
 * Interface for classes which can receive HRD Command Packets.
 * This interface is meant for one-way transfer of messages from a queue or other source.
 */

public interface HrdCommandHandler {


      /**
        Pass the given ca.syberia.packet.HrdCommandPacket to this object.
      */
      public void put(HrdCommandPacket pkt);

}
