import ca.syberia.packet.Packable;
import ca.syberia.util.Log;
import ca.syberia.util.Runner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

/**
 * Serves one client connection. It reads the extract request and rewrites the command so output
 * goes to a folder named by the request ID under the working directory. While the request runs, it
 * pings the client from its own thread.
 */
class ClientImage extends Runner {
    private String idString = "";
    private String localDestination = "";
    private String workingDirectory = "";
    private String remoteDestination = "";
    private int requestType;
    private String formatCmd;
    private String extractCmd;
    private ExtractSocket theSocket;
    private String hostName;

    /**
     * Constructor for a generic socket connection.
     */
    public ClientImage(Socket clientSocket) throws IOException {
        super("Client");
        theSocket = new ExtractSocket(clientSocket);
        // Reads give up after 15000 ms, so receive can end with an InterruptedIOException instead
        // of blocking.
        theSocket.setTimeout(15000);    // 15 second timeout

        Properties props = System.getProperties();
        workingDirectory = new String(props.getProperty("user.dir"));
    }


    /**
     * Close the socket.
     */
    public void close() {
        stop();
        theSocket.close(); // calls sockets close method
    }


    /**
     * Returns the format command string received from the client.
     */
    public String getFormatCmd() {
        return formatCmd;
    }


    /**
     * Write the ftp commands to the given file.
     */
    public void writeFtpCmds(File file)
            throws IOException {
        // The lines form a script for a command-line ftp client: open the host, log in
        // anonymously, change to the remote destination, upload the zip in binary mode and quit.
        FileWriter fw = new FileWriter(file);
        fw.write("open " + hostName + "\n");
        fw.write("anonymous\n");
        fw.write("ExtractServer\n");
        fw.write("cd /" + remoteDestination + "\n");
        fw.write("bin\n");
        fw.write("put " + idString + ".zip\n");
        fw.write("bye\n");
        fw.flush();
        fw.close();
    }


    /**
     * Returns the ID string for current request.
     */
    public String getIDString() {
        return idString;
    }


    /**
     * Returns the local output location
     */
    public String getLocalDestination() {
        return localDestination;
    }


    /**
     * Returns the current log file name.
     */
    public String getLogFile() {
        // localDestination already ends with a separator, so with ID abc this is <working
        // dir>/abc/abc.log.
        return localDestination + idString + ".log";
    }


    /**
     * Returns the request type.
     */
    public int getRequestType() {
        return requestType;
    }


    /**
     * Gets the zip file name.
     */
    public String getZipFile() {
        // The zip sits in the working directory itself, not in the per-request folder.
        return workingDirectory + File.separator + idString + ".zip";
    }


    /**
     * receive.
     *
     * @return extractCmd the extract command received from the client.
     */
    public String receive()
            throws IOException {
        ExtractRequest theRequest = null;
        // Returns null when the packet is not an ExtractRequest or when the names fail the checks
        // below, so callers must treat null as no command.
        Packable inPacket = theSocket.receive();
        if (inPacket instanceof ExtractRequest) {
            theRequest = (ExtractRequest) inPacket;

            requestType = theRequest.getRequestType();
            hostName = theRequest.getClientName();
            extractCmd = theRequest.getExtractCmd();
            formatCmd = theRequest.getFormatCmd();
            Log.report(this, 1, 0, "Command line = " + extractCmd);
            Log.report(this, 2, 0, "Options = " + formatCmd);

            // The ID comes from -s for SOH requests and from -m otherwise.
            if (requestType == ExtractRequest.SOH_EXTRACT) {
                idString =
                        CommandLineEditor.getParam(extractCmd, "-s");
            } else {
                idString =
                        CommandLineEditor.getParam(extractCmd, "-m");
            }

            // With working directory /w and ID abc this gives /w/abc/ on a system whose separator
            // is '/'.
            localDestination = new String(
                    workingDirectory + File.separator +
                    idString + File.separator);

            // Replace remoteDestination with localDestination.
            remoteDestination =
                    CommandLineEditor.getParam(extractCmd, "-o");

            // The ID names a folder inside the working directory, and no
            // name may break a line of the ftp commands.
            if (String.valueOf(idString).matches("\\.*|.*[/\\\\].*")
                    || (hostName + remoteDestination + idString).matches("(?s).*[\r\n].*")) {
                // An ID made only of dots, an ID holding a slash or backslash, or a CR or LF in
                // the host, remote path or ID makes the request be refused.
                return null;
            }

            String cmdLine =
                    CommandLineEditor.replaceParam(extractCmd, "-o",
                    localDestination);

            // Turn all slashes into the platform's separator.
            cmdLine =
                    cmdLine.replace('/', File.separatorChar);
            cmdLine =
                    cmdLine.replace('\\', File.separatorChar);

            // Add the format string for SOH requests.
            if (requestType == ExtractRequest.SOH_EXTRACT) {
                // The format string is added after the slash rewrite, so its slashes stay as sent.
                cmdLine = cmdLine.concat(formatCmd);
            }
            extractCmd = cmdLine;

            // Create the destination directory.
            File tmpDir = new File(localDestination);
            // Only the last folder level is created, and an existing folder is left as it is.
            tmpDir.mkdir();

            return cmdLine;
        }
        return null;
    }


    /**
     * run.
     * <p>
     * Sends out a PING every 10 seconds to make sure that the
     * connection is still open.
     * </p>
     */
    public void run() {
        // Ends when the runner stops or a ping fails. An interrupt only cuts the sleep short, so
        // the next ping goes out at once.
        while (isStayAlive()) {
            try {
                theSocket.send(new StatusMessage(StatusMessage.PING, null));
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            } catch (Exception e) {
                Log.report(this, 3, 1, "Stopped pinging the client: " + e);
                break;
            }
        }
    }


    /**
     * send.
     * <p>
     * Handles writing the status messages to the client. If sending
     * an error message fails, the connection is closed.
     * </p>
     */
    public void send(int type, String message)
            throws IOException {
        try {
            theSocket.send(new StatusMessage(type, message));
        } catch (IOException e) {
            // A failed error message closes the connection and is not rethrown. Any other failure
            // reaches the caller.
            if (type == StatusMessage.ERROR_MSG) {
                this.close();
            } else {
                throw e;
            }
        }
    }


    /**
     * Returns the parent socket information.
     */
    public String toString() {
        return theSocket.toString();
    }
}
