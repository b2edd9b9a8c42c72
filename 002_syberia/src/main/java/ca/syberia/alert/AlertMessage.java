package ca.syberia.alert;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.NmxDateFormat;

import java.util.StringTokenizer;

/**
 * Contains the data and methods for the Alert message.
 *
 * <p> The message data includes its sourceId, class, severity, creation time,
 * format string and argument string.
 *
 * <br> The msgTime (msec since 1970 epoch) defaults to the time it was instantiated
 *	
 */
public class AlertMessage implements Packable {
	/** Packet data type of the Alert message */
	static public final int MSG_TYPE = 0x140;

	/** Packed field lengths in bytes */
	static final int TIME_LEN = 8;
	/**
	 * Packed order is severity, time, then four length-prefixed strings.
	 */
	static final int SEVERITY_LEN = 4;
	/**
	 * Each string is preceded by a two-byte count of its bytes, not its characters.
	 */
	static final int STRLEN_LEN = 2;
	private long msgTime = 0;
	private int severity = 0;
	private String sourceId;
	private String classId;
	private String format;
	private String arguments;

	/**
	 * Generate an alert
	 * @param mSource		id of publisher: "<id>" or "<id>:<portnum>"
	 * @param mClass		alert class code
	 * @param mSeverity 	severity value
	 * @param mFormat 		the message format (or null)
	 * @param mArgs			the alert arguments
	 */
	public AlertMessage( String mSource, String mClass, int mSeverity,
			String mFormat, String mArgs)
	{
		// Nulls are stored as "", so getDataLength and writeTo never meet a null field.
		sourceId = notNull(mSource);
		classId = notNull(mClass);
		format = notNull(mFormat);
		arguments = notNull(mArgs);
		severity = mSeverity;
		// The time is taken when the object is built, not when it is sent.
		msgTime = System.currentTimeMillis();
	}
	/**
	 * Generate an alert with no arguments
	 * @param mSource		id of publisher: "<id>" or "<id>:<portnum>"
	 * @param mClass		alert class code
	 * @param mSeverity 	severity value
	 * @param mFormat 		the message format (or null)
	 */
	public AlertMessage( String mSource, String mClass, int mSeverity,
			String mFormat)
	{
		// Same as the full constructor with an empty argument string.
		this(mSource,mClass,mSeverity, mFormat, "");
	}
	/**
	 * Generate out of packed buffer
	 */
	public AlertMessage(byte[] buffer, int offset, int length) 
		throws InvalidInputException
	{
		// Every field, including the time, comes from the buffer.
		readFrom(buffer, offset, length);
	}
		
	/** return string or "" if null */
	private String notNull( String arg)
	{
		return (arg != null) ? arg : "";
	}
	/** set the message format (null -> "") */
	public void setFormat(String mFormat)
	 {
		format = notNull( mFormat );
	}
	/** message time in milliseconds since the epoch */
	public long getMsgTimeMillis()
	{
		return msgTime;
	}	
	public double getMsgTimeSecs()
	{
		// Milliseconds to seconds, e.g. 1500 gives 1.5.
		return msgTime*(.001);
	}	
	public int getSeverity()
	{
		return severity;
	}
	public String getSourceId()
	{
		return sourceId;
	}
	/** alert class code */
	public String getClassId()
	{
		return classId;
	}	
	public String getFormat()
	{
		return format;
	}
	public String getArgString()
	{
		return arguments;
	}
	/**
	 * @return packet data type of this message
	 */
	public int getDataType()
	{
		return MSG_TYPE;
	}
	
	/**
	 * @return number of bytes packed
	 */
	public int getDataLength()
	{
		// Must match writeTo byte for byte: 4 severity + 8 time + (2 + bytes) per string. E.g.
		// source "ab", class "ping", empty format and arguments: 4+8+4+6+2+2 = 26.
		return 4 + 8 + 2 + sourceId.getBytes().length + 2 + classId.getBytes().length
				 + 2 + format.getBytes().length + 2 + arguments.getBytes().length;
	}
	
	/**
	 * write alert message into buffer
	 * @param offset start of message in byte[]
	 */
	public void writeTo( byte[] buffer, int offset)  
	{
		// The buffer must hold getDataLength() bytes from offset; readFrom reads the fields back
		// in this same order.
		BigEndian.writeInt(buffer, offset, severity);
		offset += SEVERITY_LEN;
		BigEndian.writeLong(buffer, offset, msgTime);
		offset += TIME_LEN;
		offset += writeString(buffer, offset, sourceId);
		offset += writeString(buffer, offset, classId);
		offset += writeString(buffer, offset, format);
		offset += writeString(buffer, offset, arguments);
	}
	private int writeString(byte[] buffer, int offset, String s) 
	{
		// Uses the platform default charset, as does new String in readFrom, so both ends must
		// share it.
		byte[] barray = s.getBytes();
		int blength = barray.length;
		// The byte count must fit in two bytes.
		BigEndian.writeShort(buffer, offset, (short) blength);
		System.arraycopy(barray, 0, buffer, offset + STRLEN_LEN, blength);
		return blength + STRLEN_LEN;
	}
	private byte[] readString(byte[] buffer, int offset)
	{
		int length = BigEndian.readShort(buffer, offset);
		byte[] barray = new byte[length];
		System.arraycopy(buffer, offset + STRLEN_LEN, barray, 0, length);
		return barray;
	}
	
