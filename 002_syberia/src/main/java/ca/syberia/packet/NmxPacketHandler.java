package ca.syberia.packet;

/** The NmxPacket Handler defines the interface needed for
 * classes that accept NMXP packets on a put call.
 */
public interface NmxPacketHandler {

  /** interface to handle inputs */

  public void put(NmxPacket packet);

}
