/*
 * Reads a Zip archive from a file, byte array or stream and turns its central directory into an
 * array of EntryHeader objects. It finds the end-of-central-directory record, and the Zip64 end
 * record when the 32-bit fields are maxed out. getInputStream checks an entry's local header, then
 * stacks a range stream, an optional decryptor and a decompressor chosen by method number.
 * deleteEntries and replaceEntries rewrite a file-backed archive into a temp file in three passes
 * (entry data, then central directory, then end records), move it over the original and reread the
 * directory. All parsing shares one read position in archiveSource, so each read depends on the
 * seek before it.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Most parsing helpers read at archiveSource's current position, and extraData is scratch state
 * shared by the extra-field helpers, so calls into this class are not independent of each other.
 */
public class ZipArchive {

	/**
	 * Set when the file exceeds 0xffffffff bytes, when end-record fields are maxed, when an entry
	 * has a maxed size or offset, or when deleteEntries meets a Zip64 end signature; it turns on
	 * Zip64 extra parsing and Zip64 end-record writing.
	 */
	protected boolean zip64 = false;
	/**
	 * When true, readZip64EndRecord skips its total-disk and version checks.
	 */
	private boolean allowMultiDisk = false;

	/**
	 * Created when the first AES entry is read and then passed to every AES decrypt stream.
	 */
	CipherKeyState decryptionContext = null;

	RandomAccessArchive archiveSource;
	/**
	 * Indexed in central directory order; set to null by close and reloadIfChanged, after which
	 * getInputStream refuses to read.
	 */
	EntryHeader[] fileHeaders;
	long centralDirOffset = 0;
	/**
	 * An empty value makes names, comments and encodeName use the platform default through
	 * TextCodec instead of a named charset.
	 */
	String charset = "";
	String comment = "";
	String archivePath = "";
	private boolean useJavaInflater = false;
	/**
	 * An empty array means no password; getInputStream then rejects encrypted entries.
	 */
	protected byte[] password = new byte[0];
	/**
	 * Stays -1 until readCentralDirectory runs, and is then taken from the end record or the Zip64
	 * end record.
	 */
	public int entryCount = -1;
	/**
	 * Gets each local-header mismatch from handleError and decides whether a skippable one is
	 * ignored.
	 */
	private ProgressListener3 errorHandler;
	/**
	 * Never changed in this class, so each source-taking constructor reads the central directory
	 * at once.
	 */
	private boolean autoLoad = true;


