package WelveVex;

/**
 * A B2 file (or file version) as a listing or the file information gives it: its ID and name, the
 * bucket, the action ("upload", "start", "hide", "folder"), content type, length, MD5 and SHA1, the
 * upload time and the modification time kept in its src_last_modified_millis information.
 */
public class B2FileInfo {
  private TextBuffer fileId = new TextBuffer();
  private TextBuffer fileName = new TextBuffer();
  private TextBuffer bucketId = new TextBuffer();
  private TextBuffer action = new TextBuffer();
  private TextBuffer contentType = new TextBuffer();
  private TextBuffer contentMd5 = new TextBuffer();
  private TextBuffer contentSha1 = new TextBuffer();
  private long contentLength = 0L;
  private long uploadTimestamp = 0L;
  private long srcLastModified = 0L;

  public String getFileId() {
    return fileId.value();
  }

  public void setFileId(String s) {
    fileId.set(s);
  }

  public String getFileName() {
    return fileName.value();
  }

  public void setFileName(String s) {
    fileName.set(s);
  }

  public String getBucketId() {
    return bucketId.value();
  }

  public void setBucketId(String s) {
    bucketId.set(s);
  }

  public String getAction() {
    return action.value();
  }

  public void setAction(String s) {
    action.set(s);
  }

  public String getContentType() {
    return contentType.value();
  }

  public void setContentType(String s) {
    contentType.set(s);
  }

  public void setContentMd5(String s) {
    contentMd5.set(s);
  }

  public String getContentSha1() {
    return contentSha1.value();
  }

  public void setContentSha1(String s) {
    contentSha1.set(s);
  }

  public long getContentLength() {
    return contentLength;
  }

  public void setContentLength(long l) {
    contentLength = l;
  }

  public long getUploadTimestamp() {
    return uploadTimestamp;
  }

  public void setUploadTimestamp(long l) {
    uploadTimestamp = l;
  }

  public long getSrcLastModified() {
    return srcLastModified;
  }

  public void setSrcLastModified(long l) {
    srcLastModified = l;
  }
}
