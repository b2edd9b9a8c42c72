/*
 * Runs an external command and collects what it writes to stdout and stderr. The constructors pass
 * the command through getCommand. On Windows it is prefixed with cmd.exe /C. On Unix a single
 * command line goes to /bin/sh -c, while an argument list runs directly. exec() starts the
 * process, drains both pipes through waitByReading, and stores the text in m_stdOut and m_stdErr
 * and then the exit value. execNoWaiting() only starts the process: the contents getters then read
 * on demand, and isRunning, kill and destroy act on the stored Process.
 */
package ca.syberia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class that simplifies executing commands on the system.
 * Supports both windows and unix systems.
 * Supports reading both stderr and stdout output.
 * Supports multi-quoting.
 */
public class ProcessHelper
{
	private static final char QUOTE = '"';
	/**
	 * Marks m_exitValue as not yet known; getExitValue throws while it holds this, so a real exit
	 * code equal to Integer.MIN_VALUE would look unset.
	 */
	private static final int NOT_SET = Integer.MIN_VALUE;
	/**
	 * STDOUT and STDERR tag which stream processStream is reading, choosing the OutputProcessor
	 * callback each character goes to.
	 */
	private static final int STDOUT = 0;
	private static final int STDERR = 1;
	private static final String[] WINDOWS_COMMAND = { "cmd.exe", "/C" };
	private static final String[] UNIX_COMMAND = { "/bin/sh", "-c" };
	/**
	 * A relative directory, so it resolves against the JVM's working directory.
	 */
	private static final String CURRENT_DIRECTORY = ".";
	/**
	 * Fully prefixed argument array handed to Runtime.exec, built once in the constructor.
	 */
	private final String[] m_command;
	/**
	 * When null, Runtime.exec gives the child the environment of the current process.
	 */
	private final String[] m_environmentVariables;
	private final File m_dir;
	/**
	 * m_stdOut and m_stdErr stay null until waitByReading has drained the process; the getters use
	 * null to mean "not read yet".
	 */
	private String m_stdOut;
	private String m_stdErr;
	private OutputProcessor m_outputProcessor;
	/**
	 * Set by exec and execNoWaiting, cleared by kill; the stream getters dereference it directly.
	 */
	private Process m_process;
	private int m_exitValue = NOT_SET;
	
	public ProcessHelper(String command)
	{
		this(command, new File(CURRENT_DIRECTORY));
	}
	
	public ProcessHelper(String[] command)
	{
		this(command, new File(CURRENT_DIRECTORY));
	}
	
	public ProcessHelper(String[] command, String[] environmentVariables)
	{
		this(command, environmentVariables, new File(CURRENT_DIRECTORY));
	}
	
	public ProcessHelper(String command, File dir)
	{
		this(new String[] {command}, dir);
	}
	
	public ProcessHelper(String command, File dir, OutputProcessor processor)
	{
		this(new String[] {command}, dir);
		setOutputProcessor(processor);
	}
	
	public ProcessHelper(String[] command, File dir)
	{
		this(command, null, dir);
	}
	
	/**
	 * All other constructors end here, defaulting the directory to "." and the environment to
	 * null.
	 */
	public ProcessHelper(String[] command, String[] environmentVariables, File dir)
	{
		m_dir = dir;
		m_command = getCommand(command);
		m_environmentVariables = environmentVariables;
	}
	
	/**
	 * Example: on Windows {"dir /b"} becomes {"cmd.exe", "/C", "\"dir /b\""}; on Unix {"ls -l"}
	 * becomes {"/bin/sh", "-c", "ls -l"}. An array already starting with the shell name is
	 * returned unchanged, and an empty array throws.
	 */
	private static String[] getCommand(String[] command)
	{
		if(command.length < 1)
			throw new IllegalArgumentException("No command given");
		String[] newCommand = command;
		// The quoting writes into the caller's array, because newCommand still refers to command;
		// that is also why appendCommand(WINDOWS_COMMAND, command) sees the quoted element.
		if(PlatformHelper.isWindows() && !command[0].equals(WINDOWS_COMMAND[0]))
		{
			// Quote because of spaces
			if(newCommand.length == 1 && newCommand[0].charAt(0) != QUOTE)
				newCommand[0] = quoteSurround(newCommand[0]);
			newCommand = appendCommand(WINDOWS_COMMAND, command);
		}
		else if(PlatformHelper.isUnix() && command.length == 1 && !command[0].equals(UNIX_COMMAND[0]))
		{
			// A command line goes to the shell; an argument list runs as it is
			newCommand = appendCommand(UNIX_COMMAND, new String[] {quotify(command)});
		}
		return newCommand;
	}
	
