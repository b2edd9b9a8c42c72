package ca.syberia.packet;

import ca.syberia.util.LittleEndian;

/**
 * The Packet RingBuffer keeps the most recent packets of one channel
 * and forwards them to a handler. Retransmission requests for that
 * channel cause buffered packets to be forwarded again.
 *
 */
public class PacketRingBuffer 
   implements NmxPacketHandler, 
              HrdCommandHandler {

   /**
    * Largest number of retransmissions forwarded by one put or forwardPendingRetx call.
    */
   static final int DEFAULT_SEND_LIMIT = 10;
   private int key;
   private int capacity;
   NmxPacketHandler handler;
   private PacketHolder[] ringBuffer;
   private int packetCount;
   /**
    * Slot of the oldest buffered packet. Logical position i is stored at (oldestIndex + i) %
    * capacity.
    */
   private int oldestIndex;
   private int newestSequence;
   private int oldestSequence;
   private int sendLimit;
   private boolean retxPending;

   /**
    * Storing a new packet clears the requested flag, so an overwritten slot is never retransmitted
    * for its old request.
    */
   class PacketHolder {
      private NmxPacket    packet;
      private boolean   requested;
      PacketHolder() { packet    = null;
                       requested = false; }
      void      setPacket( NmxPacket pkt ) { packet    = pkt; 
                                          requested = false;
                                        }
      void      setRequested( boolean req ) { requested = req; }
      NmxPacket getPacket    ()   { return packet; }
      boolean   isRequested()   { return requested; }
   }

   public PacketRingBuffer( int channelKey, 
                            int rbfCapacity, 
                            NmxPacketHandler pktHandler ) {
      key         = channelKey;
      capacity    = rbfCapacity;
      // set capacity if 1 or higher otherwise set to 1
      if ( capacity < 1 ) capacity = 1;
      handler     = pktHandler;
      ringBuffer  = new PacketHolder[capacity];
      for( int ix = 0; ix < capacity; ix ++ )
         ringBuffer[ix] = new PacketHolder();
      packetCount   = 0;
      oldestIndex   = 0;
      newestSequence = 0;
      oldestSequence = 0;
      retxPending   = false;
      sendLimit     = DEFAULT_SEND_LIMIT;   
   }

   public void setHandler( NmxPacketHandler pktHandler ) { 
      handler = pktHandler;
   }

   public void setSendLimit( int limit ) {
      if ( limit >= 0 ) sendLimit = limit;
   }

   /**
    * Example: capacity 6, oldestIndex 4, position 3 gives slot (4+3) % 6 = 1.
    */
   private int indexOf( int index ) { 
      return (oldestIndex+index) % capacity; 
   }

   /**
    * Only the count is reset. oldestIndex and the stored holders stay, and the next packet is
    * written at oldestIndex.
    */
   public synchronized void clear() { packetCount = 0; }

   /**
    * Order matters: store the packet, refresh oldestSequence, send the new packet, then drain
    * pending retransmissions behind it.
    */
   public synchronized void put ( NmxPacket packet ) {
      // ignore null packets
      if ( packet == null ) return;
      // ignore packets keyed to other channels
      if ( packet.getKey() != key ) return; 

      // An equal sequence also counts as a restart, so a duplicate empties the buffer too.
      int packetSequence = packet.getSequenceNumber();
      // clear buffer on lower new packet sequence
      if ( packetSequence <= newestSequence ) clear();

      // update newestSequence
      newestSequence = packetSequence;

      // add new packet at top of ring buffer
      if (capacity > 0 ) {
         // When full, position packetCount maps to oldestIndex, so the new packet overwrites the
         // oldest and oldestIndex moves up one. Example: capacity 6, oldestIndex 2: write slot 2,
         // oldestIndex becomes 3.
         ringBuffer[ indexOf( packetCount ) ].setPacket(packet);
         // handle packet count < capacity counter
         if ( packetCount < capacity ) 
            packetCount++;
         else       // set index of next oldest sequence
            oldestIndex = indexOf( 1 );
      }

      // update oldest sequence to that of the oldest buffered packet
      oldestSequence = ringBuffer[ oldestIndex ].getPacket().getSequenceNumber();
      // send new packet to output
      send ( packet );
      // forward queued retx packets        
      forwardPendingRetx( sendLimit );
    }

   /**
    * Only ReTxRequestPacket commands keyed to this channel mark packets. Other commands and keys
    * return without effect.
    */
   public synchronized void  put( HrdCommandPacket command ) {
      // ignore null packets or packets not retx requests
      if ( command == null ) return;
      if ( !(command instanceof ReTxRequestPacket) ) return;
      ReTxRequestPacket request = (ReTxRequestPacket) command;
System.out.println("retx "+request+" key "+request.getKey()+" want "+key);
      // ignore if keyed to other channels
      if ( request.getRequestedKey() != key ) return;
      // truncate first and last sequence numbers to be 
      // within buffer range
      int firstRequested = request.getFirstSequence();
      // After clamping, a request lying wholly outside the buffered range ends with first > last
      // and marks nothing.
      int lastRequested  = request.getLastSequence();
      if (firstRequested < oldestSequence) firstRequested = oldestSequence;
      if (lastRequested  > newestSequence) lastRequested = newestSequence;
      // flag this buffer as having a retx to process
      retxPending = true;
      // Every buffered packet is tested by its own sequence, so gaps in the sequences do not shift
      // the marks.
      for ( int ix = 0; ix < packetCount; ix++ ) {
         int sequence = ringBuffer[ indexOf( ix ) ].getPacket().getSequenceNumber();
         if ( sequence >= firstRequested && sequence <= lastRequested )
            ringBuffer[ indexOf( ix ) ].setRequested( true );
      }
      // forward up to sendLimit queued retx packets        
      forwardPendingRetx( sendLimit );
   }
 
   /**
    * Sends at most limit flagged packets, oldest first. Returning at the limit leaves retxPending
    * set so a later call continues. The flag is cleared only by a scan that finishes within the
    * limit. A limit of 0 sends nothing.
    */
   public synchronized void forwardPendingRetx( int limit ) {
      if ( !retxPending )    return;
      int count = 0;

      for ( int ix = 0; ix < packetCount; ix++ ) {
         if ( count >= limit ) return;
         int index   = indexOf( ix );
         if ( ringBuffer[ index ].isRequested() ) {
            // unflag packet present in buffer
            ringBuffer[ index ].setRequested( false );
            NmxPacket packet = ringBuffer[ index ].getPacket();
            // set retransmit flag
            packet.setReTx(true);
            send ( packet );
            // increment retx send count
            count++;
         }
      }
      // all done if here
      retxPending = false;
   }

   public boolean isRetxPending() { return retxPending; } 
      
   public int getCapacity() { return capacity; }

   /**
    * Every forwarded packet, retransmissions included, carries the current oldest buffered
    * sequence. With no handler, packets are dropped.
    */
   private void send( NmxPacket packet ) {
      if ( handler == null ) return;
      packet.setOldestSequence( oldestSequence );
      handler.put( packet );
   }

   /**
    * Demo: a 6-slot buffer gets sequences 100 to 129, is cleared before 109, and every sixth
    * packet asks for seq-5 to seq-4.
    */
   public static void main(String[] args)  throws Exception {

   int ID   = 101;
   int type = 1;
   int chan = 0;
   int rate;

      rate = 100;

      int rateIndex = SampleRateTable.getIndex(rate);
      byte channelByte =(byte)((rateIndex << 3 ) | chan );
      int key = NmxPacket.getKeyOf( type, chan, ID );

      PacketPrinter pp = new PacketPrinter();

      PacketRingBuffer prbf = new PacketRingBuffer( key, 6, pp );

      // At ix 6 the buffer holds 101 to 106, so 101 and 102 are resent. At ix 12 it holds only 109
      // to 112 after the clear, so the request for 107 to 108 marks nothing.
      for( int ix=0; ix < 30; ix++ ) {
         if ( ix == 9 ) prbf.clear();
         byte[] buffer = new byte[34];
         int seq  = 100+ix;
         int time = seq+1000;
         int frac = 1000-seq;
         int fval = 0;

         buffer[0] = 1;
         LittleEndian.writeInt( buffer, 1, time );
         LittleEndian.writeShort( buffer, 5, (short)frac );
         LittleEndian.writeShort( buffer, 7, (short)ID );
         LittleEndian.writeInt( buffer, 9, seq );
         buffer[13] = channelByte;
         LittleEndian.writeInt24( buffer, 14, fval );
         buffer[17] = (byte) 9;
         DataPacket ndp = new DataPacket(buffer, 0);
         prbf.put(ndp);
         if ( (ix % 6) == 0 )
            prbf.put( 
               new ReTxRequestPacket( 1000, ID, type, chan, seq-5, seq-4 ));
      }
   } //--- main
} //--- PacketRingBuffer
