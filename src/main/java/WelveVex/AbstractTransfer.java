package WelveVex;

import java.io.InputStream;
import java.util.Vector;

/**
 * The transfer base of the REST storage clients written on the JSON and XML readers
 * (JsonClientBase: the Dropbox and Google Drive clients; XmlNode3: the file share client):
 * RestTransferBase's requests, transfers and progress, under the names these clients call and
 * override. Each client implements the sending of a request and the handling of an uploaded chunk
 * under one of the names below; each name hands on to the next, so the one a client writes answers
 * for all.
 *
 * The file share client keeps its query values and request headers in NameValuePair lists of its
 * own (queryValues, shareHeaders), cleared with the rest of the request state when a request ends.
 */
public abstract class AbstractTransfer extends RestTransferBase {
  /**
   * True while an operation of several requests runs: their transfer dumps then accumulate
   * rather than being cleared before each request. Each client names it its own way.
   */
  protected boolean uploadActive = false;
  protected boolean inTransaction = false;
  protected boolean multiRequestActive = false;
  /**
   * Whether an upload goes in parts through an upload session that can be resumed. No setting of
   * the clients sets it, so it stays false and an upload goes in one request.
   */
  protected boolean resumable = false;
  private int nestingDepth = 0;
  private String filePath = "";

  /** The query values of the request, under the name the Google Drive client uses. */
  protected final Vector requestParams = postFields;
  /** The local file, under the name the Google Drive client uses. */
  protected final TextBuffer rawMessage = localFile;
  /** A buffer the file share client builds values in. */
  protected final TextBuffer valueBuffer = new TextBuffer();
  /** The file share client's query values and request headers, NameValuePair entries. */
  protected final Vector queryValues = new Vector();
  protected final Vector shareHeaders = new Vector();
  /** The headers of the last response, MessageHeader entries; filled as each request ends. */
  private final Vector responseHeaderList = new Vector();

  public AbstractTransfer(Object session, Object params) {
    super(session, params);
  }

  /** Puts the client back to its defaults. */
  public void initialize() {
    reset2();
  }

  @Override
  protected String handleOption(PropertyRequest prop) throws SqlException {
    return handleOption((AttributeParser) prop);
  }

  /** The settings of the client; the names it does not know go on to RestTransferBase's. */
  protected String handleOption(AttributeParser opt) throws SqlException {
    return getPropertyValue(opt);
  }

  protected String getPropertyValue(AttributeParser opt) throws SqlException {
    return super.handleOption(opt instanceof PropertyRequest ? (PropertyRequest) opt : new PropertyRequest(opt.toString()));
  }

  @Override
  protected void sendRequestBytes(String url, int action, byte[] data, int length, boolean flag) {
    sendData(url, action, data, length, flag);
  }

  /** Sends a request of the given action to url with the first length bytes of data. */
  protected void sendData(String url, int action, byte[] data, int length, boolean flag) {
    sendRequest(url, action, data, length, flag);
  }

  protected void sendRequest(String url, int action, byte[] data, int length, boolean flag) {
    sendRequestBytes(url, action, data, length, flag);
  }

  @Override
  protected void onChunkWritten(ByteBuffer2 chunk, long totalSize) {
    uploadSessionChunk(chunk, totalSize);
  }

  /** Called with each chunk of an upload that goes in parts, and the size of the whole. */
  protected void uploadSessionChunk(ByteBuffer2 chunk, long totalSize) {
    sendChunk(chunk, totalSize);
  }

  protected void sendChunk(ByteBuffer2 chunk, long totalSize) {
    onUploadChunk(chunk, totalSize);
  }

  protected void onUploadChunk(ByteBuffer2 chunk, long totalSize) {
  }

  /** The query values, headers and response headers of the file share client go with the request. */
  @Override
  protected void clearRequestState() {
    responseHeaderList.clear();
    Vector headers = getResponseHeaders();
    for (int i = 0; i < headers.size(); i++) {
      NamedText header = (NamedText) headers.get(i);
      responseHeaderList.add(new MessageHeader(header.getName(), header.getText()));
    }
    queryValues.clear();
    shareHeaders.clear();
    super.clearRequestState();
  }

