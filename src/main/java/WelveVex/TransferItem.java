package WelveVex;

import java.io.InputStream;

/**
 * One item an SCP upload sends: a file read from a stream, or a folder to open (D line) or close.
 * The fields are filled in by ScpChannel when it plans the upload.
 */
class TransferItem
{
	/** The local path of the file or folder, empty when the data comes from a caller's stream. */
	public String localPath = "";

	/** The remote file name, or the remote path for folder items. */
	public String remoteName = "";

	/** The remote folder the file goes into. */
	public String remoteDir = "";

	/** The name sent in the D line of a folder; empty for files. */
	public String name = "";

	/** The number of bytes to send. */
	public long size = 0;

	/** The stream the file data is read from; null for folders. */
	public InputStream stream = null;

	/** Whether the stream is closed once the item was sent. */
	public boolean closeStream = false;

	public boolean isDirectory = false;
}
