package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/** The RawPacket will output a byte array containing whatever is
* placed in its own byte array, preceded by a body type.
*
*/

public class RawPacket extends Packet {

   public static final int MSG_TYPE = 20;

   public static final int INT_SIZE = 4;

   private int bodyType;
   private int bodyLength;
   byte[] body;

   /**
    * Copies length bytes from the start of buffer. A null buffer is accepted only when length is
    * 0, which gives an empty body. A buffer shorter than length makes arraycopy throw.
    */
   public RawPacket( int type, int length, byte[] buffer) 
      throws InvalidInputException {

      if ( length < 0 )
         throw new InvalidInputException("RawPacket length < 0");

      if ( buffer == null && length > 0 )
         throw new InvalidInputException("RawPacket buffer is null");

      bodyType   = type;

      bodyLength   = length;
      body     = new byte[bodyLength];

      if (length >  0 )
         System.arraycopy(buffer, 0, body, 0, bodyLength);
   }

   /** 
    * Create a new RawPacket instance from a byte array.
    *
    * @param buffer   A byte array containing the bytes of a Raw packet.
    * @param offset   An int containing the offset within the <code>buffer
    *               </code> where the packet starts.
    * @param length   An int containing the length of the packet in bytes.
    * @exception InvalidInputException  If the length is less than 4 bytes.
    */
   public RawPacket(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      readFrom(buffer, offset, length);
   }

   public int getDataType() { return MSG_TYPE;}

   /**
    * A 4-byte big-endian body type plus the body. Example: a 10-byte body gives 14.
    */
   public int getDataLength() { return INT_SIZE + bodyLength; }

   public int getBodyType() { return bodyType; }

   public int getBodyLength() { return bodyLength; }

   public byte[] getBody() { return body; }

   public void writeTo(byte[] dest, int offset ) {

      BigEndian.writeInt(dest, offset, bodyType );

      // body is null after reading a frame of exactly 4 bytes, and then only the type is written.
      if (body != null)
         System.arraycopy(body, 0, dest, offset+INT_SIZE, body.length);
   }

   public void readFrom(byte[] buffer, int offset, int length)
      throws InvalidInputException {

      // Unlike the NMXP packets, this format is big-endian.
      if ( length < INT_SIZE )
         throw new InvalidInputException("RawPacket length < 4 bytes");

      bodyType   = BigEndian.readInt( buffer, offset);

      bodyLength = length - INT_SIZE;

      // A frame with no body leaves body null, not empty, so getBody callers must handle null.
      if (bodyLength > 0) {
         body = new byte[bodyLength];
         System.arraycopy(buffer, offset+INT_SIZE, body, 0, bodyLength);
      } else {
         body = null;
      }

   }

   public String toString() {

      String str = "RawPacket type "+bodyType+", length "+bodyLength;
      return str;
   }


} //--- RawPacket
