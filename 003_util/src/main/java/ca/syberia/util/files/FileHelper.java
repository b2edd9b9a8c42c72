/*
 * Provides static file-system helpers for wildcard and recursive deletion, copying, moving,
 * linking, content comparison, disk usage, free and total space, and Linux mount and ext3 checks.
 * Most operations run platform commands through ProcessHelper, chosen with PlatformHelper, and
 * fall back to plain java.io where the platform has no command branch or a command cannot be used.
 * Free and total space go through delegates held in two static fields: the first call picks a
 * strategy for the platform and later calls reuse it. Mount and ext3 checks parse /proc/mounts
 * when it exists and otherwise the output of mount. The package-visible overloads that take a
 * BufferedReader hold the parsing, so they can be fed any text.
 */
package ca.syberia.util.files;

import ca.syberia.util.FreeSpaceGetter;
import ca.syberia.util.Log;
import ca.syberia.util.PlatformHelper;
import ca.syberia.util.ProcessHelper;
import ca.syberia.util.StringHelper;
import ca.syberia.util.TotalSpaceGetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Utility methods for dealing with the file system.
 */
public class FileHelper
{
	private static final String READWRITE = "rw";
	public static final String EXT3 = "ext3";
	protected static final String FILE_METHOD_GET_FREE_SPACE = "getFreeSpace";
	/**
	 * Returned by the free-space getters when no value could be found; a real byte count is never
	 * negative.
	 */
	protected static final int FREE_SPACE_UNDETERMINED = -1;
	protected static final int TOTAL_SPACE_UNDETERMINED = -1;
	protected static final String FILE_METHOD_GET_TOTAL_SPACE = "getTotalSpace";
	/**
	 * df reports sizes in 1K blocks, so a column value times this gives bytes; for example, 2048
	 * blocks become 2097152 bytes.
	 */
	private static final int LINUX_1KBLOCK = 1024; // linux data block bytes
	private static final String STAR = "*";
	private static final String NEWLINE = "\n";
	private static final String MOUNT_PROC_FILE_PATH = "/proc/mounts";
	/**
	 * Whether this file exists decides if the mount and ext3 checks read it directly or run mount
	 * instead.
	 */
	private static final File MOUNT_PROC_FILE = new File(MOUNT_PROC_FILE_PATH);
	static final String BIN_DF = "/bin/df";
	private static final String LINUX_COPY = "cp";
	private static final String LINUX_REMOVE = "rm";
	/**
	 * Created by getFreeSpace on its first call and reused by every later call; null means no
	 * strategy has been chosen yet.
	 */
	private static FreeSpaceGetter s_freeSpaceDelegate = null;
	/**
	 * Created by getTotalSpace on its first call and reused afterwards, in the same way as the
	 * free-space delegate.
	 */
	private static TotalSpaceGetter s_totalSpaceDelegate = null;

	/**
	 * Buffer size used by contentsEqual when the caller passes zero or a negative size.
	 */
	private static final int DEFAULT_READ_BUFFER_SIZE = 1024;
	
	/**
	 * Accepts every path; passed as the directoryFilter of listFilesRecursive it lets the walk
	 * descend into every subdirectory.
	 */
	public static final FileFilter ALLOW_ALL = new FileFilter()
	{
		public boolean accept(File pathname)
		{
			return true;
		}
	};

	/**
	 * Accepts regular files only, so listFilesRecursive leaves directories out of its result but
	 * may still descend into them.
	 */
	public static final FileFilter ONLY_FILES = new FileFilter()
	{
		public boolean accept(File pathname)
		{
			return pathname.isFile();
		}
	};

	/**
	 * Only static members exist, so no instances are created.
	 */
	private FileHelper()
	{
	}

