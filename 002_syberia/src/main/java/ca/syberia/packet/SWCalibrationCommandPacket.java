/*
 * Calibration command of subtype 1 whose single parameter is a float frequency, stored through
 * LittleEndian at byte 0 of a 4-byte parameter area. Field values and the byte count go to the
 * superclass, and the frequency is written afterwards.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class SWCalibrationCommandPacket extends CalibrationCommandPacket {

   public static final byte SUB_TYPE = 1; // SW Calibration Command

   private static final int OFFSET_TO_FREQUENCY = 0;

   private static final int NUM_PARAMS       = 1;
   /**
    * A float takes 4 bytes, so one parameter gives 4.
    */
   private static final int NUM_PARAMBYTES   = NUM_PARAMS * 4; 

   public SWCalibrationCommandPacket(
      int   _timeSecs, int _instrumentID, byte _channelBits, byte _ctrlLines,
      byte  _attenuation, byte _amplitudeUnit,
      float _amplitude, float _dcOffset, 
      float _tOn, float _ramp, float _duration, String _identifier, float _frequency) {

      super(_timeSecs, _instrumentID, _channelBits, SUB_TYPE, _ctrlLines, 
         _attenuation, _amplitudeUnit, _amplitude, _dcOffset,
         _tOn, _ramp, _duration, _identifier, NUM_PARAMBYTES); 

      setFrequency( _frequency );
   }

   public SWCalibrationCommandPacket(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super(buffer, offset, length);
   }

   public float getFrequency() {
      float frequency = LittleEndian.readFloat(paramBytes, OFFSET_TO_FREQUENCY);
      return frequency;
   }

   public void setFrequency(float newFreq) {
      LittleEndian.writeFloat(paramBytes, OFFSET_TO_FREQUENCY, newFreq);
   }

   public void readFrom(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super.readFrom(buffer, offset, length);
      // Resets the parameter byte count to 4 after the superclass parse, matching the single float
      // that getFrequency reads.
      setNumParamBytes( NUM_PARAMBYTES );
   }

   public String toString() {
      return ("SWCalibrationCommand for instrument "+getInstrumentID());
   }

} //--- SWCalibrationCommandPacket
