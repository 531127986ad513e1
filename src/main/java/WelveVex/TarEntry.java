package WelveVex;

import java.io.InputStream;

/**
 * One entry of a tar archive (TarArchive): the name in the archive, the local path it is read from
 * or extracted to, its data when it is held in memory, and the values of its header.
 * Each constructor passes its arguments straight to EntryParameters.
 */
public class TarEntry extends EntryParameters {
	// the data of the entry when it is held in memory; null when it comes from a file or stream
	private byte[] bytes = null;
	private String encoding = "";
	private String charset = "";
	// the permission bits of the tar header (for example 0644)
	private int mode = 0644;

	public TarEntry() {
		super();
	}

	public TarEntry(String text) {
		super(text);
	}

	public TarEntry(String text, String xmlns) {
		super(text, xmlns);
	}

	public TarEntry(String name, InputStream is) {
		super(name, is);
	}

	/** The name of the entry inside the archive. */
	public String getName() {
		return getCompressedName();
	}

	public void setName(String value) throws SqlException {
		setCompressedName(value);
	}

	/** The local file the entry is read from when archiving, and extracted to. */
	public String getPath() {
		return getDecompressedName();
	}

	public void setPath(String value) throws SqlException {
		setDecompressedName(value);
	}

	/** The size of the entry's data. */
	public long getSize() {
		if (bytes != null) {
			return bytes.length;
		}
		return getDecompressedSize();
	}

	public void setSize(long value) throws SqlException {
		setUncompressedSize(value);
	}

	/** Where the entry's header starts in the archive; -1 while it is not in one. */
	public long getOffset() {
		return getHeaderOffset();
	}

	/**
	 * The entry's data: what was set, or what extraction to memory read; empty when there is
	 * none. Setting it makes the archive take the data from memory.
	 */
	public byte[] getBytes() throws SqlException {
		return bytes == null ? new byte[0] : bytes;
	}

	public void setBytes(byte[] value) throws SqlException {
		bytes = value;
		if (value != null) {
			setUncompressedSize(value.length);
		}
	}

	boolean hasBytes() {
		return bytes != null;
	}

	/** The character encoding of the entry's name in the archive; empty for the archive's own. */
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String value) throws SqlException {
		encoding = value == null ? "" : value;
	}

	/** The character set of the entry's text, for those who read it as a string. */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String value) throws SqlException {
		charset = value == null ? "" : value;
	}

	public String getDescription() {
		return getComment();
	}

	public void setDescription(String value) throws SqlException {
		setComment(value == null ? "" : value);
	}

	int getMode() {
		return mode;
	}

	void setMode(int value) {
		mode = value;
	}
}
