package WelveVex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The S3 client behind CloudStorageClient: its settings, and its bucket, object and multipart
 * upload requests, sent through an S3 transport (StorageProtocolBase: signed with AWS signature
 * version 4, its XML answers read here). The transfer events and status lines of the requests,
 * each listed bucket and object, the metadata of an object, the log lines and the failures go to
 * the event handler the client gives.
 *
 * The operations carry the client's names. What each does:
 * <ul>
 * <li>setMetadataPair(name, value): adds user metadata (x-amz-meta-name) to the Headers list that
 * uploads, copies and metadata updates send;</li>
 * <li>setHeaderPair(name, value): adds a header that every request carries;</li>
 * <li>isStrictMode(): whether the bucket exists;</li>
 * <li>setStrictModeValue(key): completes the multipart upload UploadId of key with the Parts;</li>
 * <li>resolveName(setting): a setting of the transport, "Name" to read it, "Name=Value" to set it;</li>
 * <li>setTriple(bucket, key, toKey): copies the object key of bucket (this one when empty) to
 * toKey;</li>
 * <li>resetDefaults() creates the bucket and resetState() deletes it;</li>
 * <li>setStringValue(key): uploads the object, from the upload stream or the Content; with an
 * UploadId set, as the next part of that upload, and above MaxPartSize in parts;</li>
 * <li>setNameValue(key): deletes the object (its VersionId when one is set);</li>
 * <li>clearAll(): deletes the objects of the Objects list;</li>
 * <li>getLastError(): the region of the bucket;</li>
 * <li>setLastError(key): downloads the object, to the download stream or into Content;</li>
 * <li>setSecondaryName(key): reads the size, time, ETag, version and metadata of an object;</li>
 * <li>resetSession(): ends the request under way;</li>
 * <li>clearSession(): lists the buckets;</li>
 * <li>flushSession(): reads the access control list of Key (of the bucket when Key is empty);</li>
 * <li>closeSession(): lists the objects: a page, every page when Recursive is set;</li>
 * <li>connect(): lists the parts uploaded so far for UploadId of Key;</li>
 * <li>disconnect(): puts every setting and list back to its default;</li>
 * <li>setTripleAlt(key, bucket, toKey): moves the object key to toKey of bucket (this one when
 * empty);</li>
 * <li>writeTo and readFrom: the streams a download writes to and an upload reads from;
 * closeStreams() starts a multipart upload of Key, named by UploadId;</li>
 * <li>setSecondaryText(key): replaces the metadata of the object with the Headers list;</li>
 * <li>close(): ends the request under way and drops the streams.</li>
 * </ul>
 * The RetryCount is the time in seconds a request may take.
 */
class CloudStorageCore {
  /** Canned ACLs by the codes of the client (6: none sent). */
  private static final String[] ACLS = { "private", "public-read", "public-read-write", "authenticated-read",
      "bucket-owner-read", "bucket-owner-full-control" };

  /** Set by the client while it applies its defaults. */
  public boolean initializing = false;

  private final TransferEventHandler events;
  private final Transport transport;

  private int acl;
  private String accessKey;
  private String secretKey;
  private String region;
  private String endpoint;
  private int encryptionAlgorithm;
  private int serverSideEncryption;
  private String storageClass;
  private String contentType;
  private byte[] content;
  private String key;
  private String versionId;
  private String delimiter;
  private String prefix;
  private boolean recursive;
  private String uploadId;
  private long maxPartSize;
  private int retryCount;
  private boolean useHttps;
  private boolean verifyCertificate;
  private String userAgent;
  private boolean debugLog;
  private String logPath;
  private boolean versioning;
  private String certificatePath;
  private String certificatePassword;
  private FirewallSettings proxy;
  private ProxySettings credentials;
  private CertificateInfo sshKey;
  private CertificateInfo publicKey;
  private CertificateInfo privateKey;

  private final Vector grants = new Vector();
  private final Vector headers = new Vector();
  private final Vector objects = new Vector();
  private final Vector parts = new Vector();
  private final Vector certificates = new Vector();
  /** The headers every request carries (setHeaderPair). */
  private final Vector requestHeaders = new Vector();
  /** The query values and headers of the next request the transport begins. */
  private final Map<String, String> nextQuery = new TreeMap<String, String>();
  private final Vector nextHeaders = new Vector();

