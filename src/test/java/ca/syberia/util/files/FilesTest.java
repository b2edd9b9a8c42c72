/*
 * Tests file helpers against a JUnit temporary folder. It covers recursive listing, disk space
 * queries, MD5 checksum files and deleting by pattern. It also covers moving, reading text and URL
 * contents, naming of rollover files, and a rule that picks which files to delete. The write
 * helper puts each file under data/ in the temporary folder and creates missing parent
 * directories, so tests can name files relative to that directory.
 */
package ca.syberia.util.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.syberia.util.security.Md5Sum;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String text) throws Exception {
    // The name may hold subdirectories, such as sub/c.txt.
    File file = new File(tmp.getRoot(), "data/" + name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  @Test
  public void findsChecksAndDeletesFiles() throws Exception {
    File dir = new File(tmp.getRoot(), "data");
    write("a.txt", "hello\n");
    write("b.log", "x\n");
    write("sub/c.txt", "y\n");
    List<String> found = new ArrayList<>();
    for (File file : new RecursiveFileIterable(dir))
      found.add(dir.toURI().relativize(file.toURI()).getPath());
    assertEquals(Arrays.asList("a.txt", "b.log", "sub/c.txt"), found);
    assertTrue(FileHelper.getFreeSpace(dir.getPath()) > 0);
    assertTrue(FileHelper.getTotalSpace(dir.getPath()) >= FileHelper.getFreeSpace(dir.getPath()));

    File sums = tmp.newFile("sums.md5");
    Md5Sum.create(dir, sums);
    List<String> lines = Files.readAllLines(sums.toPath());
    // One line per file, including the file in the subdirectory.
    assertEquals(3, lines.size());
    // Each line is a checksum, a space, an asterisk and the path relative to dir.
    assertEquals("b1946ac92492d2347c6235b4d2611184 *a.txt", lines.get(0));
    assertTrue(lines.get(2), lines.get(2).endsWith(" *sub/c.txt"));
    assertTrue(Md5Sum.check(sums, dir));
    write("a.txt", "changed");
    List<File> broken = new ArrayList<>();
    // After a.txt changes the check fails, and the three-argument form collects the file that does
    // not match.
    assertFalse(Md5Sum.check(sums, dir, broken));
    assertEquals(Arrays.asList(new File(dir, "a.txt")), broken);

    // The pattern removes only the .log file.
    assertTrue(FileHelper.deleteFiles(dir, "*.log"));
    assertFalse(new File(dir, "b.log").exists());
    assertTrue(new File(dir, "a.txt").exists());
    // A directory is deleted together with its contents.
    assertTrue(FileHelper.deleteFile(new File(dir, "sub")));
    assertFalse(new File(dir, "sub").exists());

    File spaced = tmp.newFolder("with space");
    assertTrue(ca.syberia.util.FileHelper.getFreeSpace(spaced.getPath()) > 0);
    // A long non-ASCII text, written with the default charset, must read back unchanged.
    String text = "a" + "\u00e9".repeat(3000);
    Files.write(new File(spaced, "text").toPath(), text.getBytes());
    assertEquals(text, ca.syberia.util.FileHelper.getFileString(new File(spaced, "text").getPath()));
    assertEquals(1, ca.syberia.util.ResourceHelper.getContentsOfFiles(spaced.getPath()).size());
    // The stream joins two parts, and SequenceInputStream returns bytes from one part per read, so
    // getContents must keep reading to the end to get "ab".
    java.net.URL parts = new java.net.URL(null, "parts:ab", new java.net.URLStreamHandler() {
      protected java.net.URLConnection openConnection(java.net.URL url) {
        return new java.net.URLConnection(url) {
          public void connect() { }
          public java.io.InputStream getInputStream() {
            return new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("a".getBytes()),
                new java.io.ByteArrayInputStream("b".getBytes()));
          }
        };
      }
    });
    assertEquals("ab", new String(ca.syberia.util.ResourceHelper.getContents(parts)));

    write("keep/k.txt", "k");
    // A move into a missing parent directory fails and leaves the source in place.
    assertFalse(FileHelper.moveFile(new File(dir, "keep"), new File(dir, "missing/keep")));
    assertTrue(new File(dir, "keep/k.txt").exists());
    // A missing directory gives an empty list.
    assertTrue(FileHelper.listFilesRecursive(new File(dir, "none"), f -> true, f -> true).isEmpty());
  }

  @Test
  public void rolloverAndDeletionRules() throws Exception {
    RolloverFileHelper rollover = new RolloverFileHelper(tmp.getRoot(), "roll.log", 10, 5);
    // The name puts an eight-digit stamp and a three-digit counter, starting at 001, between base
    // and extension.
    assertTrue(rollover.getCurrentFile().getName().matches("roll_\\d{8}-001\\.log"));
    // Nothing written yet, so no rollover and null.
    assertNull(rollover.checkRollover());
    rollover.incrementFileSize(6);
    // The threshold check is already true at 6 of 10.
    assertTrue(rollover.checkThreshold());
    rollover.incrementFileSize(6);
    // At 12, past the limit of 10, the rollover returns the next file, counter 002.
    assertTrue(rollover.checkRollover().getName().matches("roll_\\d{8}-002\\.log"));
    String first = new RolloverFileHelper(tmp.getRoot(), "my-roll.log", 10, 5).getCurrentFile().getName();
    // A 20-byte file already at the first name is over the limit, so a new helper starts at 002.
    Files.write(new File(tmp.getRoot(), first).toPath(), new byte[20]);
    assertEquals(first.replace("-001", "-002"),
        new RolloverFileHelper(tmp.getRoot(), "my-roll.log", 10, 5).getCurrentFile().getName());
    // A missing directory uses no space.
    assertEquals(0, new RolloverFileHelper(new File(tmp.getRoot(), "none"), "x.log", 10, 5).getUsedDiskSpace());

    File older = write("app_1.log", "1");
    File newer = write("app_2.log", "2");
    File other = write("other.txt", "3");
    older.setLastModified(1000000000000L);
    newer.setLastModified(1100000000000L);
    // Only the newest app_ .log file is kept; the file outside that pattern is deletable too.
    assertEquals(Arrays.asList(older, other), new PreserveMostRecentFileDeletionChecker("app_", ".log")
        .getDeletableFiles(new ArrayList<>(Arrays.asList(older, newer, other))));
    List<File> byAge = new ArrayList<>(Arrays.asList(newer, older));
    // The comparator sorts the oldest first.
    byAge.sort(LastModifiedFileComparator.INSTANCE);
    assertEquals(Arrays.asList(older, newer), byAge);
  }
}