  /** The headers of the last response, as MessageHeader entries. */
  public Vector getNotices() {
    return responseHeaderList;
  }

  /** The raw header lines sent after the header list. */
  public String getOtherHeaders() {
    return getValue();
  }

  public void setOtherHeaders(String value) {
    setValue(value);
  }

  public void setRawHeaders(String value) {
    setOtherHeaders(value);
  }

  public ProxySettings getProxySettings() {
    return getProxy();
  }

  /** The text encoding of the component (see BaseControl.setEncoding). */
  public String getEncoding() {
    return encoder.getEncoding();
  }

  /** The charset the content given as text is encoded in: the text encoding of the component. */
  public String getCharsetName() {
    return getEncoding();
  }

  /**
   * The certificates of the TLS connection, under the names the file share facade uses: the
   * server certificate accepted although the default trust refuses it (also set with
   * setCertificate), the client certificate, and the certificate the server presented last.
   */
  public CertificateHolder getKeyStoreInfo() {
    return getSecondaryInfo();
  }

  @Override
  public void setCertificate(CertificateInfo value) {
    super.setCertificate(value);
    setSecondaryInfo(value);
  }

  public CertificateHolder getPublicKeyInfo() {
    return getPrimaryInfo();
  }

  public void setPublicKeyInfo(CertificateInfo value) {
    setPrimaryInfo(value);
  }

  public CertificateHolder getPrivateKeyInfo() {
    return getResultInfo();
  }

