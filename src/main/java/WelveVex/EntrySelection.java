package WelveVex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The entries of a 7z archiver picked for extraction, and where the decoded data of each goes:
 * the file the entry names under the archiver's prefix (the listener may skip the entry or rename
 * the file), and, in streaming mode, the listener. An entry is done when its CRC arrives; a wrong
 * CRC is error 127. Once the archiver is aborted the entries still to come are stopped.
 */
class EntrySelection extends ExtractContext implements StreamChannel
{
	private boolean[] selected;
	private OutputStream output = null;
	private String path = "";

	EntrySelection(ZipArchiver archiver)
	{
		super(archiver);
		selected = new boolean[archiver.entries.size()];
	}

	void setSelected(int index, boolean value)
	{
		selected[index] = value;
	}

	void selectAll()
	{
		for (int i = 0; i < selected.length; i++)
			selected[i] = true;
	}

	/**
	 * Takes the size of the picked entries as the total that progress is counted against.
	 */
	void apply()
	{
		for (int i = 0; i < selected.length; i++)
		{
			if (selected[i])
				archiver.totalSize += entry(i).getDecompressedSize();
		}
	}

	public boolean isChunkOpen(int index)
	{
		return index >= 0 && index < selected.length && selected[index];
	}

	public OutputStream openOutput(int index, boolean directory)
	{
		if (!isChunkOpen(index))
			return null;
		if (archiver.aborted)
			throw new SkipEntryException();
		boolean[] skip = { false };
		archiver.notifyStateChange(index, skip);
		if (skip[0])
		{
			selected[index] = false;
			return null;
		}
		output = null;
		path = "";
		String name = entry(index).getDecompressedName();
		if (archiver.getExtractFilesOnly())
		{
			if (directory)
				return null;
			name = archiver.getBaseName(name);
		}
		if (!archiver.writeToFile || name.length() == 0)
			return null;
		path = archiver.prefix + name;
		try
		{
			if (directory)
			{
				new File(path).mkdirs();
				return null;
			}
			archiver.createParentDirectories(path);
			String[] names = { path };
			if (!archiver.prepareFile(names, index, false))
			{
				path = "";
				return null;
			}
			path = names[0];
			output = new BufferedOutputStream(new FileOutputStream(path));
		}
		catch (IOException e)
		{
			archiver.handleFileError("Unable to write file: " + SqlException.getMessageText(e), 112, index, path);
			path = "";
		}
		return output;
	}

	public void writeChunk(int index, byte[] data, int offset, int length)
	{
		if (!isChunkOpen(index))
			return;
		if (archiver.aborted)
			throw new SkipEntryException();
		archiver.bytesProcessed += length;
		String name = entry(index).getCompressedName();
		if (archiver.streamingMode && length > 0)
		{
			byte[] chunk = new byte[length];
			System.arraycopy(data, offset, chunk, 0, length);
			archiver.writeChunk(chunk, length, name, archiver.bytesProcessed);
		}
		else
		{
			archiver.writeChunk(null, 0, name, archiver.bytesProcessed);
		}
		archiver.processEvents(0);
	}

	/**
	 * The entry is done: crc is the CRC of its data, or -1 for an entry without data.
	 */
	public void setChunkSize(int index, int crc)
	{
		if (!isChunkOpen(index))
			return;
		EntryParameters entry = entry(index);
		try
		{
			if (output != null)
				output.close();
		}
		catch (IOException e)
		{
			archiver.handleFileError("Unable to write file: " + SqlException.getMessageText(e), 112, index, path);
		}
		output = null;
		if (crc != -1 && entry.getCrc() != 0 && crc != (int) entry.getCrc())
			archiver.handleFileError("The CRC checksum is incorrect.", 127, index, path);
		if (path.length() > 0 && archiver.preserveModifiedTime && entry.getModifiedTime() != 0)
		{
			if (!new File(path).setLastModified(entry.getModifiedTime()))
				archiver.handleFileError("Unable to set file date.", 128, index, path);
		}
		path = "";
		archiver.notifyStatus(index);
	}
}
