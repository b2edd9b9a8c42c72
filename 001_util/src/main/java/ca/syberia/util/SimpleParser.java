/*
 * Reads a text file of bracketed section headers and "label = value" parameter lines, skipping
 * blank lines and anything after "//". readLine pulls the next meaningful line. peekLine holds one
 * line of lookahead in nextLine, so the isNextLine and peekLabel checks can inspect a line without
 * consuming it, and the next getLine hands that buffered line back first. getHeader, readString,
 * readInt and readDouble consume a line and throw an IOException, built by IOX, when it is not
 * what the caller expects.
 */
package ca.syberia.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SimpleParser {
	
	BufferedReader input;
	/**
	 * Lookahead buffer: non-null means peekLine read this line and no getLine has consumed it yet.
	 */
	String nextLine;
	
	/**
	 * Counts every physical line read, blank and comment-only ones included, so error messages
	 * point at the real file position.
	 */
	int lineCount;
	String filename;
	
	public SimpleParser(String s) throws FileNotFoundException {
		lineCount = 0;
		filename = s;
		
		input = new BufferedReader (new FileReader(filename));
		
	}
	
	public IOException IOX( String s){
		return new IOException( s + " at line " + lineCount + " of " + filename);
	}
	
	// reads the next section header found
	
	public String getHeader() throws IOException {
		String line = getLine();
		// End of file is passed back as null rather than thrown, so callers can loop until no
		// sections remain.
		if (line == null) return line;
		
		if (line.startsWith("[") && line.endsWith("]"))
			return getLabelOf(line);
		
		throw IOX("Expected section header, got " + line);
	}
	
	public String getHeader(String label) throws IOException {
		String line = getHeader();
		if (line == null) {
			throw IOX("EOF reading section " + label);
		}
		if ( ! line.equals (label))
			throw IOX("Expected " + label + ", got " + line);
		return line;
	}
	
	private static String getLabelOf(String line) {
		if (line.startsWith("[") && line.endsWith("]")) {
			// For example, "[ Motor ]" yields "Motor".
			return line.substring(line.indexOf('[')+1, line.lastIndexOf(']')).trim();
		}
		else {
			// parameter line: the label is the part before "=", or the whole line if there is none
			int sep = line.indexOf("=");
			if (sep >= 0)
				line = line.substring(0, sep);
			return line.trim();
		}
	}
	
	public String getLine() throws IOException {
		// A peeked line is consumed here, so peeking and then reading never skips or repeats a
		// line.
		if (nextLine != null) {
			String temp = nextLine;
			nextLine = null;
			return temp;
		}
		return readLine();
	}
	
	public int getLineCount() {
		return lineCount;
	}
	
	private static boolean isHeader(String line) {
		if (line.startsWith("[") && line.endsWith("]")) {
			return true;
		}
		return false;
	}
	
	/** is the next line a section header ?  **/
	
	public boolean isNextLineHeader() {
		peekLine();
		if (nextLine != null) 
			if (nextLine.startsWith("[") && nextLine.endsWith("]"))
				return true;
			
		return false;
	}
	
	/** is the next line a header with a given label ?  **/
	
	public boolean isNextLineHeader(String label) {
		// isNextLineHeader fills nextLine first, and && stops before getLabelOf when there is no
		// next line.
		if (isNextLineHeader() && getLabelOf(nextLine).equals(label))
			return true;
		return false;
	}
	
	public boolean isNextLineParam() {
		peekLine();
		if (nextLine != null) {
			if (nextLine.startsWith("[") && nextLine.endsWith("]"))
				return false;
			else
				return true;
		}
		return false;
	}
	
	public boolean isNextLineParam(String label) {
		if (isNextLineParam() && getLabelOf(nextLine).equals(label))
			return true;
		return false;
	}
	
	public String peekLabel() {
		peekLine();
		if (nextLine != null)
			return getLabelOf (nextLine);
		return null;
	}
	
	public String peekLine() {
		if (nextLine == null) {
			try {
				// An IOException leaves nextLine null, so callers see the same result as at end of
				// file.
				nextLine = readLine();
			} catch (IOException ix) {}
		}
		return nextLine;
	}
	
	public double readDouble(String label) throws IOException {
		
		String param = readString(label);
		try {
			return ( new Double ( param )).doubleValue();
		} catch ( Exception e) { throw IOX("Floating point format error"); }
	}
	
	public int readInt(String label) throws IOException {

		String param = readString(label);
		
		try {
		 // Integer.parseInt rejects "2.5" or "2e3", which becomes the format error below.
		 return ( Integer.parseInt( param));
		} catch (Exception e) { throw IOX("Integer format error"); }
	}
	
	private String readLine() throws IOException {
		nextLine = null;
		while (true) {
			String line = input.readLine();
			if (line == null) return line;
			
			lineCount++;
			// Everything from the first "//" is dropped, so "gain = 2 // fast" becomes "gain = 2"
			// and a value cannot contain "//".
			int p = line.indexOf("//");
			if (p >= 0) 
				line = line.substring(0, p);
			line = line.trim();
			// Lines that are empty after comment removal and trimming are skipped by looping
			// again.
			if (line.length() > 0) 
				return line;
		}
	}
	
	public String readString(String label) throws IOException {
		
		String line = getLine();
		if (line == null) {
			throw IOX("EOF reading " + label);
		}
		// The header line is already consumed by getLine when this is thrown.
		if (line.startsWith("[") && line.endsWith("]")) {
			throw IOX("Expected " + label + ", got " + line);
		}
		
		int p = line.indexOf("=");
		if (p < 0)
			throw IOX("Missing \"=\" sign");
		// The line is already trimmed, so an empty identifier can only mean "=" is the first
		// character, as in "= 5".
		if (p < 1)
			throw IOX("Missing identifier");
		String id = line.substring( 0, p).trim();
		if (! id.equals (label))
			throw IOX("Expected " + label + ", got " + line);

		// For example, "gain = 2.5" with label "gain" returns "2.5".
		String param = line.substring (p+1, line.length()).trim();

		if (param.length() < 1)
			throw IOX("Missing value in " + line);
		return param;			
	} 

}
