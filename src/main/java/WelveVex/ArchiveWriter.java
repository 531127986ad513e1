package WelveVex;

import java.io.IOException;

/**
 * Writes zip entries one after the other: putNextEntry starts an entry with its header, write
 * adds its data, closeEntry ends it, and finish completes the archive.
 */
interface ArchiveWriter {
	/**
	 * The offset at which the first entry starts.
	 */
	void setStartingOffset(long offset);

	void setZip64(boolean zip64);

	void setCompressionLevel(int level);

	/**
	 * When set, the target is released (truncated at its end and closed) when the writer closes.
	 */
	void setOverwrite(boolean overwrite);

	void setEncryption(boolean encrypt);

	void putNextEntry(EntryHeader entry) throws IOException;

	void closeEntry() throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void write(int b) throws IOException;

	void finish() throws IOException;

	void close() throws IOException;

	void setComment(String comment);
}
