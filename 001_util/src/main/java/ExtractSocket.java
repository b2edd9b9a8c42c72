import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.Packable;
import ca.syberia.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Wraps a socket. Outgoing packets go through InternetPacketWrapper. Incoming ones are read as
 * signature, type and length ints followed by a payload, and a partial read is kept between calls.
 */
class ExtractSocket
{
  /**
   * States of receive. Each state falls into the next.
   */
  public static final int READ_SIG = 0;
  public static final int READ_TYPE = 1;
  public static final int READ_LENGTH = 2;
  public static final int READ_DATA = 3;
  public static final int READ_COMPLETE = 4;


  public Socket theSocket;
  private InternetPacketWrapper pktWrapper;
  private DataOutputStream out;
  private DataInputStream in;
  private int readState = READ_SIG;

  private int bytesRead;
  private int rcvSig;
  private int rcvType;
  private int rcvLength;
  private byte[] rcvData;


  /**
   * Construct an ExtractSocket from a Socket typically created
   * by a ServerSocket.
   */
  public ExtractSocket(Socket skt)
    throws IOException
  {
    theSocket = skt;
    initStreams();
  }


  /**
   * Construct an ExtractSocket from an InetAddress
   * and port number.
   *
   * @param ipAddr the InetAddress of the host.
   * @param port the port number to connect to on the
   * remote host.
   */
  public ExtractSocket(InetAddress ipAddr, int port)
    throws IOException
  {
    theSocket = new Socket(ipAddr, port);
    initStreams();
  }


  /**
   * Construct an ExtractSocket from an InetAddress, port number,
   * and a local address and port number.
   * 
   * @param ipAddr the InetAddress of the host.
   * @param port the port number to connect to on the remote host.
   * @param localAddr the InetAddress of the local machine.
   * @param localPort the port number to bind to on the local machine.
   */
  public ExtractSocket(InetAddress ipAddr, int port,
      InetAddress localAddr, int localPort)
      throws IOException {
    theSocket = new Socket(ipAddr, port, localAddr, localPort);
    initStreams();
  }


  /**
   * Construct an ExtractSocket from a host name and port number.
   *
   * @param host the fully qualified domain name of the host.
   * @param port the port number to connect to on the
   * remote host.
   */
  public ExtractSocket(String host, int port)
    throws UnknownHostException, IOException
  {
    theSocket = new Socket(host, port);
    initStreams();
  }


  /**
   * Opens DataOutputStream and DataInputStream.
   */
  private void initStreams()
    throws IOException
  {
    // Create data I/O streams.
    out = new DataOutputStream(new BufferedOutputStream(
      theSocket.getOutputStream()));
    in = new DataInputStream(theSocket.getInputStream());
    pktWrapper = new InternetPacketWrapper();

    // Wait for 1 second after closure requests to flush.
    theSocket.setSoLinger(true, 1);
  }


  /**
   * Sends the given Packable to the client.
   *
   * @param pkt the Packable to send.
   */
  public void send(Packable pkt)
    throws IOException {
    // Output is buffered, so the flush is what puts the packet on the wire now.
    byte[] buf = pktWrapper.makeWrappedPacket(pkt);
    out.write(buf);
    out.flush();
  }


  /**
   * Returns the Packable from the client.
   *
   * @return the Packable from the client.
   * @throws InterruptedIOException if the socket times out.
   */
  public Packable receive()
    throws IOException {
    try {
      // The cases fall through on purpose. readState records the last finished field, so a call
      // after a timeout resumes at the next field.
      switch (readState) {
      case READ_SIG:
        rcvSig = in.readInt();
				readState = READ_TYPE;
        
      case READ_TYPE:
        rcvType = in.readInt();
				readState = READ_LENGTH;

      case READ_LENGTH:
        rcvLength = in.readInt();
        bytesRead = 0;

        // A length of zero or less skips straight to building the packet.
        if (rcvLength > 0) {
          rcvData = new byte[rcvLength];
					readState = READ_DATA;
        } else {
					readState = READ_COMPLETE;
				}

      case READ_DATA:
        // Skipped when there is no payload to read.
        if (readState == READ_DATA) {
          // A read may return fewer bytes than asked. With length 100 and 60 bytes read, this
          // returns null, and the next call asks for the other 40.
          int count = in.read(rcvData, bytesRead, rcvLength - bytesRead);
          if (count < 0) {
            // -1 means the peer closed the stream.
            throw new EOFException();
          }
          bytesRead += count;
          if (bytesRead >= rcvLength) {
					  readState = READ_COMPLETE;
				  } else {
					  return null;
				  }
        }

      case READ_COMPLETE:
     	// The state is reset before the packet is built, so a failing constructor does not leave
     	// the socket in READ_COMPLETE.
     	readState = READ_SIG;

        Packable rcvPkt;
        if (rcvType == ExtractRequest.DataType) {
          rcvPkt = new ExtractRequest(rcvData, 0, rcvLength);
        } else {
          rcvPkt = new StatusMessage(rcvData, 0, rcvLength);
        }
        return rcvPkt;

      }  // case

    } catch (InterruptedIOException iio) {
      // The calling routine has to determine what to do
      // with the partial read.
      throw iio;
    }

    return null;
  }


  /**
   * Closes the socket.
   */
  public void close()
  {
    try {
      // A failed close is only logged.
      theSocket.close();
    } catch (IOException ioe) {
      Log.report(this, 1, 2, "Unable to close socket to " +
        theSocket.toString() + ".");
      return;
    }
  }


  /**
   * Return client's InetAddress.
   */
  public InetAddress getInetAddress()
  {
    return theSocket.getInetAddress();
  }


  /**
   * Set the timeout for this socket.
   *
   * @param timeout the timeout (in msec).
   */
  public void setTimeout(int timeout)
    throws SocketException
  {
    theSocket.setSoTimeout(timeout);
  }


  /**
   * Returns String representing the socket.
   */
  public String toString()
  {
    // Host address only, without the port.
    return this.getInetAddress().getHostAddress();
  }


  /**
   * Closes the socket if it is not already closed.
   */
  public void finalize()
  {
    close();
  }
}
