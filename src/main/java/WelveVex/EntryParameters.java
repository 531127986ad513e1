package WelveVex;

import java.io.File;
import java.io.InputStream;

/**
 * The settings of one archive entry: its name inside the archive (compressed name), the file it
 * is read from or extracted to (decompressed name) or the stream that supplies its data, and the
 * values read from or written to its header.
 */
public class EntryParameters implements Cloneable {

	private String compressedName = "";

	private String decompressedName = "";

	private InputStream inputStream = null;

	// attribute bits: 1 read-only, 2 hidden, 4 system, 0x10 directory, 0x20 archive
	private int attributes = 0;

	private long headerOffset = -1L;

	private long dataOffset = -1L;

	private long compressedSize = 0L;

	private long uncompressedSize = 0L;

	private long crc = 0L;

	private long modifiedTime = 0L;

	private String comment = "";

	private String password = "";

	private boolean encrypted = false;

	private int encryptionStrength = 0;

	private boolean aesGenerateUniqueKeys = false;

	// -1 uses the compression level of the component
	private int compressionLevel = -1;

	private byte[] salt = null;

	private String fileHash = "";

	// true once the entry is in the archive: read from it, or written to it
	private boolean stored = false;

	private boolean regularFile = true;

	public EntryParameters() {
	}

	public EntryParameters(String compressedName) {
		setCompressedName(compressedName);
	}

	public EntryParameters(String compressedName, String decompressedName) {
		setCompressedName(compressedName);
		setDecompressedName(decompressedName);
	}

	public EntryParameters(String compressedName, InputStream inputStream) {
		setCompressedName(compressedName);
		this.inputStream = inputStream;
	}

	public String getCompressedName() {
		return compressedName;
	}

	public void setCompressedName(String compressedName) {
		this.compressedName = (compressedName == null) ? "" : compressedName;
	}

	public String getDecompressedName() {
		return decompressedName;
	}

	public void setDecompressedName(String decompressedName) {
		this.decompressedName = (decompressedName == null) ? "" : decompressedName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public long getHeaderOffset() {
		return headerOffset;
	}

	public void setHeaderOffset(long headerOffset) {
		this.headerOffset = headerOffset;
	}

	public long getDataOffset() {
		return dataOffset;
	}

	public void setDataOffset(long dataOffset) {
		this.dataOffset = dataOffset;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public long getUncompressedSize() {
		return uncompressedSize;
	}

	public void setUncompressedSize(long uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	/**
	 * Size of the file named by the decompressed name, 0 when there is none.
	 */
	public long getFileSize() {
		if (decompressedName.length() == 0) {
			return 0L;
		}
		return new File(decompressedName).length();
	}

	/**
	 * Size of the entry's data: the size held in the archive for an entry already stored, else the
	 * size of the file it is read from.
	 */
	public long getDecompressedSize() {
		if (stored) {
			return uncompressedSize;
		}
		return getFileSize();
	}

	public long getCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = (comment == null) ? "" : comment;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = (password == null) ? "" : password;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public int getEncryptionStrength() {
		return encryptionStrength;
	}

	public void setEncryptionStrength(int encryptionStrength) {
		this.encryptionStrength = encryptionStrength;
	}

	public boolean isAesGenerateUniqueKeys() {
		return aesGenerateUniqueKeys;
	}

	public void setAesGenerateUniqueKeys(boolean aesGenerateUniqueKeys) {
		this.aesGenerateUniqueKeys = aesGenerateUniqueKeys;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = (fileHash == null) ? "" : fileHash;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	/**
	 * An entry already in the archive has no file or stream to check before it is written.
	 */
	public boolean isSkipChecks() {
		return stored;
	}

	public boolean isRegularFile() {
		return regularFile;
	}

	public void setRegularFile(boolean regularFile) {
		this.regularFile = regularFile;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
