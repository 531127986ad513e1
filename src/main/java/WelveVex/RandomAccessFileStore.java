package WelveVex;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An existing zip archive file that new entries are appended to. The entries are written over the
 * old central directory, and finish writes a new central directory that lists the old entries
 * and the new ones. discard puts the old central directory back.
 */
class RandomAccessFileStore extends ZipArchive implements ArchiveWriter {

	private DecodingInputStream compressor;

	private RandomAccessFile file = null;

	private ZipStreamWriter encoder = null;

	// the archive's central directory and end records as they were before writing
	private byte[] savedTail = null;

	private long startingOffset;

	private String newComment;

	private boolean useZip64 = false;

	private int level = -1;

	private boolean overwrite = true;

	private boolean encryption = true;

	public RandomAccessFileStore(String filename, DecodingInputStream compressor, String encoding, ProgressListener3 listener) throws IOException {
		super(filename, encoding, listener, false);
		this.compressor = compressor;
		this.startingOffset = centralDirOffset;
		this.newComment = comment;
	}

	/**
	 * Opens the file for writing at the first call, at the start of the old central directory.
	 */
	private ZipStreamWriter writer() throws IOException {
		if (encoder == null) {
			file = new RandomAccessFile(archivePath, "rw");
			savedTail = new byte[(int)(file.length() - centralDirOffset)];
			file.seek(centralDirOffset);
			file.readFully(savedTail);
			file.seek(centralDirOffset);
			encoder = new ZipStreamWriter(new FileMarkWriter(file), compressor, charset);
			encoder.setBytesWritten(startingOffset);
			encoder.addEntries(fileHeaders);
			encoder.setComment(newComment);
			encoder.setUseZip64(useZip64 || zip64);
			encoder.setEncryption(encryption);
			encoder.getOutput().setBuffering(overwrite);
			if (level >= 0) {
				encoder.setLevel(level);
			}
		}
		return encoder;
	}

	public void setStartingOffset(long offset) {
		startingOffset = offset;
		if (encoder != null) {
			encoder.setBytesWritten(offset);
		}
	}

	public void setZip64(boolean zip64) {
		useZip64 = zip64;
		if (encoder != null) {
			encoder.setUseZip64(zip64 || this.zip64);
		}
	}

	public void setCompressionLevel(int level) {
		this.level = level;
		if (encoder != null) {
			encoder.setLevel(level);
		}
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
		if (encoder != null) {
			encoder.getOutput().setBuffering(overwrite);
		}
	}

	public void setEncryption(boolean encrypt) {
		encryption = encrypt;
		if (encoder != null) {
			encoder.setEncryption(encrypt);
		}
	}

	public void setComment(String comment) {
		newComment = (comment == null) ? "" : comment;
		if (encoder != null) {
			encoder.setComment(newComment);
		}
	}

	public void putNextEntry(EntryHeader entry) throws IOException {
		writer().putNextEntry(entry);
	}

	public void closeEntry() throws IOException {
		writer().closeEntry();
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		writer().writeDeflated(data, offset, length);
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte)b }, 0, 1);
	}

	/**
	 * Writes the new central directory, cuts the file off after it and, when overwrite is set,
	 * closes it.
	 */
	public void finish() throws IOException {
		writer().finishStream();
		encoder.getOutput().reset();
		file = null;
		encoder = null;
	}

	/**
	 * Drops what was written: the old central directory goes back where it was and the file ends
	 * after it again.
	 */
	public void discard() throws IOException {
		if (file != null) {
			try {
				file.seek(centralDirOffset);
				file.write(savedTail);
				file.setLength(centralDirOffset + savedTail.length);
			} finally {
				file.close();
				file = null;
				encoder = null;
			}
		}
	}

	@Override
	public void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
			encoder = null;
		}
		super.close();
	}
}
