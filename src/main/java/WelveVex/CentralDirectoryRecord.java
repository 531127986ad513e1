/*
 * Holds the state of one named entry being read, such as its length, flags, times, position and
 * input stream. It converts times between two epochs with an offset that is cached in a static
 * field.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Date;

public class CentralDirectoryRecord
{
	private static long epochOffsetCache = 0;
	public String name = "";
	public boolean compressed = false;
	public int type = 0;
	public boolean eof = false;
	public long length = 0;
	public int flags = 0;
	public boolean closed = false;
	public boolean ignoreErrors = false;
	public InputStream stream = null;
	public long offset = 0;

	public int count = 0;
	public long startTime;
	public long endTime;
	public long createdTime;
	public long modifiedTime;

	/**
	 * True only while the entry is not at end and has a positive length.
	 */
	public boolean hasData()
	{
		return this.eof == false && length > 0;
	}

	/**
	 * Adds the epoch offset, then scales by 10000. fromFileTime reverses this but divides first,
	 * so any remainder below 10000 is dropped.
	 */
	public static long toFileTime(long windowsTime)
	{
		long offset = epochOffset();
		return (windowsTime + offset) * 10000;
	}


	public static long fromFileTime(long windowsTime)
	{
		long fileTime = windowsTime;
		long offset = epochOffset();
		return fileTime / 10000 - offset;
	}

	/**
	 * Creates the copy through the runtime class's no-argument constructor, so a subclass needs
	 * one. Only this class's fields are copied, and the stream is shared. Failures are rethrown as
	 * ApiException.
	 */
	@Override
	public Object clone()
	{
		try
		{
			CentralDirectoryRecord record = (CentralDirectoryRecord)this.getClass().newInstance();

			record.eof = this.eof;
			record.name = this.name;
			record.count = this.count;
			record.type = this.type;
			record.compressed = this.compressed;
			record.flags = this.flags;
			record.closed = this.closed;
			record.length = this.length;
			record.stream = this.stream;

			record.modifiedTime = this.modifiedTime;
			record.startTime = this.startTime;
			record.endTime = this.endTime;
			record.createdTime = this.createdTime;

			record.ignoreErrors = this.ignoreErrors;
			record.offset = this.offset;

			return record;
		}
		catch (Exception ex)
		{
			throw new ApiException(ex);
		}
	}

	private static long epochOffset()
	{
		// Zero means not yet computed.
		if (epochOffsetCache == 0)
		{
			// Milliseconds between the 1601 and 1970 dates, less one day; computed once.
			Date t = new Date(1970, 0, 1);
			Date f = new Date(1601, 0, 1);
			epochOffsetCache = t.getTime() - f.getTime() - 86400000L;
		}
		return epochOffsetCache;
	}

}
