import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts one of the suite's programs as a user would, in its own working
 * directory, with the native stand-ins and stubs/bin as the README sets them.
 */
class Program {
  static final File NATIVE = new File("target/native").getAbsoluteFile();
  static final File STUB_BIN = new File("stubs/bin").getAbsoluteFile();

  static Process start(File dir, String mainClass, String... args) throws IOException {
    // Under Maven Surefire the test class path is in this property, and otherwise in
    // java.class.path.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    List<String> cmd = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", cp,
        "-Djava.library.path=" + NATIVE, mainClass));
    cmd.addAll(Arrays.asList(args));
    // Output and errors both go to stdout.txt in the working folder, where tests read them.
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "stdout.txt"));
    // stubs/bin goes first, so its programs are found before the system's.
    pb.environment().put("PATH", STUB_BIN + File.pathSeparator + System.getenv("PATH"));
    return pb.start();
  }

  static int freePort() throws IOException {
    // Port 0 picks a free port. It is closed before return, so another process could take it
    // meanwhile.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()));
  }
}
