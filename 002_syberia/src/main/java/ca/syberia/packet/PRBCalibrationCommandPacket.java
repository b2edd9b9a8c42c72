/*
 * Calibration command of subtype 3 whose parameter area holds three ints written through
 * LittleEndian: a unit pulse width at byte 0, a polynomial mask at byte 4 and a seed at byte 8, 12
 * bytes in all. The field constructor passes the common calibration settings and that byte count
 * to the superclass, then stores the three values. The buffer constructor leaves parsing to the
 * superclass.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class PRBCalibrationCommandPacket extends CalibrationCommandPacket {

   public static final byte SUB_TYPE = 3; // PRB Calibration Command

   private static final int OFFSET_TO_UNITPULSE = 0;
   private static final int OFFSET_TO_POLYMASK  = 4;
   private static final int OFFSET_TO_SEED   = 8;

   private static final int NUM_PARAMBYTES = 12;

   public PRBCalibrationCommandPacket(
      int  _timeSecs, int _instrumentID, byte _channelBits, byte _ctrlLines,
      byte _attenuation, byte _amplitudeUnit,
      float _amplitude, float _dcOffset,
      float _tOn, float _ramp, float _duration, String _identifier,
      int _unitPulseWidth, int _polynomialMask, int _seedValue) {

      super(_timeSecs, _instrumentID, _channelBits, SUB_TYPE, _ctrlLines, 
         _attenuation, _amplitudeUnit, _amplitude, _dcOffset, 
         _tOn, _ramp, _duration, _identifier, NUM_PARAMBYTES); 

      // These setters write into paramBytes held by the superclass, so they can only run once
      // super has been called.
      setUnitPulseWidth( _unitPulseWidth ); 
      setPolynomialMask( _polynomialMask ); 
      setSeed( _seedValue ); 
   }

   public PRBCalibrationCommandPacket(byte[] buffer, int offset, int length) 
      throws InvalidInputException {

      super(buffer, offset, length);
   }

   public int getUnitPulseWidth() { 
      int unitDur = LittleEndian.readInt(paramBytes, OFFSET_TO_UNITPULSE); 
      return unitDur;
   } 

   public int getPolynomialMask() { 
      int mask = LittleEndian.readInt(paramBytes, OFFSET_TO_POLYMASK); 
      return mask;
   } 

   public int getSeed() { 
      int seed = LittleEndian.readInt(paramBytes, OFFSET_TO_SEED); 
      return seed;
   } 

   public void setUnitPulseWidth(int newUnitWidth) { 
      LittleEndian.writeInt(paramBytes, OFFSET_TO_UNITPULSE, newUnitWidth); 
   } 

   public void setPolynomialMask(int newMask) { 
   LittleEndian.writeInt(paramBytes, OFFSET_TO_POLYMASK, newMask); 
   } 

   public void setSeed(int newSeed) { 
      LittleEndian.writeInt(paramBytes, OFFSET_TO_SEED, newSeed); 
   } 

   public void readFrom(byte[] buffer, int offset, int length) 
      throws InvalidInputException { 

      super.readFrom(buffer, offset, length); 
      // After the superclass parses the buffer, the parameter byte count is set to 12, which
      // covers all three offsets the getters read from.
      setNumParamBytes( NUM_PARAMBYTES ); 
   }

   public String toString() {
      return ("PRBCalibrationCommand for instrument "+getInstrumentID());
   }

} //--- PRBCalibrationCommandPacket
