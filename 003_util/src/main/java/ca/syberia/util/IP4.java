package ca.syberia.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;

/**
 * Helper class for IP4 addresses
 *
 */
public class IP4 {

    private IP4() {
    }

    /**
     * Converts an IP address encoded in an integer into the canonical string representation.
     */
    public static String getHostAddress(
        final int address
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append((address>>24)&0xFF);
        sb.append('.');
        sb.append((address>>16)&0xFF);
        sb.append('.');
        sb.append((address>>8)&0xFF);
        sb.append('.');
        sb.append(address&0xFF);
        return sb.toString();
    }

    /**
     * Converts an IP address encoded in a four element byte array into the canonical
     * string representation.
     */
    public static String getHostAddress(
        final byte[] address
    ) {
        StringBuilder sb = new StringBuilder();
        // Java bytes are signed; masking turns (byte)-1 into 255.
        sb.append(address[0]&0xFF);
        sb.append('.');
        sb.append(address[1]&0xFF);
        sb.append('.');
        sb.append(address[2]&0xFF);
        sb.append('.');
        sb.append(address[3]&0xFF);
        return sb.toString();
    }

    /**
     * Converts an IP address encoded in a four element short array into the canonical
     * string representation.
     */
    public static String getHostAddress(
        final short[] address
    ) {
        StringBuilder sb = new StringBuilder();
        // Elements are printed unchanged with no range check, so the caller must supply values in
        // 0..255.
        sb.append(address[0]);
        sb.append('.');
        sb.append(address[1]);
        sb.append('.');
        sb.append(address[2]);
        sb.append('.');
        sb.append(address[3]);
        return sb.toString();
    }

    /**
     * Converts an IP address encoded in the typical dotted decimal string representation
     * into an integer.
     */
    public static int getHostAddressAsInt(final String str) throws ParseException {
        final short[] shortInts = getAddressAsShortArray(str);
        final int val = ((shortInts[0] << 24) | (shortInts[1] << 16) | (shortInts[2] << 8) | shortInts[3]);
        return val;
    }

    /**
     * Converts a String representation of an IPv4 address to an InetAddress.
     * <p/>This method is different from InetAddress.getByAddress() because
     * it will only accept an address string and not a host name, and it does
     * its own validation of the address string to make sure it's really
     * a parseable IPv4 address.
     *
     * @param address The string representation of the IPv4 address.
     * @return The address represented as an InetAddress.
     * @throws UnknownHostException if address can't be parsed as an IPv4 address.
     */
    public static InetAddress getInetAddressFromNumeric(final String address)
        throws UnknownHostException {

        try {
            // A four-byte array gives an IPv4 address without any name lookup.
            return InetAddress.getByAddress(getAddressBytes(address));
        }
        catch (final ParseException e) {
            final UnknownHostException unknownHostException = new UnknownHostException(
                address + " is not parseable as dotted decimal IPv4 address");
            // UnknownHostException has no cause constructor, so the cause is attached here.
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

    /**
     * Converts an IP address encoded in the typical dotted decimal string representation
     * into a four element byte array.
     */
    public static byte[] getAddressBytes(final String str) throws ParseException {
        short s[] = getAddressAsShortArray(str);
        byte result[] = new byte[4];
        for (int i = 0; i < 4; i++) {
            // This is a narrowing cast that keeps the bit pattern: 200 is stored as -56.
            result[i]=(byte)s[i];
        }
        return result;
    }

    /**
     * Converts an IP address encoded in the typical dotted decimal string representation
     * into a four element short array.
     */
    public static short[] getAddressAsShortArray(final String address) throws ParseException {
        if (address == null) {
            throw new ParseException("address cannot be null", 0);
        }

        // Surrounding whitespace is tolerated. The pattern then demands exactly four groups of one
        // to three digits, so "1.2.3" and "1.2.3.4.5" are rejected.
        final String trimmedAddress = address.trim();

        if (!trimmedAddress.matches("^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$")) {
            throw new ParseException("The supplied IPv4 address string was invalid", 0);
        }

        return convertStringIpToShort(trimmedAddress);
    }

    /**
     * Converts a String representation of an IPv4 hostname to a short array.
     * Since Java bytes are signed, the address bytes are kept as shorts so that
     * they hold their original unsigned values.
     *
     * @return The address represented as a short array of length 4
     * @throws java.net.UnknownHostException  if the host name could not be resolved into an address
     * @throws java.text.ParseException       if the host name is null or can't be converted
     */
    public static short[] getAddressAsShortArrayFromHostname(final String hostname)
        throws ParseException, UnknownHostException {
        if (hostname == null) {
            throw new ParseException("hostname cannot be null", 0);
        }
        final InetAddress inetAddress = InetAddress.getByName(hostname);
        // This path skips the pattern check. A result without four dots fails in
        // convertStringIpToShort with a ParseException.
        return convertStringIpToShort(inetAddress.getHostAddress());
    }

    /**
     * Converts an IP address encoded in the typical dotted decimal string representation
     * into a four element short array.
     */
    private static short[] convertStringIpToShort(final String trimmedAddress) throws ParseException {
        try {
            String s = trimmedAddress;
            // If a dot is missing, indexOf returns -1 and substring throws
            // IndexOutOfBoundsException, which is rethrown below as a ParseException.
            String s1 = s.substring(0, trimmedAddress.indexOf("."));
            isValidIpAddressByteValueString(s1);
            // Three digits can exceed a byte, so "999" parses to 999 and the range check then
            // rejects it.
            short short1 = Short.parseShort(s1);
            isValidIpAddressByteValue(short1);

            s = s.substring(s.indexOf(".") + 1);
            String s2 = s.substring(0, s.indexOf("."));
            isValidIpAddressByteValueString(s2);
            short short2 = Short.parseShort(s2);
            isValidIpAddressByteValue(short2);

            s = s.substring(s.indexOf(".") + 1);
            String s3 = s.substring(0, s.indexOf("."));
            isValidIpAddressByteValueString(s3);
            short short3 = Short.parseShort(s3);
            isValidIpAddressByteValue(short3);

            s = s.substring(s.indexOf(".") + 1);
            String s4 = s;
            isValidIpAddressByteValueString(s4);
            short short4 = Short.parseShort(s4);
            isValidIpAddressByteValue(short4);

            return new short[] {short1, short2, short3, short4};
        } catch (IllegalArgumentException | IndexOutOfBoundsException iae) {
            // NumberFormatException is an IllegalArgumentException, so parse failures also end up
            // here. The error offset is always 0.
            throw new ParseException(iae.getMessage(), 0);
        }
    }

    /**
     *
     * @param   value, String representation of the IP address byte value to check
     */
    private static void isValidIpAddressByteValueString(String value) {
        // A lone "0" is accepted, but "01" or "00" is rejected.
        if((value.length() > 1) && (value.charAt(0) == '0')) {
            throw new IllegalArgumentException("Leading zeroes are not allowed: "+value);
        }
    }

    /**
     *
     * @param   value, short value to check
     */
    private static void isValidIpAddressByteValue(short value) {
        if(value < 0 || value > 255) {
            throw new IllegalArgumentException("Invalid byte value -- " + value);
        }
    }

}