	/**
	 * Joins elements into one shell line, each wrapped in double quotes: {"a b", "c"} gives "a b"
	 * "c" with the quotes; a single element is returned as it is.
	 */
	private static String quotify(String[] command)
	{
		StringBuilder buffer = new StringBuilder();
		if(command.length == 1)
			return command[0];
		for(int i = 0; i < command.length; i++)
		{
			if(i != 0)
				buffer.append(" ");
			buffer.append(quoteSurround(command[i]));
		}
		return buffer.toString();
	}
	
	private static String quoteSurround(String command)
	{
		return QUOTE + command + QUOTE;
	}
	
	/**
	 * Prefix first, then the command: {"/bin/sh", "-c"} plus {"ls"} gives a three-element array.
	 */
	private static String[] appendCommand(String[] prefix, String[] command)
	{
		String[] newCommand = new String[command.length + prefix.length];
		System.arraycopy(prefix, 0, newCommand, 0, prefix.length);
		System.arraycopy(command, 0, newCommand, prefix.length, command.length);
		return newCommand;
	}

	
	public void setOutputProcessor(OutputProcessor processor)
	{
		m_outputProcessor = processor;
	}
	
	OutputProcessor getOutputProcessor()
	{
		return m_outputProcessor;
	}
	
	public void setStandardOutputAppender(OutputStream out)
	{
		getStreamOutputProcessor().setStdOut(out);
	}
	
	public void setStandardErrorAppender(OutputStream out)
	{
		getStreamOutputProcessor().setStdErr(out);
	}
	
	/**
	 * Any processor that is not a StreamOutputProcessor is replaced by a new one, so using an
	 * appender setter discards an OutputProcessor set earlier; both setters then share the same
	 * instance.
	 */
	private StreamOutputProcessor getStreamOutputProcessor()
	{
			if(m_outputProcessor == null || !(m_outputProcessor instanceof StreamOutputProcessor))
				m_outputProcessor = new StreamOutputProcessor();
			return (StreamOutputProcessor) m_outputProcessor;
	}
	
	
	public String getStandardErrorContents()
	{
		// Output is read lazily: waitByReading fills both m_stdOut and m_stdErr, so calling either
		// getter first reads both. On IOException the warning is logged and whatever is stored,
		// possibly null, is returned.
		if(m_stdErr == null)
		{
			if(m_process == null)
				throw new IllegalStateException("Cannot get Standard Error until exec() is called");
			try
			{
				waitByReading(m_process);
				return m_stdErr;
			}
			catch(IOException e)
			{
				Log.warning(this, 8, "Could not read standard error", e);
			}
		}
		return m_stdErr;
	}
	
	
	public String getStandardOutputContents()
	{
		if(m_stdOut == null)
		{
			if(m_process == null)
				throw new IllegalStateException("Cannot get Standard Output until exec() is called");
			try
			{
				waitByReading(m_process);
				return m_stdOut;
			}
			catch(IOException e)
			{
				Log.warning(this, 9, "Could not read standard output", e);
			}
		}
		return m_stdOut;
	}
	
	
	/**
	 * Only valid while a process is stored, that is after exec or execNoWaiting and before kill;
	 * otherwise m_process is null.
	 */
	public InputStream getStandardOutputStream()
	{
		return m_process.getInputStream();
	}


	public InputStream getStandardErrorStream()
	{
		return m_process.getErrorStream();
	}
	

	public int exec() throws IOException
	{
		// Both the output and the error stream are read while waiting, otherwise a 
		// subprocess that fills its pipes could block forever.
		Process p = doExec();
		// m_process must be set before waitByReading, because processStream polls
		// m_process.exitValue() to learn when to stop.
		m_process = p;
		waitByReading(p);
		try
		{
			p.waitFor();
		}
		catch(InterruptedException e)
		{ /* ignore */ }
		// waitByReading already set both fields, so these calls just return the stored text.
		getStandardOutputContents(); // stuff now available in memory
		getStandardErrorContents(); // stuff now available in memory; 
		m_exitValue = p.exitValue();
		if(Log.isDebug())
			Log.debug(this, 2, "Command: " + getString(m_command) + " returned: " + m_exitValue);
		return m_exitValue;
	}
	
