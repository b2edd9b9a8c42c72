package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/** A class to construct the HRD command packet of a particular type
	from a given byte array */
public class HrdCommandFactory {

/** Constructs the HRD command packet in the given byte array */
public static HrdCommandPacket makePacket (byte[] buffer, int offset, int length)
										throws  InvalidInputException
{
	HrdCommandPacket pkt = null;

    int msgType = HrdCommandPacket.getTypeOf(buffer, offset);

    switch(msgType) {
	case 2:
		pkt = new ReTxRequestPacket(buffer, offset, length);
		break;

	case 3:
		pkt = new DoDRequestPacket(buffer, offset, length);
		break;

	case 6:
		pkt = new HrdCalPacket(buffer, offset, length);
		break;

    case 7:
        pkt = new HrdPingPacket(buffer, offset, length);
        break;

	default:
		throw new InvalidInputException("HrdCommandFactory");
    }
    return pkt;
    }
}
