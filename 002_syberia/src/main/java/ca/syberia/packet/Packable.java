package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/** interface to read and write a payload to a packet body 
 */

public interface Packable {

   /** returns the type of data contained in the packet body 
    */

   public int getDataType();

   /** returns the length in bytes of the data */

   public int getDataLength();

   /** writeTo is called by packet classes to place this object's
    * data into a packet body
    */

   public void writeTo(byte[] buffer, int offset );

   /** readFrom is called by packet classes to translate a packet body
    * buffer into this object
    */

   public void readFrom(byte[] buffer, int offset, int length) 
      throws InvalidInputException;
}
