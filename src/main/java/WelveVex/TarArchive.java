package WelveVex;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The tar component (POSIX ustar format, with GNU long names and pax path records read): it lists
 * (initialize), extracts (addFiles, finish), creates (writeArchive), appends to (appendFile) and
 * deletes from (parseAttributes) an archive held in a file, in memory (writeArchiveFromBytes,
 * setOutputBuffer) or on streams, optionally gzip-compressed. The entries are TarEntry
 * objects; events go to the ProgressListener3 given at construction. The OpenPGP message processor
 * uses it for PGPZip archives, which are tar archives.
 */
public class TarArchive extends BaseArchiver {
	/** Set by the owner while it applies its defaults. */
	public boolean constructing = false;

	private static final int BLOCK = 512;

	private boolean gzipCompressed = false;
	// extraction gives the files the permission bits stored in the archive
	private boolean inheritPermissions = false;
	private byte[] archiveBytes = null;
	private TextBuffer outputBuffer = null;
	// the archive while entries are extracted, and how far it has been read
	private InputStream reader = null;
	private long readerPos = 0;

	public TarArchive(Object listener, Object context) {
		super(context);
		if (listener instanceof ProgressListener3) {
			this.listener = (ProgressListener3) listener;
		}
	}

	public boolean getGzipCompressed() {
		return gzipCompressed;
	}