	public void execNoWaiting() throws IOException
	{
		// Output is not read here; the caller reads the streams or calls a contents getter, which
		// blocks by reading until the process ends.
		Process p = doExec();
		m_process = p;
	}

	private String logCommandString()
	{
		String cmd = null;
		// The command string is only built when debug logging is on; otherwise null is returned.
		if(Log.isDebug())
		{
			cmd = getString(m_command);
			Log.debug(this, 1, 
					"Executing command: " + cmd + " in " + m_dir.toString());
		}
		return cmd;
	}

	private Process doExec() throws IOException
	{
		logCommandString();
		// With an array, each element is passed as one argument and Runtime.exec does no shell
		// parsing of its own.
		Process p = Runtime.getRuntime().exec(m_command, m_environmentVariables, m_dir);
		return p;
	}
	
	
	/**
	 * Joins with single spaces for log messages; no quoting is added, so elements containing
	 * spaces are not distinguishable.
	 */
	private String getString(String[] cmd)
	{
		StringBuilder result = new StringBuilder(cmd[0]);
		for(int i = 1; i < cmd.length; i++)
		{
			result.append(' ');
			result.append(cmd[i]);
		}
		return result.toString();
	}
	
	/**
	 * Drains both pipes until the process ends, then calls done() so the processor can emit
	 * partial lines, then saves the collected text.
	 */
	private void waitByReading(Process p) throws IOException
	{
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		InputStream stderrStream = new BufferedInputStream(p.getErrorStream());
		StringBuilder stdoutBuffer = new StringBuilder();
		StringBuilder stderrBuffer = new StringBuilder();
		processStream(stdoutStream, stderrStream, stdoutBuffer, stderrBuffer, getOutputProcessor());
		if(getOutputProcessor() != null)
			getOutputProcessor().done();
		m_stdOut = stdoutBuffer.toString();
		stdoutStream.close();
		// Bytes still on stderr after the loop are read in one available-sized read; they go only
		// into m_stdErr and never reach the OutputProcessor, since done() has already run.
		byte[] contents = new byte[stderrStream.available()];
		if(contents.length > 0)
			stderrStream.read(contents);
		m_stdErr = stderrBuffer.toString() + (new String(contents));
		stderrStream.close();
	}

	/**
	 * Alternates non-blocking reads of stdout and stderr, stopping if either read reports false.
	 * After each round it polls for exit, sleeping 50 ms while the process runs.
	 */
	private void processStream(InputStream stdout, InputStream stderr, 
			StringBuilder stdoutBuffer, StringBuilder stderrBuffer,
			OutputProcessor processor) throws IOException
	{
		while(processStream(stdout, stdoutBuffer, processor, STDOUT))
			if(!processStream(stderr, stderrBuffer, processor, STDERR))
				break;
			else
				try
				{ // check if it has terminated
					// exitValue throws IllegalThreadStateException while the process runs, sending
					// control to the sleep; once it returns, stdout is drained while bytes remain
					// and the loop ends.
					m_process.exitValue();
					// read what it wrote before it ended
					while(stdout.available() > 0 && processStream(stdout, stdoutBuffer, processor, STDOUT));
					break;
				}
				catch(IllegalThreadStateException e)
				{
					try
					{
						Thread.sleep(50); // slowdown but don't stop the world
					}
					catch(InterruptedException e1)
					{ /* ignore */ }
				}
	}
	
	/**
	 * Reads only what available() reports, so it never blocks. It returns false when available()
	 * fails or read hits end of stream, true otherwise, including when nothing was available.
	 */
	private boolean processStream(InputStream stream, StringBuilder buffer, OutputProcessor processor, int std) throws IOException
	{
		// process the given output stream
		int available;
		try
		{
			available = stream.available();
		}
		catch(IOException e)
		{
			return false;
		}
		if(available > 0)
		{
			byte[] bytes = new byte[available];
			int bytesRead = stream.read(bytes);
			if(bytesRead == -1)
				return false;  // pipe is broken
			// Bytes are decoded with the platform default charset; each character is given to the
			// processor before being appended to the buffer.
			for(char c : new String(bytes, 0, bytesRead).toCharArray())
			{
				if(processor != null)
				{
					if(std == STDERR)
						processor.processStdErr(c);
					else if(std == STDOUT)
						processor.processStdOut(c);
				}
				buffer.append(c);
			}
		}
		return true;
	}
	
