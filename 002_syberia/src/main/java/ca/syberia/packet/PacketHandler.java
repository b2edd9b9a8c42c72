package ca.syberia.packet;

/** The Packet Handler defines the interface needed for
 * classes that accept packets on a put call.
 */
public interface PacketHandler {

  /** interface to handle inputs */

   public void put(Packet packet);

}
