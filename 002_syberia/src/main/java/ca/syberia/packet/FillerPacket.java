package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/** A class which encapsulates an NMX generated filler packet. */
public class FillerPacket extends NmxPacket {

/** Name of the subtype */
public final static String SUBTYPE_NAME = "Filler";

/** Constructs a new instance from given data */
public FillerPacket(byte[] buffer, int offset, int length)
                            throws  InvalidInputException
{
    // All parsing is done by NmxPacket; this class only adds the subtype name.
    super(buffer, offset, length);
}


/** Constructs a new instance from given data */
public FillerPacket(byte[] buffer, int oldestAvailable)
                            throws  InvalidInputException
{
    super(buffer, oldestAvailable);
}



/** Returns the string name of this packet for the particular subtype */
public String getSubTypeName() {
    return SUBTYPE_NAME;
}


/** Convert to printable string */
public String toString() {
    // Only the subtype name is printed, with no packet contents.
    return getSubTypeName();
}

}
