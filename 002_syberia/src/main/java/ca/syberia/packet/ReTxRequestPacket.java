/*
 * Retransmission request: a command packet of type 2 that names a channel, a key type and a
 * first-to-last sequence range. The constructors write these fields into the superclass's packet
 * bytes. The getters read them back, inferring a key type from the channel when none was stored.
 * PacketRingBuffer uses getRequestedKey and the two sequence numbers to mark buffered packets for
 * resending.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * The NMXP ReTxReqestPacket is an HrdCommandPacket with 
 * a cmdType of RETX_REQUEST_CMD
 * 
 * see HrdCommandPacket for the details of the basic command body
 *
 */
public class ReTxRequestPacket extends HrdCommandPacket {


   static final int CMD_TYPE         = 2;

   /**
    * Body layout from byte 7: channel (1 byte), key type (1 byte), spare (1 byte), first sequence
    * at 10, last sequence at 14, and two spare ints at 18 and 22, ending at byte 26.
    */
   static final int OFFSET_TO_CHANNEL = 7;          // 0x1 unsigned byte
   static final int OFFSET_TO_REQTYPE = OFFSET_TO_CHANNEL+1;
   static final int OFFSET_TO_SPARE_0 = OFFSET_TO_REQTYPE+1;
   static final int OFFSET_TO_FIRST_SEQ  = OFFSET_TO_SPARE_0+1;
   static final int OFFSET_TO_LAST_SEQ   = OFFSET_TO_FIRST_SEQ+4;
   static final int OFFSET_TO_SPARE_1 = OFFSET_TO_LAST_SEQ+4;
   static final int OFFSET_TO_SPARE_2 = OFFSET_TO_SPARE_1+4;

   public ReTxRequestPacket( 
      int timeSecs, int instrumentID, int channel, 
      int firstSequence, int lastSequence) {

      // A key type of 0 means none is stored; getKeyType then infers it from the channel.
      this(timeSecs, instrumentID, 0, channel, 
                                    firstSequence, lastSequence);
   }

   public ReTxRequestPacket( 
      int timeSecs, int instrumentID, int reqType, int channel, 
      int firstSequence, int lastSequence) {

      super(timeSecs, instrumentID, CMD_TYPE);

      // Only the low 8 bits of channel are kept. _getChannel reads them back unsigned, so 255
      // survives as 255.
      packet[ OFFSET_TO_CHANNEL ] = (byte) channel;
      packet[ OFFSET_TO_REQTYPE ] = (byte) reqType;
      // spare byte
      packet[ OFFSET_TO_SPARE_0 ] = (byte) 0;

      LittleEndian.writeInt(packet, OFFSET_TO_FIRST_SEQ, firstSequence);
      LittleEndian.writeInt(packet, OFFSET_TO_LAST_SEQ, lastSequence);
      LittleEndian.writeInt(packet, OFFSET_TO_SPARE_1, 0);
      LittleEndian.writeInt(packet, OFFSET_TO_SPARE_2, 0);
   }


   public ReTxRequestPacket(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super(buffer, offset, length);
   }

   private int _getChannel() { 
      return packet[ OFFSET_TO_CHANNEL ] & 0x000000FF;
   }

   private int _getKeyType() { 
      return packet[ OFFSET_TO_REQTYPE ] ;
   }

   public int getChannel() { 
      // access data bytes
      int channel = _getChannel();
      int type = _getKeyType();

      // without a key type, channel 255 denotes Soh, reported as channel 0
      if (type == 0 && channel == 255)
             channel = 0;

      return channel;
   }

   public String getChannelName() { 
      // access data bytes
      int channel = getChannel();
      int type = getKeyType();

      // Example: stored type 0 with channel 255 gives key type 2, so the name is Soh; stored type
      // 6 with channel 3 gives S3.
      if( type == 2) return "Soh";
      if( type == 6 ) return "S"+channel;
      return (""+channel);
   }

   public int getKeyType() { 
      // access data bytes
      int channel = _getChannel();
      int type = _getKeyType();

      // without a key type, channel 255 denotes Soh, anything else a data channel
      if (type == 0) {
         if (channel == 255) type = 2;
         else type = 1;
      }
      // The returned codes line up with DATA_PACKET 1, SOH_PACKET 2 and SERIAL_PACKET 6 in
      // NmxPacketFactory. A nonzero stored type is returned unchanged.
      return type;
   } //--- getKeyType


   public int getFirstSequence() { 
      return LittleEndian.readInt(packet, OFFSET_TO_FIRST_SEQ );
   }

   public int getLastSequence() { 
      return LittleEndian.readInt(packet, OFFSET_TO_LAST_SEQ );
   }

   /**
    * PacketRingBuffer compares this with its own channel key to decide whether the request is
    * meant for it.
    */
   public int getRequestedKey() {
      return getKey();
   }


   public String toString() {
      return ("ReTxRequest "+getInstrumentName()+
         ":"+getChannelName()+" "+getFirstSequence()+"-"+getLastSequence()); 
   }


} //--- ReTxRequestPacket
