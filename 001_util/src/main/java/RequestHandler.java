/*
 * Serves one client request per connection. It receives parameters, runs an extraction program
 * against each ring buffer directory, optionally runs x5decomp and decim on the results, zips the
 * local destination and sends it by ftp. handleSession creates a ClientImage and calls
 * processRequest, which calls the stage methods in a fixed order. Each stage reads and cleans
 * files in localDestination that the previous stage left there. The client and localDestination
 * fields are shared by every stage, so one instance must not serve two sessions at once.
 */
import ca.syberia.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;

public class RequestHandler implements SessionHandler {

	private ExtractRuntime runtime;
	private String localDestination = "";
	private ClientImage client;
	private String[] ringBuffDirs;
	private String lineSeparator;

	/**
	 * timeout is used only by the ExtractRuntime that runs every external command.
	 */
	public RequestHandler(String[] ringBuffDirs, int timeout) {

		this.ringBuffDirs = ringBuffDirs;
		runtime = new ExtractRuntime(timeout);
		lineSeparator = System.getProperty("line.separator");

	}

	/**
	 * Runs decim on the y* files into a temp subdirectory and deletes the y* sources. It then
	 * copies the results back up with cmd.exe copy and cleans the temp directory. With
	 * localDestination L and format F, decim gets -i Ly* -o Ltemp<sep> F. A nonzero copy return
	 * code is only logged and noted in the client log, not thrown.
	 */
	private void decim(String formatCmd) throws ExtractException {

		String tempDirName = "temp";
		String sourceName = "y*";
		String tempDirPath = localDestination + tempDirName + File.separator;

		(new File(tempDirPath)).mkdir();
		String params = 	new String("-i " + localDestination +
											sourceName +
										" -o " + tempDirPath +
										" " + formatCmd );

		try {
			FileWriter fileWriter = new FileWriter(client.getLogFile(), true);
			fileWriter.write(lineSeparator);
			runtime.exec("decim ", params, localDestination, fileWriter);
			Log.report(this, 25, 0, "decim successfully executed.");

			runtime.cleanDir(localDestination, sourceName, false);

			String cmdLine = new String("cmd.exe /C copy");
			params = new String(	tempDirPath + "*.* " +
											tempDirPath + ".." );
			int rc = runtime.exec(cmdLine, params, localDestination, null);
			if (rc != 0) {
				Log.report( this,
								26,
								0,
								"copy returned with error code: " + rc + "." );
				fileWriter.write(lineSeparator);
				fileWriter.write("No decimated files found");
				fileWriter.write(lineSeparator);
			}
			else {
				Log.report( this,
								26,
								0,
								"copied decimated files to " + localDestination + "." );
			}

			runtime.cleanDir(tempDirPath, sourceName, true);
			Log.report( this,
							27,
							0,
							"Cleaned up " + tempDirPath + sourceName + "." );
			fileWriter.close();
		} catch (IOException e) {
			Log.report(this, 28, 3, "Unable to close output stream to log file.");
		}
	}

	/**
	 * Runs cmdName once per ring buffer directory and appends each run's output to the client log.
	 * The -i value is read and trimmed once, and each pass rewrites the unmodified extractParams,
	 * so prefixes never stack. For example, -i data with directories a/ and b/ gives -i a/data and
	 * then -i b/data.
	 */
	private void extract(String cmdName, String extractParams) throws ExtractException {

		try {
			FileWriter fileWriter = new FileWriter(client.getLogFile(), true);
			String currentValue = CommandLineEditor.getParam(extractParams, "-i");
			if (currentValue != null) {
				currentValue = currentValue.trim();
			}

			int rc = 0;
			for (int i = 0; i < ringBuffDirs.length; i++) {
				String modifiedParams;
				// For "sohextrp.exe" the ring buffer directory is prefixed to
				// the whole argument line; for other commands it is prefixed
				// to the value of the -i argument.
				if (cmdName.equals("sohextrp.exe")) {
					modifiedParams = new String(ringBuffDirs[i] + extractParams.trim());
				} else {
					modifiedParams = CommandLineEditor.replaceParam(
										extractParams,
										"-i",
										ringBuffDirs[i] + currentValue);
				}
				rc = runtime.exec(cmdName, modifiedParams, localDestination, fileWriter);
			}

			// rc holds only the last pass's return code, and the success line is logged unless it
			// is 100. An empty ringBuffDirs leaves rc at 0.
			if (rc != 100) {
				Log.report( this,
								20,
								0,
								cmdName + " successfully executed." );
			}

			fileWriter.close();
		} catch (IOException e) {
			Log.report(this, 21, 3, "Unable to close output stream to log file.");
		}
	}

	public void finalize() throws IOException, ExtractException {
		if ((new File(localDestination)).exists()) {
			runtime.cleanDir(localDestination, "*.*", true);
		}
	}

	/**
	 * Writes the ftpcmds script into the JVM working directory and runs ftp -s:ftpcmds, which
	 * reads its commands from that file. The return code is only logged. The local zip file is
	 * deleted whatever the outcome, and a failed delete is logged, not thrown.
	 */
	private void ftp() throws ExtractException, IOException {

		String userPath = new String(System.getProperties().getProperty("user.dir"));
		String zipFileName = client.getZipFile();
		File cmdFile = new File(userPath, "ftpcmds");
		client.writeFtpCmds(cmdFile);

		int rc = runtime.exec("ftp", "-s:ftpcmds", localDestination, null);
		if (rc == 0) {
			Log.report( this,
							31,
							0,
							"Ftp successfully started." );
		} else {
			Log.report(this, 31, 0, "Ftp error, rc = " + rc);
		}

		File zipFile = new File(zipFileName);
		if (zipFile.delete()) {
			Log.report(this, 33, 0, "Deleted temp file: " + zipFileName);
		} else {
			Log.report(this, 32, 4, "Unable to delete temp file: " + zipFileName);
		}
	}

