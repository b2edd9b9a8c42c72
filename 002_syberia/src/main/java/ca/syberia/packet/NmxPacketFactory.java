/*
 * Turns raw NMXP packet bytes into typed packet objects by reading the packet type from the buffer
 * and looking up a builder in a static 32-slot table shared by all callers. The table is created
 * lazily with one default builder in every slot. The first getBuilder call also installs the six
 * built-in builders. setBuilder lets callers replace a slot. Each makePacket overload reads the
 * type, asks the chosen builder to construct the packet and wraps any failure in
 * InvalidInputException.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

public class NmxPacketFactory {

   /**
    * Type codes that get built-in builders. Codes 0 to 31 not listed here keep the default
    * builder, so type 3, for example, goes to the plain NmxPacketBuilder.
    */
   static final int DATA_PACKET            = 1;
   static final int SOH_PACKET             = 2;
   static final int TIME_PACKET            = 4;
   static final int LOG_PACKET             = 5;
   static final int SERIAL_PACKET          = 6;
   static final int FILLER_PACKET          = 9;

   /**
    * Null until the first getBuilder or setBuilder call. Afterwards every slot is non-null,
    * because initialize fills all of them and setBuilder never stores null.
    */
   private static NmxPacketBuilder[] builders;
   private static NmxPacketBuilder defaultBuilder;

   private static void initialize() {
      int numBuilders = 32;
      defaultBuilder = new NmxPacketBuilder();
      builders = new NmxPacketBuilder[numBuilders];
      for (int ix = 0; ix < numBuilders; ix++) builders[ix] = defaultBuilder;
   }

   public static NmxPacketBuilder getBuilder(int type) {
      // Lazy setup goes through setBuilder, which calls initialize first, so the standard builders
      // land on top of the default-filled table.
      if (builders == null) setStandardBuilders();
      // Types outside 0..31, such as 40 or a negative code, get the default builder instead of
      // causing an index error.
      if (type >= 0 && type < builders.length) 
         return builders[type];
      else
         return defaultBuilder;
   }

   public static void setBuilder(int type, NmxPacketBuilder builder) {
      // Creating the table here means that a setBuilder call made before any getBuilder leaves
      // builders non-null, so getBuilder will not install the standard builders afterwards.
      if (builders == null) initialize();
      if (type < 0 || type >= builders.length) return;
      if (builder != null) builders[type] = builder;
   }

   private static void setStandardBuilders() {

      setBuilder(DATA_PACKET,         new DataPacketBuilder()   );
      setBuilder(SOH_PACKET,          new SohPacketBuilder()    );

      setBuilder(SERIAL_PACKET,       new SerialPacketBuilder()  );
      setBuilder(LOG_PACKET,          new LogPacketBuilder()     );
      setBuilder(TIME_PACKET,         new TimePacketBuilder()    );

      setBuilder(FILLER_PACKET,       new FillerPacketBuilder()  );

   }

   public static NmxPacket makePacket(byte[] buffer, int offset, int count) 
      throws InvalidInputException {

      // Stays -1 in the error message when reading the type itself throws, which tells that
      // failure apart from one inside a builder.
      int type = -1;
      try {
         type = NmxPacket.readTypeFrom(buffer, offset);
         // Any exception, including an InvalidInputException from the packet constructor, is
         // caught below and rethrown as a new InvalidInputException that names the type.
         return getBuilder(type).createPacket( buffer, offset, count ); 
      } catch ( Exception any ) { 
         throw new InvalidInputException(
            "Error in NmxPacketFactory:"+type+": "+any );
      }
   }

   public static NmxPacket makePacket(byte[] buffer, int age) 
      throws InvalidInputException {

      int type = -1;
      try {
         type = NmxPacket.getNmxpType(buffer);
         return getBuilder(type).createPacket( buffer, age ); 
      } catch ( Exception any ) { 
         throw new InvalidInputException(
            "Error in NmxPacketFactory:"+type+": "+any );
      }
   }

   public static NmxPacket makePacket(byte[] buffer) 
      throws InvalidInputException {

        // Uses an age of 0.
        return makePacket(buffer, 0 );
   }

   /** private default NmxPacketBuilder classes 
    */

   private static class DataPacketBuilder extends NmxPacketBuilder {

      /**
       * Each builder below forwards both createPacket forms straight to the matching packet
       * constructor, so parsing and validation happen there; type 4, for example, maps to
       * TimeSyncPacket.
       */
      DataPacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new DataPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new DataPacket( buffer, age );
      }
   }

   private static class SohPacketBuilder extends NmxPacketBuilder {

      SohPacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new SohPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new SohPacket( buffer, age );
      }
   }

   private static class SerialPacketBuilder extends NmxPacketBuilder {

      SerialPacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new SerialPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new SerialPacket( buffer, age );
      }
   }

   private static class TimePacketBuilder extends NmxPacketBuilder {

      TimePacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new TimeSyncPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new TimeSyncPacket( buffer, age );
      }
   }

   private static class LogPacketBuilder extends NmxPacketBuilder {

      LogPacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new LogPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new LogPacket( buffer, age );
      }
   }

   private static class FillerPacketBuilder extends NmxPacketBuilder {

      FillerPacketBuilder() {}

      public NmxPacket createPacket(byte[] buffer, int offset, int length) 
         throws InvalidInputException {
         return new FillerPacket(buffer, offset, length);
      }

      public NmxPacket createPacket(byte[] buffer, int age ) 
         throws InvalidInputException {
         return new FillerPacket( buffer, age );
      }
   }

} //--- NmxPacketFactory
