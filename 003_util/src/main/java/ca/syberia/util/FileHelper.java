package ca.syberia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Static helpers for deleting files, detecting the OS, and reading disk and mount state from
 * external commands.
 */
public class FileHelper
{

    /**
     *  Deletes all the files listed in this directory that match the
     *  wildcard parameter ("*", "prefix*" or "*suffix").
     */

    public static boolean deleteFiles(File dir, String wildcard) throws IOException
    {
        boolean success = true;

        // A path that is not a directory returns true with nothing deleted.
        if (dir.isDirectory())
        {
            String[] files;
            // Only "*", "prefix*" and "*suffix" are accepted; anything else throws. For "*"-ending
            // patterns the prefix is the text before the first '*', e.g. "log*" gives "log".
            if (wildcard.equals("*"))
            {
                files = dir.list();
            }
            else if (wildcard.endsWith("*"))
            {
                final String begin = wildcard.substring(0, wildcard.indexOf('*'));
                files = dir.list(new FilenameFilter() {
                                public boolean accept(File dir, String name)
                                {
                                    dir.canRead();
                                    if (name.startsWith(begin)) return true;
                                    else return false;
                                }
                        });
            }
            else if (wildcard.startsWith("*"))
            {
                // Everything after the leading '*', e.g. "*.tmp" gives ".tmp".
                final String end = wildcard.substring(1, wildcard.length());
                files = dir.list(new FilenameFilter() {
                                public boolean accept(File dir, String name)
                                {
                                    dir.canRead();
                                    if (name.endsWith(end)) return true;
                                    else return false;
                                }
                        });
            }
            else
            {
                throw new IOException("Invalid wildcard used: "+wildcard);
            }

            // Stops at the first failure; files deleted before it stay deleted.
            for (int i=0; i<files.length; i++)
            {
                File f = new File(dir, files[i]);
                success = FileHelper.deleteFile(f);

                if (!success)
                {
                    // Deletion failed
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Deletes files and directories
     */
    public static boolean deleteFile(File dir)
    {
        boolean result = true;
        // Children are deleted first, since a directory can only be deleted once empty. A failed
        // child does not stop its siblings, but makes the result false.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++)
            {
                File f = new File(dir, children[i]);
                boolean success = FileHelper.deleteFile(f);

                if (!success)
                {
                    // Deletion failed
                    System.err.println("Could not delete: "+f.getPath());
                    result = false;
                }
            }
        }

        if ( !dir.delete() )
        {
            result = false;
        }
        return result;
    }

    public static boolean isWindows()
    {
        // Case-insensitive prefix match on os.name, e.g. "Windows 10" or "Linux".
        return ( System.getProperty("os.name").toLowerCase().startsWith("windows") ) ? true : false;
    }

    public static boolean isLinux()
    {
        return ( System.getProperty("os.name").toLowerCase().startsWith("linux") ) ? true : false;
    }

    /**
     * Gets the free space on the partition represented by the given path
     */
    public static long getFreeSpace(String path)
    {
        // An unsupported OS throws. On Windows and Linux, failures come back as -1 instead.
        if (FileHelper.isWindows()) return FileHelper.getFreeSpaceOnWindows(path);
        else if (FileHelper.isLinux()) return FileHelper.getFreeSpaceOnLinux(path);
        else throw new UnsupportedOperationException("The method getFreeSpace(String path) has not been implemented for this operating system.");
    }

    /**
     * Checks if a device is mounted, by looking for a line of the
     * "mount" output that contains the device identifier, e.g.
     * /dev/hdh1 on /data_ide type ext3 (rw)
     */
    public static boolean isDeviceMounted(String deviceIdentifier)
    {
        if (!FileHelper.isLinux())
        {
            throw new UnsupportedOperationException("Can only check for devices mounted in Linux!");
        }

        try
        {
            // Plain substring match anywhere in a line of mount output.
            String outputText = FileHelper.execCommandAndReadOutput("mount");
            BufferedReader reader = new BufferedReader(new StringReader(outputText));
            String line;
            while ( (line = reader.readLine()) != null )
            {
                if ( line.indexOf(deviceIdentifier) > -1 )
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure running or reading mount is reported as not mounted.
            return false;
        }

        return false;
    }

    /**
     * Checks the given devices formatting.
     * Format is ext3
     */
    public static boolean isExt3(String deviceIdentifier)
    {
        if (!FileHelper.isLinux())
        {
            throw new UnsupportedOperationException("Can only check for device format in Linux!");
        }

        try
        {
            String outputText = FileHelper.execCommandAndReadOutput("mount");
            BufferedReader reader = new BufferedReader(new StringReader(outputText));
            String line;
            while ( (line = reader.readLine()) != null )
            {
                if ( line.indexOf(deviceIdentifier) > -1 )
                {
                    // Only the first line naming the device decides, and "ext3" may appear
                    // anywhere in it.
                    if ( line.indexOf("ext3") > -1 ) return true;
                    else return false;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return false;
    }

    /**
     * Executes a WINDOWS command to get free space.
     *
     * This method writes a batch file to the temp directory that calls the "dir [path]"
     * command to get the free space.
     *
     * Process outputs the following following to std.out
     *
     *   Volume in drive C has no label.
     *   Volume Serial Number is ....-....
     *
     *   Directory of <path>
     *
     *   mm/dd/yyyy  hh:mm <AM><PM>   <n>,nnn,nnn,nnn bytes free
     *
     * Result is parsed line by line looking for the line with the free space.
     *
     */
    private static long getFreeSpaceOnWindows(String path)
    {
        // -1 means the free space could not be found.
        long bytesFree = -1;

        try
        {
            // a quote or line break would let the path escape the dir command in the batch file
            if (path != null && (path.indexOf('"') > -1 || path.indexOf('\n') > -1 || path.indexOf('\r') > -1))
            {
                return bytesFree;
            }

            // Fixed file name in the temp directory; each call overwrites it, since append is
            // false.
            File script = new File(System.getProperty("java.io.tmpdir"), "script.bat");

            PrintWriter writer = new PrintWriter(new FileWriter(script, false));

            writer.println("dir \"" + path + "\"");
            writer.close();

            String outputText = FileHelper.execCommandAndReadOutput(script.getAbsolutePath());

            StringTokenizer tokenizer = new StringTokenizer(outputText, "\n");

            // process result
            while (tokenizer.hasMoreTokens())
            {
                String line = tokenizer.nextToken().trim();
                if (line.endsWith("bytes free"))
                {
                    // The third space-separated token is taken as the count, with commas removed,
                    // e.g. "1,234,567" gives 1234567. A parse failure yields -1.
                    tokenizer = new StringTokenizer(line, " ");
                    tokenizer.nextToken(); // skip
                    tokenizer.nextToken(); // skip
                    bytesFree = Long.parseLong(tokenizer.nextToken().replaceAll(",", ""));
                    break;
                }
            }
        }
        catch (Exception e)
        {
            return bytesFree;
        }
        return bytesFree;
    }


    /**
     * Run the command and read, discard the std.error - no way to trap this.
     */
    static String execCommandAndReadOutputForLinux(String[] command) throws IOException
    {
        // Invoke the command
        Process p = Runtime.getRuntime().exec(command);
        // Only standard output is read.
        return FileHelper.readAndGetOutput(p);
    }

    private static String readAndGetOutput(Process p) throws IOException
    {
        // Read the std.output
        InputStream reader = new BufferedInputStream(p.getInputStream());
        StringBuffer buffer = new StringBuffer();

        for (;;)
        {
            // Each byte becomes one char, so output is read as single-byte text and multi-byte
            // characters are not decoded.
            int c = reader.read();
            if (c == -1)
            {
                break;
            }
            buffer.append((char)c);
        }
        String outputText = buffer.toString();
        reader.close();

        return outputText;
    }

    static String execCommandAndReadOutput(String command) throws IOException
    {
        // Invoke the command
        Process p = Runtime.getRuntime().exec(command);
        return FileHelper.readAndGetOutput(p);
    }

    /**
     * Read a string containing the text of a file
     */
    public static String getFileString(String fileName) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        FileInputStream inputStream = new FileInputStream(fileName);
        byte[] bytes = new byte[4096];
        int howMuch = 0;
        // Bytes are decoded with the platform default charset by toString().
        while ((howMuch = inputStream.read(bytes)) > 0)
        {
            buffer.write(bytes, 0, howMuch);
        }
        inputStream.close();
        return buffer.toString();
    }

    /**
     * Executes a LINUX command to get free space.
     *
     * This method executes the "df <path>" command to get the free space.
     *
     * Process outputs the following following to std.out
     *
     *   Filesystem           1K-blocks   Used Available Use% Mounted on
     *   /dev/caf0p2             1260176 775080    478804  62% /
     *
     * Call to "df" with no options (except path) outputs result in 1K blocks. The value of interest is the
     * 4th field and is associated with the <mount>. Result is parsed line by line looking for this line.
     *
     */
    private static long getFreeSpaceOnLinux(String path)
    {
        long bytesFree = -1;

        try
        {
            // The array form passes the path as one argument even if it holds spaces.
            String outputText = FileHelper.execCommandAndReadOutputForLinux(new String[] {"df", path});

            StringTokenizer tokenizer = new StringTokenizer(outputText, "\n");

            // process result
            tokenizer.nextToken(); // skip header
            if (tokenizer.hasMoreTokens())
            {
                String line = tokenizer.nextToken();
                tokenizer = new StringTokenizer(line, " ");

                // A data row with fewer than four fields gives -1.
                if (tokenizer.countTokens() < 4)
                {
                    // all path must exist
                    return bytesFree;
                }

                tokenizer.nextToken(); // skip filesystem
                tokenizer.nextToken(); // skip size
                tokenizer.nextToken(); // skip used
                bytesFree = Long.parseLong(tokenizer.nextToken());
                // df reports 1K blocks, e.g. 478804 available gives 490295296 bytes.
                bytesFree *= 1024L; // convert to bytes
            }
        }
        catch (Exception e)
        {
            return bytesFree;
        }
        return bytesFree;
    }
    
    /**
     * Copy the file src to the destination file
     */

    public static void copyFile(File src, File destination) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(destination);

        // FileOutputStream creates or truncates the destination; bytes are copied in 1 KB chunks.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
