package ca.syberia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Netmasks are returned as a count of leading one bits, with -1 when they could not be found.
 */
public class NetworkHelper
//////////////////////////
{
	private static final int BITS_PER_NIBBLE = 4;

	private static final String ZERO = "0";

	private static final String CAN_T_GET_LEADING_BITS_FROM_HEX = "Can't get leading bits from hex: ";

	private static final String COMMAND_WINDOWS_IPCONFIG = "ipconfig";

	private static final String COMMAND_NETMASK_LINUX_MANUAL_1 = "/sbin/ifconfig ";

	private static final String COMMAND_NETMASK_LINUX_MANUAL_2 = " | sed -n 's/.*Mask:\\([.0-9]*\\).*/\\1/p'";

	private static final String ROUTE_PROC_FILE_PATH = "/proc/net/route";

	private static final File ROUTE_PROC_FILE = new File(ROUTE_PROC_FILE_PATH);

	private static final String WINDOWS_IP_ADDRESS = "IP Address";

	private static final String WINDOWS7_IP_ADDRESS = "IPv4 Address";

	private static final String WINDOWS_SUBNET_MASK = "Subnet Mask";

	/**
	 * Indexed by the leftover bits of a partial byte, 1 to 7, giving that many high bits. Example:
	 * 3 gives 0xE0.
	 */
	private static final byte[] BITMASK_LOOKUP = {0, (byte)0x80, (byte)0xC0, (byte)0xE0, (byte)0xF0, (byte)0xF8, (byte)0xFC, (byte)0xFE};

	static final long NETMASK_CACHE_TIMEOUT = Time.minutesToMillis(30);

	/**
	 * The null key holds the default interface's entry.
	 */
	private static final Map<NetworkInterface, NetMask> NETMASKS = new HashMap<NetworkInterface, NetMask>();

	static final int INTERFACE_COLUMN = 0;

	static final int DESTINATION_COLUMN = 1;

	static final int MASK_COLUMN = 7;

	static final String DEFAULT_DESTINATION = "00000000";

	private NetworkHelper()
	///////////////////////
	{
	}

	/**
	 * Clears all the cached netmask information.
	 */
	public static void clearNetMaskCache()
	//////////////////////////////////////
	{
		NETMASKS.clear();
	}

	/**
	 * Calculate subnet mask for the default network interface.
	 * 
	 * @return calculated subnet mask in number of leading bits
	 * @see #convertHexStringToLeadingBits(String)
	 * @see #convertDottedNotationToNetMaskBits(String)
	 * @see InetAddress#getLocalHost()
	 * @see #getDefaultInterfaceAddress()
	 */
	public static int getNetMask()
	//////////////////////////////
	{
		return getNetMask(null);
	}

	/**
	 * Calculate subnet mask for the given network interface.
	 * 
	 * @param networkInterface the interface to get the netmask for
	 * @return calculated subnet mask in number of leading bits
	 * @see #convertHexStringToLeadingBits(String)
	 * @see #convertDottedNotationToNetMaskBits(String)
	 * @see #getDefaultInterfaceAddress()
	 */
	public static int getNetMask(NetworkInterface networkInterface)
	///////////////////////////////////////////////////////////////////
	{
		NetMask netmask = NETMASKS.get(networkInterface);
		// Failed lookups are cached as -1 too, so a failing command is not re-run before the entry
		// expires.
		if(netmask == null || netmask.isExpired())
		{
			try
			{
				if(PlatformHelper.isWindows())
				{
					if(networkInterface != null)
					{
						Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
						InetAddress ipv4Address;
						// Takes the first IPv4 address, or the last address if there is none. An
						// interface with no addresses throws here and the result is -1.
						while(true)
						{
							ipv4Address = inetAddresses.nextElement();
							if(!inetAddresses.hasMoreElements() || ipv4Address instanceof Inet4Address)
								break;
						}

						netmask = new NetMask(getNetMaskOnWindows(ipv4Address.getHostAddress()));
					}
					else
					{
						netmask = new NetMask(getNetMaskOnWindows(getDefaultInterfaceAddress().getHostAddress()));
					}
				}
				else if(PlatformHelper.isLinux())
				{
					if(networkInterface == null)
						netmask = new NetMask(getNetMaskOnLinux(NetworkInterface.getByInetAddress(getDefaultInterfaceAddress()).getName()));
					else
						netmask = new NetMask(getNetMaskOnLinux(networkInterface.getName()));
				}
				else
				{
					// Caught below, so other systems get a cached -1 rather than an exception.
					throw new UnsupportedOperationException("The method getNetMask(NetworkInterface netIf) has not been implemented for this operating system.");
				}
			} catch(Exception e)
			{
				// Set to dud value; it is calculated again once it expires.
				netmask = new NetMask(-1);
			}
			// Replaces an expired entry, and adds a new one on a first lookup.
			NETMASKS.put(networkInterface, netmask);
		}
		return netmask.getNetMask();
	}

	/**
	 * Convert the hex representation of a netmask to the
	 * number of leading bits.
	 * 
	 * @param hex netmask in hex "FFFFFF00"
	 * @return number of leading bits "24"
	 * @throws IllegalArgumentException if the hex could not be converted
	 */
	public static int convertHexStringToLeadingBits(String hex) throws IllegalArgumentException
	//////////////////////////////////////////////////////////////////////////////////
	{
		// A null string throws NullPointerException here.
		if(hex.length() != 8)
			throw new IllegalArgumentException("Netmask must be 8 hex characters long");

		// The positions of F and 0 at the ends tell the byte order. Example: a /24 reads
		// "00FFFFFF" reversed and "FFFFFF00" in order.
		if(hex.charAt(6) == 'F' && hex.charAt(1) == '0')
		{
			// for example "00FFFFFF"
			return getNetmaskBitsFromLittleEndianHex(hex);
		}
		else if(hex.charAt(0) == 'F' && hex.charAt(7) == '0')
		{
			// for example "FFFFFF00"
			return getNetmaskBitsFromBigEndianHex(hex);
		}
		else
		{
			// Reached when both end bytes hold ones, and the middle 16 bits are assumed ones.
			// Example: "FEFFFFFF" gives 7 + 8 + 16 = 31. "E0000000" gives 3 + 0 = 3.
			int left = getLeadingBitsInNibble(hex.charAt(0)) + getLeadingBitsInNibble(hex.charAt(1));
			int right = getLeadingBitsInNibble(hex.charAt(6)) + getLeadingBitsInNibble(hex.charAt(7));
			if(left == 0 || right == 0)
				return left + right;
			else
				return left + right + 16;
		}
	}

	/**
	 * Reverse the byte order on the input string before
	 * calculating the number of leading bits.
	 * 
	 * @param hex netmask in hex "00FFFFFF"
	 * @return number of leading bits "24"
	 */
	private static int getNetmaskBitsFromLittleEndianHex(String hex)
	////////////////////////////////////////////////////////////////
	{
		int n = 0;
		char nibble;
		for(int i = 3; i >= 0; --i)
		{
			nibble = hex.charAt(i * 2);
			if(nibble != 'F')
				return n + getLeadingBitsInNibble(nibble);

			nibble = hex.charAt(i * 2 + 1);
			if(nibble != 'F')
				return n + 4 + getLeadingBitsInNibble(nibble);

			n += 8;
		}

		return 32;
	}

	/**
	 * Find the first zero in the nibble hex and return the
	 * number of leading bits for the netmask.
	 * 
	 * @param hex netmask in hex "FFFFFF00"
	 * @return number of leading bits "24"
	 */
	private static int getNetmaskBitsFromBigEndianHex(String hex)
	/////////////////////////////////////////////////////////////
	{
		// This branch requires the first character to be 'F', so firstZero is at least 1 and
		// charAt(firstZero - 1) is in range.
		int firstZero = hex.indexOf(ZERO);
		if(firstZero == -1)
			firstZero = 8;
		// Example: "FFFFFFE0" gives firstZero 7, so 6 * 4 = 24, plus 3 for 'E' = 27.
		int n = (firstZero - 1) * BITS_PER_NIBBLE;
		n += getLeadingBitsInNibble(hex.charAt(firstZero - 1));
		return n;
	}

	/**
	 * Only upper-case hex for a contiguous mask is accepted. Lower case or other digits throw.
	 */
	private static int getLeadingBitsInNibble(char hex)
	///////////////////////////////////////////////
	{
		switch(hex)
		{
		case 'F':
			return 4;
		case 'E':
			return 3;
		case 'C':
			return 2;
		case '8':
			return 1;
		case '0':
			return 0;
		}
		throw new IllegalArgumentException(CAN_T_GET_LEADING_BITS_FROM_HEX + hex);
	}

	/**
	 * Convert the dotted notation representation of a netmask to the
	 * number of leading bits.
	 * 
	 * @param dottedNotation netmask in dotted notation "255.255.255.0"
	 * @return number of leading bits "24"
	 */
	public static int convertDottedNotationToNetMaskBits(String dottedNotation) throws IllegalArgumentException
	//////////////////////////////////////////////////////////////////////////////////
	{
		// An empty string yields 0. A non-numeric part throws NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(dottedNotation, ".");
		String next;
		int netmask = 0;
		int nextInt;
		int bits;
		while(tokenizer.hasMoreTokens())
		{
			next = tokenizer.nextToken().trim();
			nextInt = Integer.parseInt(next);
			bits = getMaskBits(nextInt);
			if(bits < 0)
				throw new IllegalArgumentException("Netmask must be continuous 1 bits: " + dottedNotation);

			netmask += bits;
		}

		return netmask;
	}

	/**
	 * Get the number of bits that this value gives to a netmask.
	 * 
	 * @param base10 IP address component value, for example, "192" or "255".
	 * @return number of leading one bits in the netmask.
	 */
	private static int getMaskBits(int base10)
	//////////////////////////////////////////
	{
		switch(base10)
		{
		case 255:
			return 8;
		case 254:
			return 7;
		case 252:
			return 6;
		case 248:
			return 5;
		case 240:
			return 4;
		case 224:
			return 3;
		case 192:
			return 2;
		case 128:
			return 1;
		case 0:
			return 0;
		}

		return -1;
	}

	/**
	 * Get the net mask from from Linux.
	 * The method used will depend on whether or not the file system
	 * contains a special file used by Linux to store properties
	 * that can be accessed.
	 * 
	 * @param interfaceName the interface to get the netmask for
	 * @return calculated netmask value or -1 if an error occured.
	 */
	private static int getNetMaskOnLinux(String interfaceName)
	//////////////////////////////////////////////////////////
	{
		int netmask = -1;
		// The route file is tried first. If it is absent, ifconfig output is parsed instead.
		if(ROUTE_PROC_FILE.exists())
			netmask = getNetMaskByProcFile(interfaceName);
		else
			netmask = getNetMaskByIfconfig(interfaceName);
		return netmask;
	}

	/**
	 * Get the netmask using the ifconfig utility.
	 * 
	 * @param interfaceName the interface to get the netmask for
	 * @return calculated netmask value or -1 if an error occured.
	 */
	private static int getNetMaskByIfconfig(String interfaceName)
	////////////////////////////////////////////////////////////
	{
		ProcessHelper processHelper = null;
		try
		{
			processHelper = new ProcessHelper(COMMAND_NETMASK_LINUX_MANUAL_1 + interfaceName + COMMAND_NETMASK_LINUX_MANUAL_2);
			processHelper.exec();
			String outputText = processHelper.getStandardOutputContents();
			// If the command prints nothing, this yields 0, not -1.
			return convertDottedNotationToNetMaskBits(outputText);
		} catch(Exception e)
		{
			return -1;
		} finally
		{
			if(processHelper != null)
				processHelper.destroy();
		}
	}

	/**
	 * @param interfaceName the interface to get the netmask for
	 * @param line a line from the proc file containing the properties
	 * @return the hex mask of a non-default route of the interface, or null
	 */
	protected static String getNetMaskFromProcLine(String interfaceName, String line)
	{
		// Lines are expected to start with the interface name. Leading white space gives an empty
		// first token.
		String[] tokens = line.split("\\s+");
		// Rows for the default route are skipped because their mask is all zeros.
		if(tokens[INTERFACE_COLUMN].equals(interfaceName))
			if(!tokens[DESTINATION_COLUMN].equals(DEFAULT_DESTINATION))
				return tokens[MASK_COLUMN];
		return null;
	}

	/**
	 * Get the net mask using the ROUTES proc file. This is helpful
	 * if multiple NICs are being used. This is the preferred method of
	 * getting the netmask value.
	 * 
	 * @param interfaceName the interface to get the netmask for
	 * @return calculated netmask value or -1 if an error occured.
	 */
	private static int getNetMaskByProcFile(String interfaceName)
	/////////////////////////////////////////////////////////////
	{
		try (BufferedReader is = new BufferedReader(new FileReader(ROUTE_PROC_FILE)))
		{
			// first line will be the headers
			// Iface Destination Gateway Flags RefCnt Use Metric Mask
			// eth0 0000FFFF 00000000 0001 .......
			String line;
			line = is.readLine();
			// The first read discards the header row.
			line = is.readLine();
			String mask = null;
			while(line != null)
			{
				// look for a route of this interface
				mask = getNetMaskFromProcLine(interfaceName, line);
				if(mask != null)
					break;

				line = is.readLine();
			}
			// A malformed mask throws IllegalArgumentException past this method, and getNetMask
			// turns it into -1.
			if(mask != null)
				return convertHexStringToLeadingBits(mask);
			else
				return getNetMaskByIfconfig(interfaceName);
		} catch(IOException e)
		{
			return getNetMaskByIfconfig(interfaceName);
		}
	}

	/**
	 * Calculate net mask from ipconfig from Windows.
	 * 
	 * @return calculated netmask value or -1 if an error occured.
	 */
	private static int getNetMaskOnWindows(String ipAddress)
	////////////////////////////////////////////////////////
	{
		ProcessHelper processHelper = null;
		try
		{
			processHelper = new ProcessHelper(COMMAND_WINDOWS_IPCONFIG);
			processHelper.exec();
			String outputText = processHelper.getStandardOutputContents();
			BufferedReader reader = new BufferedReader(new StringReader(outputText));
			String currentLine = null;
			int index;
			String netmask;

			boolean findingIp = true;

			while((currentLine = reader.readLine()) != null)
			{
				if(findingIp)
				{
					index = currentLine.indexOf(WINDOWS_IP_ADDRESS);
					if(index <= 0)
						index = currentLine.indexOf(WINDOWS7_IP_ADDRESS);
					// The matching IP line must come before its subnet mask line. The first mask
					// line after it is used.
					if(index >= 0)
					{
						netmask = currentLine.substring(currentLine.indexOf(":") + 1).trim();
						if(netmask.equals(ipAddress))
							findingIp = false;
					}
				}
				else
				{
					index = currentLine.indexOf(WINDOWS_SUBNET_MASK);
					if(index >= 0)
					{
						// strip the name, colon and white space
						netmask = currentLine.substring(currentLine.indexOf(":") + 1).trim();
						return convertDottedNotationToNetMaskBits(netmask);
					}
				}
			}
			// Reached when the address never appears or has no subnet mask line after it.
			return -1;
		} catch(Exception e)
		{
			return -1;
		} finally
		{
			if(processHelper != null)
				processHelper.destroy();
		}
	}

	/**
	 * Get the address for the current default network interface.
	 * Uses <code>InetAddress.getLocalHost()</code> returning the
	 * InetAddress for the name returned.
	 * 
	 * @return InetAddress for the returned local host name
	 * @throws UnknownHostException if the local host name cannot
	 *         be determined.
	 * @see InetAddress#getLocalHost()
	 * @see InetAddress#getByName(String)
	 */
	public static InetAddress getDefaultInterfaceAddress() throws UnknownHostException
	//////////////////////////////////////////////////////////////////////////////////
	{
		// The result depends on how the local host name resolves.
		return InetAddress.getByName(InetAddress.getLocalHost().getHostName());
	}

	/**
	 * Determine if two IP addresses are on the same network.
	 * Takes the netmask bits, compares all bytes before the
	 * mask and mask-1 (rounded up to whole number) with
	 * a straight equal test. If the two addresses are on the
	 * same network, then the bytes before will always be equal.
	 * The last byte in question is compared after a logical
	 * AND operation with the lookup table.
	 * 
	 * @param address1 an IP address to compare to address2
	 * @param address2 another IP address
	 * @param netmaskBits number of bits in the netmask
	 * @return true if the two addresses are in the same network
	 */
	public static boolean isSameNetwork(InetAddress address1, InetAddress address2, int netmaskBits)
	//////////////////////////////////////////////////////////////////////////
	{
		byte[] a = address1.getAddress();
		byte[] b = address2.getAddress();
		// check before the netmask byte
		int i = 0;
		// Whole bytes under the mask must match exactly. Example: with 20 bits, two bytes are
		// compared and 4 bits remain.
		while(netmaskBits >= 8)
		{
			if(a[i] != b[i])
				return false;
			++i;
			netmaskBits -= 8;
		}
		// Also reached for 32 bits on IPv4, after all four bytes have matched, so index 4 is never
		// read.
		if(netmaskBits == 0)
			return true;

		// netmaskBits must not be negative here, so -1 masks must be filtered out before calling.
		return (a[i] & BITMASK_LOOKUP[netmaskBits]) == (b[i] & BITMASK_LOOKUP[netmaskBits]);
	}

	/**
	 * Using the <code>NetWorkInterface</code>, determine if the
	 * given address is on the same network as the this machine.
	 * 
	 * @param address to determine if it is same network as this machine
	 * @return true if the address and machine are on the same network
	 */
	public static boolean isMyNetwork(InetAddress address)
	//////////////////////////////////////////////////////
	{
		int mask;
		try
		{
			NetworkInterface netInterface;
			InetAddress interfaceAddress;
			for(Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); )
			{
				netInterface = networkInterfaces.nextElement();
				mask = getNetMask(netInterface);
				// A -1 from a failed lookup would index the lookup table at -1, so it is skipped.
				if(mask == -1)
					continue;

				for(Enumeration<InetAddress> addresses = netInterface.getInetAddresses(); addresses.hasMoreElements(); )
				{
					interfaceAddress = addresses.nextElement();
					if(isSameNetwork(address, interfaceAddress, mask))
						return true;
				}
			}
		} catch(Exception e)
		{
		}

		// Any exception while scanning ends the scan with false, even if interfaces remain
		// unchecked.
		return false;
	}

	private static class NetMask
	/////////////////////////
	{
		private final int m_netMask;

		private final long m_loaded;

		NetMask(int netMask)
		////////////////////
		{
			m_netMask = netMask;
			m_loaded = MonotonicTime.mark();
		}

		boolean isExpired()
		///////////////////
		{
			// The entry lives NETMASK_CACHE_TIMEOUT (30 minutes) after creation, whatever value it
			// holds.
			return MonotonicTime.elapsedMillis(m_loaded) > NETMASK_CACHE_TIMEOUT;
		}

		int getNetMask()
		////////////////
		{
			return m_netMask;
		}
	}
}