  public CloudStorageCore(TransferEventHandler events, Object context) {
    this.events = events;
    this.transport = new Transport(context);
    resetDefaultsOfSettings();
  }

  // ---- settings ----------------------------------------------------------------------------

  private void resetDefaultsOfSettings() {
    acl = 0;
    accessKey = "";
    secretKey = "";
    region = "";
    endpoint = "";
    encryptionAlgorithm = 0;
    serverSideEncryption = 0;
    storageClass = "";
    contentType = "";
    content = new byte[0];
    key = "";
    versionId = "";
    delimiter = "";
    prefix = "";
    recursive = false;
    uploadId = "";
    maxPartSize = 0L;
    retryCount = 60;
    useHttps = true;
    verifyCertificate = true;
    userAgent = "";
    debugLog = false;
    logPath = "";
    versioning = false;
    certificatePath = "";
    certificatePassword = "";
    proxy = new FirewallSettings();
    credentials = new ProxySettings();
    sshKey = new CertificateInfo();
    publicKey = new CertificateInfo();
    privateKey = new CertificateInfo();
    grants.clear();
    headers.clear();
    objects.clear();
    parts.clear();
    certificates.clear();
    requestHeaders.clear();
    transport.setBucket("");
  }

  /** The HTTP layer's connected flag. */
  public void setFlag(boolean value) {
    transport.setFlag(value);
  }

  public int getAcl() {
    return acl;
  }

  /** 0 private to 5 bucket-owner-full-control, 6 for none; the ACL created buckets and objects get. */
  public void setAcl(int value) {
    if (value < 0 || value > 6) {
      throw new ApiException(202, "The Enum value '" + value + "' is invalid.");
    }
    acl = value;
  }

  public String getAccessKey() {
    return accessKey;
  }

  public void setAccessKey(String value) {
    accessKey = value == null ? "" : value;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(String value) {
    secretKey = value == null ? "" : value;
  }

  public String getBucket() {
    return transport.getBucket();
  }

  public void setBucket(String value) {
    transport.setBucket(value);
  }

  public String getRegion() {
    return region;
  }

  /** The region, as an id (us-east-1) or a name (NORTHERNVIRGINIA); empty is us-east-1. */
  public void setRegion(String value) {
    region = value == null ? "" : value;
  }

  /** The time in seconds a request may take: the RetryCount. */
  public int getTimeout() {
    return retryCount;
  }

  public int getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(int value) {
    if (value < 0 || value > 12) {
      throw new ApiException(202, "Invalid encryption algorithm.");
    }
    encryptionAlgorithm = value;
  }

  public String getEndpoint() {
    return endpoint;
  }

  /** The host (or URL) of the service; empty for the S3 endpoint of the region. */
  public void setEndpoint(String value) {
    endpoint = value == null ? "" : value.trim();
  }

  public FirewallSettings getProxy() {
    return proxy;
  }

  public void setProxy(FirewallSettings value) {
    proxy = value == null ? new FirewallSettings() : value;
  }

  public int getServerSideEncryption() {
    return serverSideEncryption;
  }

  /** 0 never, 1 always (AES256), 2 as the copied object is (copies only; uploads send none). */
  public void setServerSideEncryption(int value) {
    if (value < 0 || value > 2) {
      throw new ApiException(202, "The Enum value '" + value + "' is invalid.");
    }
    serverSideEncryption = value;
  }

  /** Whether the last object read carried a version id: the bucket keeps versions. */
  public boolean isVersioning() {
    return versioning;
  }

  public String getStorageClass() {
    return storageClass;
  }

  public void setStorageClass(String value) {
    storageClass = value == null ? "" : value;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String value) {
    contentType = value == null ? "" : value;
  }

  public Vector getHeaders() {
    return headers;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] value) {
    content = value == null ? new byte[0] : value;
  }

  /** The charset text content is encoded in. */
  public String getCharset() {
    return transport.getCharset().length() > 0 ? transport.getCharset() : "UTF-8";
  }

  public String getKey() {
    return key;
  }

  public void setKey(String value) {
    key = value == null ? "" : value;
  }

  public String getVersionId() {
    return versionId;
  }

  public void setVersionId(String value) {
    versionId = value == null ? "" : value;
  }

  public String getDelimiter() {
    return delimiter;
  }

