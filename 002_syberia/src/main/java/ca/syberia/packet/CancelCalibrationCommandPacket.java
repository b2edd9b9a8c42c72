package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
*   Cancels a calibration by sending a calibration command with
*   subtype 0, all ctrl lines off, all channel bits off, and the
*   given ID.
**/

public 
class CancelCalibrationCommandPacket extends CalibrationCommandPacket {

    public CancelCalibrationCommandPacket(
    	int _timeSecs, int _instrumentID, String _identifier
    ) {

        // Every numeric field is zero and no param bytes follow, so the encoded packet is exactly
        // 72 bytes. Only the identifier sets it apart.
        super(_timeSecs, _instrumentID,
    	    (byte)0 /*channel bits*/, 
	    (byte)0 /*subtype*/,
	    (byte)0 /*ctrl lines*/, 
	    (byte)0 /*attenuation*/,
	    (byte)0 /*amplitude unit*/, 
	    0.0F /*amplitude*/,
	    0.0F /*dc offset*/,
	    0.0F /* ton */,
	    0.0F /* ramp */,
	    0.0F /*duration*/, 
	    _identifier,
	    0 /*numParamBytes*/);
    }

    public CancelCalibrationCommandPacket(
    	byte[] buffer, int offset, int length
    ) throws InvalidInputException {
    	super(buffer, offset, length);
    }
}
