/*
 * Holds a set of text fields, each in its own TextBuffer, plus a type, an enabled flag, a hash
 * selector, a timestamp and a count. The first group of accessors reads and writes these fields
 * directly; the second group reaches the same storage under other names, so a value set through
 * one name is read back through its counterpart. getHash returns one of three hash text fields
 * chosen by hashAlgorithm, which the setter keeps between 0 and 2.
 */
package WelveVex;

public class ConnectionSettings8 implements Cloneable {
	private TextBuffer name;
	private TextBuffer alias;
	private TextBuffer comment;
	private TextBuffer description;
	private TextBuffer path;
	private TextBuffer url;
	private TextBuffer host;
	private TextBuffer salt;
	private TextBuffer iv;
	private TextBuffer key;
	private TextBuffer tag;
	private TextBuffer md5;
	private TextBuffer cipher;
	private TextBuffer sha256;
	private TextBuffer mac;
	private TextBuffer keyDerivation;
	private int type;
	private boolean enabled;
	private int hashAlgorithm;
	private long timestamp;
	private int count;
	private TextBuffer signature;

	/**
	 * Every buffer must exist before reset runs, because reset clears each one rather than
	 * creating it.
	 */
	public ConnectionSettings8() {
		this.name = new TextBuffer();

		this.alias = new TextBuffer();

		this.comment = new TextBuffer();

		this.description = new TextBuffer();

		this.path = new TextBuffer();

		this.url = new TextBuffer();

		this.host = new TextBuffer();

		this.salt = new TextBuffer();

		this.iv = new TextBuffer();

		this.key = new TextBuffer();

		this.tag = new TextBuffer();

		this.md5 = new TextBuffer();

		this.cipher = new TextBuffer();

		this.sha256 = new TextBuffer();

		this.mac = new TextBuffer();

		this.keyDerivation = new TextBuffer();

		this.signature = new TextBuffer();

		reset();
	}

	/**
	 * Returns the numbers to zero and the flag to false and empties each buffer; the buffer
	 * objects are kept, not replaced.
	 */
	public void reset() {
		this.type = 0;
		this.enabled = false;
		this.hashAlgorithm = 0;
		this.timestamp = 0L;
		this.count = 0;

		this.name.clear();
		this.alias.clear();
		this.comment.clear();
		this.description.clear();
		this.path.clear();
		this.url.clear();
		this.host.clear();
		this.salt.clear();
		this.iv.clear();
		this.key.clear();
		this.tag.clear();
		this.md5.clear();
		this.cipher.clear();
		this.sha256.clear();
		this.mac.clear();
		this.keyDerivation.clear();
		this.signature.clear();
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return this.name.getValue();
	}

	public void setName(String name) {
		this.name.setValue(name);
	}

	public String getAlias() {
		return this.alias.getValue();
	}

	public void setAlias(String alias) {
		this.alias.setValue(alias);
	}

	public void setComment(String value) {
		this.comment.setValue(value);
	}

	public String getDescription() {
		return this.description.getValue();
	}