  public void setDelimiter(String value) {
    delimiter = value == null ? "" : value;
  }

  public Vector getObjects() {
    return objects;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String value) {
    prefix = value == null ? "" : value;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(boolean value) {
    recursive = value;
  }

  public Vector getParts() {
    return parts;
  }

  public String getUploadId() {
    return uploadId;
  }

  public void setUploadId(String value) {
    uploadId = value == null ? "" : value;
  }

  /** The HTTP proxy and its sign-in. */
  public ProxySettings getAuth() {
    return credentials;
  }

  public void setCredentials(ProxySettings value) {
    credentials = value == null ? new ProxySettings() : value;
  }

  /** The subject and issuer of each certificate the client keeps. */
  public Vector getCertificates() {
    return certificates;
  }

  /** The key store file (PKCS#12 or JKS) the client certificate is read from, and its password. */
  public String getCertificatePath() {
    return certificatePath;
  }

  public void setCertificatePath(String value) {
    certificatePath = value == null ? "" : value;
  }

  public String getCertificatePassword() {
    return certificatePassword;
  }

  public void setCertificatePassword(String value) {
    certificatePassword = value == null ? "" : value;
  }

  /** A server certificate accepted although the default trust refuses it. */
  public CertificateInfo getSshKey() {
    return sshKey;
  }

  public void setCertificate(CertificateInfo value) {
    sshKey = value == null ? new CertificateInfo() : value;
  }

  /** The client certificate offered in the TLS handshake. */
  public CertificateInfo getPublicKey() {
    return publicKey;
  }

  public void setKeyStore(CertificateInfo value) {
    publicKey = value == null ? new CertificateInfo() : value;
  }

  /** The certificate the server presented in the last TLS handshake. */
  public CertificateInfo getPrivateKey() {
    return privateKey;
  }

  /** Above 0, uploads larger than this many bytes go in parts of this size. */
  public long getMaxPartSize() {
    return maxPartSize;
  }

  public void setMaxPartSize(long value) {
    if (value < 0) {
      throw new ApiException(202, "MaxPartSize must be 0 or greater.");
    }
    maxPartSize = value;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int value) {
    retryCount = value;
  }

  public boolean isUseHttps() {
    return useHttps;
  }

  public void setUseHttps(boolean value) {
    useHttps = value;
  }

  /**
   * Kept for the client; the TLS layer always checks the server certificate, against the default
   * trust and the accepted certificate (SshKey).
   */
  public boolean isVerifyCertificate() {
    return verifyCertificate;
  }

  public void setVerifyCertificate(boolean value) {
    verifyCertificate = value;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String value) {
    userAgent = value == null ? "" : value;
  }

  /** With DebugLog set, the log lines of the requests are appended to the file LogPath. */
  public boolean isDebugLog() {
    return debugLog;
  }

  public void setDebugLog(boolean value) {
    debugLog = value;
  }

  public String getLogPath() {
    return logPath;
  }

  public void setLogPath(String value) {
    logPath = value == null ? "" : value;
  }

  // ---- operations --------------------------------------------------------------------------

  public void setMetadataPair(String name, String value) {
    if (name == null || name.length() == 0) {
      throw new ApiException(202, "A metadata name is required.");
    }
    headers.add(new ObjectMetadata(name, value == null ? "" : value));
  }

  public void setHeaderPair(String name, String value) {
    if (name == null || name.length() == 0) {
      throw new ApiException(202, "A header name is required.");
    }
    requestHeaders.add(new NameValuePair(name, value == null ? "" : value));
  }

  /** Whether the bucket exists: false when the service answers 404. */
  public boolean isStrictMode() {
    try {
      send(3, "", null);
      return true;
    } catch (SqlException ex) {
      if (transport.getStatusCode() == 404) {
        return false;
      }
      throw ex;
    }
  }

  public void setStrictModeValue(String objectKey) {
    requireUpload();
    StringBuilder body = new StringBuilder("<CompleteMultipartUpload>");
    for (int i = 0; i < parts.size(); i++) {
      NameValuePair part = (NameValuePair) parts.get(i);
      body.append("<Part><PartNumber>").append(part.getName()).append("</PartNumber><ETag>")
          .append(escapeXml(part.getValue())).append("</ETag></Part>");
    }
    body.append("</CompleteMultipartUpload>");
    nextQuery.put("uploadId", uploadId);
    send(2, objectKey, body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    uploadId = "";
    parts.clear();
  }

  public String resolveName(String setting) {
    return transport.config(setting);
  }

  public void setTriple(String sourceBucket, String sourceKey, String toKey) {
    copy(sourceBucket == null || sourceBucket.length() == 0 ? getBucket() : sourceBucket, sourceKey, toKey, false);
  }

  public void resetDefaults() {
    addAcl(acl);
    String regionId = AwsSignatureV4.toAwsRegion(region);
    String body = "us-east-1".equals(regionId) ? "" : "<CreateBucketConfiguration><LocationConstraint>" + regionId
        + "</LocationConstraint></CreateBucketConfiguration>";
    send(5, "", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  public void setStringValue(String objectKey) {
    byte[] data = readContent();
    if (uploadId.length() > 0) {
      uploadPart(objectKey, data);
    } else if (maxPartSize > 0 && data.length > maxPartSize) {
      closeStreams(objectKey);
      for (int offset = 0; offset < data.length; offset += (int) maxPartSize) {
        uploadPart(objectKey, java.util.Arrays.copyOfRange(data, offset, (int) Math.min(data.length, offset + maxPartSize)));
      }
      setStrictModeValue(objectKey);
    } else {
      addObjectHeaders(false);
      send(5, objectKey, data);
    }
  }

  public void resetState() {
    send(6, "", null);
  }

  public void setNameValue(String objectKey) {
    if (versionId.length() > 0) {
      nextQuery.put("versionId", versionId);
    }
    send(6, objectKey, null);
  }

  public void clearAll() {
    for (int i = objects.size() - 1; i >= 0; i--) {
      BasicRecord record = (BasicRecord) objects.get(i);
      if (!record.isDirectory()) {
        if (record.getVersionId().length() > 0) {
          nextQuery.put("versionId", record.getVersionId());
        }
        send(6, record.getKey(), null);
      }
      objects.removeElementAt(i);
    }
  }

  /** The region of the bucket: us-east-1 when the service names none. */
  public String getLastError() {
    nextQuery.put("location", "");
    Element root = send(1, "", null).getDocumentElement();
    String location = root.getTextContent().trim();
    return location.length() == 0 ? "us-east-1" : location;
  }

  public void setLastError(String objectKey) {
    if (versionId.length() > 0) {
      nextQuery.put("versionId", versionId);
    }
    run(() -> transport.downloadObject(objectKey));
    readVersion();
    if (transport.getOutputStream() == null) {
      content = transport.getBody();
    }
  }

  public void setSecondaryName(String objectKey) {
    if (versionId.length() > 0) {
      nextQuery.put("versionId", versionId);
    }
    FileAttributes info = perform(() -> transport.getObjectInfo(objectKey));
    readVersion();
    headers.clear();
    Vector received = transport.getResponseHeaders();
    for (int i = 0; i < received.size(); i++) {
      NamedText header = (NamedText) received.get(i);
      if (header.getName().toLowerCase().startsWith("x-amz-meta-")) {
        String name = header.getName().substring(11);
        headers.add(new ObjectMetadata(name, header.getText()));
        events.onProperty(name, header.getText());
      }
    }
    String type = transport.getResponseHeader("Content-Type");
    if (type.length() > 0) {
      contentType = type;
    }
    objects.clear();
    addObject(new BasicRecord(objectKey, info.getFileLabel(), info.getFileSize(), info.getUserData(), "",
        transport.getResponseHeader("x-amz-version-id"), transport.getResponseHeader("x-amz-storage-class")));
  }

  public void resetSession() {
    transport.abort();
  }

  public void clearSession() {
    run(() -> transport.listBuckets());
  }

  /** Reads the access control list of Key, or of the bucket when Key is empty, into the grants. */
  public void flushSession() {
    nextQuery.put("acl", "");
    if (key.length() > 0 && versionId.length() > 0) {
      nextQuery.put("versionId", versionId);
    }
    Element root = send(1, key, null).getDocumentElement();
    grants.clear();
    NodeList list = root.getElementsByTagName("Grant");
    for (int i = 0; i < list.getLength(); i++) {
      Element grant = (Element) list.item(i);
      Element grantee = child(grant, "Grantee");
      grants.add(new AclGrant(StorageProtocolBase.childText(grantee, "ID", null),
          StorageProtocolBase.childText(grantee, "URI", null), StorageProtocolBase.childText(grant, "Permission", null),
          StorageProtocolBase.childText(grantee, "DisplayName", null)));
    }
  }

  public Vector getGrants() {
    return grants;
  }

  /**
   * Lists the objects under Prefix: the next page (the first again after the last), or every page
   * when Recursive is set.
   */
  public void closeSession() {
    objects.clear();
    transport.setPrefix(prefix);
    transport.setUsePrefix(prefix.length() > 0);
    transport.setDelimiter(delimiter);
    // A single page follows the one listed before; a recursive listing starts from the first.
    if (recursive) {
      transport.setMarker("");
    }
    do {
      run(() -> transport.listObjects());
      Element root = StorageProtocolBase.parseXml(transport.getResponseBody()).getDocumentElement();
      NodeList contents = root.getElementsByTagName("Contents");
      for (int i = 0; i < contents.getLength(); i++) {
        Element c = (Element) contents.item(i);
        addObject(new BasicRecord(StorageProtocolBase.childText(c, "Key", null),
            stripQuotes(StorageProtocolBase.childText(c, "ETag", null)), parseLong(StorageProtocolBase.childText(c, "Size", null)),
            StorageProtocolBase.childText(c, "LastModified", null), StorageProtocolBase.childText(c, "Owner", "DisplayName"),
            StorageProtocolBase.childText(c, "VersionId", null), StorageProtocolBase.childText(c, "StorageClass", null)));
      }
      for (int i = 0; i < transport.getPrefixes().size(); i++) {
        addObject(BasicRecord.directory((String) transport.getPrefixes().get(i)));
      }
    } while (recursive && transport.getNextMarker().length() > 0);
  }

  /** Lists the parts uploaded so far for UploadId of Key into the parts (number and ETag). */
  public void connect() {
    requireUpload();
    nextQuery.put("uploadId", uploadId);
    Element root = send(1, key, null).getDocumentElement();
    parts.clear();
    NodeList list = root.getElementsByTagName("Part");
    for (int i = 0; i < list.getLength(); i++) {
      Element part = (Element) list.item(i);
      parts.add(new NameValuePair(StorageProtocolBase.childText(part, "PartNumber", null),
          stripQuotes(StorageProtocolBase.childText(part, "ETag", null))));
    }
  }

  public void disconnect() {
    transport.abort();
    resetDefaultsOfSettings();
  }

  public void setTripleAlt(String sourceKey, String toBucket, String toKey) {
    String bucket = getBucket();
    try {
      if (toBucket != null && toBucket.length() > 0) {
        setBucket(toBucket);
      }
      copy(bucket, sourceKey, toKey, false);
    } finally {
      setBucket(bucket);
    }
    send(6, sourceKey, null);
  }

  public void writeTo(OutputStream stream) {
    transport.writeTo(stream);
  }

  public void readFrom(InputStream stream) {
    transport.readFrom(stream);
  }

  /** Starts a multipart upload of Key; UploadId then names it and the parts are cleared. */
  public void closeStreams() {
    closeStreams(key);
  }

  private void closeStreams(String objectKey) {
    addObjectHeaders(false);
    nextQuery.put("uploads", "");
    Element root = send(2, objectKey, null).getDocumentElement();
    uploadId = StorageProtocolBase.childText(root, "UploadId", null);
    parts.clear();
  }

  public void setSecondaryText(String objectKey) {
    copy(getBucket(), objectKey, objectKey, true);
  }

  public void close() {
    transport.abort();
    transport.writeTo(null);
    transport.readFrom(null);
  }

  // ---- requests ----------------------------------------------------------------------------

  private interface Request<T> {
    T run();
  }

  /** Runs a request; a failure goes to the event handler before it is thrown on. */
  private <T> T perform(Request<T> request) {
    try {
      return request.run();
    } catch (SqlException ex) {
      events.onError(ex.getErrorCode(), ex.getMessage(), transport.getResponseBody());
      throw ex;
    } finally {
      nextQuery.clear();
      nextHeaders.clear();
      byte[] server = transport.getResultInfo().getEncoded();
      if (server != null && server.length > 0) {
        privateKey = new CertificateInfo(server);
      }
    }
  }

  private void run(Runnable request) {
    perform(() -> {
      request.run();
      return null;
    });
  }

  /**
   * Sends a request for the bucket, or for an object of it when objectKey is not empty, and reads
   * the XML answer when there is one (null otherwise).
   */
  private Document send(int action, String objectKey, byte[] body) {
    return perform(() -> {
      transport.beginRequest();
      TextBuffer path = new TextBuffer();
      transport.buildUrl(transport.basePath(), objectKey, path);
      String answer = transport.sendBytes(path.getText(), action, body == null ? new byte[0] : body);
      return answer.trim().startsWith("<") ? StorageProtocolBase.parseXml(answer) : null;
    });
  }

  private void uploadPart(String objectKey, byte[] data) {
    int number = parts.size() + 1;
    nextQuery.put("partNumber", "" + number);
    nextQuery.put("uploadId", uploadId);
    send(5, objectKey, data);
    parts.add(new NameValuePair("" + number, stripQuotes(transport.getResponseHeader("ETag"))));
  }

  /** Copies sourceKey of sourceBucket to toKey; replace sends the Headers list as the new metadata. */
  private void copy(String sourceBucket, String sourceKey, String toKey, boolean replace) {
    String source = "/" + StorageProtocolBase.encodePath(sourceBucket) + "/" + StorageProtocolBase.encodePath(sourceKey);
    if (versionId.length() > 0) {
      source += "?versionId=" + versionId;
    }
    nextHeaders.add(new NameValuePair("x-amz-copy-source", source));
    addObjectHeaders(true);
    if (replace) {
      nextHeaders.add(new NameValuePair("x-amz-metadata-directive", "REPLACE"));
    }
    send(5, toKey, null);
  }

  /** The ACL, storage class, encryption, content type and metadata an upload or a copy sends. */
  private void addObjectHeaders(boolean copy) {
    addAcl(acl);
    if (storageClass.length() > 0) {
      nextHeaders.add(new NameValuePair("x-amz-storage-class", storageClass));
    }
    if (serverSideEncryption == 1 || (serverSideEncryption == 2 && copy)) {
      nextHeaders.add(new NameValuePair("x-amz-server-side-encryption", "AES256"));
    }
    if (contentType.length() > 0) {
      nextHeaders.add(new NameValuePair("Content-Type", contentType));
    }
    for (int i = 0; i < headers.size(); i++) {
      ObjectMetadata entry = (ObjectMetadata) headers.get(i);
      nextHeaders.add(new NameValuePair("x-amz-meta-" + entry.getKey(), entry.getValue()));
    }
  }

  private void addAcl(int code) {
    if (code < ACLS.length) {
      nextHeaders.add(new NameValuePair("x-amz-acl", ACLS[code]));
    }
  }

  /** The content of an upload: what the upload stream holds, else Content. */
  private byte[] readContent() {
    InputStream stream = transport.getInputStream();
    if (stream == null) {
      return content;
    }
    try {
      byte[] data = stream.readAllBytes();
      transport.readFrom(null);
      return data;
    } catch (IOException ex) {
      throw new ApiException(ex, 612, "Error when reading stream: " + ex.getMessage());
    }
  }

  private void readVersion() {
    String version = transport.getResponseHeader("x-amz-version-id");
    versioning = version.length() > 0 && !"null".equals(version);
  }

  private void addObject(BasicRecord record) {
    objects.add(record);
    events.onEntry(record.getKey(), record.getETag(), record.getSize(), record.getLastModified(), record.getOwner(),
        record.getVersionId(), record.getStorageClass(), record.getChecksum(), record.isDirectory(), record.isFolder());
  }

  private void requireUpload() {
    if (uploadId.length() == 0) {
      throw new ApiException(604, "UploadId must be set before calling this method.");
    }
  }

  private static Element child(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name.equals(n.getNodeName())) {
        return (Element) n;
      }
    }
    return parent;
  }

  private static String stripQuotes(String value) {
    return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
  }

  private static long parseLong(String value) {
    try {
      return value.length() == 0 ? 0L : Long.parseLong(value.trim());
    } catch (NumberFormatException ex) {
      return 0L;
    }
  }

  private static String escapeXml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Appends a log line to LogPath when DebugLog is set. */
  private void log(String line) {
    if (!debugLog || logPath.length() == 0) {
      return;
    }
    try (FileWriter out = new FileWriter(logPath, true)) {
      out.write(line + System.lineSeparator());
    } catch (IOException ex) {
      throw new ApiException(ex, 600, "Cannot write the log file " + logPath + ": " + ex.getMessage());
    }
  }

  /**
   * The S3 transport of the client: before each request it takes the client's credentials,
   * region, endpoint, proxy, certificates and headers, and it passes its events on.
   */
  private class Transport extends CloudStorageBase {
    Transport(Object context) {
      super(CloudStorageCore.this, context);
    }

    @Override
    protected void beginRequest() {
      super.beginRequest();
      setUserName(CloudStorageCore.this.accessKey);
      setSecretKey(CloudStorageCore.this.secretKey);
      String regionId = AwsSignatureV4.toAwsRegion(CloudStorageCore.this.region);
      config("Region=" + regionId);
      String host = CloudStorageCore.this.endpoint.length() > 0 ? CloudStorageCore.this.endpoint : "s3." + AwsSignatureV4.buildEndpoint(regionId);
      setEndpoint(host.indexOf("://") >= 0 ? host : (CloudStorageCore.this.useHttps ? "https://" : "http://") + host);
      setTimeout(CloudStorageCore.this.retryCount);
      if (CloudStorageCore.this.userAgent.length() > 0) {
        setUserAgent(CloudStorageCore.this.userAgent);
      }
      setFirewall(CloudStorageCore.this.proxy);
      setProxy(CloudStorageCore.this.credentials);
      setSecondaryInfo(CloudStorageCore.this.sshKey);
      setPrimaryInfo(CloudStorageCore.this.publicKey);
      setStorePath(CloudStorageCore.this.certificatePath);
      setStorePassword(CloudStorageCore.this.certificatePassword);
      for (Object list : new Object[] { CloudStorageCore.this.requestHeaders, CloudStorageCore.this.nextHeaders }) {
        for (int i = 0; i < ((Vector) list).size(); i++) {
          NameValuePair header = (NameValuePair) ((Vector) list).get(i);
          if (header.getName().equalsIgnoreCase("Content-Type")) {
            setContentType(header.getValue());
          } else {
            setHeader(header.getName(), header.getValue());
          }
        }
      }
      for (Map.Entry<String, String> value : CloudStorageCore.this.nextQuery.entrySet()) {
        setQueryValue(value.getKey(), value.getValue());
      }
    }

    @Override
    protected void onBucket(ResultMeta bucket, String ownerId, String ownerName) {
      CloudStorageCore.this.events.onMessage(bucket.getName(), bucket.getLabel(), ownerId, ownerName);
    }

    @Override
    public void onEntry(int index, String key, String lastModified, long size, String eTag, String ownerId,
        String ownerName) {
      // The client reads the listing itself (closeSession), with the storage class and version.
    }

    @Override
    protected void notifyStart(int direction) {
      super.notifyStart(direction);
      CloudStorageCore.this.events.onStartTransfer(direction);
    }

    @Override
    protected void notifyEnd(int direction) {
      super.notifyEnd(direction);
      CloudStorageCore.this.events.onEndTransfer(direction);
    }

    @Override
    protected void notifyData(int direction, long amount, byte[] data) {
      super.notifyData(direction, amount, data);
      TransferCounter counter = transferStats[direction];
      CloudStorageCore.this.events.onTransfer(direction, counter.total(), counter.percent(), data);
      long length = direction == 0 ? getPayload().length : parseLong(getResponseHeader("Content-Length"));
      CloudStorageCore.this.events.onProgress(direction, counter.total(), length, counter.percent());
    }

    @Override
    protected void notifyCode(int code, String message) {
      super.notifyCode(code, message);
      CloudStorageCore.this.events.onStatus(code, message);
    }

    @Override
    protected void notifyPair(String name, String value) {
      super.notifyPair(name, value);
      CloudStorageCore.this.events.onHeader(name, value);
    }

    @Override
    protected void notifyTriple(int level, String message, String type) {
      super.notifyTriple(level, message, type);
      CloudStorageCore.this.events.onLog("[" + type + "] " + message);
      log("[" + level + "] [" + type + "] " + message);
    }

    @Override
    protected void notifyMessage(String message) {
      super.notifyMessage(message);
      CloudStorageCore.this.events.onInfo(message);
    }

    InputStream getInputStream() {
      return inputStream;
    }
  }
}
