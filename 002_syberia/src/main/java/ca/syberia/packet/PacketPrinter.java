/*
 * Prints each packet it receives and that packet's oldest sequence number.
 */
package ca.syberia.packet;

class PacketPrinter implements NmxPacketHandler {

   public void put(NmxPacket pkt) { 
      System.out.println("got "+pkt+" osn "+pkt.getOldestSequence()); 
   }

} //--- PacketPrinter
