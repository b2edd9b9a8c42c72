/*
 * Implements ProcessFactory by handing each argument to the matching ProcessHelper constructor; no
 * state is kept, so every call yields a new helper.
 */
package ca.syberia.util;

import java.io.File;

/**
 * Default implementation of a ProcessFactory
 */
public class ProcessFactoryImpl implements ProcessFactory
{
	public ProcessHelper create(String command)
	{
		return new ProcessHelper(command);
	}
	
	public ProcessHelper create(String[] command)
	{
		return new ProcessHelper(command);
	}
	
	public ProcessHelper create(String command, File dir)
	{
		return new ProcessHelper(command, dir);
	}
	
	/**
	 * The only overload taking an output processor, and only with a single command string.
	 */
	public ProcessHelper create(String command, File dir, ProcessHelper.OutputProcessor processor)
	{
		return new ProcessHelper(command, dir, processor);
	}

	public ProcessHelper create(String[] command, File dir) {
		return new ProcessHelper(command, dir);
	}

	
}