	/**
	 * Delete all the files in a directory that match a wildcard
	 * 
	 * false if there was a problem.
	 * 
	 * @param dir
	 * @param wildcard
	 *            limited to a '*' being the first part or the last part
	 * 
	 * @throws IOException
	 *             if wildcard is not valid.
	 */
	public static boolean deleteFiles(File dir, String wildcard) throws IOException
	{
		// When dir is not a directory or does not exist, nothing is deleted and the method returns
		// true.
		if (dir.isDirectory())
		{
			String elements[];

			// "*" alone is tested first because it both starts and ends with a star; it matches
			// every entry. A star in the middle, as in "a*b", reaches the exception branch.
			if (wildcard.equals(STAR))
			{
				elements = dir.list();
			}
			else if (wildcard.endsWith(STAR))
			{
				// The prefix is the text before the first star; for "log*" that is "log".
				final String begin = wildcard.substring(0, wildcard.indexOf('*'));
				elements = dir.list(new FilenameFilter()
				{
					public boolean accept(File dirFile, String name)
					{
						dirFile.canRead();
						if (name.startsWith(begin))
						{
							return true;
						}
						return false;
					}
				});
			}
			else if (wildcard.startsWith(STAR))
			{
				// The suffix is everything after the leading star; for "*.tmp" that is ".tmp".
				final String end = wildcard.substring(1, wildcard.length());
				elements = dir.list(new FilenameFilter()
				{
					public boolean accept(File dirFile, String name)
					{
						dirFile.canRead();
						if (name.endsWith(end))
						{
							return true;
						}
						return false;
					}
				});
			}
			else 
			{
				throw new IOException("Invalid wildcard used: " + wildcard);
			}

			// Stops at the first entry that fails to delete and returns false, leaving the
			// remaining matches in place.
			for (String element : elements)
			{
				File file = new File(dir, element);
				boolean success = deleteFile(file);
				if (!success)
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Empties a directory through deleteDirectory, then removes the path itself with File.delete.
	 * A path that no longer exists counts as removed, so the result is false only if one of the
	 * two steps reported failure.
	 */
	public static boolean deleteFile(File fileOrDirectory)
	{
		boolean result = true;

		// Recursive delete if we have a directory
		if (fileOrDirectory.isDirectory())
		{
			// If the command-line delete already removed the whole directory, exists() below is
			// false and this result is what gets returned.
			result = deleteDirectory(fileOrDirectory);
		}

		// Delete the file itself
		if (fileOrDirectory.exists())
		{
			boolean success = fileOrDirectory.delete();
			if (!success)
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * On Unix, rm -r runs and its exit status is returned directly. On Windows, the result of del
	 * is ignored and the Java walk below runs afterwards. Other platforms, and any IOException
	 * from launching a command, go straight to the Java walk.
	 */
	private static boolean deleteDirectory(File dir)
	{
		try
		{
			if (PlatformHelper.isWindows())
			{
				runCommand(new String[] { "del", "/Q /S", dir.getAbsolutePath() });
			}
			else if (PlatformHelper.isUnix())
			{
				return runCommand(new String[] { "rm", "-r", dir.getAbsolutePath() });
			}
		}
		catch (IOException e)
		{
			Log.warning(FileHelper.class, 183, "Could not delete files with command line",
			        e);
		}

		// Reached on Windows, on platforms that are neither Windows nor Unix, or after launching
		// the command threw.
		return deleteFileWithJava(dir);
	}

	/**
	 * Deletes each child through deleteFile, which recurses into subdirectories. Unlike
	 * deleteFiles, it keeps going after a failure, reports each failure, and returns false at the
	 * end. The directory itself is left for the calling deleteFile to remove.
	 */
	private static boolean deleteFileWithJava(File dir)
	{
		boolean deletedAll = true;

		// A directory that does not exist yields an empty list, so the loop does nothing and the
		// result is true.
		String[] children = !dir.exists() ? new String[0] : dir.list();

		for (String element : children)
		{
			File file = new File(dir, element);
			boolean success = deleteFile(file);
			if (!success)
			{
				String message = "Could not delete: " + file.getPath();
				// Falls back to standard error when no Log is installed.
				if (Log.isInstalled())
				{
					Log.warning(FileHelper.class, 1, message);
				}
				else
				{
					System.err.println(message);
				}

				deletedAll = false;
			}
		}

		return deletedAll;
	}

	/**
	 * Returns the 1-based column of the first data line after df's header. For "/dev/sda1 1000 400
	 * 600 40% /", column 2 gives 1000 and column 4 gives 600. Throws NoSuchElementException when
	 * there is no data line or it has fewer than four fields, and NumberFormatException when the
	 * chosen field is not a number.
	 */
	protected static long getColumnFromDfLinux(final String dfOutput, int column)
	{
		final StringTokenizer tokenizer = new StringTokenizer(dfOutput, NEWLINE);
		// throw away the first line
		tokenizer.nextToken();
		if (tokenizer.hasMoreTokens())
		{
			final String dataLine = tokenizer.nextToken();
			final StringTokenizer columnTokenizer = new StringTokenizer(dataLine, " ");
			// StringTokenizer treats a run of spaces as one separator, so df's padded columns
			// still count one field per value.
			if (columnTokenizer.countTokens() >= 4)
			{
				for (int i = 0; i < (column - 1); i++)
				{
					columnTokenizer.nextToken();
				}
				return Long.parseLong(columnTokenizer.nextToken());
			}
		}
		throw new NoSuchElementException("Could not get Column " + column + "from df output");
	}

	/**
	 * Scans for the first line starting "Total # of bytes" and parses the trimmed text after its
	 * first colon. For example, "Total # of bytes : 500107862016" gives 500107862016. Throws
	 * NoSuchElementException when no such line with a colon is found.
	 */
	protected static long getTotalBytesFromFsutilOutput(final String output)
	{
		final StringTokenizer tokenizer = new StringTokenizer(output, NEWLINE);
		while (tokenizer.hasMoreTokens())
		{
			final String line = tokenizer.nextToken();
			if (line.startsWith("Total # of bytes"))
			{
				final StringTokenizer fieldTokenizer = new StringTokenizer(line, ":");
				if (fieldTokenizer.countTokens() >= 2)
				{
					fieldTokenizer.nextToken();
					return Long.parseLong(fieldTokenizer.nextToken().trim());
				}
			}
		}
		throw new NoSuchElementException("Could not get total bytes from fsutil output");
	}

	/**
	 * Returns 0 for a missing path. On Linux, du -sbL gives one summarised byte count that follows
	 * symbolic links. If running or parsing it throws, the error is logged and the method falls
	 * through to summing file lengths, which other platforms use directly.
	 */
	public static long getApproximateDiskUsage(File directory)
	{
		if (!directory.exists())
		{
			return 0;
		}

		if (PlatformHelper.isLinux())
		{
			ProcessHelper processHelper = null;

			try
			{
				processHelper = new ProcessHelper(new String[] { "du", "-sbL",
				        directory.getAbsolutePath() });
				processHelper.exec();
				String duOutput = processHelper.getStandardOutputContents();
				return getUsedSpaceFromDu(duOutput);
			}
			catch (Exception e)
			{
				Log.warning(FileHelper.class, 2,
				        "Error getting used space from {du -s "
				                + directory.getAbsolutePath() + "}", e);
			}
			finally
			{
				if (processHelper != null)
				{
					// The du process is destroyed on every outcome, including after the successful
					// return above.
					processHelper.destroy();
				}

			}
		}

		// Reached on platforms other than Linux, or after du failed.
		long usedSpace = 0;
		for (final File file : new RecursiveFileIterable(directory))
		{
			usedSpace += file.length();
		}

		return usedSpace;
	}

	/**
	 * du prints the size, a tab, then the path, so "4096\t/data" gives 4096. When no tab splits
	 * the text, a space is tried instead. A NumberFormatException propagates to
	 * getApproximateDiskUsage, which then sums file lengths.
	 */
	private static long getUsedSpaceFromDu(String duOutput)
	{
		String[] split = StringHelper.split(duOutput, '\t');
		if (split.length == 1)
		{
			split = StringHelper.split(duOutput, ' ');
		}

		return Long.parseLong(split[0]);
	}

	/**
	 * The strategy is chosen once and cached. Under Linux with GCJ, the statvfs wrapper is used.
	 * Otherwise the reflective File call is used when canUseJavaToGetFreeSpace reports it, then df
	 * on Unix, then fsutil on Windows. Any other platform gets UnsupportedOperationException.
	 */
	public static long getTotalSpace(String path)
	{
		if (s_totalSpaceDelegate == null)
		{
			if (PlatformHelper.isLinux() && PlatformHelper.isGcj())
			{
				try
				{
					s_totalSpaceDelegate = new LinuxStatvfsSpaceGetter();
				}
				catch (Exception e)
				{
					Log.warning(
					        FileHelper.class,
					        7,
					        "Could not create a LinuxStatvfsTotalSpaceGetter with forName()",
					        e);
				}
			}
			else if (canUseJavaToGetFreeSpace())
			{
				s_totalSpaceDelegate = new JavaTotalSpaceGetter();
			}
			else if (PlatformHelper.isUnix())
			{
				if (s_totalSpaceDelegate == null)
				{
					s_totalSpaceDelegate = new UnixDfTotalSpaceGetter();
				}
			}
			else if (PlatformHelper.isWindows())
			{
				s_totalSpaceDelegate = new WindowsTotalSpaceGetter();
			}
			else
			{
				throw new UnsupportedOperationException(
				        "The method getTotalSpace has not be implemented for this operating system.");
			}
		}

		// Each call after the first goes straight to the cached delegate, even if the platform
		// checks would now choose differently.
		return s_totalSpaceDelegate.getTotalSpace(path);
	}

	/**
	 * Uses the same caching scheme as getTotalSpace, except that Windows is tested before Unix
	 * when the Java method is unavailable.
	 */
	public static long getFreeSpace(String path)
	{
		if (s_freeSpaceDelegate == null)
		{
			if (PlatformHelper.isLinux() && PlatformHelper.isGcj())
			{
				try
				{
					s_freeSpaceDelegate = new LinuxStatvfsSpaceGetter();
				}
				catch (Exception e)
				{
					Log.warning(
					        FileHelper.class,
					        8,
					        "Could not create a LinuxStatvfsFreeSpaceGetter with forName()",
					        e);
				}
			}
			else if (canUseJavaToGetFreeSpace())
			{
				s_freeSpaceDelegate = new JavaFreeSpaceGetter();
			}
			else if (PlatformHelper.isWindows())
			{
				s_freeSpaceDelegate = new WindowsFreeSpaceGetter();
			}
			else if (PlatformHelper.isUnix())
			{
				if (s_freeSpaceDelegate == null)
				{
					s_freeSpaceDelegate = new UnixDfFreeSpaceGetter();
				}
			}
			else
			{
				throw new UnsupportedOperationException(
				        "The method getFreeSpace(String path) has not been implemented for this operating system.");
			}
		}

		return s_freeSpaceDelegate.getFreeSpace(path);
	}

	/**
	 * Resets only the free-space delegate so that the next getFreeSpace call chooses again; the
	 * total-space delegate stays cached.
	 */
	static void clearFreeSpaceDelegate()
	{
		s_freeSpaceDelegate = null;
	}

	/**
	 * Recognises a full disk by the exception message. Under GCJ the message must be exactly "No
	 * space left on device". Elsewhere either substring counts; the second phrase has a lowercase
	 * "not", so the first phrase does not cover it. A null message gives false.
	 */
	public static boolean isOutOfSpace(IOException e)
	{
		String message = e.getMessage();
		if (message != null)
		{
			if (PlatformHelper.isGcj())
			{
				return message.equals("No space left on device");
			}

			return message.indexOf("Not enough space") > -1
			        || message.indexOf("There is not enough space on the disk") > -1;
		}
		return false;
	}

	/**
	 * Linux only. /proc/mounts is preferred when present, and mount output is used otherwise. A
	 * runtime failure is logged and rethrown to the caller.
	 */
	public static boolean isDeviceMounted(String deviceIdentifierOrMountPoint)
	{
		if (!PlatformHelper.isLinux())
		{
			throw new UnsupportedOperationException(
			        "Can only check for devices mounted in Linux!");
		}

		try
		{
			return (MOUNT_PROC_FILE.exists() ? checkDeviceMountedByProc(
			        deviceIdentifierOrMountPoint, false) : checkDeviceMountedByMount(
			        deviceIdentifierOrMountPoint, false));
		}
		catch (RuntimeException e)
		{
			Log.error(FileHelper.class, 337,
			        "Could not check if device mounted "
			                + deviceIdentifierOrMountPoint, e);
			throw e;
		}
	}
	
	/**
	 * Same as isDeviceMounted, but a mounted device also has to carry the rw option to count.
	 */
	public static boolean isDeviceMountedReadWrite(String deviceIdentifierOrMountPoint)
	{
		if (!PlatformHelper.isLinux())
		{
			throw new UnsupportedOperationException(
			        "Can only check for devices mounted in Linux!");
		}

		try
		{
			return (MOUNT_PROC_FILE.exists() ? checkDeviceMountedByProc(
			        deviceIdentifierOrMountPoint, true) : checkDeviceMountedByMount(
			        deviceIdentifierOrMountPoint, true));
		}
		catch (RuntimeException e)
		{
			Log.error(FileHelper.class, 337,
			        "Could not check if device mounted "
			                + deviceIdentifierOrMountPoint, e);
			throw e;
		}
	}

	/**
	 * Treats failure to run mount as "not mounted".
	 */
	private static boolean checkDeviceMountedByMount(
	        String deviceIdentifierOrMountPoint, boolean checkReadWrite)
	{
		try
		{
			return checkDeviceMountedByMount(deviceIdentifierOrMountPoint, checkReadWrite, getMountOutput());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * /proc/mounts lines read "device mountpoint fstype options ...". A line matches when it
	 * starts with the identifier plus a space or contains it with spaces on both sides, so
	 * "/dev/sda1" does not match "/dev/sda10". The first matching line decides. With
	 * checkReadWrite, "rw,relatime" passes and "ro,relatime" fails.
	 */
	static boolean checkDeviceMountedByProc(String deviceIdentifierOrMountPoint, boolean checkReadWrite,
			BufferedReader reader) throws IOException
	{
		String line;
		while ((line = reader.readLine()) != null)
		{
			if (line.startsWith(deviceIdentifierOrMountPoint + ' ')
			        || line.contains(' ' + deviceIdentifierOrMountPoint + ' '))
			{
				if(checkReadWrite && !line.contains(" rw") && !line.contains(",rw"))
				{
					String[] split = StringHelper.split(line, ' ');
					// The fourth field is the options column when present, and is logged so the
					// reason for refusing is visible.
					String rwStatus = split.length < 4 ? "unknown" : split[3];
					Log.verbose(FileHelper.class, 373, deviceIdentifierOrMountPoint
					        + " is mounted, but is not writable (" + rwStatus + ')');
					return false;
				}
				
				return true;
			}
		}
		return false;
	}

	/**
	 * The reader is closed by try-with-resources before any fallback. If opening or reading
	 * /proc/mounts throws, the error is logged and mount output is parsed instead.
	 */
	private static boolean checkDeviceMountedByProc(String deviceIdentifierOrMountPoint, boolean checkReadWrite)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(MOUNT_PROC_FILE)))
		{
			return checkDeviceMountedByProc(deviceIdentifierOrMountPoint, checkReadWrite, reader);
		}
		catch (IOException e)
		{
			Log.error(FileHelper.class, 409, "Could not check if device mounted "
			        + deviceIdentifierOrMountPoint + " via " + MOUNT_PROC_FILE
			        + ", so falling back to mount", e);
		}
		return checkDeviceMountedByMount(deviceIdentifierOrMountPoint, checkReadWrite);
	}

	/**
	 * mount lines look like "/dev/sda1 on /mnt type ext3 (rw,relatime)". Splitting around " on "
	 * puts the device in tokens[0] and the mount point with the rest in tokens[1]. The device must
	 * match exactly, while the mount point is a prefix test. With checkReadWrite, the text after "
	 * on " must contain "(rw" or ",rw".
	 */
	static boolean checkDeviceMountedByMount(String deviceIdentifierOrMountPoint, boolean checkReadWrite,
			BufferedReader reader) throws IOException
	{
		String line = reader.readLine();
		while (line != null)
		{
			String[] tokens = line.split("\\s+on\\s+");
			if (tokens[0].equals(deviceIdentifierOrMountPoint)
			        || tokens[1].startsWith(deviceIdentifierOrMountPoint))
			{
				if(checkReadWrite && !tokens[1].contains("(rw")  && !tokens[1].contains(",rw"))
				{
					Log.verbose(FileHelper.class, 373, deviceIdentifierOrMountPoint
					        + " is mounted, but is not writable (" + tokens[1] + ')');
					return false;
				}
				
				return true;
			}
			line = reader.readLine();
		}
		return false;
	}

	/**
	 * Linux only. /proc/mounts is preferred, and mount output is used when the file is absent.
	 */
	public static boolean isExt3(String deviceIdentifierOrMountPoint)
	{
		if (!PlatformHelper.isLinux())
		{
			throw new UnsupportedOperationException(
			        "Can only check for device format in Linux!");
		}
		if (MOUNT_PROC_FILE.exists())
		{
			return checkDeviceIsExt3ByProc(deviceIdentifierOrMountPoint);
		}
		return checkDeviceIsExt3ByMount(deviceIdentifierOrMountPoint);
	}

	/**
	 * If /proc/mounts cannot be opened or read, the error is logged and the answer comes from
	 * mount output.
	 */
	private static boolean checkDeviceIsExt3ByProc(String deviceIdentifierOrMountPoint)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(MOUNT_PROC_FILE)))
		{
			return checkDeviceIsExt3ByProc(deviceIdentifierOrMountPoint, reader);
		}
		catch (IOException e)
		{
			Log.error(FileHelper.class, 409, "Could not check if device is ext3 "
			        + deviceIdentifierOrMountPoint + " via " + MOUNT_PROC_FILE
			        + ", so falling back to mount", e);
			return checkDeviceIsExt3ByMount(deviceIdentifierOrMountPoint);
		}
	}

	/**
	 * The identifier is split around " on ", so either half of a "device on mountpoint" string can
	 * match, while a plain path stays a single id. The first line read is discarded. Each later
	 * line matches when field 0 or 1 equals an id exactly and field 2 is exactly "ext3", and the
	 * scan continues past matches of other types. An IOException while reading returns
	 * checkDeviceMountedByMount without the read-write test.
	 */
	static boolean checkDeviceIsExt3ByProc(String deviceIdentifierOrMountPoint, BufferedReader reader)
	{
		try
		{
			String[] ident = deviceIdentifierOrMountPoint.split("\\s+on\\s+");
			String line = reader.readLine();
			line = reader.readLine();
			while (line != null)
			{
				String[] tokens = line.split("\\s+");
				if (isDeviceOrMountPoint(ident, tokens) && tokens[2].equals(EXT3))
				{
					return true;
				}
				line = reader.readLine();
			}
			return false;
		}
		catch (IOException e)
		{
			return checkDeviceMountedByMount(deviceIdentifierOrMountPoint, false);
		}
	}

	/**
	 * Compares only the device and mount point fields, by exact equality.
	 */
	private static boolean isDeviceOrMountPoint(String[] ident, String[] tokens)
	{
		for (String id : ident)
		{
			if(tokens[0].equals(id) || tokens[1].equals(id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when mount cannot be run.
	 */
	private static boolean checkDeviceIsExt3ByMount(String deviceIdentifierOrMountPoint)
	{
		try
		{
			return checkDeviceIsExt3ByMount(deviceIdentifierOrMountPoint, getMountOutput());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Finds the first line that contains the identifier anywhere and answers whether that same
	 * line contains "ext3"; later lines are never examined. For example, "/dev/sda1 on / type ext3
	 * (rw)" with "/dev/sda1" gives true. Any exception gives false.
	 */
	static boolean checkDeviceIsExt3ByMount(String deviceIdentifierOrMountPoint, BufferedReader reader)
	{
		try
		{
			String line;
			while (( line = reader.readLine()) != null)
			{
				if (line.indexOf(deviceIdentifierOrMountPoint) > -1)
				{
					if (line.indexOf(EXT3) > -1)
					{
						return true;
					}
					return false;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The whole standard output is copied into a string-backed reader, so the process can be
	 * destroyed in finally while the caller still reads the captured text.
	 */
	private static BufferedReader getMountOutput() throws IOException
	{
		ProcessHelper processHelper = null;
		try
		{
			processHelper = new ProcessHelper("mount");
			processHelper.exec();
			String outputText = processHelper.getStandardOutputContents();
			BufferedReader reader = new BufferedReader(new StringReader(outputText));
			return reader;
		}
		finally
		{
			if (processHelper != null)
			{
				processHelper.destroy();
			}
		}
	}

	/**
	 * Runs dir with /-C so that numbers carry no thousands separators, then parses the first line
	 * ending "bytes free". For "12 Dir(s) 52428800 bytes free", the third token, 52428800, is the
	 * result. Any exception leaves -1.
	 */
	static class WindowsFreeSpaceGetter implements FreeSpaceGetter
	{
		public long getFreeSpace(String path)
		{
			long bytesFree = FREE_SPACE_UNDETERMINED;
			ProcessHelper processHelper = null;

			try
			{
				processHelper = new ProcessHelper("dir /-C \"" + path + '"');
				processHelper.exec();
				String outputText = processHelper.getStandardOutputContents();
				StringTokenizer tokenizer = new StringTokenizer(outputText, NEWLINE);
				while (tokenizer.hasMoreTokens())
				{
					String line = tokenizer.nextToken();
					line = line.trim();
					if (line.endsWith("bytes free"))
					{
						tokenizer = new StringTokenizer(line, " ");
						tokenizer.nextToken(); // skip
						tokenizer.nextToken(); // skip
						bytesFree = Long.parseLong(tokenizer.nextToken());
						break;
					}
				}
			}
			catch (Exception e)
			{
				// bytesFree will be -1
			}
			finally
			{
				if (processHelper != null)
				{
					processHelper.destroy();
				}
			}
			return bytesFree;
		}
	}

	/**
	 * Calls File.getTotalSpace reflectively. That method returns 0 when the path names no
	 * partition, so 0 is mapped to -1. Any exception is logged and also gives -1.
	 */
	static class JavaTotalSpaceGetter implements TotalSpaceGetter
	{
		public long getTotalSpace(String path)
		{
			final File file = new File(path);

			Method method;
			Long totalSpace;
			final Class<?>[] types = {};
			try
			{
				method = file.getClass().getMethod(FILE_METHOD_GET_TOTAL_SPACE, types);
				totalSpace = (Long)method.invoke(file);
				return (totalSpace.longValue() == 0L ? -1L : totalSpace.longValue());
			}
			catch (Exception e)
			{
				Log.error(FileHelper.class, 8, "Error getting total space", e);
				return TOTAL_SPACE_UNDETERMINED;
			}
		}
	}

	/**
	 * Runs fsutil volume diskfree and parses it with getTotalBytesFromFsutilOutput. Only
	 * IOException is caught, so a NoSuchElementException from parsing reaches the caller.
	 */
	static class WindowsTotalSpaceGetter implements TotalSpaceGetter
	{
		public long getTotalSpace(String path)
		{
			long bytesTotal = TOTAL_SPACE_UNDETERMINED;
			ProcessHelper processHelper = null;

			try
			{
				processHelper = new ProcessHelper("fsutil volume diskfree \"" + path + '"');
				processHelper.exec();
				String outputText = processHelper.getStandardOutputContents();
				bytesTotal = getTotalBytesFromFsutilOutput(outputText);
			}
			catch (IOException e)
			{
				// bytesTotal will be -1
			}
			finally
			{
				if (processHelper != null)
				{
					processHelper.destroy();
				}
			}
			return bytesTotal;
		}
	}

	/**
	 * Reads the whole file in chunks of up to 4096 bytes and decodes them with the platform
	 * default charset; an empty file gives "". The loop ends when read returns 0 or -1.
	 */
	public static String getFileString(String fileName) throws IOException
	{
		StringBuilder buffer = new StringBuilder();

		FileInputStream inputStream = new FileInputStream(fileName);

		byte[] bytes = new byte[4096];
		int howMuch = 0;
		while ((howMuch = inputStream.read(bytes)) > 0)
		{
			buffer.append(new String(bytes, 0, howMuch));
		}
		inputStream.close();
		return buffer.toString();
	}

	/**
	 * True when java.io.File has a public no-argument getFreeSpace, checked reflectively.
	 */
	public static boolean canUseJavaToGetFreeSpace()
	{
		return isMethodForFileAvailable(FILE_METHOD_GET_FREE_SPACE);
	}

	public static boolean canUseJavaToGetTotalSpace()
	{
		return isMethodForFileAvailable(FILE_METHOD_GET_TOTAL_SPACE);
	}

	/**
	 * Any exception, such as NoSuchMethodException, counts as the method being absent.
	 */
	private static boolean isMethodForFileAvailable(String methodName)
	{
		final Class<?>[] types = {};
		try
		{
			File.class.getMethod(methodName, types);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Mirrors JavaTotalSpaceGetter for File.getFreeSpace: a zero result and any failure both give
	 * -1.
	 */
	static class JavaFreeSpaceGetter implements FreeSpaceGetter
	{
		public long getFreeSpace(String path)
		{
			final File file = new File(path);

			Method method;
			Long freeSpace;
			final Class<?>[] types = {};
			try
			{
				method = file.getClass().getMethod(FILE_METHOD_GET_FREE_SPACE, types);
				freeSpace = (Long)method.invoke(file);
				return (freeSpace.longValue() == 0 ? -1 : freeSpace.longValue());
			}
			catch (Exception e)
			{
				Log.error(FileHelper.class, 8, "Error getting free space", e);
			}
			return FREE_SPACE_UNDETERMINED;
		}
	}

	/**
	 * Runs /bin/df on the path and takes column 4, the available 1K blocks. For example, 600
	 * blocks gives 614400 bytes. Any exception is logged and leaves -1.
	 */
	static class UnixDfFreeSpaceGetter implements FreeSpaceGetter
	{
		public long getFreeSpace(String path)
		{
			long bytesFree = FREE_SPACE_UNDETERMINED;
			ProcessHelper processHelper = null;

			try
			{
				processHelper = new ProcessHelper(new String[] { BIN_DF, path });
				processHelper.exec();
				String outputText = processHelper.getStandardOutputContents();
				
				if (Log.isDebug())
				{
					Log.debug(FileHelper.class, 4, "path: " + path);
					Log.debug(FileHelper.class, 5, "df outputTxt: " + outputText);
				}

				// getColumnFromDfLinux returns a long, so the multiplication is done in long
				// arithmetic and large volumes do not overflow an int.
				bytesFree = LINUX_1KBLOCK * getColumnFromDfLinux(outputText, 4);
			}
			catch (Exception e)
			{
				Log.warning(FileHelper.class, 2, "Error executing command", e);
			}
			finally
			{
				if (processHelper != null)
				{
					processHelper.destroy();
				}
			}

			return bytesFree;
		}
	}

	/**
	 * Runs /bin/df like the free-space getter but reads column 2, the total 1K blocks, times 1024;
	 * any failure gives -1.
	 */
	static class UnixDfTotalSpaceGetter implements TotalSpaceGetter
	{
		public long getTotalSpace(String path)
		{
			long bytesTotal = TOTAL_SPACE_UNDETERMINED;
			ProcessHelper processHelper = null;

			try
			{
				processHelper = new ProcessHelper(new String[] { BIN_DF, path });
				processHelper.exec();
				final String dfOutput = processHelper.getStandardOutputContents();

				bytesTotal = LINUX_1KBLOCK * getColumnFromDfLinux(dfOutput, 2);
			}
			catch (Exception e)
			{
				Log.warning(FileHelper.class, 2, "Error executing command", e);
			}
			finally
			{
				if (processHelper != null)
				{
					processHelper.destroy();
				}
			}

			return bytesTotal;
		}
	}

	/**
	 * Runs ln -s with src as the link target and destination as the new link path; the result is
	 * true only on exit code 0.
	 */
	public static boolean createSymbolicLink(File src, File destination) throws IOException
	{
		if (PlatformHelper.isWindows())
		{
			// Symbolic links are not created on Windows
			return false;
		}

		final String[] command = new String[]
		{ "ln", "-s", src.getAbsolutePath(), destination.getAbsolutePath() };
		return runCommand(command);
	}

	/**
	 * Equivalent to calling <code>copyFile(src, dest, false)</code>.
	 * 
	 * @param src
	 * @param destination
	 * @return true if the copy succeeded
	 * @throws IOException
	 */
	public static boolean copyFile(File src, File destination) throws IOException
	{
		return copyFile(src, destination, false);
	}

	/**
	 * Windows uses copy, or xcopy for a recursive directory copy. Unix uses cp, or cp -r. On other
	 * platforms, Java streams copy a single existing regular file when recursive is false, and
	 * every other case returns false. For command copies, the destination's parent directories are
	 * created first.
	 */
	public static boolean copyFile(File src, File destination, boolean recursive) throws IOException
	{
		String[] command = null;
		if (PlatformHelper.isWindows())
		{
			command = new String[3];
			if (recursive && src.isDirectory())
			{
				command[0] = "xcopy /Q /I /E /Y";
			}
			else
			{
				command[0] = "copy";
			}
		}
		else if (PlatformHelper.isUnix())
		{
			if (recursive && src.isDirectory())
			{
				command = new String[4];
				command[0] = LINUX_COPY;
				command[1] = "-r";
			}
			else
			{
				command = new String[3];
				command[0] = LINUX_COPY;
			}
		}
		else
		{
			//File copy using Java I/O, non recursive copying only
			if (!recursive)
			{
				if (src.exists() && src.isFile())
				{
			        InputStream in = new FileInputStream(src);
			        OutputStream out = new FileOutputStream(destination);
	
			        // Transfer bytes from in to out
			        byte[] buf = new byte[1024];
			        int len;
			        while ((len = in.read(buf)) > 0)
			        {
			            out.write(buf, 0, len);
			        }
			        in.close();
			        out.close();
					return true;
				}
			}
			return false;
		}
		
		File destinationDir = destination.getParentFile();
		if(!destinationDir.exists())
		{
			destinationDir.mkdirs();
		}
		// The array is sized so that source and destination fill its last two slots, giving ["cp",
		// src, dst] or ["cp", "-r", src, dst].
		command[command.length - 2] = src.getAbsolutePath();
		command[command.length - 1] = destination.getAbsolutePath();
		return runCommand(command);
	}

	/**
	 * Reads both files in step into equal-sized buffers and loops while both reads return the same
	 * positive count with identical buffers. The files are equal only when both reads then return
	 * -1 together. Two empty files stop on the first pass with true. A non-positive buffer size
	 * becomes 1024.
	 */
	public static boolean contentsEqual(File file1, File file2, int readBufferSize) throws IOException
	{
		readBufferSize = (readBufferSize <= 0 ? DEFAULT_READ_BUFFER_SIZE : readBufferSize);

		int numBytes1 = 0;
		int numBytes2 = 0;
		FileInputStream stream1 = null;
		FileInputStream stream2 = null;
		try
		{
			stream1 = new FileInputStream(file1);
			stream2 = new FileInputStream(file2);

			byte[] buf1 = new byte[readBufferSize];
			byte[] buf2 = new byte[readBufferSize];

			do
			{
				numBytes1 = stream1.read(buf1);
				numBytes2 = stream2.read(buf2);
			}
			while (numBytes1 == numBytes2 && Arrays.equals(buf1, buf2) && numBytes1 > 0);
		}
		finally
		{
			// Both streams are closed even when opening the second file or reading throws.
			if (stream1 != null)
			{
				stream1.close();
			}
			if (stream2 != null)
			{
				stream2.close();
			}
		}

		return (numBytes1 == -1 && numBytes2 == -1 ? true : false);
	}

	public static boolean contentsEqual(File file1, File file2) throws IOException
	{
		return contentsEqual(file1, file2, DEFAULT_READ_BUFFER_SIZE);
	}

	/**
	 * True only when the command exits with code 0. The process is destroyed on every path, and an
	 * IOException from launching propagates.
	 */
	private static boolean runCommand(String[] command) throws IOException
	{
		ProcessHelper processHelper = null;

		try
		{
			processHelper = new ProcessHelper(command);
			int rc = processHelper.exec();
			return (rc == 0);
		}
		finally
		{
			if (processHelper != null)
			{
				processHelper.destroy();
			}
		}
	}

	/**
	 * Move the file to another location. Uses platform dependent commands.
	 * 
	 * @param src
	 * @param destination
	 * @return true if move was successful, false if not
	 * 
	 * @throws IOException
	 *             if there was a problem moving the files
	 */

	public static boolean moveFile(File src, File destination) throws IOException
	{
		String from = src.getAbsolutePath();
		String to = destination.getAbsolutePath();

		boolean result;

		// The platform move command is tried first. If it fails, the file is copied
		// non-recursively and the source deleted; the result is true only when both succeed, and
		// the delete is skipped when the copy failed.
		if (!move(from, to))
		{
			result = copyFile(src, destination);
			result = result && deleteFile(src);
		}
		else
		{
			result = true;
		}

		return result;
	}

	/**
	 * Move all files in a directory to another location. Uses platform dependent
	 * commands and will not do recursive copying.
	 * 
	 * @param srcDirectory
	 * @param destinationDir
	 * @return true if move was successful, false if not
	 * @throws IOException
	 *             if there was a problem moving the files
	 */
	public static boolean moveAllFiles(File srcDirectory, File destinationDir) throws IOException
	{
		// An existing plain file at the destination is rejected with IllegalArgumentException;
		// mkdir below creates only the last path level and does nothing if the directory already
		// exists.
		if (destinationDir.exists() && !destinationDir.isDirectory())
		{
			throw new IllegalArgumentException(destinationDir + " is a file");
		}

		destinationDir.mkdir();

		final String from = srcDirectory.getAbsolutePath() + File.separatorChar + '*';
		final String to = destinationDir.getAbsolutePath();

		boolean result = move(from, to);

		if (result)
		{
			// After a successful move, the source directory is removed. If delete fails, for
			// example because dot-files remain (the expansion skips them), removal is deferred to
			// JVM exit.
			Thread.yield();

			if (!srcDirectory.delete())
			{
				srcDirectory.deleteOnExit();
			}
		}
		return result;
	}

	/**
	 * Windows runs "move from to". Unix runs mv with the expanded sources and then the target.
	 * Other platforms return false without running anything. A nonzero exit is logged at debug
	 * level, with standard output on one line and standard error in brackets.
	 */
	private static boolean move(String from, String to) throws IOException
	{
		ProcessHelper processHelper = null;

		try
		{
			if (PlatformHelper.isWindows())
			{
				final String[] command = { "move", from, to };
				processHelper = new ProcessHelper(command);
			}
			else if (PlatformHelper.isUnix())
			{
				List<String> command = new ArrayList<String>();
				command.add("mv");
				// The trailing star is expanded here into explicit paths, so mv receives each
				// entry as its own argument.
				command.addAll(expandMoveSources(from));
				command.add(to);
				processHelper = new ProcessHelper(command.toArray(new String[command.size()]));
			}
			else
			{
				return false;
			}

			final int rc = processHelper.exec();

			final boolean success = (rc == 0);

			if (!success)
			{
				Log.debug(FileHelper.class, 6, "Could not move files: "
				        + Log.makeSingleLineMessage(processHelper.getStandardOutputContents().trim())
				        + " [" + processHelper.getStandardErrorContents().trim() + "]");
			}

			return success;
		}
		finally
		{
			if (processHelper != null)
			{
				processHelper.destroy();
			}
		}
	}

	private static List<String> expandMoveSources(String from)
	{
		List<String> sources = new ArrayList<String>();
		if (from.endsWith(File.separator + STAR))
		{
			File dir = new File(from.substring(0, from.length() - 1));
			String[] names = dir.list();
			if (names != null)
			{
				Arrays.sort(names);
				for (String name : names)
				{
					if (!name.startsWith("."))
					{
						sources.add(new File(dir, name).getAbsolutePath());
					}
				}
			}
		}
		if (sources.isEmpty())
		{
			sources.add(from);
		}
		return sources;
	}

	/**
	 * Walks depth-first, adding each entry before visiting its children. fileFilter decides
	 * whether an entry is listed and directoryFilter decides whether it is descended into,
	 * independently, so a directory can be both listed and descended.
	 */
	public static List<File> listFilesRecursive(File directory, FileFilter fileFilter, FileFilter directoryFilter)
	{
		List<File> result = new ArrayList<File>();
		addFiles(result, directory, fileFilter, directoryFilter);
		return result;
	}

	private static void addFiles(List<File> result, File directory, FileFilter fileFilter, FileFilter directoryFilter)
	{
		// listFiles returns null for an unreadable or non-directory path, which here contributes
		// no entries instead of failing.
		File[] filesAndDirs = directory.listFiles();
		for (File file : (filesAndDirs == null) ? new File[0] : filesAndDirs)
		{
			if (fileFilter.accept(file))
			{
				result.add(file);
			}
			if (file.isDirectory() && directoryFilter.accept(file))
			{
				addFiles(result, file, fileFilter, directoryFilter);
			}
		}
	}

	/**
	 * Wraps a free-space and a total-space implementation loaded by class name. The constructor
	 * throws if either class cannot be loaded or instantiated, and getFreeSpace and getTotalSpace
	 * catch and log that. Both getters reject a null path, or one longer than 256 characters, with
	 * IllegalArgumentException before delegating.
	 */
	static class LinuxStatvfsSpaceGetter implements FreeSpaceGetter, TotalSpaceGetter
	{
		private static final int MAX_PATH_LENGTH_LINUX_STATVFS = 256;
		private final FreeSpaceGetter m_freeSpaceDelegate;
		private final TotalSpaceGetter m_totalSpaceDelegate;

		public LinuxStatvfsSpaceGetter() throws InstantiationException, IllegalAccessException, ClassNotFoundException
		{
			m_freeSpaceDelegate = (FreeSpaceGetter)Class.forName("ca.syberia.util.LinuxStatvfsFreeSpaceGetter").newInstance();
			m_totalSpaceDelegate = (TotalSpaceGetter)Class.forName("ca.syberia.util.LinuxStatvfsTotalSpaceGetter").newInstance();
		}

		@SuppressWarnings("synthetic-access")
		public long getTotalSpace(String path)
		{
			checkPath(path);
			return m_totalSpaceDelegate.getTotalSpace(path);
		}

		@SuppressWarnings("synthetic-access")
		public long getFreeSpace(String path)
		{
			checkPath(path);
			return m_freeSpaceDelegate.getFreeSpace(path);
		}

		@SuppressWarnings("synthetic-access")
		private void checkPath(String path)
		{
			if (path == null || path.length() > MAX_PATH_LENGTH_LINUX_STATVFS)
			{
				throw new IllegalArgumentException("Given path is too long (or null): "
				        + path);
			}
		}
	}

}