	/**
	 * The whole session runs on the caller's thread. localDestination is reset afterwards so a
	 * later session's error cleanup cannot reach this session's directory. An IOException from
	 * start or close skips that reset.
	 */
	public void handleSession(Socket socket) {

		try {
			Log.report(this, 51, 0, "Got connection from " + socket);
			client = new ClientImage(socket);
			client.start();
			processRequest();
			client.close();
			localDestination = "";
		} catch (IOException e) {
			Log.report(this, 0, 3, "Error on session " + e.toString());
		}
	}

	private void processRequest() throws IOException {

		try {

			// A null from receive counts as an invalid request and is answered with ERROR_MSG.
			String params = client.receive();
			if (params != null) {
				Log.report(this, 40, 2,
					"Got request from " + client.toString());
				localDestination = client.getLocalDestination();
				int requestType = client.getRequestType();

				String detailsStr = 	new String( "See " +
														client.getIDString() +
														".log" +
														" for details." );

				// SOH requests use sohextrp.exe; y-file requests and up also
				// run x5decomp, and decimated requests additionally run decim.
				if (requestType == ExtractRequest.SOH_EXTRACT) {
					extract("sohextrp.exe", params);
				} else {
					extract("extractp.exe", params);
				}
				client.send( StatusMessage.EXTRACT_ACK,
								new String( "Extract request executed. " +
												detailsStr ));
				Log.report(this, 41, 0,
								"Sent extract acknowledge to client.");

				// The >= test depends on the numeric order of the ExtractRequest constants. Adding
				// or renumbering a request type changes which types run x5decomp.
				if (requestType >= ExtractRequest.YFILE_EXTRACT) {
					x5decomp();
					client.send( StatusMessage.X5DECOMP_ACK,
									new String("x5decomp executed. " +
													detailsStr));
					Log.report(this, 42, 0,
									"Sent x5decomp acknowledge to client.");
				}

				if (requestType == ExtractRequest.DECIM_EXTRACT) {
					decim(client.getFormatCmd());
					client.send( StatusMessage.DECIM_ACK,
									new String("decim executed. " +
													detailsStr));
					Log.report( this, 43, 0,
									"Sent decim acknowledge to client.");
				}

				zip();
				ftp();
				client.send( StatusMessage.FTP_ACK,
								new String("Ftp completed.  Check for " +
												client.getIDString() +
												".zip" +
												" in output directory." ) );
				Log.report( this, 44, 0, "Sent ftp acknowledge to client.");

				Log.report( this, 45, 2,
						"Extract completed for " + client.toString());
			}
			else {
				client.send(StatusMessage.ERROR_MSG, "Invalid request");
				Log.report( this, 46, 3,
							"Invalid request received from client " + client.toString());
			}

		} catch (IOException e) {
			// Only an IOException clears localDestination here. Extract and other failures report
			// to the client but leave the files in place.
			client.send(StatusMessage.ERROR_MSG, e.toString());
			Log.report(this, 47, 3, "Lost connection to client.");
			Log.report(this, 48, 3, e.toString());
			try {
				if (!localDestination.equals("")) {
					runtime.cleanDir(localDestination, "*.*", true);
				}
			} catch (ExtractException e1) {
				Log.report(this, 49, 3, e1.toString());
			}
		} catch (ExtractException e) {
			client.send(StatusMessage.ERROR_MSG, "Error performing extract.");
			Log.report(this, 50, 4, e.toString());
		} catch (Exception e) {
			client.send(StatusMessage.ERROR_MSG, "Error performing extract.");
			Log.report(this, 50, 4, e.toString());
		}
	}

	/**
	 * Decompresses the x* files into localDestination itself, then deletes the x* sources so zip
	 * does not package them.
	 */
	private void x5decomp() throws ExtractException {

		String sourceFileName = "x*";
		String paramStr = new String("-i " + localDestination + sourceFileName + " -o " + localDestination);
		try {
			FileWriter fileWriter = new FileWriter(client.getLogFile(), true);
			fileWriter.write(lineSeparator);
			runtime.exec("x5decomp ", paramStr, localDestination, fileWriter);
			Log.report(this, 22, 0, "x5decomp successfully executed.");

			runtime.cleanDir(localDestination, sourceFileName, false);
			Log.report( this, 23, 0,
							"Cleaned up " + localDestination + sourceFileName + "." );
			fileWriter.close();
		} catch (IOException e) {
			Log.report(this, 24, 3, "Unable to close output stream to log file.");
		}
	}

	/**
	 * Packs every file under localDestination into the client's zip file, and -j stores the
	 * entries without directory paths. zip's return code is not checked before all files in
	 * localDestination are removed.
	 */
	private void zip() throws ExtractException {

		String sourceFileName = new String(localDestination + "*");
		String allFiles = new String("-j " + client.getZipFile() + " " + sourceFileName);
		runtime.exec("zip", allFiles, localDestination, null);
		Log.report(this, 29, 0, "zip sucessfully executed.");
		runtime.cleanDir(localDestination, "*.*", true);
		Log.report(this, 30, 0, "Cleaned up " + localDestination + "*.*.");
	}
}
