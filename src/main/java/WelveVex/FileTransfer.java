/*
 * Moves one file's bytes in either direction, with an output stream for received packets and an
 * input stream for packets to send, and counts every byte passed through write or read. setInput
 * takes a caller's stream or opens a local file, records its name and sets the progress total from
 * the stream. setOutput takes a caller's stream or creates the file fileName inside a local
 * directory, so fileName must already be set. close shuts only the streams this object opened
 * itself unless force is given.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class FileTransfer extends ProgressTracker
{
	String remoteName = "";
	String remotePath = "";
	OutputStream outStream = null;
	boolean writesLocalFile = false;
	InputStream inStream = null;
	boolean readsLocalFile = false;
	long bytesTransferred = 0;
	String fileName = "";
	String lastModified = "";
	int mode = 0;
	int maxLength = 0;
	boolean hasData = false;

	FileTransfer(int expectedLength)
	{
		maxLength = expectedLength;
	}

	/**
	 * A caller stream takes precedence. The file branch needs both a non-empty directory and
	 * fileName; otherwise outStream is left as it was, and if it is null, write only counts bytes.
	 * For example, localPath "out" with fileName "a.txt" opens "out/a.txt".
	 */
	public void setOutput(String localPath, OutputStream localStream, boolean overwrite) throws SqlException
	{
		if (localStream != null)
		{
			writesLocalFile = false;
			outStream = localStream;
		}
		else if (localPath != null && localPath.length() > 0 && fileName != null && fileName.length() > 0)
		{
			writesLocalFile = true;
			if (!localPath.endsWith("/"))
			{
				localPath += "/";
			}
			// The check must come before opening, because FileOutputStream truncates an existing
			// file.
			if (!overwrite && new File(localPath + fileName).exists())
			{
				throw new SqlException(613, "LocalFile exists and Overwrite is set to False.");
			}
			try
			{
				outStream = new BufferedOutputStream(new FileOutputStream(localPath + fileName));
			}
			catch (IOException ex)
			{
				throw new SqlException(ex);
			}
		}
	}

	/**
	 * A caller stream without a name gets "unnamedfile", and lastModified is set only for local
	 * files. With neither a stream nor a path, inStream keeps its previous value.
	 */
	public void setInput(String filePath, InputStream inputStream, String inputFileName) throws IOException
	{
		if (inputStream != null)
		{
			readsLocalFile = false;
			inStream = inputStream;
			if (inputFileName != null && inputFileName.length() > 0)
			{
				fileName = inputFileName;
			}
			else
			{
				fileName = "unnamedfile";
			}
		}
		else if (filePath != null && filePath.length() > 0)
		{
			readsLocalFile = true;
			inStream = new BufferedInputStream(new FileInputStream(filePath));
			File f = new File(filePath);
			fileName = f.getName();
			lastModified = DateTimeUtil.formatDate(new Date(f.lastModified()),
				"yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
		}
		if (inStream != null)
		{
			// available() gives the bytes readable without blocking, which for a general stream
			// can be less than its full length, so the progress total may be low.
			setTotal(inStream.available());
		}
	}

	public void write(byte[] packet) throws IOException
	{
		if (packet != null && packet.length > 0)
		{
			bytesTransferred += packet.length;
			if (outStream != null)
			{
				outStream.write(packet);
			}
		}
	}

	/**
	 * At end of stream this returns -1, as InputStream.read does, and only positive counts are
	 * added to the total.
	 */
	public int read (byte[] packet) throws IOException
	{
		int readLen = inStream.read(packet);
		if (readLen > 0)
		{
			bytesTransferred += readLen;
		}
		return readLen;
	}

	/**
	 * force also closes streams the caller supplied, which are otherwise left open for the caller.
	 */
	public void close(boolean force) throws IOException
	{
		if (outStream != null && (writesLocalFile || force))
		{
			outStream.close();
		}
		if (inStream != null && (readsLocalFile || force))
		{
			inStream.close();
		}
	}

	public void closeQuietly(boolean force)
	{
		try
		{
			close(force);
		}
		catch (IOException ex)
		{
			// Do Nothing
		}
	}

	/**
	 * Returns the progress percentage computed from the byte count, not the raw count.
	 */
	public int getBytesTransferred()
	{
		return computePercent(bytesTransferred);
	}

}