	/**
	 * Stores only the handler and leaves archiveSource unset, so parsing or reading entries needs
	 * one of the other constructors.
	 */
	public ZipArchive(ProgressListener3 errorHandler) {
		this.errorHandler = errorHandler;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	/** 
	  This constructor opens the Zip archive file specified by @zipfile.
	 */
	public ZipArchive(String zipfile, String charset, ProgressListener3 pp, boolean allowMultiDisk) throws IOException {
		this(pp);
		this.allowMultiDisk = allowMultiDisk;
		this.charset = charset;
		this.archivePath = zipfile;
		File f = new File(zipfile);
		// A file longer than 0xffffffff bytes cannot hold all of its offsets in 32 bits, so it is
		// marked Zip64 before parsing.
		if (f.length() > 0xffffffffL)
			zip64 = true;
		archiveSource = new RandomAccessArchive(f, "r");

		// If parsing fails, the file handle is closed before the exception is rethrown, so a
		// failed constructor leaves no open file.
		try {
			if (autoLoad) {
				readCentralDirectory();
			}
		} catch (Exception e) {
			archiveSource.close();
			throw e;
		}
	}

	/**
	 * An in-memory source is not a file, so deleteEntries and replaceEntries reject archives
	 * opened this way.
	 */
	public ZipArchive(byte[] data, String charset, ProgressListener3 pp, boolean allowMultiDisk) throws IOException {
		this(pp);
		this.allowMultiDisk = allowMultiDisk;
		this.charset = charset;
		this.archivePath = "";
		archiveSource = new RandomAccessArchive(data);

		if (autoLoad) {
			readCentralDirectory();
		}
	}

	public ZipArchive(InputStream data, String charset, ProgressListener3 pp, boolean allowMultiDisk) throws IOException {
		this(pp);
		this.allowMultiDisk = allowMultiDisk;
		this.charset = charset;
		this.archivePath = "";
		archiveSource = new RandomAccessArchive(data);
		// readCentralDirectory starts its backward scan from getLength(), so the stream's length
		// is cached before parsing.
		archiveSource.cacheLength();

		if (autoLoad) {
			readCentralDirectory();
		}
	}

	public void setUseJavaInflater(boolean b) {
		useJavaInflater = b;
	}

	/**
	 * Builds a little-endian value starting from the highest-addressed byte. For example, bytes
	 * 0x34 0x12 with count 2 give 0x12, then (0x12 << 8) | 0x34 = 0x1234. An array too short for
	 * the start index fails with an IOException.
	 */
	private static long parseLE(byte[] b, int start, int count) throws IOException {

		if (start > b.length - (count - 1)) {
			throw new IOException("Internal out of bounds error in ParseLeShort.");
		}

		long result = 0;
		for (int i = count - 1; i >= 0; i--) {
			result = (result << 8) | (b[start + i] & 0xff);
		}
		return result;
	}

	public static int parseLeShort(byte[] b, int start) throws IOException {
		return (int)parseLE(b, start, 2);
	}

	public static long parseLeLong(byte[] b, int start) throws IOException {
		return parseLE(b, start, 8);
	}

	/**
	 * Masking turns the signed Java byte into 0..255 so that the values shifted together above it
	 * stay positive.
	 */
	int readUnsignedByte() throws IOException {
		return archiveSource.readByte() & 0xff;
	}

	/**
	 * The first byte read is the low byte, as in every Zip header field.
	 */
	int readUnsignedShort() throws IOException {
		return (readUnsignedByte() | (readUnsignedByte() << 8));
	}

	/**
	 * The result is a signed int; callers that need an unsigned 32-bit value mask it with
	 * 0xffffffffL.
	 */
	int readInt() throws IOException {
		return (readUnsignedShort() | (readUnsignedShort() << 16));
	}

	/**
	 * Java evaluates the left operand first, so the low 32 bits are read before the high 32 bits,
	 * as little-endian order needs.
	 */
	long readLong() throws IOException {
		return (readInt() & 0xffffffffL) | ((readInt() & 0xffffffffL) << 32);
	}


	/**
	 * Reads exactly length bytes at the current position. With the general-purpose flag bit 11
	 * set, the UTF-8 path in TextCodec is used; otherwise the configured charset, or the platform
	 * default when charset is empty.
	 */
	String readString(int length, boolean isEfsUtf8) throws IOException {
		byte[] b = new byte[length];
		archiveSource.readInto(b, 0, b.length);

		if (isEfsUtf8)
			return TextCodec.bytesToStringTrimNul(b);

		return (charset.equals("") ? TextCodec.bytesToString(b) : TextCodec.toStringCharset(b, charset));
	}


	/**
	 * Finds the Zip64 end locator, a 20-byte record normally just before the end record. Through
	 * it, the Zip64 end record supplies the 64-bit entry count and central directory offset that
	 * overwrite the values read from the 32-bit end record.
	 */
	void readZip64EndRecord(long offsetOfEnd) throws IOException {

		/* try and find signature */
		long loc = offsetOfEnd - 20 + 1;
		// The do-while decrements before its first probe, so scanning starts exactly 20 bytes
		// before the end record and moves back one byte at a time. It gives up once it passes the
		// start of the file or reaches more than 0x10000 + 21 bytes from the end.
		do {
			loc--;

			if (loc < 0 || (archiveSource.getLength() - loc) > 0x10000 + 21) {
				throw new SqlException(101, "The central directory was not found.");
			}

			archiveSource.seek(loc);
		} while (readInt() != 0x07064b50);

		/* ZIP64 */
		if (readInt() != 0) {
			throw new SqlException(101, "Archives spanning multiple disks are not supported.");
		} else {
			// Offset of the Zip64 end record, followed by the total disk count, which must be 1
			// unless multi-disk archives are allowed.
			long sigOffset = readLong();
			if (!allowMultiDisk) {
				if (readInt() != 1) {
					throw new SqlException(101, "Archives spanning multiple disks are not supported.");
				}
			}

			archiveSource.seek(sigOffset);
			if (readInt() != 0x06064b50) {
				throw new SqlException(101, "The Zip64 central directory was not found.");
			}
		}

		/* Zip64 end of central directory record */
		readLong();
		// Skips the version-made-by field; the value read next is the version needed to extract.
		readUnsignedShort();
		int thisVersion = readUnsignedShort();

		if (!allowMultiDisk) {
			if (thisVersion > 45) {
				throw new SqlException(101, "The archive was created using an unsupported version of Zip.");
			}
		}

		// Reads both 4-byte disk-number fields as one 8-byte value, so either being nonzero
		// rejects the archive.
		if (readLong() != 0) { //disk numbers
			throw new SqlException(101, "Archives spanning multiple disks are not supported.");
		}

		readLong(); //entries on this disk

		long totalEntries = readLong();
		// every central directory header takes at least 46 bytes of the archive
		if (totalEntries < 0 || totalEntries > archiveSource.getLength() / 46) {
			throw new SqlException(101, "Invalid number of entries in the central directory.");
		}
		// The bound above limits totalEntries to length / 46. For example, a 4600-byte archive
		// allows at most 100 entries.
		entryCount = (int)totalEntries;
		readLong(); //size central directory

		centralDirOffset = readLong();
	}

	private byte[] extractZip64Extra() throws IOException {
		// Both reads from and overwrites the extraData field. Callers must load extraData first,
		// and afterwards it no longer holds the 0x0001 record.
		return extractExtraField(extraData, 0x0001, true);
	}

	/* Convenience method for accessing extra data fields */
	private byte[] extractExtraField(byte[] data, int fieldId, boolean erase) throws IOException {

		// Walks the id/size/data records of an extra field and returns the data of the first
		// record with fieldId, or an empty array if there is none. For example, if a 16-byte
		// 0x0001 record (20 bytes in all) is followed by a 7-byte 0x9901 record, searching for
		// 0x9901 moves start to 20 and copies bytes 24 to 30. With erase set, extraData becomes
		// the 20 bytes that remain.
		if (data.length == 0)
			return new byte[0];

		if (data.length < 4)
			throw new SqlException(101, "Invalid format for extra data.");

		int fieldSize = 0;


		int start = 0;
		// The walk stops only when start lands exactly on the end; a record size that overshoots
		// is caught by the four-byte check on the next pass.
		while (!(start == data.length)) {
			if (data.length < start + 4)
				throw new SqlException(101, "Invalid format for extra data.");

			int currentId = parseLeShort(data, start);
			fieldSize = parseLeShort(data, start + 2);
			if (currentId == fieldId) {
				break;
			} else {
				start += 4 + fieldSize;
			}
		}


		// Running off the end without a match means the field is absent.
		if (start == data.length) {
			return new byte[0];
		}


		byte[] bfield = new byte[fieldSize];
		if (start + 4 + fieldSize > data.length) {
			throw new SqlException(101, "Unexpected end to extra data.");
		}

		System.arraycopy(data, start + 4, bfield, 0, bfield.length);

		if (!erase) {
			return bfield;
		} else {
			extraData = new byte[data.length - (bfield.length + 4)];
			System.arraycopy(data, 0, extraData, 0, start);
			System.arraycopy(data, start + 4 + bfield.length, extraData, start, extraData.length - start);
			return bfield;
		}
	}

	/* The Zip64 specification indicates that when the regular header values
	   are all maxed-out the true size values will be stored in the Extra data */
	private void readZip64Sizes(EntryHeader fileEntry) throws IOException {

		// see if extra is Zip64
		extraData = fileEntry.getExtra();
		// Removes the 0x0001 record from the entry's extra and stores the rest back. The rewrite
		// passes write a fresh Zip64 record of their own before getExtra(), so the record is not
		// written twice. The Zip64 record holds only the fields whose 32-bit value is 0xffffffff,
		// in the fixed order uncompressed, compressed, offset, so cursor advances only past fields
		// that are present. For example, if only the compressed size is maxed, it is read at byte
		// 0.
		byte[] b = extractZip64Extra();
		fileEntry.setExtra(extraData);

		if (b.length > 0)
			fileEntry.setZip64(true);

		int cursor = 0;
		if (fileEntry.getUncompressedSize() == 0xffffffffL) {
			fileEntry.setUncompressedSize(parseLeLong(b, cursor));

			cursor += 8;

		}
		if (fileEntry.getCompressedSize() == 0xffffffffL) {
			fileEntry.setCompressedSize(parseLeLong(b, cursor));

			cursor += 8;
		}
		if (fileEntry.getHeaderOffset() == 0xffffffffL) {
			fileEntry.setHeaderOffset(parseLeLong(b, cursor));

			cursor += 8;
		}
	}

	/* The small header provided as a Local File extra field doesn't include the disk numbers */
	private EntryHeader readZip64LocalExtra(byte[] data) throws IOException {
		// The EntryHeader only carries the two sizes back to verifyLocalHeader. The local Zip64
		// record must hold exactly 16 bytes; if it is absent, the empty array fails parseLeLong's
		// bounds check.
		EntryHeader tmp = new EntryHeader("dummy");

		extraData = data;
		byte[] b = extractZip64Extra();

		int cursor = 0;

		tmp.setUncompressedSize(parseLeLong(b, cursor));
		cursor += 8;
		tmp.setCompressedSize(parseLeLong(b, cursor));
		cursor += 8;

		if (cursor != b.length)
			throw new SqlException(101, "Invalid Zip64 Local Extra Data Header. [" + cursor + "]");

		return tmp;
	}

	/**
	 * Scans backward one byte at a time from cursor for a central header signature and returns its
	 * offset, or -1 once it passes the start of the file.
	 */
	long findCentralDirSignature(long cursor) throws IOException {
		archiveSource.getPosition();
		while (cursor >= 0) {
			archiveSource.seek(cursor);

			if (readInt() == 0x02014b50) {
				return cursor;
			}
			cursor--;
		}
		return -1;
	}

	/**
	 * Counts local header signatures from the start of the archive up to the current read position
	 * and returns the offset of the match with zero-based number index, or -1. For example, index
	 * 2 returns the third match. After a match that is not the target, the scan moves 5 bytes on.
	 */
	long findLocalHeader(int index) throws IOException {
		long cursor = 0;
		long max = archiveSource.getPosition();
		int count = -1;
		while (cursor < max - 4) {
			archiveSource.seek(cursor);

			if (readInt() == 0x04034b50) {
				count++;
				if (count == index) {
					return cursor;
				} else {
					cursor += 4;
				}
			}
			cursor++;
		}
		return -1;
	}

	/**
	 * The fixed 22-byte end record is the smallest possible tail, so the backward search starts 22
	 * bytes before the end. It is bounded by the largest possible 0xffff-byte archive comment.
	 */
	void readCentralDirectory() throws IOException {

		long cursor = archiveSource.getLength() - 22;
		boolean found = false;
		while (cursor >= 0 && (archiveSource.getLength() - cursor) <= 0x10000 + 21) {
			// The post-decrement probes cursor and then steps back. After the break, the readInt
			// has moved 4 bytes past the signature, which the line below undoes.
			archiveSource.seek(cursor--);

			if (readInt() == 0x06054b50) {
				found = true;
				break;
			}
		}

		if (!found) {
			throw new SqlException(101, "The central directory was not found.");
		}
		// Offsets from the end-record signature used below: +4 is this disk's number, +10 the
		// total entry count, +16 the central directory offset and +20 the comment length.
		long offsetOfSignature = archiveSource.getPosition() - 4;

		//number of disk
		if (readUnsignedShort() != 0)
			throw new SqlException(101, "Archives spanning multiple disks are not supported.");

		// Skips the disk count fields and the per-disk entry count, keeping only the total.
		archiveSource.seek(offsetOfSignature + 10);
		entryCount = readUnsignedShort();

		archiveSource.seek(offsetOfSignature + 16);
		centralDirOffset = readInt() & 0xffffffffL;

		// A maxed offset or entry count means the real values are in the Zip64 end record, which
		// replaces both.
		if (centralDirOffset == 0xffffffffL || entryCount == 0xffff) {
			// zip64
			zip64 = true;
			readZip64EndRecord(offsetOfSignature);
		}
		// Reading the Zip64 record moved the position, so the comment length is re-seeked by
		// absolute offset.
		archiveSource.seek(offsetOfSignature + 20);

		int commentLength = readUnsignedShort();
		if (commentLength > 0)
			comment = readString(commentLength, false);

		// Each central header starts with a fixed 46-byte part. Fields are read by seeking from
		// savedPosition: +6 version needed, +8 flags, +10 method, +12 DOS time, +16 CRC, +20 and
		// +24 sizes, +28 to +32 the name, extra and comment lengths, +38 external attributes, +42
		// local header offset.
		archiveSource.seek(centralDirOffset);
		fileHeaders = new EntryHeader[entryCount];
		boolean findBroken = false;
		for (int i = 0; i < entryCount; i++) {

			long savedPosition = archiveSource.getPosition();
			// On the first bad signature the parser searches backward from just below the end
			// record for a central header signature. It restarts the same entry there, using i--
			// with continue to keep the index. A second failure, or a search that finds nothing,
			// throws.
			if (readInt() != 0x02014b50) {
				if (!findBroken) {
					findBroken = true;
					cursor = findCentralDirSignature(cursor);
					if (cursor >= 0) {
						centralDirOffset = cursor;
						archiveSource.seek(centralDirOffset);
						i--;
						continue;
					}
				}
				throw new SqlException(101, "Wrong central directory signature.");
			}

			archiveSource.seek(savedPosition + 6);
			int version = readUnsignedShort();

			archiveSource.seek(savedPosition + 8);
			int flags = readUnsignedShort();
			boolean encripted = (flags & 1) == 1;
			// Bit 11 marks a name and comment encoded in UTF-8.
			boolean isEfsUtf8 = (flags & 0x0800) == (1 << 11);

			int method = readUnsignedShort();
			int dostime = readInt();

			int crc32 = readInt();
			long size = readInt() & 0xffffffffL;
			long ucSize = readInt() & 0xffffffffL;

			int fileNameLength = readUnsignedShort();
			int extraLength = readUnsignedShort();
			int fileCommentLength = readUnsignedShort();

			readUnsignedShort(); // disk number start
			readUnsignedShort(); // internal file attributes
			int eAtt = readInt();

			archiveSource.seek(savedPosition + 42);
			long headerOffset = readInt() & 0xffffffffL;

			// Any maxed field marks the whole archive Zip64, so the extra of this entry and of
			// every later entry is searched for a Zip64 record.
			if (headerOffset == 0xffffffffL || size == 0xffffffffL || ucSize == 0xffffffffL) {
				zip64 = true;
			}

			// a zero offset on a later entry is unreliable, so look the local header up by position
			if (headerOffset == 0 && (findBroken || i > 0)) {
				// findLocalHeader seeks freely, so the position just past the 46-byte fixed part
				// is saved and restored before the name is read.
				long pos = archiveSource.getPosition();
				long h = findLocalHeader(i);
				if (h >= 0) {
					headerOffset = h;
				}
				archiveSource.seek(pos);
			}

			String fileName = readString(fileNameLength, isEfsUtf8);
			EntryHeader fileEntry = new EntryHeader(fileName);

			// For method 99 no compression method is set here; the entry is flagged AES, and its
			// 0x9901 extra is extracted below.
			if (method != 99)
				fileEntry.setCompressionMethod(method);
			else
				fileEntry.setAes(true);
			fileEntry.setCrc(crc32 & 0xffffffffL);
			fileEntry.setUncompressedSize(ucSize);
			fileEntry.setCompressedSize(size);
			fileEntry.setDosTime(dostime);
			fileEntry.setEncrypted(encripted);
			fileEntry.setGeneralFlags(flags);
			fileEntry.setVersionNeeded(version);
			fileEntry.setExternalAttributes(eAtt);
			fileEntry.setIndex(i);
			fileEntry.setHeaderOffset(headerOffset);

			// The extra field follows the name directly and is read only when present.
			if (extraLength > 0) {
				byte[] extra = new byte[extraLength];
				archiveSource.readInto(extra, 0, extraLength);
				fileEntry.setExtra(extra);

				// see if extra is Zip64
				if (zip64)
					readZip64Sizes(fileEntry);

				// Bit 6 marks strong encryption, whose data is kept from the 0x0017 extra record.
				if ((flags & (1 << 6)) != 0) {
					byte[] dataEntry = extractExtraField(extra, 0x0017, false);
					if (dataEntry != null && dataEntry.length > 0) {
						fileEntry.setStrongEncryptionData(dataEntry);
					}
				}

				// The AES record is extracted from the local extra copy, which still holds every
				// field, and the first AES entry creates the shared decryption context.
				if (fileEntry.isAes()) {
					fileEntry.setAesExtra(extractExtraField(extra, 0x9901, false));
					if (decryptionContext == null) decryptionContext = new CipherKeyState();
				}
			}

			// The comment follows the extra, so when extraLength is 0 the position is already at
			// the comment.
			if (fileCommentLength > 0) {
				fileEntry.setComment(readString(fileCommentLength, isEfsUtf8));
			}

			fileHeaders[i] = fileEntry;
		}
	}

	/**
	 * Throws on an index outside the array, and with a NullPointerException after close has
	 * cleared fileHeaders.
	 */
	public EntryHeader getFileHeader(int index) {
		return fileHeaders[index];
	}

	/**
	 * The one-element array lets the listener write back whether the error is ignored. It starts
	 * as canSkip, and if it ends false the exception is thrown.
	 */
	protected void handleError(boolean canSkip, SqlException e, int entry) throws IOException {
		final boolean[] ignoreErr = new boolean[1];
		ignoreErr[0] = canSkip;

		errorHandler.onFileEntry(e.getMessage(), 0, entry, archivePath, ignoreErr);
		if (!ignoreErr[0])
			throw e;
	}

	/**
	 * Checks the local header against the central directory entry and returns the offset of the
	 * entry's data, which is the header offset + 30 + name length + extra length. For example, a
	 * header at 1000 with an 8-byte name and no extra gives 1038. Only a DOS time mismatch starts
	 * out skippable.
	 */
	private long verifyLocalHeader(EntryHeader fileEntry, int entryIndex) throws IOException {
		long offset = fileEntry.getHeaderOffset();
		archiveSource.seek(offset);

		if (readInt() != 0x04034b50)
			handleError(false, new SqlException(101, "Wrong local header signature"), entryIndex);

		// Local header layout: +6 flags, +8 method, +10 DOS time, +14 CRC, +18 compressed size,
		// +22 uncompressed size, +26 name and extra lengths.
		archiveSource.seek(offset + 6);
		int flags = readUnsignedShort();

		if (fileEntry.isEncrypted() != ((flags & 1) == 1)) {
			handleError(false, new SqlException(101, "Encryption bit mismatch"), entryIndex);
		}

		if (fileEntry.getCompressionMethod() != readUnsignedShort()) {
			handleError(false, new SqlException(101, "Compression method mismatch"), entryIndex);
		}

		// A zero time in the local header is not compared.
		long time = readInt();
		if (time != 0 && fileEntry.getDosTime() != time) {
			handleError(true, new SqlException(101, "Dos time mismatch"), entryIndex);
		}

		/* Extra data */
		archiveSource.seek(offset + 26);
		int len = readUnsignedShort();
		int extra = readUnsignedShort();

		long dataOffset = offset + len + 30 + extra;

		long csize = 0;
		long uncsize = 0;

		if ((flags & 8) == 8)
			return dataOffset;

		// With bit 3 set, the CRC and sizes follow the data, so the early return above skips these
		// checks.
		archiveSource.seek(offset + 14);
		if (fileEntry.getCrc() != (readInt() & 0xffffffffL)) {
			handleError(false, new SqlException(101, "CRC mismatch"), entryIndex);
		}


		long csizeField = readInt() & 0xffffffffL;
		long uncsizeField = readInt() & 0xffffffffL;


		// 0xffffffff means the value is stored in the Zip64 extra field
		if (csizeField != 0xffffffffL)
			csize = csizeField;
		if (uncsizeField != 0xffffffffL)
			uncsize = uncsizeField;

		// Either maxed size means both real sizes come from the local Zip64 record, which starts
		// right after the name.
		if (csizeField == 0xffffffffL || uncsizeField == 0xffffffffL) {

			// zip64
			archiveSource.seek(offset + 30 + len);

			byte[] b = new byte[extra];
			for (int i = 0; i < extra; i++) {
				b[i] = archiveSource.readByte();
			}

			EntryHeader h = readZip64LocalExtra(b);

			csize = h.getCompressedSize();
			uncsize = h.getUncompressedSize();
		}


		// Both sizes must match the central directory values, which readZip64Sizes has already
		// widened.
		if (uncsize != fileEntry.getUncompressedSize()) {
			handleError(false, new SqlException(101, "Decompressed size mismatch in local header"), entryIndex);
		}

		if (csize != fileEntry.getCompressedSize()) {
			handleError(false, new SqlException(101, "Compressed size mismatch in local header"), entryIndex);
		}
		return dataOffset;
	}


	/**
	 * Writes the low byteCount bytes, lowest first. For example, value 0x1234 with 2 gives 34 12,
	 * and -1L with 4 gives ff ff ff ff, the 32-bit marker that a Zip64 value follows.
	 */
	private void writeLong(FileOutputStream stream, long value, int byteCount) throws IOException {
		for (int s = 0; s < byteCount; s++) {
			stream.write((byte)(value >> (8 * s)));
		}
	}

	/**
	 * Allocated on first use and reused by every copy.
	 */
	private byte[] copyBuffer;

	/**
	 * Copies count bytes, or until the source runs short when count is negative. A short read ends
	 * the copy. An abort seen through the monitor returns early and leaves partial output; the
	 * header copies pass a null monitor.
	 */
	private void copyBytes(RandomAccessArchive inFile, FileOutputStream outputStream, long count, ZipArchive2 monitor) throws IOException, SqlException {

		if (copyBuffer == null)
			copyBuffer = new byte[2000];

		int bytesToCopy, bytesRead;

		// a negative count copies until the source runs out
		while (count != 0) {
			if (monitor != null) {
				if (monitor.getAborted())
					return;
				monitor.processEvents(0);
			}

			// Chunks are at most 2000 bytes, so the int cast applies only to a positive count
			// below that.
			if (count > copyBuffer.length || count <= -1)
				bytesToCopy = copyBuffer.length;
			else
				bytesToCopy = (int)count;

			bytesRead = inFile.readInto(copyBuffer, 0, bytesToCopy);

			outputStream.write(copyBuffer, 0, bytesRead);

			if (bytesRead != bytesToCopy) {
				count = 0;
			} else if (count > 0) {
				count -= bytesToCopy;
			}
		}
	}

	/**
	 * Rebuilds a file archive without the selected entries in three passes: entry data, then
	 * central headers, then end records. An entry's data span runs from its header offset to the
	 * next entry's header offset, or to the central directory for the last entry, so the entries
	 * must lie in the file in directory order.
	 */
	public void deleteEntries(boolean[] selected, ZipArchive2 monitor) throws IOException, SqlException {

		if (!archiveSource.isFile()) {
			throw new IOException("Delete is not currently supported for in-memory archives.");
		}

		// prepare the temporary files
		File tempFile = File.createTempFile("ipwz", "tmp");

		// The temp file is written from the start of the archive, while archiveSource is read
		// sequentially in step with it.
		FileOutputStream tempStream = new FileOutputStream(tempFile);
		archiveSource.seek(0);
		// newly written part can have different size of data so end of central directory will need new offsets

		long[] offsets = new long[fileHeaders.length];
		// where tracks the size of the output so far, which becomes the new offset of each kept
		// entry and finally of the central directory.
		long where = 0;
		int writtenCount = 0;
		// cycle for rewriting data to new file, part one
		for (int i = 0; i < fileHeaders.length; i++) {
			long length;
			// finding lenght of one entry + it's header + following spanning signature, if there is one
			if (i == fileHeaders.length - 1) {
				// last entry so it runs to the start of central directory
				length = centralDirOffset - fileHeaders[i].getHeaderOffset();
			} else {
				length = fileHeaders[i + 1].getHeaderOffset() - fileHeaders[i].getHeaderOffset();
			}

			// The one-element array lets the state-change listener change whether this entry is
			// deleted.
			boolean[] b = new boolean[] { selected[i] };
			if (monitor.isEnableDeleteFileEvents())
				((AbstractFileExtractor)monitor).notifyStateChange(i, b);
			selected[i] = b[0];

			// A kept entry is copied byte for byte; an abort closes and deletes the temp file and
			// leaves the original untouched.
			if (!selected[i]) {
				writtenCount++;
				copyBytes(archiveSource, tempStream, length, monitor);
				if (monitor.getAborted()) {
					tempStream.close();
					tempFile.delete();
					return;
				}

				offsets[i] = where;
				where += length;
			} else {

				// skip takes an int, so long spans are skipped in chunks of 1000000000 bytes.
				long skipLeft = length;
				int skip = 1000000000;
				while (skipLeft > skip) {
					archiveSource.skip(skip);
					skipLeft -= skip;
				}
				archiveSource.skip((int)skipLeft);
			}

			if (monitor.isEnableDeleteFileEvents()) {
				monitor.notifyStatus(i);
			}
		}
		// After pass one the read position is at centralDirOffset, since the last span ends there,
		// so the central headers are read in order.
		int centralDirLength = 0;
		// cycle for rewriting central directory, part two
		for (int i = 0; i < fileHeaders.length; i++) {
			// now reading CDH header signature by signature into buffer and saving/skipping parts of data
			long headerOffset = archiveSource.getPosition();
			// The three length fields are peeked at +28, +30 and +32, then the position goes back
			// to the header start for copying or skipping.
			archiveSource.seek(headerOffset + 28);

			int fileNameLength = readUnsignedShort();

			archiveSource.seek(headerOffset + 32);
			int commLength = readUnsignedShort();

			archiveSource.seek(headerOffset + 30);
			int extraLength = readUnsignedShort();

			archiveSource.seek(headerOffset);

			if (selected[i]) {
				// skip this entry
				archiveSource.skip(46);
				archiveSource.skip(fileNameLength + commLength + extraLength);
			} else {
				// copy central dir header for entry file
				int extraDiff = 0;
				// Adds 8 for each value that no longer fits 32 bits and 4 for the record's id and
				// size. For example, only a new offset above 0xfffffffe gives 12.
				if (fileHeaders[i].getCompressedSize() > 0xfffffffeL)
					extraDiff += 8;
				if (fileHeaders[i].getUncompressedSize() > 0xfffffffeL)
					extraDiff += 8;
				if (offsets[i] > 0xfffffffeL)
					extraDiff += 8;

				if (extraDiff > 0)
					extraDiff += 4;

				// Copies the first 30 bytes (signature through name length), writes the new extra
				// length in place of the old one, then copies 10 bytes (comment length, disk,
				// internal and external attributes) before writing the new offset.
				copyBytes(archiveSource, tempStream, 30, null);

				// getExtra() no longer holds the Zip64 record, which readZip64Sizes removed, so
				// the rebuilt record's length is added to it.
				writeLong(tempStream, extraDiff + fileHeaders[i].getExtra().length, 2);

				// skip the old extra field length
				archiveSource.skip(2);
				copyBytes(archiveSource, tempStream, 10, null);
				if (offsets[i] > 0xfffffffeL)
					writeLong(tempStream, -1L, 4);
				else
					writeLong(tempStream, offsets[i], 4);

				archiveSource.skip(4);
				copyBytes(archiveSource, tempStream, fileNameLength, null);

				// The Zip64 record written here uses id 1, and its values follow the order
				// uncompressed, compressed, offset.
				if (extraDiff > 0) {

					// header 2 + extra 2 + data inside extra
					writeLong(tempStream, 1, 2); // header
					writeLong(tempStream, extraDiff - 4, 2); // size of extra
					// extra
					if (fileHeaders[i].getUncompressedSize() > 0xfffffffeL)
						writeLong(tempStream, fileHeaders[i].getUncompressedSize(), 8);
					if (fileHeaders[i].getCompressedSize() > 0xfffffffeL)
						writeLong(tempStream, fileHeaders[i].getCompressedSize(), 8);
					if (offsets[i] > 0xfffffffeL)
						writeLong(tempStream, offsets[i], 8);
				}
				tempStream.write(fileHeaders[i].getExtra());

				// skip the old extra field and copy the comment
				archiveSource.skip(extraLength);
				copyBytes(archiveSource, tempStream, commLength, null);

				// The central directory size is the 46 fixed bytes plus the name, comment, kept
				// extra and new Zip64 record of each kept header.
				centralDirLength += 46 + fileNameLength + commLength + fileHeaders[i].getExtra().length + extraDiff;

			}
		}

		// writing end of central dir
		int sig = readInt();

		// After the last central header comes either the Zip64 end record or the 32-bit end
		// record, as told by this signature.
		if (sig == 0x06064b50)
			zip64 = true;

		// Copies 20 bytes of the Zip64 end record (record size, versions and disk numbers) and
		// writes new counts, size and offset over the old 32 bytes. It then copies the locator's
		// signature and disk, writes the Zip64 end record's new offset, copies the disk total and
		// reads the 32-bit end record's signature.
		if (zip64) {
			writeInt(sig, tempStream);
			copyBytes(archiveSource, tempStream, 20, null);
			writeLong(tempStream, writtenCount, 8);
			writeLong(tempStream, writtenCount, 8);
			writeLong(tempStream, centralDirLength, 8); // central directory size
			writeLong(tempStream, where, 8); // central directory offset
			archiveSource.skip(32);

			copyBytes(archiveSource, tempStream, 8, null);
			writeLong(tempStream, where + centralDirLength, 8); // Zip64 end record offset
			archiveSource.skip(8);
			copyBytes(archiveSource, tempStream, 4, null);
			sig = readInt();
		}


		// The 32-bit end record follows: the signature, the copied disk numbers, then the entry
		// counts for this disk and in total.
		writeInt(sig, tempStream);

		copyBytes(archiveSource, tempStream, 4, null);

		// Counts above 0xfffe are written as 0xffff, which tells readers to use the Zip64 record.
		int counter = writtenCount;
		if (counter > 0xfffe)
			counter = 0xffff;
		for (int i = 0; i < 2; i++) {
			writeLong(tempStream, counter, 2);
		}

		// The central directory offset is maxed to -1 for Zip64 archives, since their real offset
		// is in the Zip64 record.
		writeLong(tempStream, centralDirLength, 4); // central directory size

		if (zip64)
			writeLong(tempStream, -1L, 4); // central directory offset
		else
			writeLong(tempStream, where, 4);

		// Skips the old counts, size and offset (2 + 2 + 4 + 4 bytes), then copies the comment
		// length and comment to the end.
		archiveSource.skip(12);

		copyBytes(archiveSource, tempStream, -1, null);
		// releasing files
		tempStream.close();
		archiveSource.close();

		// replace the original archive
		boolean inheritPermissions = monitor.isInheritPermissions();
		// When permissions are inherited, the original is kept so moveFile can overwrite its
		// contents in place.
		File f = new File(archivePath);
		if (!inheritPermissions && !f.delete())
			throw new IOException("Unable to overwrite file " + archivePath + ".");

		moveFile(tempFile, f, inheritPermissions);

		// The rewrite changed every offset, so the new file is reopened and its directory reread.
		archiveSource = new RandomAccessArchive(f, "r");
		readCentralDirectory();
	}

	/**
	 * Rewrites a file archive with each selected entry rebuilt from parameters: under the same
	 * name its old compressed data is copied behind a new local header, otherwise
	 * monitor.writeEntry compresses it again. Unlike deleteEntries, the central directory is
	 * generated from fileHeaders instead of being copied, and every entry is counted.
	 */
	public void replaceEntries(boolean[] selected, Vector parameters, ZipArchive2 monitor) throws IOException, SqlException {

		if (!archiveSource.isFile()) {
			throw new IOException("Delete is not currently supported for in-memory archives.");
		}

		// prepare the temporary files
		File tempFile = File.createTempFile("ipwz", "tmp");
		FileOutputStream tempStream = new FileOutputStream(tempFile);
		// Rewriting starts at the beginning of the archive, like deleteEntries, so entry spans
		// line up with header offsets.
		archiveSource.seek(0);
		// newly written part can have different size of data so end of central directory will need new offsets

		long[] offsets = new long[fileHeaders.length];
		long where = 0;
		int writtenCount = 0;
		// cycle for rewriting data to new file, part one
		for (int i = 0; i < fileHeaders.length; i++) {
			long length;
			// finding lenght of one entry + it's header + following spanning signature, if there is one
			if (i == fileHeaders.length - 1) {
				// last entry so it runs to the start of central directory
				length = centralDirOffset - fileHeaders[i].getHeaderOffset();
			} else {
				length = fileHeaders[i + 1].getHeaderOffset() - fileHeaders[i].getHeaderOffset();
			}

			if (!selected[i]) {
				writtenCount++;

				copyBytes(archiveSource, tempStream, length, monitor);

				if (monitor.getAborted()) {
					tempStream.close();
					tempFile.delete();
					return;
				}

				offsets[i] = where;
				where += length;
			} else {
				// The old span is skipped, and its replacement is written at the current end of
				// the temp file.
				writtenCount++;
				long skipLeft = length;
				int skip = 100000000;
				while (skipLeft > skip) {
					archiveSource.skip(skip);
					skipLeft -= skip;
				}
				archiveSource.skip((int)skipLeft);
				LocalHeaderWriter wr = new LocalHeaderWriter(tempStream, monitor.createCompressor(), charset);

				wr.setUseDataDescriptor(false);
				// The local header is written in Zip64 form when the monitor's total size passes
				// 4200000000 bytes or it lists at least 0xfffe entries.
				if (monitor.getTotalSize() > 4200000000L)
					wr.setZip64(true);
				if (monitor.getEntries().size() >= 0xfffe)
					wr.setZip64(true);

				EntryHeader fileHeader;
				//if name change go threw whole compress again
				boolean nameChanged = false;
				// A changed name makes the entry go through writeEntry again instead of copying
				// the old data.
				if (!((EntryParameters)parameters.get(i)).getCompressedName().equals(fileHeaders[i].getName())) {
					nameChanged = true;
				}
				if (!nameChanged) {
					// if name not change copy compress data
					ConnectionProperties4 oldHeader = (ConnectionProperties4)parameters.get(i);
					// The clone keeps the old method and flags, so the copied compressed data
					// still matches its header.
					fileHeader = (EntryHeader)fileHeaders[i].clone();
					copyParameters(oldHeader, fileHeader);
					long dataOffset = fileHeaders[i].getHeaderOffset();
					long compressSize = fileHeaders[i].getCompressedSize();
					// The compressed data starts right after the local header's name and extra
					// field.
					archiveSource.seek(dataOffset + 26);
					int localNameLength = readUnsignedShort();
					int localExtraLength = readUnsignedShort();
					long dataStart = dataOffset + 30 + localNameLength + localExtraLength;

					wr.writeHeader(fileHeader);
					// copy compressed data
					archiveSource.seek(dataStart);
					copyBytes(archiveSource, tempStream, compressSize, monitor);
					// the next entry starts where this entry's span ends
					archiveSource.seek(dataOffset + length);

					wr.finish();
				} else {
					//full write
					fileHeader = monitor.writeEntry(
							((EntryParameters)parameters.get(i)).getCompressedName(),
							((EntryParameters)parameters.get(i)).getDecompressedName(),
							((EntryParameters)parameters.get(i)).getAttributes(),
							((EntryParameters)parameters.get(i)).getComment(),
							((EntryParameters)parameters.get(i)).getInputStream(),
							((EntryParameters)parameters.get(i)).getModifiedTime(),
							wr,
							((EntryParameters)parameters.get(i)).getEncryptionStrength(),
							((EntryParameters)parameters.get(i)).getPassword(),
							((EntryParameters)parameters.get(i)).isAesGenerateUniqueKeys(),
							((EntryParameters)parameters.get(i)).getCompressionLevel(),
							((EntryParameters)parameters.get(i)).isRegularFile(),
							((EntryParameters)parameters.get(i)).getSalt()
					);
					((EntryParameters)monitor.getEntries().get(i)).setCrc(fileHeader.getCrc());
				}

				// The new offset advances by the compressed size, a 30-byte local header, the name
				// and extra, 20 more bytes for Zip64 and any data descriptor. For example, a
				// 10-byte name, no extra and 500 compressed bytes advance it by 540.
				if (!monitor.getAborted()) { // do not add the entry when cancelled
					fileHeaders[i] = fileHeader;
					offsets[i] = where;
					where +=
							fileHeader.getCompressedSize() +
									(30 + encodeName(fileHeaders[i].getName()).length + fileHeaders[i].getExtra().length + (fileHeaders[i].isZip64() ? 20 : 0)) +
									fileHeader.getDataDescriptorLength();
				}
			}
		}
		// Pass two writes each central header from fileHeaders, while consuming the old header to
		// keep archiveSource positioned for the end records.
		int centralDirLength = 0;
		// cycle for rewriting central directory, part two
		for (int i = 0; i < fileHeaders.length; i++) {
			EntryHeader header = fileHeaders[i];
			int extraDiff = 0;
			// now reading CDH header signature by signature into buffer and saving/skipping parts of data

			int Gcomp = header.getCompressionMethod();

			// The version is written twice, as version made by and as version needed.
			writeInt(0x02014b50, tempStream);
			writeShort(header.getVersion(), tempStream);
			writeShort(header.getVersion(), tempStream);

			// Uses the header's raw flags when set, and otherwise only the encryption bit.
			writeShort(getFlagsOf(header), tempStream);
			writeShort((short)Gcomp, tempStream);

			writeInt(header.getDosTime(), tempStream);

			writeInt((int)header.getCrc(), tempStream);
			long size = header.getCompressedSize();
			// A size above 0xfffffffe is written as 0xffffffff, with its real value moved into a
			// Zip64 record.
			if (size > 0xfffffffeL) {
				writeInt(0xffffffff, tempStream);
				extraDiff += 8;
			} else
				writeInt((int)size, tempStream);

			size = header.getUncompressedSize();
			if (size > 0xfffffffeL) {
				writeInt(0xffffffff, tempStream);
				extraDiff += 8;
			} else
				writeInt((int)size, tempStream);

			if (offsets[i] > 0xfffffffeL)
				extraDiff += 8;

			if (extraDiff > 0)
				extraDiff += 4;

			// The name and comment bytes are encoded with the same charset, so the stored lengths
			// match what is written.
			byte[] fileNameBytes = encodeName(header.getName());
			writeShort(fileNameBytes.length, tempStream);

			writeShort(header.getExtra().length + extraDiff, tempStream);

			byte[] commBytes = encodeName(header.getComment());

			writeShort(commBytes.length, tempStream);

			writeShort(0, tempStream); // disk number start

			writeShort(header.isTextFile() ? 0x01 : 0, tempStream); // internal file attribute

			// A name ending in a slash must carry directory attribute bit 0x10, or the rewrite
			// stops with an exception.
			if (header.getName().endsWith("/") && (header.getExternalAttributes() & 0x10) == 0)
				throw new IOException("Mismatch in directory attribute.");
			writeInt(header.getExternalAttributes(), tempStream);

			if (offsets[i] > 0xfffffffeL)
				writeInt(0xffffffff, tempStream);
			else
				writeInt((int)offsets[i], tempStream);

			tempStream.write(fileNameBytes, 0, fileNameBytes.length);

			// Adds the 46 fixed bytes plus the encoded name, comment, kept extra and new Zip64
			// record.
			centralDirLength += 46 + fileNameBytes.length + commBytes.length + header.getExtra().length + extraDiff;

			// The old header's lengths are peeked so that the old header can be skipped entirely,
			// without its bytes being copied.
			long headerOffset = archiveSource.getPosition();
			archiveSource.seek(headerOffset + 28);

			int fileNameLength = readUnsignedShort();

			archiveSource.seek(headerOffset + 32);
			int commLength = readUnsignedShort();

			archiveSource.seek(headerOffset + 30);
			int extraLength = readUnsignedShort();

			// Seeking to +42 and skipping 4 lands at +46, the start of the name.
			archiveSource.seek(headerOffset + 42);
			archiveSource.skip(4);
			archiveSource.skip(fileNameLength);
			// Writes the Zip64 record after the name, in the same order and form as deleteEntries
			// does.
			if (extraDiff > 0) {

				// header 2 + extra 2 + data inside extra
				writeLong(tempStream, 1, 2); // header
				writeLong(tempStream, extraDiff - 4, 2); // size of extra
				// extra
				if (fileHeaders[i].getUncompressedSize() > 0xfffffffeL)
					writeLong(tempStream, fileHeaders[i].getUncompressedSize(), 8);
				if (fileHeaders[i].getCompressedSize() > 0xfffffffeL)
					writeLong(tempStream, fileHeaders[i].getCompressedSize(), 8);
				if (offsets[i] > 0xfffffffeL)
					writeLong(tempStream, offsets[i], 8);
			}
			tempStream.write(fileHeaders[i].getExtra());

			// skip the old extra field and comment
			archiveSource.skip(extraLength);
			archiveSource.skip(commLength);
			tempStream.write(commBytes);
		}

		// Copies the Zip64 end record's signature and first 20 bytes directly, since the signature
		// is not read first here, then patches counts, size, offset and the locator as
		// deleteEntries does.
		if (zip64) {
			copyBytes(archiveSource, tempStream, 24, null);
			writeLong(tempStream, writtenCount, 8);
			writeLong(tempStream, writtenCount, 8);
			writeLong(tempStream, centralDirLength, 8); // central directory size
			writeLong(tempStream, where, 8); // central directory offset
			archiveSource.skip(32);
			copyBytes(archiveSource, tempStream, 8, null);
			writeLong(tempStream, where + centralDirLength, 8); // Zip64 end record offset
			archiveSource.skip(8);
			copyBytes(archiveSource, tempStream, 4, null);
		}
		// Copies the 32-bit end record's signature and disk numbers as they are.
		copyBytes(archiveSource, tempStream, 8, null);

		int counter = writtenCount;
		if (counter > 0xfffe)
			counter = 0xffff;
		for (int i = 0; i < 2; i++) {
			writeLong(tempStream, counter, 2);
		}

		writeLong(tempStream, centralDirLength, 4); // central directory size

		// Zip64 archives get a maxed offset here, with the real one in the Zip64 record.
		if (zip64)
			writeLong(tempStream, -1L, 4); // central directory offset
		else
			writeLong(tempStream, where, 4);

		archiveSource.skip(12);

		// Copies the old comment length and comment to the end of the source.
		copyBytes(archiveSource, tempStream, -1, null);
		// releasing files
		tempStream.close();
		archiveSource.close();
		File f = new File(archivePath);
		boolean inheritPermissions = monitor.isInheritPermissions();
		// replace the original archive
		if (!inheritPermissions && !f.delete())
			throw new IOException("Unable to overwrite file " + archivePath + ".");
		// After the move, the new file is reopened and its central directory reread.
		moveFile(tempFile, f, inheritPermissions);

		archiveSource = new RandomAccessArchive(f, "r");
		readCentralDirectory();
	}

	/**
	 * The header offset copied from the parameters is not used for writing; the central directory
	 * takes its offsets from the offsets array.
	 */
	private void copyParameters(ConnectionProperties4 before, EntryHeader after) {
		// The compressed data is copied as it is, so the method and flags stay those of the header.
		after.setUncompressedSize(before.getUncompressedSize());
		after.setCompressedSize(before.getCompressedSize());
		after.setCrc(before.getCrc());
		after.setExternalAttributes(before.getAttributes());
		after.setHeaderOffset(before.getHeaderOffset());
		after.setModifiedTime(before.getModifiedTime());
		after.setComment(before.getComment());
	}

	/**
	 * When permissions are not inherited, a rename is tried first. Otherwise, or if the rename
	 * fails, the temp file's bytes are copied over the archive, which keeps the existing file and
	 * its permissions, and the temp file is then deleted.
	 */
	private void moveFile(File temp, File archive, boolean inheritPermission) throws IOException {
		if (!inheritPermission && temp.renameTo(archive)) {
			// renamed into place
		} else {
			FileInputStream is = null;
			FileOutputStream os = null;

			try {
				is = new FileInputStream(temp);
				os = new FileOutputStream(archive);

				// prepare buffer
				byte[] bb = new byte[4 * 1024];
				int read = 0;

				// copy files
				while ((read = is.read(bb)) != -1) {
					os.write(bb, 0, read);
				}

				// The temp file is deleted only after the whole copy succeeded; errors when
				// closing the streams are ignored.
				temp.delete();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignored
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// ignored
					}
				}
			}
		}
	}

	/**
	 * Raw attributes other than -1 are used unchanged as the general-purpose flags; otherwise only
	 * bit 0 is set, for encryption.
	 */
	private int getFlagsOf(EntryHeader header) {
		if (header.getRawAttributes() != -1)
			return header.getRawAttributes();
		int flags = 0;
		if (header.isEncrypted()) {
			flags |= 1;
		}
		return flags;
	}

	/**
	 * Writes the low byte first. writeInt writes the low half first, so 0x02014b50 becomes 50 4b
	 * 01 02.
	 */
	protected void writeShort(int v, FileOutputStream outStream) throws IOException {
		outStream.write((byte)v);
		outStream.write((byte)(v >> 8));
	}

	protected void writeInt(int v, FileOutputStream outStream) throws IOException {
		writeShort(v, outStream);
		writeShort(v >> 16, outStream);
	}

	/**
	 * Used for comments as well as names; an encoding failure becomes an IOException naming the
	 * charset.
	 */
	private byte[] encodeName(String entryName) throws IOException {
		try {
			return (charset.equals("") ? TextCodec.stringToPlatformBytes(entryName) : TextCodec.getBytesCharset(entryName, charset));
		} catch (SqlException e) {
			throw new IOException("Invalid encoding " + charset + ".");
		}
	}

	/**
	 * Builds the stream for one entry in layers. A range stream bounded to the compressed size
	 * reads the data, a decryptor for AES, strong or traditional encryption wraps it, and a
	 * decompressor chosen by the method number sits on top.
	 */
	public InputStream getInputStream(int index) throws IOException {
		if (fileHeaders == null) {
			throw new SqlException(199, "Zip file has closed");
		}
		EntryHeader fileEntry = getFileHeader(index);
		long offset = 0;
		int method = 0;

		// The data offset comes from the local header, whose name and extra lengths can differ
		// from those in the central directory.
		offset = verifyLocalHeader(fileEntry, index);

		method = fileEntry.getCompressionType();
		InputStream result = new RangeInputStream2(archiveSource, offset, fileEntry.getCompressedSize());

		// Encrypted entries need a non-empty password; AES entries share decryptionContext.
		if (fileEntry.isEncrypted()) {
			if (password.length == 0)
				throw new SqlException(105, "A password is required, but was not supplied.");

			if (fileEntry.isAes())
				result = new AesDecryptStream(result, password, fileEntry.getAesStrength(), fileEntry.getCompressedSize(), decryptionContext);
			else if (fileEntry.isStrongEncrypted())
				result = new DecryptingInputStream(result, password, fileEntry.getCompressedSize(), fileEntry.getCrc(), fileEntry.getUncompressedSize());
			else
				result = new ZipDecryptInputStream(result, password, fileEntry.getCrc(), fileEntry.getDosTime());
		}

		// When the entry's size is unknown, the decompressing streams skip their CRC check.
		boolean doCrc = !fileEntry.isSizeUnknown();

		// Method 0 passes stored data through; 8, 9, 12 and 98 each use their own decoder with a
		// 4096-byte buffer; any other method is rejected.
		switch (method) {
			case 0:
				return new StoredEntryStream(result, (int)(fileEntry.getCrc() & 0xFFFFFFFFL), doCrc);

			case 8:
				// The JDK Inflater built with nowrap true reads raw deflate data, as Zip stores
				// it, and this path does not check the entry's CRC.
				if (useJavaInflater) {
					return new InflaterInputStream(result, new Inflater(true));
				}
				return new BlockInputStream(result, new Inflater2(), 4096, (int)(fileEntry.getCrc() & 0xFFFFFFFFL), doCrc);

			case 9:
				return new BlockInputStream(result, new DeflateTables(), 4096, (int)(fileEntry.getCrc() & 0xFFFFFFFFL), doCrc);

			case 12:
				return new StreamReader(result, new DecompressingReader(), 4096, (int)(fileEntry.getCrc() & 0xffffffffL), doCrc);

			// The PPMd decoder is given the compressed size as well, since it takes that size when
			// built.
			case 98:
				PpmdDecoderStream s = new PpmdDecoderStream(fileEntry.getCompressedSize());
				return new BlockInputStream(result, s, 4096, (int)(fileEntry.getCrc() & 0xffffffffL), doCrc);

			default:
				throw new SqlException(199, "Unsupported compression method");
		}
	}

	/**
	 * A suspended source was already closed by saveSnapshot, so it is not closed twice.
	 */
	public void close() throws IOException {
		if (!suspended) {
			archiveSource.close();
		}
		fileHeaders = null;
	}

	/**
	 * True between saveSnapshot and the next restoreSnapshot or reloadIfChanged.
	 */
	private boolean suspended = false;

	/**
	 * Closes the source and, for a file, records its modification time so that reloadIfChanged and
	 * isModified can tell whether the file changed.
	 */
	public void saveSnapshot() throws IOException {
		archiveSource.close();
		suspended = true;
		//The remainder only applies to an archive based on a file on disk.
		if (!archiveSource.isFile()) {
			return;
		}
		lastModifiedSnapshot = new File(archivePath).lastModified();
	}

	/**
	 * Resetting the snapshot time to 0 makes a later reloadIfChanged reread the directory of any
	 * file whose modification time is not 0.
	 */
	public void restoreSnapshot() throws IOException {
		if (suspended) {
			suspended = false;
		} else {
			archiveSource.close();
		}
		lastModifiedSnapshot = 0;
	}

	private long lastModifiedSnapshot = 0;

	/**
	 * Reopens a file archive after a snapshot. The directory is reread only when the modification
	 * time differs from the snapshot, and a parse failure closes the new handle before rethrowing.
	 */
	public void reloadIfChanged() throws IOException {
		if (!archiveSource.isFile()) {
			return;
		}
		suspended = false;
		File f = new File(archivePath);
		archiveSource = new RandomAccessArchive(f, "r");
		// fileHeaders is cleared first, so a failed reread leaves no stale entries behind.
		if (lastModifiedSnapshot != new File(archivePath).lastModified()) {
			fileHeaders = null;
			try {
				readCentralDirectory();
			} catch (IOException ex) {
				archiveSource.close();
				throw ex;
			}
		}
	}

	/**
	 * In-memory archives report false; files compare the current modification time with the
	 * snapshot.
	 */
	public boolean isModified() throws IOException {
		if (!archiveSource.isFile()) {
			return false;
		}
		return lastModifiedSnapshot != new File(archivePath).lastModified();
	}

	/**
	 * Scratch buffer for extractZip64Extra, which readZip64Sizes and readZip64LocalExtra fill
	 * before each call.
	 */
	byte[] extraData = null;
}