	public void setDescription(String value) {
		this.description.setValue(value);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public String getPath() {
		return this.path.getValue();
	}

	public void setPath(String value) {
		this.path.setValue(value);
	}

	public String getUrl() {
		return this.url.getValue();
	}

	public void setUrl(String value) {
		this.url.setValue(value);
	}

	public String getHost() {
		return this.host.getValue();
	}

	public void setHost(String value) {
		this.host.setValue(value);
	}

	/**
	 * The comment field has no getter of its own; its text is read only here, when the selector is
	 * 1.
	 */
	public String getHash() {
		switch (this.hashAlgorithm) {
		case 0:
			return this.md5.getValue();
		case 1:
			return this.comment.getValue();
		case 2:
			return this.sha256.getValue();
		}

		return "";
	}

	public int getHashAlgorithm() {
		return this.hashAlgorithm;
	}

	public void setHashAlgorithm(int value) {
		// Only 0, 1 and 2 pass; 3 or -1 raise an SqlException with code 0xca and leave the current
		// value unchanged.
		if ((value < 0) || (value >= 3)) {
			throw new SqlException(0xca, "Invalid HashAlgorithm value.");
		}
		this.hashAlgorithm = value;
	}

	public String getSalt() {
		return this.salt.getValue();
	}

	public void setSalt(String value) {
		this.salt.setValue(value);
	}

	public String getIv() {
		return this.iv.getValue();
	}

	public void setIv(String value) {
		this.iv.setValue(value);
	}

	public String getKey() {
		return this.key.getValue();
	}

	public void setKey(String value) {
		this.key.setValue(value);
	}

	public String getTag() {
		return this.tag.getValue();
	}

	public void setTag(String value) {
		this.tag.setValue(value);
	}

	public String getCipher() {
		return this.cipher.getValue();
	}

	public void setCipher(String value) {
		this.cipher.setValue(value);
	}

	public String getMac() {
		return this.mac.getValue();
	}

	public void setMac(String value) {
		this.mac.setValue(value);
	}

	public String getKeyDerivation() {
		return this.keyDerivation.getValue();
	}

	public void setKeyDerivation(String value) {
		this.keyDerivation.setValue(value);
	}

	public void setMd5(String value) {
		this.md5.setValue(value);
	}

	public void setSha256(String value) {
		this.sha256.setValue(value);
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long value) {
		this.timestamp = value;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int value) {
		this.count = value;
	}

	public String getSignature() {
		return this.signature.getValue();
	}

	public void setSignature(String value) {
		this.signature.setValue(value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// The names the OneDrive client reads and fills an item with, on the same fields: the facade
	// (DriveItemFacade) gives them under the names above. The hash fields are CRC32 (md5),
	// QuickXorHash (comment) and SHA1 (sha256), which getHash picks by the hash type.

	public void setChildCount(int value) {
		// The child count is stored in type and read back through getType, as there is no
		// getChildCount.
		setType(value);
	}

	/**
	 * Deleted shares the enabled flag, so setEnabled(true) also reports the item as deleted.
	 */
	public boolean isDeleted() {
		return isEnabled();
	}

	public void setDeleted(boolean value) {
		setEnabled(value);
	}

	/**
	 * Goes through setHashAlgorithm, so values outside 0 to 2 are rejected the same way.
	 */
	public void setHashType(int value) {
		setHashAlgorithm(value);
	}

	/**
	 * Resource type is kept in count.
	 */
	public int getResourceType() {
		return getCount();
	}

	public void setResourceType(int value) {
		setCount(value);
	}

	/**
	 * Size is kept in timestamp, so setSize(1024) makes getTimestamp return 1024.
	 */
	public long getSize() {
		return getTimestamp();
	}

	public void setSize(long value) {
		setTimestamp(value);
	}

	/**
	 * Web URL and drive id land in url and host and are read back through getUrl and getHost.
	 */
	public void setWebUrl(String value) {
		setUrl(value);
	}

	public void setDriveId(String value) {
		setHost(value);
	}

	public void setCrc32Hash(String value) {
		setMd5(value);
	}

	public void setQuickXorHash(String value) {
		setComment(value);
	}

	public void setSha1Hash(String value) {
		setSha256(value);
	}

	/**
	 * ETag and id are kept in signature and salt.
	 */
	public String getETag() {
		return getSignature();
	}

	public void setETag(String value) {
		setSignature(value);
	}

	public String getId() {
		return getSalt();
	}

	public void setId(String value) {
		setSalt(value);
	}

	/**
	 * Mime type is stored in iv and read back only through getIv.
	 */
	public void setMimeType(String value) {
		setIv(value);
	}

	/**
	 * Modified and created times are kept in key and keyDerivation.
	 */
	public String getModifiedTime() {
		return getKey();
	}

	public void setModifiedTime(String value) {
		setKey(value);
	}

	public String getCreatedTime() {
		return getKeyDerivation();
	}

	public void setCreatedTime(String value) {
		setKeyDerivation(value);
	}

	/**
	 * Parent id and path are kept in cipher and mac.
	 */
	public String getParentId() {
		return getCipher();
	}

	public void setParentId(String value) {
		setCipher(value);
	}

	public String getParentPath() {
		return getMac();
	}

	public void setParentPath(String value) {
		setMac(value);
	}

	/**
	 * Client created and modified times are kept in tag and alias, so setAlias overwrites the
	 * client modified time.
	 */
	public String getClientCreatedTime() {
		return getTag();
	}

	public void setClientCreatedTime(String value) {
		setTag(value);
	}

	public String getClientModifiedTime() {
		return getAlias();
	}

	public void setClientModifiedTime(String value) {
		setAlias(value);
	}
}