	/**
	 * construct new message from packed bytes 
	 * @param offset starting index in buffer
	 * @param length length of message in bytes
	 */
	public void readFrom( byte[] buffer, int offset, int length) 
		throws InvalidInputException
	{
		// Any exception while parsing, such as reading past the end of the array, is reported as
		// InvalidInputException.
		try {
			int bytesRead = 0;
			severity = BigEndian.readInt(buffer,offset+bytesRead);
			bytesRead += SEVERITY_LEN;
			msgTime = BigEndian.readLong(buffer,offset+bytesRead);
			bytesRead += TIME_LEN;
			byte[] barray = readString(buffer,offset+bytesRead);
			bytesRead += STRLEN_LEN + barray.length;
			sourceId = new String(barray);
			barray = readString(buffer,offset+bytesRead);
			bytesRead += STRLEN_LEN + barray.length;
			classId= new String(barray);
			barray = readString(buffer,offset+bytesRead);
			bytesRead += STRLEN_LEN + barray.length;
			format = new String(barray);
			barray = readString(buffer,offset+bytesRead);
			bytesRead += STRLEN_LEN + barray.length;
			arguments = new String(barray);
			// The total is compared with length only after every field is parsed, so bytes past
			// length are read when the array holds them.
			if (bytesRead > length)
				throw new InvalidInputException( "readFrom: insufficient data.");
		}
		catch( Exception e ) {
			throw new InvalidInputException( "readFrom: insufficient data.");
		}
	}	
	//******** member functions
	/**
	 * Split the argument string into its arguments. The first character of
	 * the argument string is used as the separator.
	 * return an empty array if there are no arguments
	 */
	public String[] getArguments()
	{
		// An empty argument string gives an empty array.
		if (arguments.length() <= 0)
			return new String[0];
			
		// The first character is the separator, e.g. "|a|b" gives {"a", "b"}; StringTokenizer
		// skips empty tokens, so "|a||b" gives the same.
		String delim = arguments.substring(0,1);
		StringTokenizer st = new StringTokenizer(arguments, delim);
		
		String[] argarray = new String[st.countTokens()];
		for (int ix = 0; ix < argarray.length && st.hasMoreTokens(); ix++) {
			argarray[ix] = st.nextToken();
		}
		return argarray;
	}
	/**
	 * @return message time as a printable string
	 */
	public String getTimeString() {
		// A new formatter is made on every call.
		NmxDateFormat dfmt = new NmxDateFormat();
		return dfmt.format(getMsgTimeSecs());
	}
	/**
	 * @param msgfmt		format template to be used - null -> self.format
	 * @return message formatted in printable string
      * % Substitution Characters

      * %1 through %9 are replaced by the corresponding argument; if that argument
      * does not exist, an asterisk [*] is written. Any other unknown substitution
      * character is also written as an asterisk.

      * The following special characters are also used for substitution:
      *
      * Character	Meaning
      * %		a % character
      * a		the arguments expanded to the complete string
      * m		the class string of the message
      * p		the severity value of the message
      * r		carriage return and line feed (CR-LF)
      * s		the srcid of the message
      * t		the time string of the message
	 */
	public String getMessage(String msgfmt) {
		// A null template falls back to the stored format.
		if (msgfmt == null) msgfmt = format;
		final int flength = msgfmt.length();
		String[] argarray = getArguments();
		StringBuffer outbuf = new StringBuffer(flength);
		for (int ix = 0; ix < flength; ix++) {
			char charix = msgfmt.charAt(ix);
			// A lone '%' at the end of the template fails this test and is copied as is.
			if (charix == '%' && (ix+1) < flength) {
				charix = msgfmt.charAt(++ix);
				if (charix == '%') {
					outbuf.append(charix);
				} else if (charix == 'a') {
					outbuf.append(arguments);
				} else if (charix == 'm') {
					outbuf.append(classId);
				} else if (charix == 'p') {
					outbuf.append(severity);
				} else if (charix == 'r') {
					outbuf.append("\r\n");
				} else if (charix == 's') {
					outbuf.append(sourceId);
				} else if (charix == 't') {
					outbuf.append(getTimeString());
				} else if (charix >= '1' && charix <= '9') {
					// %1 maps to argarray[0]; %0 falls through to the '*' branch.
					int index = charix - '1';
					if (index < argarray.length) {
						outbuf.append(argarray[index]);
					} else {
						outbuf.append('*');
					}
				} else {
					outbuf.append('*');
				}
			} else {
				outbuf.append(charix);
			}
		}
		return outbuf.toString();
	}
	/**
	 * @return message formatted in printable string
	 */
	public String getMessage() {
		return getMessage(format);
	}
	
	/**
	 * @return true if this is a ping alert
	 */
	public boolean isPing() {
		// Class id "ping" matches in any case.
		return classId.equalsIgnoreCase("ping");
	}
	
	/**
	 * @return identifying string with msg class and source
	 */
	public String toString() {
		return sourceId + ":" + classId;
	}
	/**
	 * @return identifying string with msg class, time, and source
	 */
	public String toString(boolean complete) {
		if (complete) {
			return sourceId + ":" + classId + "@" + getTimeString();
		} else {
			return toString();
		}
	}
}
