import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * ExtractRequest class.
 * 
 *  This class contains an extract request, which is sent by the client and 
 *  interpreted by the proxy.
 */

class ExtractRequest implements Packable {
  /**
   * Packet type code. ExtractSocket builds an ExtractRequest only for this type and reads every
   * other type as a StatusMessage.
   */
  public static int DataType = 50;
  
  // The request type may be one of the following.
  public static final int SOH_EXTRACT = 0;
  public static final int XFILE_EXTRACT = 1;
  public static final int YFILE_EXTRACT = 2;
  public static final int DECIM_EXTRACT = 3;
  public static final int SUMMARY_EXTRACT = 4;

  // The target type may be one of the following.
  public static final int ChannelList_Path = 0;
  public static final int Ringbuffer_Path = 1;

  private int requestType;
  private byte[] CmdLineBuffer;
  private String clientName;
  private String extractCmd;
  private String formatCmd;

  /**
   * Creates an ExtractRequest from the given parameters.
   * 
   * @param clientAddr the client to receive the data.
   * @param requestType the type of request.
   * @param startTime the start time of the extraction.
   * @param duration the duration of the extracted data.
   * @param dataSource the channel list or ring buffer directory.
   * @param sourceType the type of the data source.
   * @param dest the destination.
   * @param fmtStr the formatting string.
   */
  public ExtractRequest(InetAddress clientAddr, int requestType,
      ExtractTime startTime, int duration, String dataSource, int sourceType,
      String dest, String fmtStr)
      throws InvalidInputException {

    // SOH builds "<source> -s <time>". Types 1 to 3 build "-m <time> -f" followed by "-c" or "-i"
    // and the source. Both then get " -d <duration> -o <dest>". SUMMARY_EXTRACT and any other
    // value are refused.
    this.requestType = requestType;
    clientName = new String(clientAddr.getHostAddress());

    // Copy on the data source string.
    if (requestType == SOH_EXTRACT) {
      extractCmd = new String(dataSource);
      extractCmd =
          extractCmd.concat(" -s " +
          startTime.getTimeString());

    } else if ((requestType > SOH_EXTRACT) && (requestType < SUMMARY_EXTRACT)) {
      extractCmd = new String("-m " +
          startTime.getTimeString());
      extractCmd = extractCmd.concat(" -f ");

      switch (sourceType) {
        case ChannelList_Path:
          extractCmd = extractCmd.concat(" -c " +
              dataSource);
          break;

        case Ringbuffer_Path:
          extractCmd = extractCmd.concat(" -i " +
              dataSource);
          break;

        default:
          throw new InvalidInputException(
              "targetType must be one of: ChannelList_Path, Ringbuffer_Path");
      }

    } else {
      throw new InvalidInputException("Invalid request type.");
    }

    // Copy the duration of the extracted data.
    extractCmd =
        extractCmd.concat(" -d " + duration);

    // Copy on the destination string.
    extractCmd = extractCmd.concat(" -o " + dest);

    // Copy on formatting string.  But, only if one is given.
    if (requestType == DECIM_EXTRACT) {
      if (fmtStr == null || fmtStr.equals("")) {
        throw new InvalidInputException(
          "Decimated Yfiles require a filter coefficient file.");
      }
      // Decimated requests keep the format string apart, and it goes after the whole command in
      // the buffer. Other types append it directly, with no space added.
      formatCmd = fmtStr;  // Must append this at last.

    } else {
      formatCmd = null;
      if (fmtStr != null) {
        extractCmd = extractCmd.concat(fmtStr);
      }
    }

    // The buffer is "<client address> <command>[ <format>]" and one zero byte. writeBytes keeps
    // only the low byte of each char.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(baos);

    try {
      out.writeBytes(
          clientName + " " +
          extractCmd);
      if (formatCmd != null) {
        out.writeBytes(" " + formatCmd);
      }
      out.writeByte(0);  // To be compatible with standard string.

    } catch (IOException ioe) { } // This should never happen.

    CmdLineBuffer = baos.toByteArray();
  }


  /**
   * Creates an ExtractRequest from a buffer.
   * 
   * @param payload the data from the DatagramPacket.
   * @param offset an offset to start reading.
   * @param bytesInPayload the amount to read from the offset.
   */
  public ExtractRequest(byte[] payload, int offset, int bytesInPayload) {
    readFrom(payload, offset, bytesInPayload);
  }


  /**
   * Returns the data type of this packet.
   * 
   * @return the data type of this packet.
   */
  public int getDataType() {
    return DataType;
  }


  /**
   * Returns this extract request's request type.
   *
   * @return this extract request's request type.
   */
  public int getRequestType() {
    return requestType;
  }


  /**
   * Returns the length of data in bytes.
   * 
   * @return the length of data in bytes.
   */
  public int getDataLength() {
    // Four bytes for the request type come before the command buffer.
    return CmdLineBuffer.length + 4;
  }


  /**
   * Constructs and returns a byte buffer corresponding to this
   * ExtractRequest.
   * 
   * @param buf the byte buffer that will contain the data.
   * @param offset offset in buf to start writing.
   */
  public void writeTo(byte[] buf, int offset) {
    // Layout: the request type as a big-endian int, then the command bytes with their trailing
    // zero.
    BigEndian.writeInt(buf, offset, requestType);
    System.arraycopy(CmdLineBuffer, 0, buf, offset + 4, CmdLineBuffer.length);
  }


  /**
   * Constructs a Packet from a byte buffer.
   * 
   * @param buf the byte buffer to parse.
   * @param offset offset in buf to start readings.
   * @param bytesInBuffer number of bytes starting from offset
   *   to read.
   */
  public void readFrom(byte[] buf, int offset, int bytesInBuffer) {
    // Expects the writeTo layout. The last byte is the zero terminator and is dropped, and the
    // client name ends at the first space.
    requestType = BigEndian.readInt(buf, offset);

    offset += 4;
    // With offset 0 and a 30-byte payload, this copies the 26 bytes after the type.
    CmdLineBuffer = new byte[bytesInBuffer - offset];
    System.arraycopy(buf, offset, CmdLineBuffer, 0, bytesInBuffer - offset);

    String cmdStr = new String(CmdLineBuffer, 0, CmdLineBuffer.length - 1);
    int firstSpace = cmdStr.indexOf(" ");
    clientName = cmdStr.substring(0, firstSpace);

    // Here we assume that the format string always follows
    // the -o parameter.
    int secondSpace = cmdStr.indexOf(" ", cmdStr.indexOf("-o") + 3);
    // The search starts 3 past "-o", after the flag and its space, so the next space ends the
    // destination. extractCmd keeps the space before it.
    if (secondSpace >= 0)  {

      // Also get the format string if one exists.
      extractCmd = cmdStr.substring(firstSpace, secondSpace);
      // formatCmd keeps its leading space. It is "" rather than null when no format follows.
      formatCmd = cmdStr.substring(secondSpace);

    } else {
      extractCmd = cmdStr.substring(firstSpace, cmdStr.length());
      formatCmd = "";
    }
  }


  /**
   * Returns the name of the client to which to send the data.
   * 
   * @return the name of the client to which to send the data.
   */
  public String getClientName() {
    return clientName;
  }


  /**
   * Returns the extract command string.
   *
   * @return the extract command string.
   */
  public String getExtractCmd() {
    return extractCmd;
  }


  /**
   * Returns the format command string.
   * 
   * @return the format command string.
   */
  public String getFormatCmd() {
    return formatCmd;
  }
}
