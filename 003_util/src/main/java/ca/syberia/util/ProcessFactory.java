/*
 * Declares five overloads that build a ProcessHelper from a command string or an argument array,
 * optionally with a directory or an output processor.
 */
package ca.syberia.util;

import java.io.File;

/**
 * Interface to define a ProcessHelper factory
 * 
 */
public interface ProcessFactory
{
	public ProcessHelper create(String command);
	public ProcessHelper create(String command, File dir);
	public ProcessHelper create(String[] command);
	public ProcessHelper create(String[] command, File dir);
	public ProcessHelper create(String command, File dir, ProcessHelper.OutputProcessor processor);
}
