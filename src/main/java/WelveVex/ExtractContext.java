package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * What a 7z archiver's entries and settings give the archive writer and readers: the data of an
 * entry (its stream, or the file it names), the method (the archiver's mode, as EntryWriter2
 * numbers it: 0 LZMA, 1 BZip2, 2 Delta, 3 stored, 4 Deflate, 5 PPMd, 6 none) and level to pack it
 * with, whether executables are filtered, whether the header is compressed and encrypted, and the
 * archive's password with the keys derived from it. Data read is counted as progress; archive
 * bytes written without a destination go to the archiver's listener.
 */
class ExtractContext implements ArchiveSource
{
	final ZipArchiver archiver;
	private final Hashtable<String, byte[]> keys = new Hashtable<String, byte[]>();

	ExtractContext(ZipArchiver archiver)
	{
		this.archiver = archiver;
	}

	EntryParameters entry(int index)
	{
		if (index < 0 || index >= archiver.entries.size())
			return null;
		return (EntryParameters) archiver.entries.get(index);
	}

	public int readLength(int index)
	{
		return archiver.getMode();
	}

	/**
	 * The entry's compression level, or the archiver's when the entry has none.
	 */
	public int skip(int index)
	{
		EntryParameters entry = entry(index);
		if (entry != null && entry.getCompressionLevel() >= 0)
			return entry.getCompressionLevel();
		return archiver.getCompressionLevel();
	}

	public boolean isReadable()
	{
		return archiver.isEnableFilter();
	}

	public boolean isWritable()
	{
		return archiver.isEnableHeaderCompression();
	}

	public boolean isEmpty()
	{
		return archiver.isEnableHeaderEncryption();
	}

	/**
	 * Whether the entry is encrypted: the archive has a password.
	 */
	public boolean hasMore(int index)
	{
		return getPassword(index).length() > 0;
	}

	public String getPassword(int index)
	{
		String password = archiver.collectCanonicalPaths();
		return (password == null) ? "" : password;
	}

	public byte[] getCachedKey(String password)
	{
		return keys.get(password);
	}

	public void cacheKey(String password, byte[] key)
	{
		keys.put(password, key);
	}

	/**
	 * The data of the entry: its stream, else the file it names. A file that cannot be opened is
	 * reported (error 111) and gives no data.
	 */
	public InputStream openStream(int index)
	{
		EntryParameters entry = entry(index);
		if (entry == null)
			return null;
		if (entry.getInputStream() != null)
			return entry.getInputStream();
		try
		{
			return new FileInputStream(entry.getDecompressedName());
		}
		catch (IOException e)
		{
			archiver.handleFileError("Could not open file for read.", 111, index, entry.getDecompressedName());
			return null;
		}
	}

	public void read(byte[] buffer, int offset, int count)
	{
		archiver.bytesProcessed += count;
		if (!archiver.streamingMode)
			archiver.writeChunk(null, 0, archiver.getFilename(), archiver.bytesProcessed);
		archiver.processEvents(0);
	}

	public void write(byte[] buffer, int offset, int count)
	{
		archiver.write(buffer, offset, count);
	}
}
