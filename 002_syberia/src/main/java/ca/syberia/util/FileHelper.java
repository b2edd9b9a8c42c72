package ca.syberia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * A utility class for files.
 */
 
public class FileHelper
{
     /**
     * Delete a set of files that match the wildcard--like DOS!
     */
    public static boolean deleteFiles(File dir, String wildcard) throws IOException
    {
        // A path that is not a directory, including one that does not exist, counts as nothing to
        // delete and returns true.
        if (dir.isDirectory())
        {
            String children[];
            // Three wildcard forms are handled: "*", "prefix*" and "*suffix"; anything else raises
            // IOException. "*a*" ends with a star, so it takes the prefix branch with an empty
            // prefix and matches every entry.
            if (wildcard.equals("*"))
                children = dir.list();
            else if (wildcard.endsWith("*"))
            {
                // Only the text before the first star is kept. "log*" gives prefix "log", and
                // "a*b*" gives prefix "a".
                final String begin = wildcard.substring(0, wildcard.indexOf('*'));
                children = dir.list(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        dir.canRead(); // result is ignored
                        if (name.startsWith(begin))
                            return true;
                        return false;
                    }
                });
            }
            else if (wildcard.startsWith("*"))
            {
                // For example, "*.tmp" gives suffix ".tmp". The match is case-sensitive.
                final String end = wildcard.substring(1, wildcard.length());
                children = dir.list(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        dir.canRead(); // result is ignored
                        if (name.endsWith(end))
                            return true;
                        return false;
                    }
                });
            }
            else
                throw new IOException("Invalid wildcard used: " + wildcard);

            for (int i=0; i<children.length; i++) 
            {
                File file = new File(dir, children[i]);
                // Matching directories are removed with all their contents. The loop stops at the
                // first failure, leaving later matches in place, unlike deleteFile, which keeps
                // going.
                boolean success = deleteFile(file);    // recursive call!
                // stop at the first failure
                if (success==false)
                    return false;
            }
            return true;
        }
        return true;
    }
    // Deletes all files and subdirectories under dir, and dir itself.
    // Returns true if all deletions were successful.
    // If a deletion fails, the others are still attempted and false is returned.

    public static boolean deleteFile(File dir) 
    {
        boolean result = true;
        if (dir.isDirectory()) 
        {
            // Children go first because File.delete fails on a non-empty directory.
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) 
            {
                File file = new File(dir, children[i]);
                boolean success = deleteFile(file);    // recursive call!
                if (!success) 
                {
                    System.err.println("Could not delete: " + file.getPath());
                    result = false;
                }
            }
        }

        // The directory is now empty so delete it
        if (!dir.delete())
            result = false;

        return result;
    }

    /** Determines if Windows is the current operating system. */
    public static boolean isWindows()
    {
        // os.name is compared by lowercase prefix, so any name starting with "windows" matches.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) 
            return true;
        return false;
    }

    /** Determines if Linux is the current operating system. */
    public static boolean isLinux()
    {
        if (System.getProperty("os.name").toLowerCase().startsWith("linux")) 
            return true;
        return false;
    }

    /** 
     * Returns the amount of free space available in the current mounted drive, in bytes.
     * @throw UnsupportedOperationException if the operating system is not supported yet (Windows and Linux are supported).  If the OS is supported but the method call is unsuccessful, -1 will be returned.
     */
    public static long getFreeSpace(String path) throws Exception 
    {
        // A supported OS still returns -1 when the expected line or column is not found in the
        // command output.
        if (isWindows())
        {
            return getFreeSpaceOnWindows(path);
        }
        else if (isLinux())
        {
            return getFreeSpaceOnLinux(path);
        }
        else
        {
            throw new UnsupportedOperationException("The method getFreeSpace(String path) has not been " +
                                                    "implemented for this operating system.");
        }
    }

    /**
     * Checks the mount point for the device specified.
     * @throw UnsupportedOperationException if the operating system is not supported yet. 
     */
    public static boolean isDeviceMounted(String deviceIdentifier)
    {
        if (!isLinux())
        {
            throw new UnsupportedOperationException("Can only check for devices mounted in Linux!");
        }

        // If not mounted, won't find it in the output of mount
        try
        {
            // Execute mount and read its output
            String outputText = execCommandAndReadOutput("mount");

            // Scan for device in the output text
            BufferedReader reader = new BufferedReader(new StringReader(outputText));
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // This is a plain substring test, so "/dev/sda1" also matches a line for
                // "/dev/sda10", or a line where the text appears only in the mount point. Any
                // failure running mount yields false.
                if (line.indexOf(deviceIdentifier) > -1)
                {
                    // Device found
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }

        // Device not found
        return false;
    }

    /**
     * Checks the format of the device specified.
     * @throw UnsupportedOperationException if the operating system is not supported yet. 
     */
    public static boolean isExt3(String deviceIdentifier)
    {
        if (!isLinux())
        {
            throw new UnsupportedOperationException("Can only check for device format in Linux!");
        }

        // If not mounted, won't find it in the output of mount
        try
        {
            // Execute mount and read its output
            String outputText = execCommandAndReadOutput("mount");

            // Scan for device in the output text and get its line, if found
            BufferedReader reader = new BufferedReader(new StringReader(outputText));
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // Only the first line containing the identifier decides. "ext3" anywhere on that
                // line counts, including in the mount point or options.
                if (line.indexOf(deviceIdentifier) > -1)
                {
                    // Line of device found
                    // Check for ext3
                    return line.indexOf("ext3") > -1;
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }

        // ext3 not found
        return false;
    }

    /**
     * Implementation of the method getFreeSpace for Windows.
     */
    private static long getFreeSpaceOnWindows(String path) throws Exception 
    {
        long bytesFree = -1;
        
        // Create our Windows script to execute the dir command of the specified path
        File script = File.createTempFile("script", ".bat");
        // A quote, CR or LF would end the quoted argument or the batch line, so such paths are
        // rejected.
        if (path.indexOf('"') >= 0 || path.indexOf('\r') >= 0 || path.indexOf('\n') >= 0)
        {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        PrintWriter writer = new PrintWriter(new FileWriter(script, false));
        // In a batch file, cmd expands %name%, so each % is doubled to keep it literal.
        writer.println("dir \"" + path.replaceAll("%", "%%") + "\"");
        writer.close();

        String outputText = readAndGetOutput(Runtime.getRuntime().exec(new String[] {script.getAbsolutePath()}));
        // The script is deleted only after the process output has been read to the end.
        script.delete();
        StringTokenizer tokenizer = new StringTokenizer(outputText, "\n");
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();
            // Expects a summary line such as "2 Dir(s)  1,234,567 bytes free". The third token,
            // "1,234,567", loses its commas and becomes 1234567. Other separators or wording make
            // parseLong throw or leave -1.
            if (line.endsWith("bytes free"))
            {
                tokenizer = new StringTokenizer(line, " "); 

                // Ditch the first two tokens
                tokenizer.nextToken();
                tokenizer.nextToken();

                // Get the actual number of bytes free
                bytesFree = Long.parseLong(tokenizer.nextToken().replaceAll(",", ""));
                break;
            }
        }

        return bytesFree;
    }

    /**
     * This method executes command and read its output. This method should only be used for linux commands.
     * @return The output of the executed command, empty if there is no output.
     * @throws IOException 
     */
    static String execCommandAndReadOutputForLinux(String[] command) throws IOException
    {
        Process p = Runtime.getRuntime().exec(command);
        return readAndGetOutput(p);
    }

    private static String readAndGetOutput(Process p) throws IOException
    {
        // Read the output from the output of the executed process p
        BufferedInputStream reader = new BufferedInputStream(p.getInputStream());
        StringBuffer buffer = new StringBuffer();
        int c;
        // Each byte becomes one char, so only single-byte output is kept intact. Standard error is
        // not read.
        while ((c = reader.read()) != -1)
        {
            buffer.append((char) c);
        }

        // Get a string from the buffer
        String outputText = buffer.toString();
        reader.close();
        return outputText;
    }

    /**
     * This method executes command and read its output.
     * @return The output of the executed command, empty if there is no output.
     * @throws IOException 
     */
    static String execCommandAndReadOutput(String command) throws IOException 
    {
        // Execute command
        Process p = Runtime.getRuntime().exec(command);
        return readAndGetOutput(p);
    }

    public static String getFileString(String fileName) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        FileInputStream inputStream = new FileInputStream(fileName);
        byte[] bytes = new byte[4096];
        int howMuch = 0;
        while ((howMuch = inputStream.read(bytes)) > 0)
        {
            buffer.write(bytes, 0, howMuch);
        }
        inputStream.close();
        // Decoded with the platform default charset.
        return buffer.toString();
    }

    private static long getFreeSpaceOnLinux(String path) throws Exception 
    {
        long bytesFree = -1;

        try
        {
            // Execute the actual Linux command, "df"
            String outputText = execCommandAndReadOutputForLinux(new String[] {"df", "--", path});

            // Get the free space token
            StringTokenizer tokenizer = new StringTokenizer(outputText, "\n");

            // Jump over the header
            tokenizer.nextToken();

            if (tokenizer.hasMoreTokens())
            {
                // Get the line we want (with all the columns)
                String line = tokenizer.nextToken();
                StringTokenizer columns = new StringTokenizer(line, " ");
                // Assumes the columns Filesystem, 1K-blocks, Used and Available. If df wraps a
                // long device name onto its own line, there are fewer than four columns and -1 is
                // returned. Example: Available 2048 gives 2048 * 1024 = 2097152 bytes.
                if (columns.countTokens() >= 4)
                {
                    // Ditch the device path
                    columns.nextToken();       
                    // Ditch the blocks    
                    columns.nextToken();     
                    // Ditch the used space 
                    columns.nextToken();       
                    // Get the free space 
                    bytesFree = Long.parseLong(columns.nextToken());
                    // Convert it to bytes
                    bytesFree *= 1024;
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }

        return bytesFree;
    }
}
