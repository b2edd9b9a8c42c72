package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

public class MassCenterCommandPacket extends CalibrationCommandPacket {

	/**
	 * Sub-type 0x06 marks this calibration command; it carries no parameter bytes.
	 */
	public static final byte SUB_TYPE = (byte)0x06;
	private static final int NUM_PARAMBYTES = 0;


	/*
	* Creates a new MassCenterCommandPacket object and sets the value for all the fields
	* @param _timeSecs the time of the command in UTC seconds
	* @param _instrumentID the instrument to send the command to in USHORT format
	* @param _channelBits the channel selection bits.  A set bit is in test
	* @param _ctrlLines Location and format of channels e.g. chanel 0 is acquired on a digitizer connected to control line 1
	* @param _amplitudeUnit the unit to use for amplitude. current or digital
	* @param _amplitude the amplitude of the calibration signal
	* @param _duration the duration in seconds of the calibration test
	* @param _identifier the name of the source who initialled the test
	* @see CalibrationCommandPacket
	*/
	public MassCenterCommandPacket(int _timeSecs
				,int _instrumentID
				,byte _channelBits
				,byte _ctrlLines
				,byte  _amplitudeUnit
				,float _amplitude
				,float _duration
				,String _identifier){

		// Passes zero parameter bytes, and zeros for the three float values between amplitude and
		// duration.
		super(_timeSecs
			,_instrumentID
			,_channelBits
			,SUB_TYPE
			,_ctrlLines
			,(byte)NUM_PARAMBYTES
			,_amplitudeUnit
			,_amplitude
			,0.0f
			,0.0f
			,0.0f
			,_duration
			,_identifier
			,0);

	}

	/** 
	* Class constructor, bytes are read from a buffer. 
	* @param buffer the data containing the packet
	* @param offset offset inside buffer to start reading data
	* @param length amount of data to try to read
	* @throws InvalidInputException is any validation checks fail
	*/
	public MassCenterCommandPacket(byte[] buffer, int offset, int length) throws InvalidInputException
	{
		super(buffer, offset, length);
	}

	public void readFrom( 
		byte[] buffer, 
		int offset,
		int length
	) throws InvalidInputException
	{
		super.readFrom(buffer, offset, length);
		// Must run after super.readFrom, so the parameter count is 0 whatever the buffer held.
		setNumParamBytes(0);
	}

	public String toString(){

		return "MassCenterCommandPacket for instrument " + getInstrumentID();
	}
	
}
