package ca.syberia.packet;

/** The Packet class is the base class for all packet classes.
*/

public abstract class Packet implements Packable {

   /**
    *  Returns the byte array encoded representation of this object */

   public byte[] toBytes() {
      // The array is sized from getDataLength, so writeTo must write exactly that many bytes
      // starting at offset 0.
      byte[] dest = new byte[ getDataLength() ];
      writeTo(dest, 0);
      return dest;
   }

}
