package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Writes a 7z archive, as ArchiveReader reads it: the 32-byte start header, the packed streams of
 * the folders one after the other, and last the header, which lists the folders (their coders,
 * bind pairs and sizes), the sizes and CRCs of the entries' data and the entries themselves. The
 * output is a random access file (the start header is filled in once the header is written), a
 * stream (the start header stays zero and the reader finds the header at the end), or, with
 * neither, the source's write.
 *
 * A folder here keeps its coders (session), their settings (versions) and their unpack sizes
 * (timeline) in the order the data goes through them when it is packed; the header lists them the
 * other way round, in the order they decode, the output of one feeding the next from the packed
 * stream on. Entries added with addRecord are packed by writeHeader, each with data in a folder of
 * its own with the coders the source chooses for it (EntryWriter2); folders packed with writeFolder,
 * or copied by the caller, are listed with their entries in files and their packed streams in
 * lockInfos.
 */
class SevenZipWriter
{
	private static final byte[] SIGNATURE = {(byte)'7', (byte)'z', (byte)0xBC, (byte)0xAF, 0x27, 0x1C};

	/** The entries, in the order the header lists them. */
	CentralDirectoryList files = new CentralDirectoryList();
	/** The folders, in the order of their packed streams. */
	FolderList folders = new FolderList();
	/** The packed streams of each folder: TransferState ranges whose endOffset is the size. */
	Vector<ItemList> lockInfos = new Vector<ItemList>();

	private final ArchiveSource source;
	private final String tempPath;
	private RandomAccessFile file = null;
	private OutputStream stream = null;
	private final CentralDirectoryList pending = new CentralDirectoryList();
	private boolean started = false;
	// bytes written after the start header
	private long position = 0;
	private byte[] startHeader = new byte[24];

	public SevenZipWriter(RandomAccessFile file, ArchiveSource source, String tempPath)
	{
		this(source, tempPath);
		this.file = file;
	}

	public SevenZipWriter(OutputStream stream, ArchiveSource source, String tempPath)
	{
		this(source, tempPath);
		this.stream = stream;
	}

	public SevenZipWriter(ArchiveSource source, String tempPath)
	{
		this.source = source;
		this.tempPath = (tempPath == null) ? "" : tempPath;
	}

	/**
	 * Writes the signature and a start header of zeros, unless something was written already.
	 */
	public void writeDummyHeader()
	{
		if (started)
			return;
		started = true;
		byte[] header = new byte[32];
		System.arraycopy(SIGNATURE, 0, header, 0, SIGNATURE.length);
		// format version 0.4
		header[7] = 4;
		output(header, 0, header.length);
	}

	/**
	 * Writes bytes of packed data as they are.
	 */
	public void write(byte[] buffer, int offset, int length, boolean flush)
	{
		writeDummyHeader();
		output(buffer, offset, length);
		position += length;
		if (flush)
			flush();
	}

