/*
 * Packs a status code and text message for clients and unpacks received ones. The wire form is a
 * 4-byte big-endian type followed by the message bytes and a terminating zero byte.
 */
import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines status messages passed to clients.
 */
class StatusMessage implements Packable {

	public static int DataType = 51;

	public static int ERROR_MSG		= 0;
	public static int EXTRACT_ACK		= 1;
	public static int X5DECOMP_ACK	= 2;
	public static int DECIM_ACK		= 3;
	public static int FTP_ACK			= 4;
	public static int PING				= 100;

	private static int INT_SIZE = 4;
	private byte[] msgBuffer;
	private int msgType;

	/**
	 * @param msgType		Message type identifying the status message.
	 * @param msgString	String describing the status message.
	 */
	public StatusMessage(int msgType, String msgString) {

		this.msgType = msgType;
		if (msgString == null) {
			msgString = "";
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			// writeBytes keeps only the low eight bits of each char. For "ok" the buffer is three
			// bytes: o, k and 0.
			dataOutputStream.writeBytes(msgString);
			dataOutputStream.writeByte(0);
		} catch (IOException e) {
			// since it's a ByteArrayOutputStream, this should never happen
		}

		msgBuffer = byteArrayOutputStream.toByteArray();
	}

	public StatusMessage(byte[] buffer, int index, int length) {

		readFrom(buffer, index, length);
	}

	public int getDataType() {

		return DataType;
	}

	public int getDataLength() {

		// For "ok" this gives 3 + 4 = 7 bytes, the span that writeTo fills starting at index.
		return msgBuffer.length + INT_SIZE;
	}

	public void writeTo(byte[] buffer, int index) {

		BigEndian.writeInt(buffer, index, msgType);
		System.arraycopy(msgBuffer, 0, buffer, index + INT_SIZE, msgBuffer.length);
	}

	public void readFrom(byte[] buffer, int index, int length) {

		msgType = BigEndian.readInt(buffer, index);
		// length includes the 4 type bytes, so it must be at least INT_SIZE. The rest, terminator
		// included, becomes msgBuffer.
		msgBuffer = new byte[length - INT_SIZE];
		System.arraycopy(buffer, index + INT_SIZE, msgBuffer, 0, length - INT_SIZE);
	}

	public String getMessageString() {

		// Drops the last byte, the zero terminator, and decodes the rest with the platform default
		// charset.
		return new String(msgBuffer, 0, msgBuffer.length - 1);
	}

	public int getMessageType() {

		return msgType;
	}
}