	/** Whether the archive written is gzip-compressed; one read is recognized by its magic bytes. */
	public void setGzipCompressed(boolean value) throws SqlException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		gzipCompressed = value;
	}

	/** Whether extracted files get the permission bits stored in the archive. */
	public void extractEntries(boolean value) throws SqlException {
		inheritPermissions = value;
	}

	/** The encoding of the entry names. */
	public String getEncoding() {
		return encoding;
	}

	/** The character set of the text of the entries (the Charset setting). */
	public String getCharset() {
		return encoder.getEncoding();
	}

	public boolean isStreaming() {
		return streamingMode;
	}

	public boolean isVerbose() {
		return logLevel >= 2;
	}

	/**
	 * The archive held in memory; the file name is cleared so the bytes are used.
	 */
	public void writeArchiveFromBytes(byte[] bytes) throws SqlException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		try {
			resetEntries();
		} catch (IOException e) {
			throwException(e);
		}
		closeAndReset();
		archiveBytes = bytes;
		filename = "";
	}

	/**
	 * The stream the archive is read from; it is read once, when the archive is first opened.
	 */
	public void setInputStream(InputStream stream) throws SqlException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		closeAndReset();
		inputStream = stream;
		archiveBytes = null;
		filename = "";
	}

	/** The stream an archive is written to when no file name is set. */
	public void setOutputStream(OutputStream stream) throws SqlException {
		outputStream = stream;
	}

	/** A buffer an archive is written to when no file name is set. */
	public void setOutputBuffer(TextBuffer buffer) {
		outputBuffer = buffer;
	}

	/**
	 * Applies a configuration setting ("Name=Value") or asks for one ("Name") and returns its
	 * value.
	 */
	public String readEntry(String setting) throws SqlException {
		return config(setting);
	}

	/** Extracts every entry. */
	@Override
	public void finish() throws SqlException {
		scan();
	}

	/** Closes the open archive and drops the entries. */
	public void flushEntries() throws SqlException {
		closeAndReset();
		entries.clear();
	}

	@Override
	protected void addEntry() {
		entries.add(new TarEntry());
	}

	@Override
	public void reset() throws SqlException {
		super.reset();
		gzipCompressed = false;
		inheritPermissions = false;
		archiveBytes = null;
		outputBuffer = null;
		inputStream = null;
		outputStream = null;
	}

	/**
	 * Reads the headers of the archive into the entries. Data that is not a tar archive throws
	 * error 157.
	 */
	@Override
	public void initialize() throws SqlException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		closeAndReset();
		InputStream in = null;
		try {
			in = openSource();
			readEntries(in);
			state = 1;
		} catch (Exception e) {
			entries.clear();
			closeAndReset();
			throwException(e);
		} finally {
			closeQuietly(in);
		}
	}

	@Override
	protected void openArchive() throws IOException, SqlException {
		closeQuietly(reader);
		reader = openSource();
		readerPos = 0;
	}

	@Override
	protected void closeArchive() throws IOException {
		closeQuietly(reader);
		reader = null;
	}

	@Override
	protected void closeCurrentStream() throws IOException {
		closeArchive();
	}

	@Override
	protected void processEntry(int index) throws SqlException {
		TarEntry entry = (TarEntry) entries.elementAt(index);
		if (!entry.isStored()) {
			return;
		}
		String path = entry.getDecompressedName();
		try {
			if (writeToFile && path.length() > 0 && !isInsidePrefix(path)) {
				throwError(113, "Entry path is outside of the extraction directory.");
			}
			if (entry.getDataOffset() < readerPos) {
				openArchive();
			}
			skipFully(reader, entry.getDataOffset() - readerPos);
			readerPos = entry.getDataOffset();
			if ((entry.getAttributes() & 0x10) != 0) {
				if (writeToFile && path.length() > 0) {
					File dir = new File(prefix + path);
					if (!dir.exists() && !dir.mkdirs()) {
						throwError(113, "Failed to create necessary directories.");
					}
				}
				return;
			}
			long size = entry.getUncompressedSize();
			InputStream data = new EntryStream(reader, size);
			if (!writeToFile) {
				// The data is kept in the entry for those who read it from memory.
				entry.setBytes(readFully(data, size));
				data = new ByteArrayInputStream(entry.getBytes());
			}
			boolean written = extractStream(path, entry.getCompressedName(), data, entry.getModifiedTime(), index);
			readerPos += size;
			if (written && writeToFile && inheritPermissions && !aborted && path.length() > 0) {
				File file = new File(prefix + path);
				int mode = entry.getMode();
				file.setExecutable((mode & 0100) != 0, (mode & 011) == 0);
				file.setWritable((mode & 0200) != 0, (mode & 022) == 0);
			}
		} catch (IOException e) {
			throwException(e);
		}
	}

	/**
	 * Writes a new archive of the entries: their data comes from memory (setBytes), their stream
	 * or their local path, a directory giving a directory entry.
	 */
	public void writeArchive() throws SqlException {
		OutputStream out = null;
		ByteArrayOutputStream memory = null;
		try {
			boolean ready = (filename.equals("") && outputBuffer != null) ? calculateSizes() : initOutput();
			if (!ready) {
				return;
			}
			state = 2;
			if (!filename.equals("")) {
				out = new FileOutputStream(filename);
			} else if (outputBuffer != null) {
				memory = new ByteArrayOutputStream();
				out = memory;
			} else if (outputStream != null) {
				out = new KeepOpenStream(outputStream, closeStreamAfterCompress);
			} else {
				out = new ListenerStream();
			}
			CountingStream target = new CountingStream(gzipCompressed ? new GZIPOutputStream(out) : out);
			for (int index = 0; index < entries.size() && !aborted; index++) {
				boolean[] skip = new boolean[] { !skipFlags[index] };
				notifyStateChange(index, skip);
				if (skip[0]) {
					continue;
				}
				TarEntry entry = (TarEntry) entries.elementAt(index);
				if (!entry.hasBytes() && entry.getInputStream() == null && checkInputFile(entry.getDecompressedName(), index)) {
					continue;
				}
				writeEntry(target, entry);
				notifyStatus(index);
			}
			target.write(new byte[BLOCK * 2]);
			target.close();
			out = null;
			if (memory != null) {
				outputBuffer.setBytes(memory.toByteArray());
			}
			state = 0;
		} catch (Exception e) {
			closeQuietly(out);
			throwException(e);
		}
	}

	/**
	 * Adds the local file to the end of the archive under the given name.
	 */
	public void appendFile(String localFile, String entryName) throws SqlException {
		TarEntry entry = new TarEntry(entryName, localFile);
		if (entryName == null || entryName.length() == 0) {
			entry.setCompressedName(toArchivePath(getBaseName(localFile)));
		}
		rewrite("", entry);
	}

	/**
	 * Removes the entries whose names match the file names ('|' separated, wildcards allowed)
	 * from the archive.
	 */
	public void parseAttributes(String filenames) throws SqlException {
		rewrite(filenames, null);
	}

	/**
	 * Writes the archive again without the entries that match the patterns, and with the added
	 * entry at its end, to where it came from: its file, its bytes, or the output stream.
	 */
	private void rewrite(String patterns, TarEntry added) throws SqlException {
		if (state != 1) {
			initialize();
		}
		InputStream in = null;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			in = openSource();
			long pos = 0;
			for (int index = 0; index < entries.size(); index++) {
				TarEntry entry = (TarEntry) entries.elementAt(index);
				long start = entry.getHeaderOffset();
				long end = entry.getDataOffset() + padded(entry.getUncompressedSize());
				skipFully(in, start - pos);
				byte[] blocks = readFully(in, end - start);
				pos = end;
				if (patterns.length() > 0 && matchesAny(entry.getCompressedName(), patterns, false)) {
					continue;
				}
				raw.write(blocks);
			}
			closeQuietly(in);
			in = null;
			if (added != null) {
				CountingStream target = new CountingStream(raw);
				if (!added.hasBytes() && checkInputFile(added.getDecompressedName(), entries.size())) {
					return;
				}
				writeEntry(target, added);
			}
			raw.write(new byte[BLOCK * 2]);
			byte[] archive = raw.toByteArray();
			if (gzipCompressed) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(packed);
				gzip.write(archive);
				gzip.close();
				archive = packed.toByteArray();
			}
			if (!filename.equals("")) {
				FileOutputStream file = new FileOutputStream(filename);
				try {
					file.write(archive);
				} finally {
					file.close();
				}
			} else if (outputStream != null && archiveBytes == null) {
				outputStream.write(archive);
				outputStream.flush();
			} else {
				archiveBytes = archive;
			}
			state = 0;
			if (!filename.equals("") || archiveBytes != null) {
				initialize();
			}
		} catch (Exception e) {
			closeQuietly(in);
			throwException(e);
		}
	}

	private void writeEntry(CountingStream out, TarEntry entry) throws IOException, SqlException {
		String name = entry.getCompressedName().replace('\\', '/');
		String path = entry.getDecompressedName();
		byte[] data = null;
		InputStream source = null;
		long size = 0;
		long modified = entry.getModifiedTime();
		int mode = entry.getMode();
		boolean directory = false;
		if (entry.hasBytes()) {
			data = entry.getBytes();
			size = data.length;
		} else if (entry.getInputStream() != null) {
			// The size goes in the header ahead of the data, so the stream is read first.
			data = readFully(entry.getInputStream(), -1);
			size = data.length;
			if (closeStreamAfterCompress) {
				entry.getInputStream().close();
			}
		} else {
			File file = new File(path);
			directory = file.isDirectory();
			modified = file.lastModified();
			if (directory) {
				mode = 0755;
				if (!name.endsWith("/")) {
					name += "/";
				}
			} else {
				size = file.length();
				source = new FileInputStream(file);
				mode = file.canExecute() ? 0755 : 0644;
			}
		}
		if (modified <= 0) {
			modified = System.currentTimeMillis();
		}
		String charset = entry.getEncoding().length() > 0 ? entry.getEncoding() : (encoding.length() > 0 ? encoding : "UTF-8");
		byte[] nameBytes = StringUtil.getBytesCharset(name, charset);
		entry.setHeaderOffset(out.count);
		byte[] header = new byte[BLOCK];
		if (nameBytes.length > 100) {
			int split = splitName(nameBytes);
			if (split < 0) {
				// GNU long name: an entry of type L whose data is the name.
				byte[] longName = new byte[nameBytes.length + 1];
				System.arraycopy(nameBytes, 0, longName, 0, nameBytes.length);
				writeHeader(header, StringUtil.getBytesCharset("././@LongLink", "US-ASCII"), null, 0644, longName.length, 0, 'L');
				out.write(header);
				out.write(longName);
				out.write(new byte[(int) (padded(longName.length) - longName.length)]);
				header = new byte[BLOCK];
				writeHeader(header, StringUtil.copySlice(nameBytes, 0, 100), null, mode, size, modified / 1000, directory ? '5' : '0');
			} else {
				writeHeader(header, StringUtil.copySlice(nameBytes, split + 1, nameBytes.length - split - 1),
						StringUtil.copySlice(nameBytes, 0, split), mode, size, modified / 1000, directory ? '5' : '0');
			}
		} else {
			writeHeader(header, nameBytes, null, mode, size, modified / 1000, directory ? '5' : '0');
		}
		out.write(header);
		entry.setDataOffset(out.count);
		if (data != null) {
			out.write(data);
			bytesProcessed += data.length;
		} else if (source != null) {
			try {
				byte[] chunk = new byte[bufferSize];
				long left = size;
				int count;
				while (left > 0 && (count = source.read(chunk, 0, (int) Math.min(chunk.length, left))) > 0) {
					out.write(chunk, 0, count);
					left -= count;
					bytesProcessed += count;
					processEvents(0);
				}
				if (left > 0) {
					throwError(156, "Unexpected end of file " + path + ".");
				}
			} finally {
				source.close();
			}
		}
		out.write(new byte[(int) (padded(size) - size)]);
		entry.setUncompressedSize(size);
		entry.setCompressedSize(size);
		entry.setModifiedTime(modified);
		entry.setMode(mode);
		entry.setAttributes(directory ? 0x10 : 0);
		entry.setStored(true);
	}

	/**
	 * Where a name longer than 100 bytes splits into the ustar prefix (up to 155 bytes) and name
	 * (up to 100), at a '/'; -1 when it cannot.
	 */
	private static int splitName(byte[] name) {
		for (int i = Math.min(155, name.length - 2); i > 0; i--) {
			if (name[i] == '/' && name.length - i - 1 <= 100) {
				return i;
			}
		}
		return -1;
	}

	private static void writeHeader(byte[] header, byte[] name, byte[] namePrefix, int mode, long size, long mtime, char type) {
		System.arraycopy(name, 0, header, 0, Math.min(name.length, 100));
		writeOctal(header, 100, 8, mode);
		writeOctal(header, 108, 8, 0);
		writeOctal(header, 116, 8, 0);
		writeOctal(header, 124, 12, size);
		writeOctal(header, 136, 12, mtime);
		header[156] = (byte) type;
		System.arraycopy(new byte[] { 'u', 's', 't', 'a', 'r', 0, '0', '0' }, 0, header, 257, 8);
		if (namePrefix != null) {
			System.arraycopy(namePrefix, 0, header, 345, Math.min(namePrefix.length, 155));
		}
		// The checksum is taken with its own field as spaces: six octal digits, a NUL and a space.
		for (int i = 148; i < 156; i++) {
			header[i] = ' ';
		}
		writeOctal(header, 148, 7, checksum(header));
		header[155] = ' ';
	}

	/** The value as octal digits ending in a NUL, filling the field. */
	private static void writeOctal(byte[] header, int offset, int length, long value) {
		String digits = Long.toOctalString(value);
		int width = length - 1;
		for (int i = 0; i < width; i++) {
			int k = digits.length() - width + i;
			header[offset + i] = (byte) (k < 0 ? '0' : digits.charAt(k));
		}
		header[offset + width] = 0;
	}

	private static long checksum(byte[] header) {
		long sum = 0;
		for (int i = 0; i < BLOCK; i++) {
			sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xFF);
		}
		return sum;
	}

	/** An octal field, or a base-256 one (high bit of the first byte set) for large values. */
	private static long readNumber(byte[] header, int offset, int length) {
		if ((header[offset] & 0x80) != 0) {
			long value = header[offset] & 0x7F;
			for (int i = 1; i < length; i++) {
				value = (value << 8) | (header[offset + i] & 0xFF);
			}
			return value;
		}
		long value = 0;
		for (int i = offset; i < offset + length; i++) {
			byte b = header[i];
			if (b >= '0' && b <= '7') {
				value = value * 8 + (b - '0');
			} else if (b == 0 || (b == ' ' && value > 0)) {
				break;
			}
		}
		return value;
	}

	private String readText(byte[] data, int offset, int length) throws SqlException {
		int end = offset;
		while (end < offset + length && data[end] != 0) {
			end++;
		}
		try {
			return new String(data, offset, end - offset, encoding.length() > 0 ? encoding : "UTF-8");
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	private void readEntries(InputStream in) throws IOException, SqlException {
		entries.clear();
		byte[] header = new byte[BLOCK];
		long pos = 0;
		long entryStart = 0;
		String longName = null;
		while (true) {
			int got = readBlock(in, header);
			if (got == 0 && pos > 0) {
				// Archives that end without their two zero blocks are read up to their end.
				break;
			}
			if (got < BLOCK) {
				throwError(157, "The data is not a tar archive.");
			}
			if (isZero(header)) {
				break;
			}
			if (readNumber(header, 148, 8) != checksum(header)) {
				throwError(157, "The data is not a tar archive: bad header checksum.");
			}
			if (longName == null) {
				entryStart = pos;
			}
			pos += BLOCK;
			char type = (char) header[156];
			long size = readNumber(header, 124, 12);
			if (type == 'L' || type == 'x' || type == 'g') {
				byte[] data = readFully(in, size);
				skipFully(in, padded(size) - size);
				pos += padded(size);
				if (type == 'L') {
					longName = readText(data, 0, data.length);
				} else if (type == 'x') {
					String path = paxPath(data);
					if (path != null) {
						longName = path;
					}
				}
				continue;
			}
			String name = longName;
			if (name == null) {
				name = readText(header, 0, 100);
				String namePrefix = readText(header, 345, 155);
				if (header[257] == 'u' && namePrefix.length() > 0) {
					name = namePrefix + "/" + name;
				}
			}
			longName = null;
			skipFully(in, padded(size));
			boolean directory = type == '5' || name.endsWith("/");
			if (type == '0' || type == 0 || type == '7' || directory) {
				TarEntry entry = new TarEntry();
				int mode = (int) readNumber(header, 100, 8);
				entry.setCompressedName(name);
				entry.setDecompressedName(toPlatformPath(name));
				entry.setUncompressedSize(directory ? 0 : size);
				entry.setCompressedSize(directory ? 0 : size);
				entry.setModifiedTime(readNumber(header, 136, 12) * 1000L);
				entry.setHeaderOffset(entryStart);
				entry.setDataOffset(pos);
				entry.setMode(mode);
				entry.setAttributes((directory ? 0x10 : 0) | ((mode & 0200) == 0 ? 1 : 0));
				entry.setStored(true);
				entries.add(entry);
			}
			pos += padded(size);
		}
	}

	/** The path record of pax extended header data ("LEN path=VALUE\n" records). */
	private String paxPath(byte[] data) throws SqlException {
		String text = readText(data, 0, data.length);
		for (String record : text.split("\n")) {
			int space = record.indexOf(' ');
			if (space > 0 && record.startsWith("path=", space + 1)) {
				return record.substring(space + 6);
			}
		}
		return null;
	}

	/**
	 * Opens the archive from its start: the input stream (read into memory the first time), the
	 * bytes, or the file. Gzip data is recognized by its magic bytes or taken from the setting.
	 */
	private InputStream openSource() throws IOException, SqlException {
		if (inputStream != null) {
			archiveBytes = readFully(inputStream, -1);
			if (closeStreamAfterExtract) {
				inputStream.close();
			}
			inputStream = null;
		}
		InputStream in;
		if (archiveBytes != null && archiveBytes.length > 0) {
			in = new ByteArrayInputStream(archiveBytes);
		} else {
			if (filename.equals("")) {
				throwError(119, "A valid archive filename must be specified.");
			}
			in = new FileInputStream(filename);
		}
		in = new BufferedInputStream(in);
		in.mark(2);
		int first = in.read();
		int second = in.read();
		in.reset();
		if (gzipCompressed || (first == 0x1F && second == 0x8B)) {
			in = new BufferedInputStream(new GZIPInputStream(in));
		}
		return in;
	}

	/**
	 * Whether the path, under the extraction prefix, stays inside the folder the prefix names.
	 */
	private boolean isInsidePrefix(String entryPath) throws IOException {
		String base = new File(prefix + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
		String target = new File(prefix + entryPath).getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private static long padded(long size) {
		return (size + BLOCK - 1) / BLOCK * BLOCK;
	}

	private static boolean isZero(byte[] block) {
		for (int i = 0; i < block.length; i++) {
			if (block[i] != 0) {
				return false;
			}
		}
		return true;
	}

	private static int readBlock(InputStream in, byte[] block) throws IOException {
		int got = 0;
		while (got < block.length) {
			int count = in.read(block, got, block.length - got);
			if (count <= 0) {
				break;
			}
			got += count;
		}
		return got;
	}

	/** Reads size bytes, or to the end when size is -1. */
	private static byte[] readFully(InputStream in, long size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		while (size != 0) {
			int count = in.read(chunk, 0, size < 0 ? chunk.length : (int) Math.min(chunk.length, size));
			if (count <= 0) {
				if (size > 0) {
					throw new IOException("Unexpected end of the archive.");
				}
				break;
			}
			out.write(chunk, 0, count);
			if (size > 0) {
				size -= count;
			}
		}
		return out.toByteArray();
	}

	private static void skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new IOException("Unexpected end of the archive.");
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/** The data of one entry: size bytes of the archive, which stays open when this is closed. */
	private static class EntryStream extends InputStream {
		private final InputStream in;
		private long left;

		EntryStream(InputStream in, long size) {
			this.in = in;
			this.left = size;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				left--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int count = in.read(b, off, (int) Math.min(len, left));
			if (count > 0) {
				left -= count;
			}
			return count;
		}

		@Override
		public int available() throws IOException {
			return (int) Math.min(left, Integer.MAX_VALUE);
		}

		@Override
		public void close() {
		}
	}

	/** Counts the bytes written, so each entry knows its offset. */
	private static class CountingStream extends OutputStream {
		private final OutputStream out;
		long count = 0;

		CountingStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}

		@Override
		public void close() throws IOException {
			out.close();
		}
	}

	/** The caller's output stream, closed only when the setting says so. */
	private static class KeepOpenStream extends OutputStream {
		private final OutputStream out;
		private final boolean close;

		KeepOpenStream(OutputStream out, boolean close) {
			this.out = out;
			this.close = close;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			out.flush();
			if (close) {
				out.close();
			}
		}
	}

	/** In streaming mode without a target, the archive goes to the listener as it is written. */
	private class ListenerStream extends OutputStream {
		private long written = 0;

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			if (len <= 0) {
				return;
			}
			written += len;
			writeChunk(StringUtil.copySlice(b, off, len), len, filename, written);
		}
	}
}