	private void output(byte[] buffer, int offset, int length)
	{
		try
		{
			if (file != null)
				file.write(buffer, offset, length);
			else if (stream != null)
				stream.write(buffer, offset, length);
			else
				source.write(buffer, offset, length);
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
	}

	public void flush()
	{
		try
		{
			if (stream != null)
				stream.flush();
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
	}

	/**
	 * Adds an entry. Its data (record.stream, or the source's stream for record.count) is packed
	 * by writeHeader; an entry without data is only listed.
	 */
	public void addRecord(CentralDirectoryRecord record)
	{
		pending.add(record);
	}

	/**
	 * Packs the data of the folder's entries (folder.pending, indexes into files), read from input,
	 * into one packed stream and adds the folder. A coder that needs a password and has none gets
	 * password when one is given.
	 */
	public void writeFolder(TableState folder, ChunkedInputStream input, String tempPath, String password)
	{
		pack(folder, input, password);
		folders.add(folder);
		lockInfos.add(folder.lockInfo);
	}

	// Runs the data through the folder's coders, the last one writing the packed stream, and
	// fills in the folder's settings, unpack sizes, bind pairs and packed stream.
	private void pack(TableState folder, SeekableInput input, String password)
	{
		writeDummyHeader();
		ItemList5 coders = new ItemList5();
		for (int i = 0; i < folder.session.size(); i++)
		{
			// a slot without a coder (no method) is left out
			if (folder.session.getItem(i) != null)
				coders.add(folder.session.getItem(i));
		}
		if (coders.isEmpty())
			coders.add(new StreamCopier());
		folder.session = coders;
		folder.versions.clear();
		folder.timeline.clear();
		folder.entries.clear();
		folder.queue.clear();
		long packStart = position;
		SeekableInput in = input;
		for (int k = 0; k < coders.size(); k++)
		{
			Coder coder = coders.getItem(k);
			if (password != null && password.length() > 0 && coder.needsFinish()
				&& (coder.label == null || coder.label.length() == 0))
			{
				coder.setLabel(password);
				if (coder instanceof AesStreamCipher)
				{
					try
					{
						((AesStreamCipher) coder).deriveKey();
					}
					catch (ProviderException e)
					{
						throw new SqlException(e);
					}
				}
			}
			boolean last = (k == coders.size() - 1);
			SinkStream out = last ? new PackedStream() : new TempFileStream(tempPath);
			coder.setOutLink(0, in);
			coder.setInLink(0, out);
			coder.process();
			// what goes into a coder here is what comes out of it when decoding
			folder.timeline.add((in instanceof TempFileStream) ? in.getLength() : in.getPosition());
			CompressionConfig version = CompressionConfig.forDictSize(coder.getCoderInfo().dictSize);
			version.props = coder.getSettings();
			folder.versions.add(version);
			if (in instanceof TempFileStream)
				((TempFileStream) in).reset();
			if (!last)
				in = (TempFileStream) out;
			if (k > 0)
			{
				// in decoding order the coder before this one reads what this one writes
				IntRange bindPair = new IntRange();
				bindPair.start = coders.size() - k;
				bindPair.end = coders.size() - k - 1;
				folder.entries.add(bindPair);
			}
		}
		folder.queue.add(0);
		TransferState range = new TransferState();
		range.startOffset = packStart;
		range.endOffset = position - packStart;
		folder.lockInfo = new ItemList();
		folder.lockInfo.add(range);
		folder.closed = false;
	}

	/**
	 * Packs the entries added since the last call, then writes the header, compressed and, with a
	 * password, encrypted when asked, and the start header that points at it.
	 */
	public void writeHeader(boolean compress, boolean encrypt, String password)
	{
		writeDummyHeader();
		packPending();
		byte[] header = buildHeader();
		boolean encrypted = encrypt && password != null && password.length() > 0;
		if (compress || encrypted)
			header = encodeHeader(header, compress, encrypted ? password : null);
		long headerOffset = position;
		write(header, 0, header.length, false);

		HeaderBytes start = new HeaderBytes();
		start.uint64(headerOffset);
		start.uint64(header.length);
		start.uint32(crc(header, 0, header.length));
		byte[] tail = start.toByteArray();
		HeaderBytes all = new HeaderBytes();
		all.uint32(crc(tail, 0, tail.length));
		all.write(tail, 0, tail.length);
		startHeader = all.toByteArray();
		if (file != null)
		{
			try
			{
				long end = file.getFilePointer();
				file.seek(SIGNATURE.length + 2);
				file.write(startHeader);
				file.seek(end);
			}
			catch (IOException e)
			{
				throw new SqlException(e);
			}
		}
	}

	/**
	 * The start header after the signature and version: its CRC, then the offset, size and CRC of
	 * the header.
	 */
	public byte[] getHeaderBytes()
	{
		return startHeader;
	}

	/**
	 * Ends the output: a file is cut where the archive ends, a stream is flushed.
	 */
	public void finishEntries()
	{
		try
		{
			if (file != null)
				file.setLength(file.getFilePointer());
			flush();
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
	}

	public void close()
	{
		try
		{
			if (file != null)
				file.close();
			else if (stream != null)
				stream.close();
		}
		catch (IOException e)
		{
			throw new SqlException(e);
		}
	}

	private void packPending()
	{
		for (int i = 0; i < pending.size(); i++)
		{
			CentralDirectoryRecord record = pending.get(i);
			files.add(record);
			if (!record.hasData())
				continue;
			TableState folder = new TableState();
			EntryWriter2.writeAttribute(record, source, folder);
			folder.pending.add(files.size() - 1);
			ChunkedInputStream input = new ChunkedInputStream(folder, files, source);
			try
			{
				writeFolder(folder, input, tempPath, null);
			}
			finally
			{
				input.close();
			}
			// an entry whose data could not be read is listed without data
			if (!record.closed)
				record.length = 0;
		}
		pending.clear();
	}

	// The header packed by LZMA and, with a password, AES, and the streams info that describes it.
	private byte[] encodeHeader(byte[] header, boolean compress, String password)
	{
		TableState folder = new TableState();
		if (compress)
			folder.session.add(new CompressedResultReader());
		if (password != null)
			folder.session.add(new AesStreamCipher(true));
		TempFileStream input = new TempFileStream("");
		input.write(header, 0, header.length);
		pack(folder, input, password);
		folder.closed = true;
		folder.count = crc(header, 0, header.length);

		HeaderBytes out = new HeaderBytes();
		out.write(0x17);
		out.write(0x06);
		out.number(folder.lockInfo.get(0).startOffset);
		out.number(1);
		out.write(0x09);
		out.number(folder.lockInfo.get(0).endOffset);
		out.write(0x00);
		out.write(0x07);
		out.write(0x0B);
		out.number(1);
		out.write(0x00);
		writeFolderInfo(out, folder);
		out.write(0x0C);
		writeUnpackSizes(out, folder);
		out.write(0x0A);
		out.write(0x01);
		out.uint32(folder.count);
		out.write(0x00);
		out.write(0x00);
		return out.toByteArray();
	}

	private byte[] buildHeader()
	{
		HeaderBytes out = new HeaderBytes();
		out.write(0x01);
		if (!folders.isEmpty())
		{
			out.write(0x04);
			writePackInfo(out);
			writeUnpackInfo(out);
			writeSubStreamsInfo(out);
			out.write(0x00);
		}
		if (!files.isEmpty())
			writeFilesInfo(out);
		out.write(0x00);
		return out.toByteArray();
	}

	private void writePackInfo(HeaderBytes out)
	{
		out.write(0x06);
		// the packed streams start right after the start header
		out.number(0);
		int count = 0;
		for (int i = 0; i < lockInfos.size(); i++)
			count += lockInfos.get(i).size();
		out.number(count);
		out.write(0x09);
		for (int i = 0; i < lockInfos.size(); i++)
		{
			ItemList ranges = lockInfos.get(i);
			for (int j = 0; j < ranges.size(); j++)
				out.number(ranges.get(j).endOffset);
		}
		out.write(0x00);
	}

	private void writeUnpackInfo(HeaderBytes out)
	{
		out.write(0x07);
		out.write(0x0B);
		out.number(folders.size());
		out.write(0x00);
		for (int i = 0; i < folders.size(); i++)
			writeFolderInfo(out, folders.get(i));
		out.write(0x0C);
		for (int i = 0; i < folders.size(); i++)
			writeUnpackSizes(out, folders.get(i));
		boolean[] defined = new boolean[folders.size()];
		boolean any = false;
		for (int i = 0; i < folders.size(); i++)
		{
			defined[i] = folders.get(i).closed;
			any |= defined[i];
		}
		if (any)
		{
			out.write(0x0A);
			out.optionalBits(defined);
			for (int i = 0; i < folders.size(); i++)
			{
				if (defined[i])
					out.uint32(folders.get(i).count);
			}
		}
		out.write(0x00);
	}

	// The coders in decoding order, their bind pairs and, when there are several, the packed
	// streams.
	private void writeFolderInfo(HeaderBytes out, TableState folder)
	{
		int coderCount = folder.versions.size();
		out.number(coderCount);
		int inStreams = 0;
		int outStreams = 0;
		for (int i = coderCount - 1; i >= 0; i--)
		{
			CompressionConfig version = folder.versions.getItem(i);
			byte[] props = (version.props == null) ? new byte[0] : version.props;
			int idSize = 1;
			while (idSize < 8 && (version.dictSize >>> (8 * idSize)) != 0)
				idSize++;
			boolean simple = version.minorVersion == 1 && version.majorVersion == 1;
			out.write(idSize | (simple ? 0 : 0x10) | (props.length > 0 ? 0x20 : 0));
			for (int b = idSize - 1; b >= 0; b--)
				out.write((int) (version.dictSize >>> (8 * b)));
			if (!simple)
			{
				out.number(version.minorVersion);
				out.number(version.majorVersion);
			}
			if (props.length > 0)
			{
				out.number(props.length);
				out.write(props, 0, props.length);
			}
			inStreams += version.minorVersion;
			outStreams += version.majorVersion;
		}
		for (int i = 0; i < outStreams - 1; i++)
		{
			out.number(folder.entries.getItem(i).start);
			out.number(folder.entries.getItem(i).end);
		}
		int packStreams = inStreams - (outStreams - 1);
		if (packStreams > 1)
		{
			for (int i = 0; i < packStreams; i++)
				out.number(folder.queue.getValue(i));
		}
	}

	private void writeUnpackSizes(HeaderBytes out, TableState folder)
	{
		for (int i = folder.timeline.size() - 1; i >= 0; i--)
			out.number(folder.timeline.get(i));
	}

	private void writeSubStreamsInfo(HeaderBytes out)
	{
		out.write(0x08);
		out.write(0x0D);
		for (int i = 0; i < folders.size(); i++)
			out.number(dataRecords(folders.get(i)).size());
		boolean sizes = false;
		for (int i = 0; i < folders.size(); i++)
			sizes |= dataRecords(folders.get(i)).size() > 1;
		if (sizes)
		{
			out.write(0x09);
			for (int i = 0; i < folders.size(); i++)
			{
				CentralDirectoryList records = dataRecords(folders.get(i));
				for (int j = 0; j < records.size() - 1; j++)
					out.number(records.get(j).length);
			}
		}
		// CRCs for the streams whose folder CRC does not stand for them
		CentralDirectoryList digested = new CentralDirectoryList();
		for (int i = 0; i < folders.size(); i++)
		{
			CentralDirectoryList records = dataRecords(folders.get(i));
			if (records.size() != 1 || !folders.get(i).closed)
				digested.addAll(records);
		}
		if (!digested.isEmpty())
		{
			boolean[] defined = new boolean[digested.size()];
			for (int i = 0; i < defined.length; i++)
				defined[i] = digested.get(i).closed;
			out.write(0x0A);
			out.optionalBits(defined);
			for (int i = 0; i < defined.length; i++)
			{
				if (defined[i])
					out.uint32(digested.get(i).flags);
			}
		}
		out.write(0x00);
	}

	// The entries of a folder that have data, in the order of its unpacked streams.
	private CentralDirectoryList dataRecords(TableState folder)
	{
		CentralDirectoryList records = new CentralDirectoryList();
		for (int i = 0; i < folder.pending.size(); i++)
		{
			CentralDirectoryRecord record = files.get(folder.pending.getValue(i));
			if (record.hasData())
				records.add(record);
		}
		return records;
	}

	private void writeFilesInfo(HeaderBytes out)
	{
		int count = files.size();
		out.write(0x05);
		out.number(count);
		boolean[] emptyStream = new boolean[count];
		int emptyCount = 0;
		for (int i = 0; i < count; i++)
		{
			emptyStream[i] = !files.get(i).hasData();
			if (emptyStream[i])
				emptyCount++;
		}
		if (emptyCount > 0)
		{
			// an entry without data is an empty file, or a directory (eof)
			boolean[] emptyFile = new boolean[emptyCount];
			for (int i = 0, e = 0; i < count; i++)
			{
				if (emptyStream[i])
					emptyFile[e++] = !files.get(i).eof;
			}
			HeaderBytes bits = new HeaderBytes();
			bits.bits(emptyStream);
			out.property(0x0E, bits);
			bits = new HeaderBytes();
			bits.bits(emptyFile);
			out.property(0x0F, bits);
		}

		HeaderBytes names = new HeaderBytes();
		names.write(0x00);
		for (int i = 0; i < count; i++)
		{
			String name = files.get(i).name;
			for (int c = 0; c < name.length(); c++)
			{
				names.write(name.charAt(c) & 0xFF);
				names.write(name.charAt(c) >>> 8);
			}
			names.write(0x00);
			names.write(0x00);
		}
		out.property(0x11, names);

		long[] times = new long[count];
		for (int i = 0; i < count; i++)
			times[i] = files.get(i).createdTime;
		writeTimes(out, 0x12, times);
		for (int i = 0; i < count; i++)
			times[i] = files.get(i).endTime;
		writeTimes(out, 0x13, times);
		for (int i = 0; i < count; i++)
			times[i] = files.get(i).startTime;
		writeTimes(out, 0x14, times);

		boolean[] defined = new boolean[count];
		boolean any = false;
		for (int i = 0; i < count; i++)
		{
			defined[i] = files.get(i).compressed;
			any |= defined[i];
		}
		if (any)
		{
			HeaderBytes attributes = new HeaderBytes();
			attributes.optionalBits(defined);
			attributes.write(0x00);
			for (int i = 0; i < count; i++)
			{
				if (defined[i])
					attributes.uint32(files.get(i).type);
			}
			out.property(0x15, attributes);
		}
		out.write(0x00);
	}

	// Times in milliseconds, written as file times; 0 is no time.
	private static void writeTimes(HeaderBytes out, int id, long[] times)
	{
		boolean[] defined = new boolean[times.length];
		boolean any = false;
		for (int i = 0; i < times.length; i++)
		{
			defined[i] = times[i] != 0;
			any |= defined[i];
		}
		if (!any)
			return;
		HeaderBytes values = new HeaderBytes();
		values.optionalBits(defined);
		values.write(0x00);
		for (int i = 0; i < times.length; i++)
		{
			if (defined[i])
				values.uint64(CentralDirectoryRecord.toFileTime(times[i]));
		}
		out.property(id, values);
	}

	private static int crc(byte[] buffer, int offset, int length)
	{
		Crc32 sum = new Crc32();
		sum.update(buffer, offset, length);
		return sum.getValue();
	}

	/**
	 * Header bytes, with the number and bit encodings the 7z header uses.
	 */
	private static class HeaderBytes extends ByteArrayOutputStream
	{
		// A number takes one byte more for each 7 bits beyond the first 7: the first byte has a
		// 1 bit for each byte that follows and the high bits of the value, the low bytes follow.
		void number(long value)
		{
			int first = 0;
			int mask = 0x80;
			int extra;
			for (extra = 0; extra < 8; extra++)
			{
				if (value < (1L << (7 * (extra + 1))))
				{
					first |= (int) (value >>> (8 * extra));
					break;
				}
				first |= mask;
				mask >>>= 1;
			}
			write(first);
			for (int i = 0; i < extra; i++)
			{
				write((int) (value & 0xFF));
				value >>>= 8;
			}
		}

		void uint32(int value)
		{
			for (int i = 0; i < 4; i++)
				write(value >>> (8 * i));
		}

		void uint64(long value)
		{
			for (int i = 0; i < 8; i++)
				write((int) (value >>> (8 * i)));
		}

		// Bits, the first in the high bit of the first byte.
		void bits(boolean[] values)
		{
			int cache = 0;
			int mask = 0x80;
			for (int i = 0; i < values.length; i++)
			{
				if (values[i])
					cache |= mask;
				mask >>>= 1;
				if (mask == 0)
				{
					write(cache);
					cache = 0;
					mask = 0x80;
				}
			}
			if (mask != 0x80)
				write(cache);
		}

		// 1 when all are defined, else 0 and the bits.
		void optionalBits(boolean[] defined)
		{
			boolean all = true;
			for (int i = 0; i < defined.length; i++)
				all &= defined[i];
			if (all)
			{
				write(1);
				return;
			}
			write(0);
			bits(defined);
		}

		void property(int id, HeaderBytes data)
		{
			write(id);
			number(data.size());
			write(data.toByteArray(), 0, data.size());
		}
	}

	/**
	 * Takes what the last coder of a folder writes into the archive and counts it.
	 */
	private class PackedStream extends OutputStream implements SinkStream
	{
		private long length = 0;
		private long size = 0;

		@Override
		public void write(int b)
		{
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
		{
			SevenZipWriter.this.write(buffer, offset, count, false);
			length += count;
		}

		@Override
		public void flush()
		{
		}

		public OutputStream getOutputStream()
		{
			return this;
		}

		public long getLength()
		{
			return length;
		}

		public long getSize()
		{
			return size;
		}

		public void setSize(long size)
		{
			this.size = size;
		}

		public int getChecksum()
		{
			return 0;
		}
	}
}