	/**
	 * Set by exec, by isRunning once the process has ended, or by kill.
	 */
	public int getExitValue() throws IllegalThreadStateException
	{
		if(m_exitValue == NOT_SET)
			throw new IllegalThreadStateException("Exit Value not set yet");
		return m_exitValue;
	}
	
	/**
	 * Besides answering, caches the exit value once the process has ended, so getExitValue works
	 * afterwards.
	 */
	public boolean isRunning()
	{
		if(m_process == null)
			return false;
		try
		{
			m_exitValue = m_process.exitValue();
			return false;
		}
		catch(IllegalThreadStateException e)
		{
			return true;
		}
	}
	
	public void kill()
	{
		if(isRunning())
		{
			// destroy reads the remaining output before exitValue is taken; m_process is then
			// cleared, so the stream getters can no longer be used.
			destroy();
			m_exitValue = m_process.exitValue();
			m_process = null;
		}
	}

	/**
	 * After terminating the process, reads its remaining output into memory so the contents
	 * getters keep working.
	 */
	public void destroy()
	{
		if(m_process != null)
		{
			m_process.destroy();
			getStandardOutputContents();
			getStandardErrorContents();
		}
	}
	
	/**
	 * Kills a still-running process when the helper is garbage collected; any exception from
	 * destroy is swallowed so super.finalize() still runs.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			destroy();
		} 
		catch(Exception e)
		{
			// ignore
		}
		finally
		{
			super.finalize();
		}
	}


	/**
	 * Receives the output one character at a time from processStream; done() is called once, after
	 * the reading loop in waitByReading.
	 */
	public static interface OutputProcessor
	{
		public void processStdOut(int c) throws IOException;
		public void processStdErr(int c) throws IOException;
		public void done() throws IOException;
	}
	
	/**
	 * Buffers each stream up to a newline and writes whole lines: 'o', 'k', '\n' writes "ok\n". A
	 * null stream drops that output.
	 */
	public static class StreamOutputProcessor implements OutputProcessor
	{
		private OutputStream m_stdOut;
		private OutputStream m_stdErr;
		private StringBuilder m_stdOutLine = new StringBuilder();
		private StringBuilder m_stdErrLine = new StringBuilder();
	
		/**
		 * Used by getStreamOutputProcessor; both streams stay null until the setters are called.
		 */
		StreamOutputProcessor() {}
		
		public StreamOutputProcessor(OutputStream out)
		{
			this(out, out);
		}
		
		public StreamOutputProcessor(OutputStream out, OutputStream err)
		{
			m_stdOut = out;
			m_stdErr = err;
		}
		
		/**
		 * @param stdErr the stdErr to set
		 */
		public void setStdErr(OutputStream stdErr)
		{
			m_stdErr = stdErr;
		}

		/**
		 * @param stdOut the stdOut to set
		 */
		public void setStdOut(OutputStream stdOut)
		{
			m_stdOut = stdOut;
		}
		
		@Override
		public void processStdErr(int c) throws IOException
		{
			m_stdErrLine = process(m_stdErr, m_stdErrLine, c);
		}
		
		@Override
		public void processStdOut(int c) throws IOException
		{
			m_stdOutLine = process(m_stdOut, m_stdOutLine, c);
		}
		
		/**
		 * Returns a new builder after a newline so the caller's field starts the next line empty;
		 * otherwise the same builder keeps growing.
		 */
		private StringBuilder process(OutputStream stream, StringBuilder line, int c) throws IOException
		{
			line.append((char) c);
			if(((char) c) == '\n')
			{
				if(stream != null)
				{
					// The line is encoded with the platform default charset and flushed right
					// away.
					stream.write(line.toString().getBytes());
					stream.flush();
				}
				return new StringBuilder();
			}
			else
				return line;
		}
		
		@Override
		public void done() throws IOException
		{
			// flush the stream
			flush(m_stdOut, m_stdOutLine);
			flush(m_stdErr, m_stdErrLine);
		}
		
		/**
		 * Writes a partial line with an added newline, so "abc" left unfinished is written as
		 * "abc\n"; the stream is flushed even when nothing is pending.
		 */
		private void flush(OutputStream stream, StringBuilder line) throws IOException
		{
			if(stream != null)
			{
				if(line.length() > 0)
				{
					stream.write(line.toString().getBytes());
					stream.write('\n');
				}
				stream.flush();
			}
		}
	}


}
