package WelveVex;

/**
 * One object of a bucket listing of the S3 client (CloudStorageCore), or a key to act on: the key,
 * ETag, size, last modified time, owner, version id and storage class. An entry with no object
 * behind it, a common prefix of a listing with a delimiter, is a directory; an object whose key
 * ends with "/" is a folder. The checksum is the MD5 of the content where the ETag is one (an
 * object uploaded in one request), else empty.
 */
public class BasicRecord {
  private String key = "";
  private String eTag = "";
  private long size;
  private String lastModified = "";
  private String owner = "";
  private String versionId = "";
  private String storageClass = "";
  private boolean directory;

  public BasicRecord() {
  }

  public BasicRecord(String key) {
    this.key = (key != null) ? key : "";
  }

  public BasicRecord(String key, String eTag, long size, String lastModified, String owner, String versionId, String storageClass) {
    this(key);
    this.eTag = (eTag != null) ? eTag : "";
    this.size = size;
    this.lastModified = (lastModified != null) ? lastModified : "";
    this.owner = (owner != null) ? owner : "";
    this.versionId = (versionId != null) ? versionId : "";
    this.storageClass = (storageClass != null) ? storageClass : "";
  }

  /** A common prefix of a listing with a delimiter. */
  static BasicRecord directory(String prefix) {
    BasicRecord record = new BasicRecord(prefix);
    record.directory = true;
    return record;
  }

  public boolean isDirectory() {
    return this.directory;
  }

  public boolean isFolder() {
    return !this.directory && this.key.endsWith("/");
  }

  public String getKey() {
    return this.key;
  }

  public String getETag() {
    return this.eTag;
  }

  public String getOwner() {
    return this.owner;
  }

  public void setOwner(String value) {
    this.owner = (value != null) ? value : "";
  }

  public String getStorageClass() {
    return this.storageClass;
  }

  public String getLastModified() {
    return this.lastModified;
  }

  public long getSize() {
    return this.size;
  }

  public String getVersionId() {
    return this.versionId;
  }

  public String getChecksum() {
    return this.eTag.matches("[0-9a-fA-F]{32}") ? this.eTag.toLowerCase() : "";
  }
}
