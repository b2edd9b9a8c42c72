/*
 * Calibration command of subtype 2 with one int parameter, the pulse width, stored through
 * LittleEndian at byte 0 of a 4-byte parameter area. The field constructor passes its values and
 * that byte count to the superclass. Buffers are parsed by the superclass.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/*******************************************************************
* The NMXP PSCalibrationCommandPacket is a CalibrationCommandPacket
* carrying a pulse width parameter.
 * ********************************************************************/
public class PSCalibrationCommandPacket extends CalibrationCommandPacket {

   public static final byte SUB_TYPE = 2; // Pulse Calibration Command

   private static final int NUM_PARAMS       = 1;
   /**
    * One int of 4 bytes, so the parameter area is 4 bytes long.
    */
   private static final int NUM_PARAMBYTES   = NUM_PARAMS * 4; 

   private static final int OFFSET_TO_PULSEDUR = 0;

    public PSCalibrationCommandPacket(
      int _timeSecs, int _instrumentID, byte _channelBits, byte _ctrlLines,
      byte _attenuation, byte _amplitudeUnit,
      float _amplitude, float _dcOffset, 
      float _tOn, float _ramp, float _duration, String _identifier, int _pulseWidth){

      super(_timeSecs, _instrumentID, _channelBits, SUB_TYPE, 
         _ctrlLines, _attenuation, _amplitudeUnit, _amplitude, _dcOffset, 
         _tOn, _ramp, _duration, _identifier, NUM_PARAMBYTES); 

      // Written after super because paramBytes belongs to the superclass.
      setPulseWidth( _pulseWidth );
   }

   public PSCalibrationCommandPacket(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super(buffer, offset, length);
   }

    public int getPulseWidth() { 
      int pulseDur = LittleEndian.readInt(paramBytes, OFFSET_TO_PULSEDUR); 
      return pulseDur;
   }

   public void setPulseWidth(int newPulseDur) { 
      LittleEndian.writeInt(paramBytes, OFFSET_TO_PULSEDUR, newPulseDur); 
   }

   public void readFrom(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super.readFrom(buffer, offset, length);
      // Fixes the parameter byte count at 4 once the superclass has read the buffer.
      setNumParamBytes( NUM_PARAMBYTES );
   }

   public String toString() { 
      return ("PSCalibrationCommand for instrument "+getInstrumentID()); 
   }

} //--- PSCalibrationCommandPacket
