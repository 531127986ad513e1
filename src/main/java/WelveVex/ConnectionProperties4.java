package WelveVex;

import java.io.InputStream;

public class ConnectionProperties4 extends EntryParameters {
	public ConnectionProperties4() {
		super();
	}
	
	public ConnectionProperties4(String method) {
		super(method);
	}

	public ConnectionProperties4(String method, String requestUri) {
		super(method, requestUri);
	}

	public ConnectionProperties4(String method, InputStream body) {
		super(method, body);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ConnectionProperties4 c = new ConnectionProperties4(getCompressedName(), getInputStream());
		copyTo(c);
		return c;
	}

	/** Copies the entry's values other than its name and stream (JarFileEntry's clone uses it too). */
	protected void copyTo(ConnectionProperties4 c) {
		c.setDecompressedName(getDecompressedName());
		// The input stream and salt are shared with the copy by reference; the other values are
		// copied.
		c.setAttributes(getAttributes());
		c.setHeaderOffset(getHeaderOffset());
		c.setCompressedSize(getCompressedSize());
		c.setUncompressedSize(getUncompressedSize());
		c.setCrc(getCrc());
		c.setModifiedTime(getModifiedTime());
		c.setComment(getComment());
		c.setPassword(getPassword());
		c.setEncryptionStrength(getEncryptionStrength());
		c.setAesGenerateUniqueKeys(isAesGenerateUniqueKeys());
		c.setCompressionLevel(getCompressionLevel());
		c.setSalt(getSalt());
		c.setFileHash(getFileHash());
		c.setStored(isStored());
	}
}
