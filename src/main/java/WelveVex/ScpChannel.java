package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Drives one SCP transfer over a shell session: downloads walk the remote T/D/C/E lines as a state
 * machine, while uploads first queue TransferItems, then send them one at a time.
 */
class ScpChannel extends SshClientChannel
{
	/* Options */
	private boolean  overwrite       = false;    // copy shared
	private boolean  recursive       = false;    // copy shared
	private boolean  ignoreWarnings  = true;     // copy shared
	private boolean  preserveTimes   = false;    // copy shared
	/**
	 * Upload waits for (pollCount / 20) events after each C line, so values below 20 give no wait
	 * and 40 gives two.
	 */
	private int      pollCount       = 20;       // copy shared

	/* Private */
	private boolean  ownsFile        = false;    // track ownership of FileStream
	/**
	 * While true and sequence is 1, onEvent writes incoming bytes to fileStream instead of
	 * appending them to responseBuffer.
	 */
	private boolean  receiving       = false;    // whether actively downloading data
	private int      modifiedTime    = 0;
	private int      accessTime      = 0;
	/**
	 * -1 means no C line has been parsed yet for the current file.
	 */
	private long     fileSize        = -1;
	private long     bytesTransferred = 0;

	/* Current command information */
	private String   command         = "";
	private String   remoteDir       = "";
	private String   remoteName      = "";
	private String   localPath       = "";
	private String   fileMode        = "0600";
	private String   directoryMode   = "0700";
	private String   localFilePath   = "";
	private String   fileName        = "";
	private String   remoteFilePath  = "";
	private String   response        = "";

	/* Streams */
	private OutputStream outputStream; // client stream for downloads, or null
	private InputStream  inputStream;  // client stream for uploads, or null
	private OutputStream fileStream;   // active file stream for the current file

	/**
	 * Holds the raw bytes the server sent that are not file data; readResponse and checkResponse
	 * consume it from the front.
	 */
	private ByteBuilder responseBuffer = new ByteBuilder();

    /**
     * Stack of remote folder names opened by D lines and closed by E lines; joined under the base
     * paths to build the current location.
     */
    private Vector pathParts  = new Vector();
	/**
	 * Null means no upload has been planned yet; upload() fills it on its first call and sets it
	 * back to null once the channel finishes.
	 */
	private Vector pendingItems = null;

	/**
	 * A single zero byte is the SCP acknowledgement, sent both to start a transfer and to confirm
	 * each control line.
	 */
	private static final byte nullByte[] = { (byte)0 };

	/**
	 * Ends each SCP control line.
	 */
	private static final byte newline[] = { (byte)'\n' };

	private static char fileSeparator = File.separatorChar;

	public ScpChannel(String label)
	{
		super(label);
	}

	/**
	 * When true, a folder is traversed recursively.
	 */
	public void setRecursive(boolean value)
	{
		recursive = value;
	}

	/**
	 * When true, warnings with code 1104 are reported instead of thrown
	 * during wildcard or recursive downloads.
	 */
	public void setIgnoreWarnings(boolean value)
	{
		ignoreWarnings = value;
	}

	/**
	 * When true the API asks the remote system to preserve timestamps on the
	 * files copied.
	 */
	public void setPreserveTimes(boolean value)
	{
		preserveTimes = value;
	}

	/**
	 * Number of attempts to read the connection buffer after a write operation,
	 * divided by 20.
	 */
	public void setPollCount(int value)
	{
		pollCount = value;
	}

	/**
	 * Specifies the permission that is sent when creating a new folder.
	 * The default value is \"0700\".
	 */
	public void setDirectoryMode(String value)
	{
		directoryMode = value;
	}

