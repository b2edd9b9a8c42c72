/*
 * Runs a background thread, started by the constructor, that reads an input stream line by line
 * and writes each line plus the platform line separator to a writer, or discards the lines when
 * the writer is null. At end of stream or on a read error it closes the input, writes one more
 * separator and flushes, but leaves the writer open for its caller.
 */
import ca.syberia.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * OutputRedirector - copies the lines of an input stream to a writer.
 */
class OutputRedirector extends Thread {

	static class NullWriter extends Writer {

		private OutputRedirector owner;

		NullWriter(OutputRedirector owner) {

			this.owner = owner;
		}

		public void close() {
		}

		public void flush() {
		}

		public void write(char[] cbuf, int off, int len) {
		}
	}

	private BufferedReader in;
	private Writer out;

	public OutputRedirector(InputStream in, Writer out) {

		super("OutputRedirector");
		this.in = new BufferedReader(new InputStreamReader(in));
		if (out == null) {
			this.out = new NullWriter(this);
		} else {
			this.out = out;
		}
		start();
	}

	private String lineSeparator = System.getProperty("line.separator");

	public void run() {

		String line;

		try {
			while((line = in.readLine()) != null) {
				out.write(line);
				out.write(lineSeparator);
			}
			in.close();
			out.write(lineSeparator);
			out.flush();
		} catch (IOException e) {
			try {
				in.close();
				out.write(lineSeparator);
				out.flush();
			} catch (IOException e1) {
				Log.report(this, 1, 3, "Unable to close stream.");
			}
		}
	}
}
