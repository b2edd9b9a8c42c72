/*
 * Calibration command of sub-type 0x04 whose extra parameters are four little-endian ints in the
 * inherited paramBytes area. They are unit pulse width, polynomial mask, seed and bits, at offsets
 * 0, 4, 8 and 12. The field constructor passes the 16-byte size to the superclass and then fills
 * the area through the setters. readFrom runs the superclass parse and then sets the parameter
 * size to 16. Getters and setters read and write paramBytes directly, so there is no separate copy
 * of the values to keep in step.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class WNCalibrationCommandPacket extends CalibrationCommandPacket
{
	public static final byte SUB_TYPE = 0x04;
	
	/* Data array offsets */
	private static final int OFFSET_TO_UNITPULSE = 0;
	private static final int OFFSET_TO_POLYMASK = OFFSET_TO_UNITPULSE + 4;
	private static final int OFFSET_TO_SEED = OFFSET_TO_POLYMASK + 4;
	private static final int OFFSET_TO_BITS = OFFSET_TO_SEED + 4;
	/**
	 * Four 4-byte ints, so 16 parameter bytes.
	 */
	private static final int NUM_PARAMBYTES = OFFSET_TO_BITS + 4;
	
	public WNCalibrationCommandPacket(
		int _timeSecs,
		int _instrumentID,
		byte _channelBits,
		byte _ctrlLines,
		byte _attenuation,
		byte _amplitudeUnit,
		float _amplitude,
		float _dcOffset,
		float _tOn,
		float _ramp,
		float _duration,
		String _identifier,
		
		int _unitPulseWidth,
		int _polynomialMask,
		int _seedValue,
		int _bits )
	{
		// NUM_PARAMBYTES is passed here because the setters below write into paramBytes, so they
		// must run after the superclass has been given that size.
		super( _timeSecs,
			_instrumentID,
			_channelBits,
			SUB_TYPE,
			_ctrlLines,
			_attenuation,
			_amplitudeUnit,
			_amplitude,
			_dcOffset,
			_tOn,
			_ramp,
			_duration,
			_identifier, NUM_PARAMBYTES );
		
		setUnitPulseWidth( _unitPulseWidth );
		setPolynomialMask( _polynomialMask );
		setSeed( _seedValue );
		setBits( _bits );
	}
	
	public WNCalibrationCommandPacket( byte[] buffer, int offset, int length )
		throws InvalidInputException
	{
		super( buffer, offset, length );
	}
	
	public int getUnitPulseWidth()
	{
		// Bytes 0 to 3 of the parameter area, little-endian.
		final int width = LittleEndian.readInt( paramBytes, OFFSET_TO_UNITPULSE );
		return width;
	}
	
	public int getPolynomialMask()
	{
		final int mask = LittleEndian.readInt( paramBytes, OFFSET_TO_POLYMASK );
		return mask;
	}
	
	public int getSeed()
	{
		final int seed = LittleEndian.readInt( paramBytes, OFFSET_TO_SEED );
		return seed;
	}
	
	public int getBits()
	{
		final int bits = LittleEndian.readInt( paramBytes, OFFSET_TO_BITS );
		return bits;
	}
	
	public void setUnitPulseWidth( int newUnitWidth )
	{
		LittleEndian.writeInt( paramBytes, OFFSET_TO_UNITPULSE, newUnitWidth );
	}
	
	public void setPolynomialMask( int newMask )
	{
		LittleEndian.writeInt( paramBytes, OFFSET_TO_POLYMASK, newMask );
	}
	
	public void setSeed( int newSeed )
	{
		LittleEndian.writeInt( paramBytes, OFFSET_TO_SEED, newSeed );
	}
	
	public void setBits( int newBits )
	{
		LittleEndian.writeInt( paramBytes, OFFSET_TO_BITS, newBits );
	}

	public void readFrom( byte[] buffer, int offset, int length )
		throws InvalidInputException
	{
		super.readFrom( buffer, offset, length );
		// Sets the parameter area to 16 bytes after the superclass has parsed the buffer.
		setNumParamBytes( NUM_PARAMBYTES );
	}
	
	public String toString()
	{
		// Prints only the instrument ID, not the white-noise parameters.
		return "WNCalibrationCommand for instrument " + getInstrumentID();
	}

	
}
