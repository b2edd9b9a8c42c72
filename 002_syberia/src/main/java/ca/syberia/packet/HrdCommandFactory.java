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

    // The type field in the header selects the subclass. Every CMD_TYPE must differ, because each
    // one is a case label.
    int msgType = HrdCommandPacket.getTypeOf(buffer, offset);

    switch(msgType) {
	case ReTxRequestPacket.CMD_TYPE:
		pkt = new ReTxRequestPacket(buffer, offset, length);
		break;

	case DoDRequestPacket.CMD_TYPE:
		pkt = new DoDRequestPacket(buffer, offset, length);
		break;

	case HrdCalPacket.CMD_TYPE:
		pkt = new HrdCalPacket(buffer, offset, length);
		break;

    case HrdPingPacket.CMD_TYPE:
        pkt = new HrdPingPacket(buffer, offset, length);
        break;

	default:
		// An unknown type always throws, so this method never returns null.
		throw new InvalidInputException("HrdCommandFactory");
    }
    return pkt;
    }
}