	/**
	 * When true, a download replaces a local file of the same name.
	 */
	public void setOverwrite(boolean value)
	{
		overwrite = value;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	/**
	 * Remote directory of the transfer.
	 */
	public void setRemoteDir(String value)
	{
		remoteDir = value == null ? "" : value;
	}

	/**
	 * Remote file name of the transfer; it may hold wildcards for a download.
	 */
	public void setRemoteName(String value)
	{
		remoteName = value == null ? "" : value;
	}

	/**
	 * Local file, folder or wildcard pattern of the transfer.
	 */
	public void setLocalPath(String value)
	{
		localPath = value == null ? "" : value;
	}

	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
	}

	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}

	/**
	 * Indicates whether to recursively copy all files and folders.
	 */
	public boolean isRecursive()
	{
		return recursive;
	}

	/**
	 * Indicates whether to ignore warnings that are issued while copying files.
	 */
	public boolean isIgnoreWarnings()
	{
		return ignoreWarnings;
	}

	/**
	 * Indicates whether to preserve modified/access times.
	 */
	public boolean isPreserveTimes()
	{
		return preserveTimes;
	}

	/**
	 * Number of attempts to read the buffer after a read/write operation.
	 */
	public int getPollCount()
	{
		return pollCount;
	}

	/**
	 * The command line required to initiate the SCP subsystem. This line
	 * starts with a command like "scp -tpr".
	 */
	public String getCommand()
	{
		return command;
	}

	/**
	 * A formatted date/time string representing the Last Modification Time (MM)
	 * for the Remote File. The format is "MM/dd/yyyy HH:mm:ss".
	 */
	public String getModifiedTime()
	{
		return formatTime(modifiedTime);
	}

	/**
	 * A formatted date/time string representing the Last Access Time (AT) for
	 * the Remote File. The format is "MM/dd/yyyy HH:mm:ss".
	 */
	public String getAccessTime()
	{
		return formatTime(accessTime);
	}

	/**
	 * Remote directory queued for file transfer.
	 */
	public String getRemoteDir()
	{
		return remoteDir;
	}

	/**
	 * Remote file name queued for file transfer.
	 */
	public String getRemoteName()
	{
		return remoteName;
	}

	/**
	 * Local path queued for file transfer.
	 */
	public String getLocalPath()
	{
		return localPath;
	}

	/**
	 * Permission mode used for directories (default "0700").
	 */
	public String getDirectoryMode()
	{
		return directoryMode;
	}

	/**
	 * When set, download output is written to this stream instead of a file.
	 */
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * When set, upload data is read from this stream instead of a file.
	*/
	public InputStream getInputStream()
	{
		return inputStream;
	}

	/**
	 * @hidden
	 *
	 * @param download if true builds a command for downloading files from remote
	 *        system to local file system otherwise the command is created for a
	 *        upload file to the server.
	 */
	public void buildCommand(boolean download)
	{
		// build the full remote path (dir + name)
		String remotePath = appendSeparator(remoteDir, '/') + remoteName;

		// check if recursive if recursive then set the option "r"
		String options = (download ? "-f" : "-t") + (preserveTimes ? "p" : "") +
				(recursive ? "r " : " ");

		// An upload from a wildcard or a local folder targets the remote parent folder, because
		// the names are sent later in the C and D lines.
		if (!download && (inputStream == null))
		{
			// if wildcards or a directory are part of the path then strip
			// off the last path element (file name)
			if (hasWildcards(localPath) || new File(localPath).isDirectory())
			{
				remotePath = appendSeparator(parentPath(remotePath), '/');
			}
		}

		command = "scp " + options + quoteIfNeeded(remotePath);
	}

	/**
	 * Resets all options and transfer state to their defaults.
	 * @exclude
	 */
	@Override
	public void onStart()
	{
		overwrite = false;
		recursive = false;
		ignoreWarnings = true;
		preserveTimes = false;
		ownsFile = false;
		receiving = false;
		pollCount = 20;
		modifiedTime = 0;
		accessTime = 0;
		fileSize = -1;
		bytesTransferred = 0;

	  	command = "";
	 	remoteDir = "";
	 	remoteName = "";
	 	localPath = "";
	 	localFilePath = "";
	 	fileName = "";
	 	remoteFilePath = "";
		response = "";

     	fileMode = "0600";
		directoryMode = "0700";

		outputStream = null;
		inputStream = null;
		fileStream = null;

		responseBuffer = new ByteBuilder();
		pathParts = new Vector();
	}

	/**
	 * @exclude
	 * Implement inherited method from SshClientChannel
	 *
	 * @param child the channel to copy the settings from
	 */
	@Override
	public void onChild(SshClientChannel child)
	{
		// copy shared options and file target info from the given channel
   		overwrite = ((ScpChannel)child).overwrite;
   		recursive = ((ScpChannel)child).recursive;
   		ignoreWarnings = ((ScpChannel)child).ignoreWarnings;
   		preserveTimes = ((ScpChannel)child).preserveTimes;
		pollCount = ((ScpChannel)child).pollCount;
		command = ((ScpChannel)child).command;
		remoteDir = ((ScpChannel)child).remoteDir;
		remoteName = ((ScpChannel)child).remoteName;
		localPath = ((ScpChannel)child).localPath;

		directoryMode = ((ScpChannel)child).directoryMode;
		fileMode = ((ScpChannel)child).fileMode;

		outputStream = ((ScpChannel)child).outputStream;
		inputStream = ((ScpChannel)child).inputStream;
		fileStream = ((ScpChannel)child).fileStream;
	}

	/**
	 * Continues the pending download or upload when the channel is closed.
	 * @exclude
	 */
	@Override
	public void onStop()
	{
		// A closed channel finishes its pending work: sequence 1 resumes a download and sequence 2
		// resumes an upload.
		if (closed)
		{
	 		if (sequence == 1)
				this.download();
	 		else
			if (sequence == 2)
				this.upload();
		}
	}

	/**
	 * @hidden
	 *
     * Attach the channel to the connection
	 */
	@Override
	public void attach(MultiChannelSession session)
	{
		// The command must be built before attach, because it is logged and executed right away.
		super.attach(session);

		// log the command line
		connection.log("SCP command: " + getCommand());

		// run subsystem with built command
		session.sendChannelRequest(this, "exec", getCommand());
	}

	/**
	 * Processes the SCP download.
	 */
	public String download()
   	{
		// build the full remote path (dir + name)
		String remotePath = appendSeparator(remoteDir, '/') + remoteName;

		// Only multi-file downloads report warning 1104, file-exists and create errors and keep
		// going; a single-file download throws them.
		boolean wildcards = (recursive || hasWildcards(remotePath));

		// The first call clears the folder stack and sends the zero byte that asks the server to
		// start sending.
		if (sequence == 0)
		{
			pathParts.clear();
			sequence = 1;
			this.error = null;

			if (this.closed)
				label = this.connection.getServerVersion();

			// send a NULL byte back to the remote system to initiate
			sendData(nullByte);
		}

		for (;;)
		{
			// stop when the connection is no longer open
			if ((connection != null) && !connection.isOpen())
			{
				break;
			}

			// stop when finished or the shell is closing
			if (this.isFinished() || connection.isShellClosing())
			{
				break;
			}

			// After an error the end of the stream is signalled and the loop waits for the session
			// to finish, instead of reading more lines.
			if (this.error != null)
			{
				// add an "end of data" marker in the return stream
				this.sendEof();

				// wait for the local status packet
				while (!this.isFinished())
					this.connection.waitForEvent();

				break;
			}

			try
			{
				switch (state)
				{
					// Clears per-file fields before each new control line so that values from the
					// previous file are not reused.
					case 0:
					{
						ownsFile = false;
						receiving = false;
						fileSize = -1;
						bytesTransferred = 0;
						localFilePath = "";
				 		fileName = "";
				 		remoteFilePath = "";
						response = "";

						state = 1;

						break;
					}

					case 1:
					{
						try
						{
							response = readResponse(false);
						}
						catch (ApiException ex)
						{
							// when ignoring warnings suppress only 1104
							if (!ignoreWarnings || !wildcards || ex.getErrorCode() != 1104)
								throw new ApiException(ex.getErrorCode(), ex.getMessage());
							else
							if (connection != null)
								connection.notifyProgress(label, ex.getErrorCode(), ex.getMessage());
						}

						// An empty line means either a bare success byte or that the session
						// finished with nothing to read, so the loop tries again.
						if (StringUtil.isNullOrEmpty(response))
							break;

						// The session finished while reading; force makes readResponse drain the
						// last status once even though isFinished is true.
						if (this.isFinished())
						{
							try
							{
								// remove the final 0 response
								readResponse(true);
							}
							catch (ApiException ex)
							{
								// when ignoring warnings suppress only 1104
								if (!ignoreWarnings || !wildcards || ex.getErrorCode() != 1104)
									throw new ApiException(ex.getErrorCode(), ex.getMessage());
								else
									connection.notifyProgress(label, ex.getErrorCode(), ex.getMessage());
							}

							break;
						}

						// Falls through into case 2 to handle the line just read.
						state = 2;
					}

					case 2:
					{
						// "T<mtime> 0 <atime> 0": the first two non-empty numbers are taken as
						// modified and access times, and a token that fails to parse is skipped.
						if (this.response.startsWith("T"))
						{
							// parse the modified/access times
							StringTokenizer tokens = new StringTokenizer(this.response.substring(1), " ", false);

							this.modifiedTime = 0;
							this.accessTime = 0;

							String token;

							while (tokens.hasMoreTokens())
							{
							  token = tokens.nextToken();

							  if (token.trim().length() > 0)
							  {
								  try
								  {
									// Zero doubles as "not yet set", so a genuine time of 0 leaves
									// the slot open for the next token.
									if (this.modifiedTime == 0)
										this.modifiedTime = Integer.parseInt(token);
									else
									if (this.accessTime == 0)
										this.accessTime = Integer.parseInt(token);
									else
										break;
								  }
								  catch (Exception ex)
								  {
								  }
							  }
							}

							// send a null byte after getting the times
							sendData(nullByte);

							state = 0;
							break;
						}

						// E closes the folder opened by the latest D; the paths are reported
						// before the element is popped so they still name that folder.
						if (this.response.startsWith("E"))
						{
							// close the current directory
							// Remove the last path element and use the result as the remote file path
							remoteFilePath = joinPath(parentPath(remotePath), pathParts, '/');

							// Remove the last path element and use the result as the local file path
							localFilePath = joinPath(localPath, pathParts, fileSeparator);

							connection.notifyRemoteStatus(label, 1, localFilePath, "", remoteFilePath);

							// remove the last folder from the current path
							pathParts.removeElementAt(pathParts.size() - 1);

							// send a null byte in acknowledgement and reset for next SCP operation
							sendData(nullByte);

							state = 0;
							break;
						}
						else
						{
							// Origin file or directory
							String trimmedResponse = this.response.trim();

							// first 5 bytes D0700
							// strip them off
							int pos = trimmedResponse.indexOf(' ');
							String permission = trimmedResponse.substring(1, pos);
							trimmedResponse = trimmedResponse.substring(pos + 1);

							// parse the byte count from the string
							pos = trimmedResponse.indexOf(' ');
							long byteCount = StringUtil.parseLongRadix(trimmedResponse.substring(0, pos), 10);
							String targetName = trimmedResponse.substring(pos + 1);

							// the name must be a single path element below the current folder
							if (!isPlainName(targetName))
								throw new ApiException(1103, "SCP protocol error. " + this.response.substring(1));

							if (this.response.startsWith("D"))
							{
								// Open the directory: add the directory to the path
								pathParts.add(targetName);

								// Build the current REMOTE path
								remoteFilePath = joinPath(parentPath(remotePath), pathParts, '/');

								// Build the current LOCAL path and make sure the path exists
								localFilePath = joinPath(localPath, pathParts, fileSeparator);

								// set the current directoryMode to the received permission
								directoryMode = permission;

								String listening[] = { directoryMode };
								connection.notifyListing(label, 1, localFilePath, "", remoteFilePath, listening);

								// mkdirs creates every missing parent; its result is not checked,
								// so a failure only appears when the file is opened later.
								new File(localFilePath).mkdirs();

								// send a null byte in acknowledgement and reset for next SCP operation
								sendData(nullByte);

								state = 0;
								break;
							}
							else
							if (this.response.startsWith("C"))
							{
								// Path to the remote file we are downloading
								remoteFilePath = joinPath(parentPath(remotePath), pathParts, '/');

								// Build the name of the local file, using the local path name and
								// the name of the remote file. This assumes that there is only
								// one file that matches the queried remote name
								fileName = targetName;
								boolean appendFileName = false;

								// A single download goes to localPath itself, unless localPath is
								// an existing folder, in which case the remote name is added to
								// it.
								if (!wildcards)
								{
									appendFileName = new File(localPath).isDirectory();
									localFilePath = localPath;
								}

								if (wildcards || appendFileName)
									localFilePath = joinPath(localPath, pathParts, fileSeparator) + fileName;

								String listening[] = { permission };
								connection.notifyListing(label, 1, localFilePath, fileName, remoteFilePath, listening);

								fileSize = byteCount;
								fileMode = permission;
							}
							else
							{
								throw new ApiException(1103, "SCP protocol error. " + this.response.substring(1));
							}
						}

						// stop if the shell is closing
						if (connection.isShellClosing())
							break;

						// Falls through into case 3 to open the target before acknowledging the C
						// line.
						state = 3;
					}

					case 3:
					{
						// use the client stream if one was set, else open the local file
						fileStream = this.outputStream;

						if (fileStream == null)
						{
							File file = new File(localFilePath);

							// check for existing file name and report error
							// code if the file exists and overwrite is OFF
							if (!overwrite && file.exists())
							{
								String message = "Cannot download file: LocalFile exists and Overwrite is set to false.";

								// Sending an SCP error with code 1 makes the server skip this
								// file; the state goes back to 0 for the next line.
								if (wildcards)
								{
									// notify connection and continue with the next item in the list
									connection.notifyProgress(label, 1102, message);
									sendError(message);

									state = 0;
									break;
								}
								else
								{
									// throw an exception
									throw new ApiException(1102, message);
								}
							}

							// open the file for writing.
							try
							{
								// With overwrite off the file is opened in append mode; it can
								// only exist here if it appeared after the exists check.
								fileStream = new FileOutputStream(localFilePath, !overwrite);
							}
							catch (IOException ex)
							{
								String message = "Cannot create file: " + ApiException.getMessageText(ex);

								if (wildcards)
								{
									// notify connection and continue with the next item in the list
									connection.notifyProgress(label, 306, message);
									sendError(message);

									state = 0;
									break;
								}
								else
								{
									// throw an exception
									throw new ApiException(306, message);
								}
							}

							// the channel opened this stream and closes it when done
							ownsFile = true;
						}

						// incoming data is written to the file from now on
						receiving = true;

						// send a NULL byte back to the remote system
						sendData(nullByte);

						state = 4;
					}

					// Loops here one event at a time until onEvent has counted fileSize bytes or
					// recorded a write error.
					case 4:
					{
						connection.waitForEvent();

						if (!connection.isOpen())
							throw new ApiException(1001, "Encountered error while waiting for packet: server disconnected.");

						// receiving is cleared by onEvent when the file is complete
						if (!receiving || this.error != null)
						{
							// send a NULL byte to back to the remote system
							sendData(nullByte);

							// notify that the file is complete
							connection.notifyRemoteStatus(label, 1, localFilePath, fileName, remoteFilePath);

							state = 5;
						}
						else
						{
							break;
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure ends the current item, is reported through notifyProgress and stays
				// in error, so the next pass ends the session.
				if (ex instanceof ApiException)
					this.error =  (ApiException)ex;
				else
					this.error = new ApiException(ex);

				// notify connection of the error and continue with the next item in the list
				this.connection.notifyProgress(label, this.error.getErrorCode(), this.error.getMessage());

				state = 5;
			}

			if (state == 5)
			{
				// Holding the handle lock keeps onEvent from writing to the stream while it is
				// being closed and set to null.
				synchronized (handle)
				{
					// flush and close streams if active / allocated
					if (fileStream != null)
					{
						try
						{
							fileStream.flush();
						}
						catch (IOException ex) { }

						if (ownsFile)
						{
							try
							{
								fileStream.close();
							}
							catch (IOException ex) { }
						}

						fileStream = null;
					}
				}

				// apply the times to the file written
				applyTimes(localFilePath, false);

				// reset the state
				this.state = 0;
			}

			// application called close() and completed the operation
			if (closed)
				break;
		}

		// save the closed flag and error condition before test for final shell packet
		boolean closedFlag = this.closed;
		SqlException currentError = this.error;

		if (this.isFinished())
		{
			// close the client's output stream
			if (outputStream != null)
				if (connection != null && connection.isConnected())
					try { outputStream.close(); }
					catch (IOException ex) { }

			// cleanup
			sequence = 0;

			// A closed channel reports its result through notifyDetail instead of throwing, with
			// code 0 and an empty message on success.
			if (closedFlag)
			{
				int code = (currentError != null) ? currentError.getErrorCode() : 0;
				String message = (currentError != null) ? currentError.getMessage() : "";

				connection.notifyDetail(label, code, message, localPath, remoteName, remoteDir);
			}

			// remove/free the channel
			detach();
		}

		// throw errors unless the channel was closed
		if (!closedFlag && currentError != null)
			throw currentError;

		return this.label;
	}

	/**
	 * Uploads all files specified in LocalPath to the RemoteDir folder and
	 * stores them with the name specified in RemoteName.
	 */
	public String upload()
    {
		// Runs once per transfer: it picks the source and queues every item before any byte is
		// sent.
		if (pendingItems == null)
		{
			// build the full remote path (dir + name)
			String remotePath = appendSeparator(remoteDir, '/') + remoteName;

			sequence = 2;
			this.error = null;

			if (this.closed)
				this.label = this.connection.getServerVersion();

			pendingItems = new Vector();

			if (inputStream != null)
			{
				// read data from the input stream and set the fields for sending
				TransferItem input = new TransferItem();

				input.stream = inputStream;

				try
				{
					// available() is used as the file size, so a stream that reports less than its
					// full length is cut short at that count.
					input.size = inputStream.available();
				}
				catch (IOException ex) { }

				// With preserveTimes and an empty path, the current GMT time is used for both the
				// modified and access time.
				applyTimes("", true);

				input.localPath = "";
				input.remoteName = baseName(remotePath);
				input.remoteDir = parentPath(remotePath);
				// The caller's stream is closed after sending only while the connection is still
				// up.
				input.closeStream = connection.isConnected();

				pendingItems.add(input);
			}
			else
			{
				boolean directory = false;
				String directoryPath = "";
				// A plain folder upload sends every file in it, matching "*".
				String wildCards = "*";

				if (hasWildcards(localPath))
				{
					directory = true;
					directoryPath = parentPath(localPath);
					wildCards = baseName(localPath);
				}
				else
				if (new File(localPath).isDirectory())
				{
					directory = true;
					directoryPath = localPath;
				}

				if (directory)
					uploadDirectory(wildCards, directoryPath, parentPath(remotePath));
				else
					uploadFile(localPath, remotePath);
			}
		}

		for (;;)
		{
			if (pendingItems.size() == 0 || connection.isShellClosing())
			{
				break;
			}

			// The head of the queue is always the item in progress; it is removed only in the
			// state 5 block.
			TransferItem item = (TransferItem)pendingItems.get(0);

			try
			{
				if (this.error != null)
					throw this.error;

				switch (state)
				{
					case 0:
					{
						fileSize = item.size;
						bytesTransferred = 0;

						state = 1;

						break;
					}

					case 1:
					{
						// Only folder items have a name: a D item opens a remote folder and an
						// item with isDirectory false sends the matching E.
						if (item.name.length() > 0)
						{
							String listening[] = { "" };

							if (item.isDirectory)
							{
								listening[0] = directoryMode;
								connection.notifyListing(label, 0, item.localPath, "", item.remoteName, listening);

								// for a directory the size is always zero and the name is a path component in the full remote path
								sendData(StringUtil.stringToLatin1Bytes("D" + listening[0] + " 0 " + item.name + '\n'));
							}
							else
							{
								// Send the E.
								sendData(StringUtil.stringToLatin1Bytes("E\n"));
								connection.notifyRemoteStatus(label, 0, item.localPath, "", item.remoteName);
							}

							state = 5;
							break;
						}
						else
							// apply timestamps
							applyTimes(item.localPath, true);

						// set the listening status
						String listening[] = { fileMode };

						connection.notifyListing(label, 0, item.localPath, item.remoteName, item.remoteDir, listening);

						// send the T line.
						if (preserveTimes)
						{
							// The same value is sent for both times with zero microseconds, for
							// example "T1700000000 0 1700000000 0".
							sendData(StringUtil.stringToLatin1Bytes("T" + modifiedTime + " 0 " + accessTime + " 0" + '\n'));

							// Each control line needs an acknowledgement; any text received
							// instead is treated as a protocol error.
							String result = readResponse(false);

							if (!StringUtil.isNullOrEmpty(result))
								throw new ApiException(1103, "SCP protocol error. " + result + ".");
						}

						// send the C code: file mode, length, original file name
						sendData(StringUtil.stringToLatin1Bytes("C" + listening[0] + " " +
							item.size + " " + item.remoteName + '\n'));

						String result = readResponse(false);

						if (!StringUtil.isNullOrEmpty(result))
							throw new ApiException(1103, "SCP protocol error. " + result + ".");

						// wait for an attempt to read the connection buffer (polling)
						for (int i = 0; i < (pollCount / 20); i++)
							connection.waitForEvent();

						// Falls through into case 4 so that the first block is sent in this same
						// pass.
						connection.adjustWindow(0);

						bytesTransferred = 0;
						state = 4;

						// continue with the first data block
					}

					case 4:
					{
						if (!connection.isOpen())
							throw new ApiException(1001, "Encountered error while waiting for packet: server disconnected.");

						try
						{
							// Consumes a server status that may have arrived between blocks, so a
							// warning or error stops the upload early.
							checkResponse();
						}
						catch (ApiException ex)
						{
							throw new ApiException(ex.getErrorCode(), ex.getMessage());
						}

						if (connection.isShellClosing())
							break;

						// read data into a buffer and send it to the socket
						byte[] readBuffer = new byte[1024];
						int bytesRead = 0;
						// never read past the size announced in the C line
						int toRead = (int)Math.min(readBuffer.length, fileSize - bytesTransferred);

						try
						{
							// A read error ends this item with an error.
							bytesRead = item.stream.read(readBuffer, 0, toRead);
						}
						catch (Exception ex)
						{
							throw new ApiException(ex);
						}

						// At end of stream read returns -1 and nothing more is sent; if the size
						// was overstated the item never completes.
						if (bytesRead >= 0)
						{
							writeData(readBuffer, 0, bytesRead);
							connection.adjustWindow(0);

							bytesTransferred += bytesRead;

							// every 256k sent
							if ((bytesTransferred % 262144) == 0)
								this.onStop();

							byte chunk[] = StringUtil.copySlice(readBuffer, 0, bytesRead);
							// For example 512 of 2048 bytes gives 25; an empty file reports -1.
							int percentComplete = (fileSize != 0) ? (int)((((double)(bytesTransferred)) / ((double)fileSize)) * 100) : -1;

							connection.notifyChunk(label, 0, item.localPath, item.remoteName, item.remoteDir,
								bytesTransferred, percentComplete, chunk);

							// The closing zero byte marks the end of the file data, and the read
							// waits for the server's acknowledgement.
							if (bytesTransferred >= fileSize)
							{
								// notify the caller, then wait for acknowledgement of the upload
								connection.notifyRemoteStatus(label, 0, item.localPath, item.remoteName, item.remoteDir);

								sendData(nullByte);
								readResponse(false);

								state = 5;
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				if (ex instanceof ApiException)
					this.error = (ApiException)ex;
				else
					this.error = new ApiException(ex);

				// notify connection and continue with the next item in the list
				connection.notifyProgress(label, this.error.getErrorCode(), this.error.getMessage());

				state = 5;
			}

			// Also runs after a failure: the item is dropped, so an error on one file does not
			// leave it in the queue.
			if (state == 5)
			{
				// close the stream if this item owns it
				if (item.closeStream)
				{
					try { item.stream.close(); }
					catch (IOException ex) { }
				}

				// remove the current item from the list of files being uploaded
				pendingItems.removeElementAt(0);

				// reset for the next upload request
				if (pendingItems.size() == 0)
				{
					// add an "end of data" marker in the return stream
					this.sendEof();

					// wait for the local status packet
					while (!this.isFinished())
						this.connection.waitForEvent();
				}

				// set the state to begin utilizing of next file in the
				// list (if defined)
				state = 0;
			}

			// application called close() and completed the operation
			if (closed)
				break;
		}

		// save the closed flag and error condition before test for final shell packet
		boolean closedFlag = this.closed;
		// Both values are taken before detach(), because the error is rethrown or reported after
		// the channel is freed.
		SqlException currentError = this.error;

		if (this.isFinished())
		{
			// cleanup
			sequence = 0;
			// Clearing the queue lets the next upload() call plan a new transfer.
			pendingItems = null;

			if (closedFlag)
			{
				int code = (currentError != null) ? currentError.getErrorCode() : 0;
				String message = (currentError != null) ? currentError.getMessage() : "";

				connection.notifyWarning(label, code, message, localPath, remoteName, remoteDir);
			}

			// remove/free the channel
			detach();
		}

		// throw errors unless the channel was closed
		if (!closedFlag && currentError != null)
			throw currentError;

		return this.label;
	}

	/**
	 * Queues items depth-first: for each subfolder, a D item, then its contents, then the closing
	 * E item, so folders open and close in nesting order.
	 */
	private void uploadDirectory(String pattern, String localDir, String remoteDir)
	{
		// An empty folder part, for a pattern with no folder, means the current folder.
		if (localDir.equals(""))
			localDir = ".";

		File dir = null;

		// normalize local dir
		try
		{
			dir = new File(localDir).getCanonicalFile();
		}
		catch (IOException ex)
		{
			String message = "Cannot open LocalFile: " + ApiException.getMessageText(ex);
			connection.notifyProgress(label, 303, message);
		}

		// list() returns null for something that is not a readable folder, and then nothing is
		// queued.
		String names[] = dir.list();

		if (names == null)
			return;

		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];
			String localPath = appendSeparator(localDir, fileSeparator) + name;
			String remotePath = appendSeparator(remoteDir, '/') + name;

			try
			{
				File file = new File(localPath);

				if (file.isDirectory())
				{
					// process a subdirectory
					if (recursive)
					{
						TransferItem item = new TransferItem();

						// open the directory
						item.localPath = localPath;
						item.remoteName = remotePath;
						item.name = name;
						item.isDirectory = true;

						this.pendingItems.add(item);

						uploadDirectory(pattern, localPath, remotePath);

						item = new TransferItem();

						// close the directory
						item.localPath = localPath;
						item.remoteName = remotePath;
						item.name = name;
						item.isDirectory = false;

						pendingItems.add(item);
					}
				}
				else
				{
					// process the files
					if (WildcardMatcher.matchesWithCase(name, pattern, '/' != fileSeparator))
						uploadFile(localPath, remotePath);
				}
			}
			catch (ApiException ex)
			{
				// for any directory errors report and continue to enumerate
				// the contents of the current path
				if (ex.getErrorCode() == 1001)
					throw ex;

				connection.notifyProgress(label, ex.getErrorCode(), ex.getMessage());
			}
		}
	}

	/**
	 * Queues one file; a missing file is reported with code 305 and skipped.
	 */
	private void uploadFile(String localPath, String remotePath)
	{
		File file = new File(localPath);

		if (!file.exists())
		{
			// report a missing file and continue with the next item
			connection.notifyProgress(label, 305, "Could not open file \"" + localPath + "\".");
			return;
		}

		// open the file pointed to by the local path
		FileInputStream inputStream = null;

		try
		{
			inputStream = new FileInputStream(localPath);
		}
		catch (IOException ex)
		{
			String message = "Cannot open LocalFile: " + ApiException.getMessageText(ex);
			connection.notifyProgress(label, 303, message);
			return;
		}

		// output the local file
		TransferItem item = new TransferItem();

		item.stream = inputStream;
		item.localPath = localPath ;
		item.remoteName = baseName(remotePath);
		item.remoteDir = parentPath(remotePath);
		item.size = file.length();
		// The channel opened this stream, so it always closes it once the item is done.
		item.closeStream = true;

		pendingItems.add(item);
	}

	private void sendError(String error)
	{
		ByteBuilder respBuff = new ByteBuilder();

		// Send server an error code followed by an error message.
		respBuff.appendByte((byte) 1);
		respBuff.appendString(error);
		respBuff.appendBytes(newline);

    	sendData(respBuff.toByteArray());
	}

	/**
	 * Blocks until one reply is complete: a zero byte returns "", a text line returns without its
	 * newline, and a code 1 or 2 line throws 1104 or 1103.
	 */
	private String readResponse(boolean force)
    {
		int pos;
		String result = "";

		// With force set the loop body runs at least once even after the session finished, to
		// drain a final status.
		while (!this.isFinished() || force)
		{
			synchronized (handle)
			{
				// wait for a response packet
				connection.waitForEvent();

				if (responseBuffer.size() > 0)
				{
					pos = -1;

					// check if the response code is "success"
					if (responseBuffer.byteAt(0) == 0)
					{
						// remove the response code
						responseBuffer.removeRange(0, 1);
						return result;
					}

					// the server returned an error message.
					if (responseBuffer.byteAt(0) == 1 || responseBuffer.byteAt(0) == 2)
					{
						// find a terminator
						pos = responseBuffer.indexOf(newline);

						// An unterminated error line is left in the buffer until the rest of it
						// arrives.
						if (pos > 0)
						{
							// Get the error code and throw our error.
							String errmsg = StringUtil.bytesToLatin1String(responseBuffer.copyRange(1, pos));

							// 1 is a warning (1104), 2 is an error (1103)
							int errcode = responseBuffer.byteAt(0) == 1 ? 1104 : 1103;

							responseBuffer.removeRange(0, pos + 1);

							// stop processing when the server returns an error
							throw new ApiException(errcode, errmsg);
						}
					}
					// any other line is returned as the response text
					else
					{
						// find a terminator
						pos = responseBuffer.indexOf(newline);

						if (pos > 0)
						{
							result = StringUtil.bytesToLatin1String(responseBuffer.copyRange(0, pos));
							responseBuffer.removeRange(0, pos + 1);
							return result;
						}
					}
				}
			}

			if (force)
				return result;

			if ((connection != null) && !connection.isOpen())
				throw new ApiException(1001, "Encountered error while waiting for packet: server disconnected.");
		}

		return result;
	}

	/**
	 * Unlike readResponse this never waits; it handles at most one complete item already in the
	 * buffer.
	 */
	private void checkResponse()
    {
		int pos;

		if (responseBuffer.size() > 0)
		{
			pos = -1;

			// check if the response code is "success"
			if (responseBuffer.byteAt(0) == 0)
			{
				// remove the response data from the queue
				responseBuffer.removeRange(0, 1);
				return;
			}

			// the server returned an error message.
			if (responseBuffer.byteAt(0) == 1 || responseBuffer.byteAt(0) == 2)
			{
				// find a terminator
				pos = responseBuffer.indexOf(newline);

				if (pos > 0)
				{
					// Get the error code and throw our error.
					String errmsg = StringUtil.bytesToLatin1String(responseBuffer.copyRange(1, pos));

					// 1 is a warning (1104), 2 is an error (1103)
					int errcode = responseBuffer.byteAt(0) == 1 ? 1104 : 1103;

					// remove the response data from the queue
					responseBuffer.removeRange(0, pos + 1);

					// stop processing when the server returns an error
					throw new ApiException(errcode, errmsg);
				}
			}
			// any other line is discarded
			else
			{
				// find a terminator
				pos = responseBuffer.indexOf(newline);

				if (pos > 0)
					responseBuffer.removeRange(0, pos + 1);
			}
		}
	}

	/**
	 * For an upload, fills modifiedTime and accessTime from the file or the current time; for a
	 * download, applies modifiedTime to the file.
	 */
	private void applyTimes(String localFilePath, boolean upload)
	{
		if (upload)
		{
			accessTime = 0;
			modifiedTime = 0;

			if (preserveTimes)
			{
				if (new File(localFilePath).exists())
				{
					// Seconds since the epoch, cut to int, as the T line expects; for example
					// 1700000000123 ms becomes 1700000000.
					modifiedTime = (int)(new File(localFilePath).lastModified() / 1000);
					accessTime = modifiedTime;
				}
				else
				{
					modifiedTime = (int) (new DateTimeUtil().getGmtMillis() / 1000);
					accessTime = modifiedTime;
				}
			}
		}
		else
		{
			try
			{
				// copy the last modified time back to the file (UTC time)
				if (preserveTimes)
				{
					// Widened to long before multiplying so that seconds times 1000 cannot
					// overflow an int.
					long epoch = (long)modifiedTime * 1000;
					new File(localFilePath).setLastModified(epoch);
				}
			}
			catch (Exception ex)
			{
				connection.notifyProgress(label, 1105, "Failed to set the file time.(file:" + localFilePath + ")");
			}
		}
	}

	/**
	 * @exclude
	 */
	@Override
	public void onEvent(SshPacketBuffer chunk)
	{
		byte bytesRead[] = chunk.readLengthPrefixedBytes();

		if ((sequence == 1) && receiving)
		{
			try
			{
				// Writes no more than the bytes still owed, so the zero status byte that follows
				// the file data is not written to the file.
				int sizeToRead = (int)Math.min(fileSize - bytesTransferred, bytesRead.length);
				bytesTransferred += sizeToRead;

				synchronized (handle)
				{
					if (fileStream != null)
						fileStream.write(bytesRead, 0, sizeToRead);
				}

				byte chunkBytes[] = StringUtil.copySlice(bytesRead, 0, sizeToRead);

				int percentComplete = (fileSize != 0) ?
					(int)((((double)(bytesTransferred)) / ((double)fileSize)) * 100) : -1;

				connection.notifyChunk(label, 1, localFilePath, fileName, remoteFilePath,
					bytesTransferred, percentComplete, chunkBytes);

				// Clearing receiving tells case 4 of download() that the file is complete.
				if (bytesTransferred >= fileSize)
					receiving = false;
			}
			catch (IOException ex)
			{
				String message = "Cannot write LocalFile: " + ApiException.getMessageText(ex);
				connection.notifyProgress(label, 304, message);

				// The error is stored rather than thrown, because this runs on the event path;
				// download() sees it on its next pass.
				error = new ApiException(304, message);
				receiving = false;
			}
		}
		else
		{
			if (bytesRead.length > 0)
			{
				// append incoming data to the current buffer
				responseBuffer.appendBytes(bytesRead);
			}
		}
	}

	/**
	 * t is Unix seconds; 0 gives "01/01/1970 00:00:00" in GMT.
	 */
	private String formatTime(int t)
	{
		DateTimeUtil cal = new DateTimeUtil((long)t * 1000);
		return cal.formatGmt("MM/dd/yyyy HH:mm:ss");
	}

	// statics

	private static String joinPath(String current, Vector pathParts, char sep)
	{
        String p = appendSeparator(current, sep);

        for (int i = 0; i < pathParts.size(); i++)
            p = (p + (String)pathParts.get(i)) + sep;

        return p;
    }

    private static String appendSeparator(String path, char next)
	{
		// An empty path stays empty, so no leading separator is added to relative names.
		if (StringUtil.isNullOrEmpty(path))
            return "";

        char c = path.charAt(path.length() - 1);

        // Either separator style counts, so a path ending in '\' on any platform is not given a
        // second separator.
        if ((c == fileSeparator) || (c == '/'))
			return path;

		return path + next;
	}

	private static String quoteIfNeeded(String input)
	{
		if (StringUtil.isNullOrEmpty(input))
          return input;

		// Text already in quotes is left as it is so it is not quoted twice.
		if (input.charAt(0) == '"' && input.charAt(input.length() - 1) == '"')
			return input;

		// search the path for spaces or backslashes
		if ((input.indexOf(' ') >= 0) || (input.indexOf('\\') >= 0))
			return "\"" + input + "\"";

		return input;
	}

	private static boolean isPlainName(String name)
	{
		if (name.length() == 0 || name.equals(".") || name.equals(".."))
			return false;

		return (name.indexOf('/') < 0) && (name.indexOf(fileSeparator) < 0);
	}

	private static boolean hasWildcards(String value)
	{
		// path already contains wildcards - assume that the path includes
		// a complete file name.
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);

			// '<' is treated as a wildcard as well as '?' and '*'.
			if (c == '?' || c == '*' || c == '<')
		  		return true;
		}

		return false;
	}

	private static int lastSeparatorIndex(String value)
	{
		// locate the last file separator (either style)
		int pos1 = value.lastIndexOf('\\');
		int pos2 = value.lastIndexOf('/');

		// use the right-most separator in case of mixed-mode (WIN/Unix) paths
		if (pos1 > pos2)
			pos2 = pos1;

		return pos2;
	}

	private static String parentPath(String value)
	{
		int pos = lastSeparatorIndex(value);

		// return left string if the position is the root
		if (pos == 0)
			return value.substring(0, 1);

		// return empty if the position is not found
		if (pos == -1)
			return "";

		// Trailing slash should be returned if there is a lead volume
		// specifier character. This catches any C: windows drives
		if (pos > 1 && value.charAt(pos - 1) == ':')
			return value.substring(0, pos + 1);

		return value.substring(0, pos);
	}

	private static String baseName(String value)
	{
		int pos = lastSeparatorIndex(value);

		// return value if not found
		if (pos == -1)
			return value;

		return value.substring(pos + 1);
	}
}
