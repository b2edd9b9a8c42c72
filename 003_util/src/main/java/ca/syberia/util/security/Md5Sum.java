package ca.syberia.util.security;

import ca.syberia.util.ByteArrayHelper;
import ca.syberia.util.files.FileHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Writes and checks MD5 sum files. Each line holds a hex checksum, the separator and a path, and
 * ends in "\n".
 */
public class Md5Sum {
    private static final File CURRENT_DIR = new File(".");
    
    /**
     * A space plus an asterisk. check skips exactly two characters after the first space, so the
     * separator must stay two characters long.
     */
    private static final String SEPARATOR_BINARY = " *";

    private Md5Sum() {}
    
    /**
     * Create an MD5 Sum file for the specified file.
     * @param inputFileOrDirectory a file or collection of files to calculate an MD5 sum
     * for. If this is a directory, all files contained in this directory structure
     * will be included. If this is a file, only this file will be included.
     * @param output the file to write the MD5 sums to.
     * @throws IOException if a file cannot be read or the output cannot be written.
     */
    public static void create(File inputFileOrDirectory, File output) throws IOException {
        create(inputFileOrDirectory, output, FileHelper.ONLY_FILES, FileHelper.ALLOW_ALL);
    }
    
    /**
     * Create an MD5 Sum file for the specified file.
     * @param inputFileOrDirectory a file or collection of files to calculate an MD5 sum
     * for. If this is a directory, all files contained in this directory structure
     * will be included. If this is a file, only this file will be included.
     * @param output the file to write the MD5 sums to.
     * @throws IOException if a file cannot be read or the output cannot be written.
     */
    public static void create(File inputFileOrDirectory, File output, FileFilter filter) throws IOException {
        // This directory filter rejects every directory it is given.
        create(inputFileOrDirectory, output, filter, new FileFilter() {

            public boolean accept(File pathname) {
                return false;
            }
            
        });
    }
    