  /**
   * The file the body of the request under way is read from (the HTTP layer's upload file); a
   * client clears it when a request ends. The file share client keeps its local file under this
   * name.
   */
  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String value) {
    filePath = value == null ? "" : value;
    setUploadFile(filePath);
  }

  /**
   * Called when the client itself changes the local file (a download adds the extension of the
   * format it is exported in), with the new name.
   */
  protected void handleChange(TextBuffer localFile) {
  }

  /** Sets the local file to a name the client chose, and tells handleChange. */
  protected void applyLocalFile(TextBuffer path) {
    setLocalFileSpec(path);
    handleChange(getLocalFileSpec());
  }

  protected int lengthOf(String text) {
    return textLength(text);
  }

  /** Compares two texts with regard to case; null sorts first. */
  protected int compareStrings(String a, String b) {
    return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
  }

  protected int compareStringsIgnoreCase(String a, String b) {
    return compareText(a, b);
  }

  protected int compareValues(String a, String b) {
    return compareText(a, b);
  }

  /** 0 when text starts with the first count characters of prefix, without regard to case. */
  protected int matchesAt(String prefix, String text, int count) {
    return text != null && text.regionMatches(true, 0, prefix, 0, count) ? 0 : 1;
  }

  /** The Authorization header the requests carry; empty sends none. */
  protected String getSavedDataHeader() {
    return getHeader("Authorization");
  }

  protected void setSavedDataHeader(String value) {
    setHeader("Authorization", value);
  }

  /** How deep the progress of nested transfers is followed; 0 reports only the outer one. */
  protected int getNestingDepth() {
    return nestingDepth;
  }

  protected void setNestingDepth(int depth) {
    nestingDepth = depth;
  }

  protected int getDepth() {
    return getNestingDepth();
  }

  protected void setDepth(int depth) {
    setNestingDepth(depth);
  }

  /** The body of the next request: length bytes of data from offset. */
  protected void setBody(byte[] data, int offset, int length) {
    setPostData(java.util.Arrays.copyOfRange(data, offset, offset + length));
  }

  protected void writeBody(byte[] data, int offset, int length) {
    setBody(data, offset, length);
  }

  /** Fails with the message when url is no http or https URL. */
  protected void validateUrl(String url, String message) {
    if (url == null || !(url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8))) {
      throw new SqlException(202, message);
    }
  }

  // ---- the query values, the temporary files and the dumps, under the Google Drive client's names

  protected void setQueryParam(String name, String value) {
    setPostField(name, value);
  }

  protected void setOptionalQueryParam(String name, String value) {
    setOptionalPostField(name, value);
  }

  /**
   * Clears the request and response dumps: before the first request of an operation, and before
   * each request that is not part of one.
   */
  protected void resetQueryParams() {
    clearTransferDump();
  }

  /** The entries of a separated list, trimmed and without repeats, joined again. */
  protected void normalizeList(String text, String separator, TextBuffer target) {
    parseListInto(text, separator, target);
  }

  protected void parseListInto(StringList list, String separator, TextBuffer target) {
    joinList(list, separator, target);
  }

  protected void makeTempFilePath(TextBuffer path) {
    getAbsolutePath2(path);
  }

  /** Deletes a temporary file (RestTransferBase's deleteFile, which a client may hide). */
  protected void removeTempFile(String path) {
    super.deleteFile(path);
  }

  /** Readies the upload of the file at path or of the input stream; true when the content is in memory. */
  protected boolean isSupportedType(String path) {
    return saveResponseTo(path);
  }

  /** A Content-Length value; -1 when there is none. */
  protected long parseContentLength(String value) {
    try {
      return textLength(value) == 0 ? -1L : Long.parseLong(value.trim());
    } catch (NumberFormatException ex) {
      return -1L;
    }
  }

  /** The status line of the last response. */
  protected String getBodyText() {
    return getStatusLine();
  }

  protected boolean hasPayload() {
    return isTransferredRequestOn();
  }

  /** The request and the response of the last transfers, as captured with TransferredRequest on. */
  protected void dumpRequest(TextBuffer buffer) {
    buffer.append(rawRequest.getText());
  }

  protected void dumpResponse(TextBuffer buffer) {
    buffer.append(rawResponse.getText());
  }

  // ---- the query values and headers of the file share client ----------------------------------

  /** Sets a query value, replacing one of the same name. */
  protected void setQueryValue(String name, String value) {
    putPair(queryValues, name, value, false);
  }

  /** Sets a query value when it is not empty. */
  protected void setOptionalQueryValue(String name, String value) {
    if (lengthOf(value) > 0) {
      setQueryValue(name, value);
    }
  }

  protected void setQueryValue(String name, int value) {
    setQueryValue(name, "" + value);
  }

  /** Adds a request header. */
  protected void addRequestHeader(String name, String value) {
    putPair(shareHeaders, name, value, true);
  }

  protected void addRequestHeader(String name, long value) {
    addRequestHeader(name, "" + value);
  }

  protected void addRequestHeader(String name, int value) {
    addRequestHeader(name, "" + value);
  }

  /** The index of the entry named name (without regard to case) in a NameValuePair list, or -1. */
  protected int indexOfPair(Vector list, String name) {
    for (int i = 0; i < list.size(); i++) {
      if (compareKeys(name, ((NameValuePair) list.get(i)).getName()) == 0) {
        return i;
      }
    }
    return -1;
  }

  protected boolean containsPair(Vector list, String name) {
    return indexOfPair(list, name) >= 0;
  }

  /**
   * Puts a name and value in a NameValuePair list: appended when append is set, else in place of
   * an entry of the same name. An empty name is not put.
   */
  protected void putPair(Vector list, String name, String value, boolean append) {
    if (lengthOf(name) == 0) {
      return;
    }
    int index = append ? -1 : indexOfPair(list, name);
    if (index >= 0) {
      ((NameValuePair) list.get(index)).setValue(value);
    } else {
      list.add(new NameValuePair(name, value));
    }
  }

  /** The target URL of the next request, as the clients on this base call it. */
  @Override
  public void setRequestUrl(String value) {
    setUrl(value);
  }

  protected String decodeText(byte[] data) {
    return codec.decode(data);
  }
}
