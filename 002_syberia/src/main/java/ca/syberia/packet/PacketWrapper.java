/*
 * Declares building wrapped byte packets from a Packable or from a body and type, and reading
 * validity, type, length and data offset back.
 */
package ca.syberia.packet;

public abstract class PacketWrapper {
   public abstract byte[] makeWrappedPacket( Packable object );
   public abstract byte[] makeWrappedPacket( byte[] body, int type );
   public abstract int getDataOffset();
   public abstract boolean isValidPacket(byte[] buffer, int offset);
   public abstract int getDataType(byte[] buffer);
   public abstract int getDataLength(byte[] buffer);
}