    /**
     * Overwrites output. A null input means the current directory. A directory input yields paths
     * relative to it; a plain file input yields only its name.
     */
    public static void create(File inputFileOrDirectory, File output, FileFilter filter, FileFilter directoryFilter) throws IOException {
        MessageDigest digest = getDigest();
        
        List<File> files = getFiles(inputFileOrDirectory, filter, directoryFilter);
        
        // Ensure that files are in alphabetical order.
        if (files.size() > 1) {
            // Sorting makes the output order repeatable. The guard keeps a single-file input,
            // which is held in an immutable singleton list, away from sort.
            Collections.sort(files);
        }
        
        // write the files
        Writer writer = new BufferedWriter(new FileWriter(output));
        try {
            for (File file : files) {
                File relativeTo = (inputFileOrDirectory.isDirectory() ? inputFileOrDirectory : null);
                writeMD5(digest, writer, file, SEPARATOR_BINARY, relativeTo);
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Check the contents of files described in a MD5 sum file.
     * @param input path to the MD5 sum file.
     * @return true if the contents of the files have not changed; false if
     * any file's content has been changed.
     * @throws IOException if one of the files described in the MD5 cannot be 
     * found.
     */
    public static boolean check(File input) throws IOException {
        return check(input, CURRENT_DIR);
    }

    /**
     * Check the contents of files described in a MD5 sum file.
     * @param input path to the MD5 sum file.
     * @param relativeDirectory the files referenced in the md5Sum file are defined relative to this directory.
     * @return true if the contents of the files have not changed; false if
     * any file's content has been changed.
     * @throws IOException if one of the files described in the MD5 cannot be 
     * found.
     */
    public static boolean check(File input, File relativeDirectory) throws IOException {
        return check(input, relativeDirectory, null);
    }
    
    /**
     * Check the contents of files described in a MD5 sum file.
     * @param input path to the MD5 sum file.
     * @param brokenFiles any files where the MD5 is out of sync will be
     * added to this Collection.
     * @return true if the contents of the files have not changed; false if
     * any file's content has been changed.
     * @throws IOException if one of the files described in the MD5 cannot be 
     * found.
     */
    public static boolean check(File input, Collection<File> brokenFiles) throws IOException {
        return check(input, CURRENT_DIR, brokenFiles);
    }
    
    /**
     * Check the contents of files described in a MD5 sum file.
     * @param input path to the MD5 sum file.
     * @param relativeDirectory the files referenced in the md5Sum file are defined relative to this directory.
     * @param brokenFiles any files where the MD5 is out of sync will be
     * added to this Collection.
     * @return true if the contents of the files have not changed; false if
     * any file's content has been changed.
     * @throws IOException if one of the files described in the MD5 cannot be 
     * found.
     */
    public static boolean check(File input, File relativeDirectory, Collection<File> brokenFiles) throws IOException {
        // A missing or unreadable sum file fails with IllegalArgumentException, not IOException.
        if (!input.isFile() || !input.canRead()) {
            throw new IllegalArgumentException("Cannot read input file: "+input);
        }
        
        MessageDigest digest = getDigest();
        BufferedReader reader = new BufferedReader(new FileReader(input));
        boolean allValid = true;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line must be a checksum, a space, one flag character, then the name. For
                // example, "<hex> *dir/x.bin" gives the name "dir/x.bin". A line with no space,
                // such as a blank line, throws StringIndexOutOfBoundsException.
                int firstSpace = line.indexOf(' ');
                String checksum = line.substring(0, firstSpace);
                String filename = line.substring(firstSpace + 2);
                // Names resolve against relativeDirectory, not against the sum file's own folder.
                // A listed file that does not exist throws FileNotFoundException.
                File file = new File(relativeDirectory, filename);
                String calculatedChecksum = getChecksum(digest, file);
                
                if (!checksum.equals(calculatedChecksum)) {
                    // With a collection, every mismatch is gathered before returning. Without one,
                    // the first mismatch returns false at once.
                    if (brokenFiles != null) {
                        brokenFiles.add(file);
                        allValid = false;
                    } else {
                        return false;
                    }
                }
            }
            return allValid;
        } finally {
            reader.close();
        }
    }

    private static MessageDigest getDigest() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest;
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException("MD5 is not supported on this system");
        }
    }
    
    private static List<File> getFiles(File inputFileOrDirectory, FileFilter filter,FileFilter directoryFilter) {
        File directory = (inputFileOrDirectory == null ? CURRENT_DIR : inputFileOrDirectory);
        if (directory.isDirectory()) {
            return FileHelper.listFilesRecursive(directory, filter, directoryFilter);
        } else {
            return Collections.singletonList(directory);
        }
    }

    private static void writeMD5(MessageDigest digest, Writer out, File file, String separator, File relativeTo) throws IOException {
        String relativeFilename;
        // A file directly inside relativeTo gets its bare name. A deeper file gets a URI-relative
        // path with forward slashes; for example, /data/a/b.txt under /data gives a/b.txt.
        if (relativeTo != null && !file.getParentFile().equals(relativeTo)) {
            URI relative = relativeTo.toURI().relativize(file.toURI());
            relativeFilename = relative.getPath();
        } else {
            relativeFilename = file.getName();
        }
        String checksum = getChecksum(digest, file);
        out.write(checksum);
        out.write(separator);
        out.write(relativeFilename);
        // Unix line ending on every platform.
        out.write("\n");
    }

    private static String getChecksum(MessageDigest digest, File file) throws IOException {
        byte[] fileBytes = getFileBytes(file);
        // One digest is shared across all files, so it must be cleared before each one.
        digest.reset();
        digest.update(fileBytes);
        byte[] results = digest.digest();
        
        String checksum = ByteArrayHelper.byteArrayToHexString(results, false);
        return checksum;
    }

    private static byte[] getFileBytes(File file) throws IOException {
        FileInputStream input = new FileInputStream(file);
        // available() is taken as the file length, and the whole file is held in memory. An empty
        // file gives a zero-length array and the MD5 of no bytes.
        byte[] fileBytes = new byte[input.available()];
        int read = input.read(fileBytes);
        input.close();
        
        // A single read must fill the buffer; otherwise the checksum would cover only part of the
        // file.
        if (read != fileBytes.length) {
            throw new IOException("Only read "+read+" of "+fileBytes.length+"bytes from "+file);
        }
        return fileBytes;
    }
}
