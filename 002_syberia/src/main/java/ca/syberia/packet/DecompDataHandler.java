package ca.syberia.packet;

/** The DecompDataHandler defines the interface needed for
 * classes that accept decompressed data packets on a put call.
 */
public interface DecompDataHandler {
  /** interface to handle inputs */
  public void put(DecompDataPacket packet);
}
