package WelveVex;

/**
 * A B2 bucket as the list of buckets gives it: its ID, name, type ("allPrivate", "allPublic") and
 * revision.
 */
public class BucketInfo {
  private TextBuffer bucketId = new TextBuffer();
  private TextBuffer bucketName = new TextBuffer();
  private TextBuffer bucketType = new TextBuffer();
  private long revision = 0L;

  public String getBucketId() {
    return bucketId.value();
  }

  public void setBucketId(String s) {
    bucketId.set(s);
  }

  public String getBucketName() {
    return bucketName.value();
  }

  public void setBucketName(String s) {
    bucketName.set(s);
  }

  public String getBucketType() {
    return bucketType.value();
  }

  public void setBucketType(String s) {
    bucketType.set(s);
  }

  public long getRevision() {
    return revision;
  }

  public void setRevision(long l) {
    revision = l;
  }
}
