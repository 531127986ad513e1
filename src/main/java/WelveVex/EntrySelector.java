package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Which entries of a 7z archive a rewrite keeps and which it takes again from their files, for
 * FileCompactor: an entry marked removed is dropped, one marked updated gets its data, size, time
 * and attributes from the archiver's entry. While a folder is decoded to be packed again, the data
 * of the entries it keeps as they are goes to the listener; packing then reads it back from the
 * temp stream in the same order. The finished archive replaces the archiver's file, or goes to its
 * output stream or listener.
 */
class EntrySelector extends ExtractContext implements StreamChannel
{
	private boolean[] removed = new boolean[0];
	private boolean[] updated = new boolean[0];
	private SinkStream listener = null;
	private TempFileStream tempStream = null;

	EntrySelector(ZipArchiver archiver)
	{
		super(archiver);
	}

	void markRemoved(boolean[] marks)
	{
		removed = marks;
	}

	void markUpdated(boolean[] marks)
	{
		updated = marks;
	}

	boolean isIncluded(int index)
	{
		return !(index < removed.length && removed[index]);
	}

	boolean isSelected(int index)
	{
		return index < updated.length && updated[index];
	}

	/**
	 * Gives an updated entry's record the data, size, time and attributes of its entry; its CRC is
	 * taken again when it is packed.
	 */
	void updateRecord(CentralDirectoryRecord record)
	{
		if (!isSelected(record.count))
			return;
		EntryParameters entry = entry(record.count);
		record.stream = entry.getInputStream();
		try
		{
			record.length = (record.stream != null) ? record.stream.available() : entry.getFileSize();
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
		record.startTime = entry.getModifiedTime();
		record.type = entry.getAttributes();
		record.compressed = true;
		record.eof = false;
		record.closed = false;
	}

	void setListener(SinkStream listener)
	{
		this.listener = listener;
	}

	void setTempStream(TempFileStream tempStream)
	{
		this.tempStream = tempStream;
	}

	/**
	 * Copies the finished archive to the archiver's file, else its output stream, else its
	 * listener.
	 */
	void setOutput(SeekableInput archive)
	{
		String name = archiver.getFilename();
		OutputStream out = (name.length() > 0) ? null : archiver.outputStream;
		try
		{
			if (name.length() > 0)
				out = new FileOutputStream(name);
			InputStream in = archive.getInputStream();
			byte[] buffer = new byte[65536];
			int count;
			while ((count = in.read(buffer, 0, buffer.length)) > 0)
			{
				if (out != null)
					out.write(buffer, 0, count);
				else
					archiver.write(buffer, 0, count);
			}
			if (name.length() > 0)
				out.close();
			else if (out != null)
				out.flush();
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
	}

	/**
	 * A kept entry's data comes from the temp stream while a folder is packed again; an updated
	 * one's from its entry.
	 */
	@Override
	public InputStream openStream(int index)
	{
		if (tempStream == null || isSelected(index))
			return super.openStream(index);
		return tempStream.getInputStream();
	}

	public boolean isChunkOpen(int index)
	{
		return isIncluded(index) && !isSelected(index);
	}

	public OutputStream openOutput(int index, boolean directory)
	{
		return (listener != null && isChunkOpen(index)) ? listener.getOutputStream() : null;
	}

	public void writeChunk(int index, byte[] data, int offset, int length)
	{
		if (archiver.aborted)
			throw new SkipEntryException();
	}

	/**
	 * A kept entry was decoded: crc must be the one its entry has.
	 */
	public void setChunkSize(int index, int crc)
	{
		EntryParameters entry = entry(index);
		if (isChunkOpen(index) && entry != null && entry.getCrc() != 0 && crc != (int) entry.getCrc())
			throw new SqlException(127, "The CRC checksum is incorrect.");
	}
}
