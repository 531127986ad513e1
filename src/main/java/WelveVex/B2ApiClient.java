/*
 * Wraps the Backblaze B2 v2 REST API on top of the inherited request machinery. authorizeAccount
 * exchanges the key id and key for an API URL, a download URL and a token, and ensureAuthorized
 * calls it lazily before other calls. Each call builds its URL from apiUrl, adds query parameters
 * or a JSON body, and sends it; the JSON reply is parsed into bucket, file or part lists, and each
 * record is also forwarded to the parent listener. pendingOperation marks the request in flight so
 * handleErrorResponse can choose which token to drop and which error code to throw. Uploads above
 * SimpleUploadLimit take the large-file path (start, upload parts through uploadFragment, finish),
 * and its progress can be saved and restored as ResumableUploadState.
 */
package WelveVex;

import java.util.Vector;

/**
 * The RecordListener callbacks at the end forward to the parent, so every bucket, file, metadata
 * entry and part parsed here reaches the caller as it is read.
 */
public class B2ApiClient extends ApiRequest implements RecordListener {
  /**
   * Holds what the last authorization returned: account id, any bucket or name-prefix restriction
   * of the key, token, capabilities and part sizes; listBuckets and listFiles read the
   * restrictions from it.
   */
  private TableIdentity accountInfo = new TableIdentity();
  /**
   * Stays empty here apart from being cleared by reset.
   */
  private Vector pendingEntries = new Vector();
  private Vector buckets = new Vector();
  private Vector files = new Vector();
  /**
   * Name/value pairs of custom file info; writeMap sends them as a JSON map and uploadFile sends
   * them as X-Bz-Info- headers.
   */
  private Vector fileInfoList = new Vector();
  private Vector extraEntries = new Vector();
  /**
   * Extra query parameters; buildRequestUrl adds them to every request, and a retry reset clears
   * them.
   */
  private Vector extraParams = new Vector();
  /**
   * Base URL for all API calls, filled by parseAuthorizeResponse; appendApiPath prefixes it, so
   * calls built before authorization have no host.
   */
  private TextBuffer apiUrl = new TextBuffer();
  private TextBuffer pendingBuffer = new TextBuffer();
  private TextBuffer applicationKey = new TextBuffer();
  private TextBuffer applicationKeyId = new TextBuffer();
  private TextBuffer clientModifiedTime = new TextBuffer();
  private TextBuffer contentType = new TextBuffer();
  private TextBuffer delimiter = new TextBuffer();
  private TextBuffer downloadAuthToken = new TextBuffer();
  private TextBuffer downloadUrl = new TextBuffer();
  /**
   * Upload bytes used when no file or stream is given; downloadFromUrl also reads the downloaded
   * body into it.
   */
  private ByteBuffer2 uploadBody = new ByteBuffer2();
  /**
   * Continuation cursor for file-name and unfinished-large-file listings; listFiles refills it
   * from the reply and clears it when the listing ends.
   */
  private TextBuffer startToken = new TextBuffer();
  private TextBuffer ifRevision = new TextBuffer();
  private boolean listWithMetadata;
  /**
   * The three limits use -1 for "not sent"; otherwise the value goes out as the page size.
   */
  private int maxAppKeyResults;
  private int maxPartResults;
  private int maxResults;
  private TextBuffer reservedBuffer = new TextBuffer();
  private TextBuffer prefix = new TextBuffer();
  private boolean sendMetadataOnCopy;
  /**
   * -1 disables the switch to large-file uploads; parseAuthorizeResponse sets it to twice the
   * recommended part size, e.g. 100000000 gives 200000000.
   */
  protected long simpleUploadLimit;
  /**
   * Raw header text, one header per CRLF-separated line, parsed into headers by
   * parseResponseHeaders before each send.
   */
  private TextBuffer rawHeaders = new TextBuffer();
  /**
   * Continuation cursor for version listings, stored as "fileName<#[|]#>fileId" or just the name.
   */
  private TextBuffer pageToken = new TextBuffer();
  /**
   * Resume state of a large upload: file id, part upload URL and token, and the next part number;
   * it is cleared only after finishLargeFile succeeds.
   */
  private TextBuffer resumeFileId = new TextBuffer();
  private TextBuffer resumeUploadUrl = new TextBuffer();
  private TextBuffer resumeAuthToken = new TextBuffer();
  private int resumePartNumber;
  /**
   * Parent listener that receives parsed records; null when the parent does not implement
   * RecordListener.
   */
  private RecordListener recordListener = null;

  /**
   * Computes the digest sent in the X-Bz-Content-Sha1 header of uploads and parts.
   */
  private HashEngine hashEngine;

  // 0 = none, -1 = authorize, 1 = download by name, 2 = upload, 3 = part upload
  private int pendingOperation;

  /**
   * Token from the last authorization; empty means ensureAuthorized will authorize again, and a
   * bad or expired token error on a plain API call clears it.
   */
  private TextBuffer authToken = new TextBuffer();

  /**
   * Set when the key or key id changes to a different non-empty value, so the next authorization
   * replaces FragmentSize and SimpleUploadLimit with the new recommendation.
   */
  private boolean partSizeDirty;
  /**
   * True only while uploadFragment retries a part; resetRequestState then clears just headers and
   * extra parameters instead of doing the full base reset.
   */
  private boolean retryUpload;
  /**
   * Mode of the previous listFiles call, -1 before any; continuation cursors are only used when
   * the same mode is called again.
   */
  private int lastListMode;

  /**
   * The hash engine shares the same parent and options, and reset sets every default before first
   * use.
   */
  public B2ApiClient(Object parent, Object options) {
    super(parent, options);
    if(parent instanceof RecordListener)
      recordListener = (RecordListener) parent;
    hashEngine = new HashEngine(parent, options);
    reset();
  }

  /**
   * Restores every setting to its default (-1 for sizes and limits, strict mode on, flags off) and
   * empties all buffers, lists and the hash engine.
   */
  public void reset() {
    partSizeDirty = false;
    pendingOperation = 0;
    fragmentSize = -1;
    lastListMode = -1;
    listWithMetadata = false;
    maxAppKeyResults = -1;
    maxPartResults = -1;
    maxResults = -1;
    resumePartNumber = 0;
    strictMode = true;
    sendMetadataOnCopy = false;
    simpleUploadLimit = -1L;
    retryUpload = false;

    accountInfo.reset();
    apiUrl.clear();
    pendingBuffer.clear();
    pendingEntries.clear();
    applicationKey.clear();
    applicationKeyId.clear();
    authToken.clear();
    resumeAuthToken.clear();
    resumeFileId.clear();
    resumeUploadUrl.clear();
    buckets.clear();
    clientModifiedTime.clear();
    contentType.clear();
    delimiter.clear();
    downloadAuthToken.clear();
    downloadUrl.clear();
    uploadBody.clear();
    startToken.clear();
    files.clear();
    hashEngine.reset();
    ifRevision.clear();
    fileInfoList.clear();
    reservedBuffer.clear();
    extraEntries.clear();
    prefix.clear();
    extraParams.clear();
    rawHeaders.clear();
    pageToken.clear();
  }

  /**
   * Replacing an already-set key with a different one marks partSizeDirty; setting it the first
   * time does not.
   */
  public void setApplicationKey(String s) {
    if(applicationKey.length() > 0 && !applicationKey.contentEquals(s))
      partSizeDirty = true;
    applicationKey.set(s);
  }

  public void setApplicationKeyId(String s) {
    if(applicationKeyId.length() > 0 && !applicationKeyId.contentEquals(s))
      partSizeDirty = true;
    applicationKeyId.set(s);
  }

  public Vector getBuckets() {
    return buckets;
  }

  @Override
  public String getContentType() {
    return contentType.value();
  }

  @Override
  public void setContentType(String s) {
    contentType.set(s);
  }

  public void setDelimiter(String s) {
    delimiter.set(s);
  }

  public String getStartToken() {
    return startToken.value();
  }

  public void setStartToken(String s) {
    startToken.set(s);
  }

  public Vector getFiles() {
    return files;
  }

  @Override
  public int getFragmentSize() {
    return fragmentSize;
  }

  @Override
  public void setFragmentSize(int i) {
    // Fragments must be at least 5242880 bytes (5 × 1024 × 1024); smaller values throw code 202.
    if(i < 5242880 || i > Integer.MAX_VALUE)
      throw new ApiException(202,
                             "Valid values for FragmentSize are 5242880 to 2147483647, inclusive.");
    this.fragmentSize = i;
  }

  private int getMaxAppKeyResults() {
    return maxAppKeyResults;
  }

  private void setMaxAppKeyResults(int maxAppKeyResults) {
    // Accepts -1 or 1 to 10000; 0 fails the first clause and 10001 the second.
    if((maxAppKeyResults != -1 && maxAppKeyResults < 1) || maxAppKeyResults > 10000)
      throw new ApiException(202, "Valid values for MaxAppKeyResults are -1 or 1-10000 (inclusive).");
    this.maxAppKeyResults = maxAppKeyResults;
  }

  private int getMaxPartResults() {
    return maxPartResults;
  }

  private void setMaxPartResults(int maxPartResults) {
    // Same rule as MaxAppKeyResults, but the upper bound is 1000.
    if((maxPartResults != -1 && maxPartResults < 1) || maxPartResults > 1000)
      throw new ApiException(202, "Valid values for MaxPartResults are -1 or 1-1000 (inclusive).");
    this.maxPartResults = maxPartResults;
  }

  private int getMaxResults() {
    return maxResults;
  }

  private void setMaxResults(int maxResults) {
    if((maxResults != -1 && maxResults < 1) || maxResults > 10000)
      throw new ApiException(202, "Valid values for MaxResults are -1 or 1-10000 (inclusive).");
    this.maxResults = maxResults;
  }

  @Override
  public String getOtherHeaders() {
    return rawHeaders.value();
  }

  @Override
  public void setOtherHeaders(String s) {
    rawHeaders.set(s);
  }

  public String getPrefix() {
    return prefix.value();
  }

  public void setPrefix(String s) {
    prefix.set(s);
  }

  @Override
  public String getRequestOption() {
    return requestOption.value();
  }

  @Override
  public void setRequestOption(String s) {
    requestOption.set(s);
  }

  /**
   * Produces "fileId<#[|]#>partNumber", plus "<#[|]#>uploadUrl<#[|]#>token" when both are known;
   * e.g. id "abc" at part 3 gives "abc<#[|]#>3". Returns "" until a large upload has a file id and
   * a positive part number.
   */
  public String getResumableUploadState() {
    if(resumePartNumber > 0 && resumeFileId.length() != 0) {
      workBuffer.clear();
      workBuffer.append(resumeFileId);
      workBuffer.append("<#[|]#>");
      workBuffer.append(resumePartNumber);
      if(resumeUploadUrl.length() > 0 && resumeAuthToken.length() > 0) {
        workBuffer.append("<#[|]#>");
        workBuffer.append(resumeUploadUrl.value());
        workBuffer.append("<#[|]#>");
        workBuffer.append(resumeAuthToken.value());
      }
      return workBuffer.value();
    }
    return "";
  }

  /**
   * Accepts only 2 or 4 fields with a positive part number, and throws code 202 for anything else.
   * With 2 fields the stored URL and token stay as they are; resumeUpload fetches new ones only
   * when either is empty.
   */
  public void setResumableUploadState(String s) {
    StringList sl = new StringList();
    split(s, "<#[|]#>", sl);
    if(sl.size() == 2 || sl.size() == 4) {
      resumeFileId.set(sl.get(0));
      resumePartNumber = sl.getInt(1);
      if(resumePartNumber > 0) {
        if(sl.size() == 4) {
          resumeUploadUrl.set(sl.get(2));
          resumeAuthToken.set(sl.get(3));
        }
        return;
      }
    }
    throw new ApiException(202,
                           "Invalid ResumableUploadState value.");
  }

  public long getSimpleUploadLimit() {
    return simpleUploadLimit;
  }

  /**
   * Values below -1 are rejected; 0 sends every non-empty upload through the large-file path.
   */
  public void setSimpleUploadLimit(long simpleUploadLimit) {
    if(simpleUploadLimit < -1L)
      throw new ApiException(202,
                             "Invalid SimpleUploadLimit value.");
    this.simpleUploadLimit = simpleUploadLimit;
  }

  public String getPageToken() {
    return pageToken.value();
  }

  @Override
  public void resetAll() {
    super.resetAll();
    reset();
  }

  @Override
  protected String configure(PropertyRequest pp) throws ApiException {
    if(pp.nameIs("APIURL") && pp.isGet())
      return apiUrl.value();
    else if(pp.nameIs("APIVersion") && pp.isGet())
      return "v2";
    else if(pp.nameIs("ClientModifiedTime")) {
      if(pp.isGet())
        return clientModifiedTime.value();
      clientModifiedTime.set(pp.getString());
    }
    else if(pp.nameIs("DownloadAuthToken")) {
      if(pp.isGet())
        return downloadAuthToken.value();
      downloadAuthToken.set(pp.getString());
    }
    else if(pp.nameIs("DownloadURL")) {
      if(pp.isGet())
        return downloadUrl.value();
      downloadUrl.set(pp.getString());
    }
    else if(pp.nameIs("FragmentSize")) {
      // Sets go through setFragmentSize so the same range check applies.
      if(pp.isGet())
        return "" + getFragmentSize();
      setFragmentSize(pp.getInt());
    }
    else if(pp.nameIs("IfRevision")) {
      if(pp.isGet())
        return ifRevision.value();
      ifRevision.set(pp.getString());
    }
    else if(pp.nameIs("ListWithMetadata")) {
      if(pp.isGet())
        return listWithMetadata ? "True" : "False";
      listWithMetadata = pp.getBoolean();
    }
    else if(pp.nameIs("MaxAppKeyResults")) {
      if(pp.isGet())
        return "" + getMaxAppKeyResults();
      setMaxAppKeyResults(pp.getInt());
    }
    else if(pp.nameIs("MaxPartResults")) {
      if(pp.isGet())
        return "" + getMaxPartResults();
      setMaxPartResults(pp.getInt());
    }
    else if(pp.nameIs("MaxResults")) {
      if(pp.isGet())
        return "" + getMaxResults();
      setMaxResults(pp.getInt());
    }
    else if(pp.nameIs("ResumableUploadState")) {
      if(pp.isGet())
        return getResumableUploadState();
      setResumableUploadState(pp.getString());
    }
    else if(pp.nameIs("SendMetadataOnCopy")) {
      if(pp.isGet())
        return sendMetadataOnCopy ? "True" : "False";
      sendMetadataOnCopy = pp.getBoolean();
    }
    else if(pp.nameIs("SimpleUploadLimit")) {
      if(pp.isGet())
        return "" + getSimpleUploadLimit();
      setSimpleUploadLimit(pp.getLong());
    }
    else
      return super.configure(pp);
    return "";
  }

  /**
   * Sends the file id as a query parameter with no body; authorization happens first if no token
   * is held.
   */
  public void cancelLargeFile(String fileId) {
    ensureAuthorized();
    requireValue(fileId, "MultipartFileId must be specified when calling this method.", true);
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_cancel_large_file", url);
    addParam("fileId", fileId);
    request(url.value(), 1, "");
  }

  /**
   * Both credentials must be non-empty. They go out as user and password under auth scheme 0.
   * pendingOperation -1 keeps sendBytes from setting the token header, and it matches no case in
   * handleErrorResponse, so a token error here throws 700 and clears nothing.
   */
  public void authorizeAccount() {
    requireNonEmpty(applicationKeyId.value(), "The ApplicationKeyId property must be set before calling this method.");
    requireNonEmpty(applicationKey.value(), "The ApplicationKey property must be set before calling this method.");

    super.setAuthScheme(0);
    super.setUser(applicationKeyId.value());
    super.setPassword(applicationKey.value());

    pendingOperation = -1;
    request("https://api.backblazeb2.com/b2api/v2/b2_authorize_account", 1, "");
    parseAuthorizeResponse();
  }

  /**
   * Lists every part in pages of 1000, using workBuffer as the startPartNumber cursor until the
   * reply has no nextPartNumber. It then posts the file id with each part's contentSha1 in list
   * order. keepAlive holds the connection across the list and finish requests.
   */
  public void finishLargeFile(String fileId) {
    ensureAuthorized();
    requireValue(fileId, "MultipartFileId must be specified when calling this method.", true);
    try {
      keepAlive = true;
      resetConnection();
      Vector parts = new Vector();
      // An empty cursor makes the first listParts call clear parts and start at the first part.
      workBuffer.clear();
      do {
        listParts(fileId, 1000, false, parts, workBuffer);
      } while(workBuffer.length() > 0);
      TextBuffer url = new TextBuffer();
      appendApiPath("b2_finish_large_file", url);
      resetJsonWriter();
      jsonWriter.beginObject();
      writeJsonField("fileId", fileId);
      jsonWriter.writeName("partSha1Array");
      jsonWriter.beginArray();
      ParseState part = null;
      for(int i = 0; i < parts.size(); i++) {
        part = (ParseState) parts.get(i);
        jsonWriter.writeValue(part.getContentSha1(), 2);
      }
      jsonWriter.endArray();
      jsonWriter.endObject();
      request(url.value(), 2, jsonWriter.getOutput());
    }
    finally {
      keepAlive = false;
      resetRequestState();
    }
  }

  /**
   * An empty or null type becomes "allPrivate". bucketInfo is written only when fileInfoList has
   * entries, because writeMap adds the modified time only for "fileInfo". Returns bucketId from
   * the reply.
   */
  public String createBucket(String bucketName, String bucketType) {
    ensureAuthorized();
    requireValue(bucketName, "BucketName must be specified when calling this method.", true);
    if(lengthOf(bucketType) == 0)
      bucketType = "allPrivate";
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_create_bucket", url);
    resetJsonWriter();
    jsonWriter.beginObject();
    writeJsonField("accountId", accountInfo.getAccountId());
    writeJsonField("bucketName", bucketName);
    writeJsonField("bucketType", bucketType);
    writeMap("bucketInfo", false);
    jsonWriter.endObject();
    request(url.value(), 2, jsonWriter.getOutput());
    selectPath("/json/bucketId");
    return currentValue();
  }

  public void deleteBucket(String bucketId) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_delete_bucket", url);
    addParam("accountId", accountInfo.getAccountId());
    addParam("bucketId", bucketId);
    request(url.value(), 1, "");
  }

  /**
   * Collects the id of every version whose name equals fileName exactly, then issues one delete
   * per version, from the last collected to the first. If nothing matches, no delete is sent and
   * no error is raised.
   */
  public void deleteFileByName(String bucketId, String fileName) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    requireValue(fileName, "FileName must be specified when calling this method.", true);
    try {
      keepAlive = true;
      resetConnection();
      StringList versions = new StringList();
      TextBuffer url = new TextBuffer();
      collectVersionNames(bucketId, fileName, versions);
      appendApiPath("b2_delete_file_version", url);
      for(int i = versions.size() - 1; i >= 0; i--) {
        addParam("fileName", fileName);
        addParam("fileId", versions.get(i));
        request(url.value(), 1, "");
      }
    }
    finally {
      keepAlive = false;
      resetRequestState();
    }
  }

  /**
   * The delete call needs the file name as well as the id, so the name is looked up first under
   * the same kept-alive connection.
   */
  public void deleteFileVersion(String fileId) {
    ensureAuthorized();
    requireValue(fileId, "FileId must be specified when calling this method.", true);
    try {
      keepAlive = true;
      resetConnection();
      B2FileInfo rs = new B2FileInfo();
      TextBuffer url = new TextBuffer();
      fetchFileInfo(fileId, rs);
      appendApiPath("b2_delete_file_version", url);
      addParam("fileName", rs.getFileName());
      addParam("fileId", fileId);
      request(url.value(), 1, "");
    }
    finally {
      keepAlive = false;
      resetRequestState();
    }
  }

  /**
   * Without a held token: a DownloadAuthToken needs DownloadURL set, DownloadURL alone needs
   * credentials and triggers authorization, and neither triggers authorization. With a token,
   * DownloadURL must be non-empty. Authorization overwrites downloadUrl with the server's value,
   * so the check at 486 then skips a second authorization.
   */
  public void downloadFileByName(String bucketName, String fileName) {
    if(authToken.length() == 0) {
      if(downloadAuthToken.length() > 0) {
        if(downloadUrl.length() == 0)
          throw new ApiException(202,
                                 "The DownloadURL config must be set if the DownloadAuthToken config is set.");
      }
      else if(downloadUrl.length() > 0) {
        if(applicationKeyId.length() == 0 && applicationKey.length() == 0)
          throw new ApiException(202,
                                 "The DownloadAuthToken config must be set if the DownloadURL config is set.");
        authorizeAccount();
      }
      if(downloadAuthToken.length() == 0 && downloadUrl.length() == 0)
        authorizeAccount();
    }
    else {
      if(downloadUrl.length() == 0)
        throw new ApiException(202,
                               "The DownloadURL config cannot be empty; call Authorize() or set it manually.");
    }
    requireValue(bucketName, "BucketName must be specified when calling this method.", true);
    requireValue(fileName, "FileName must be specified when calling this method.", true);
    TextBuffer url = new TextBuffer();
    // Builds downloadUrl + "/file/" + encoded bucket + "/" + encoded name.
    url.set(downloadUrl.value());
    url.append("/file/");
    url.appendEncoded(bucketName);
    url.append('/');
    url.appendEncoded(fileName);
    // Only a download token sets pendingOperation 1, so its failure throws 701 and keeps
    // authToken; otherwise a token error clears authToken.
    if(downloadAuthToken.length() > 0)
      pendingOperation = 1;
    downloadFromUrl(url.value(), downloadAuthToken.length() > 0 ? downloadAuthToken.value() : authToken.value());
  }

  /**
   * A restricted key's bucketId is sent as a filter. The reply replaces buckets, and metadata is
   * reported only through onTextEntry, never copied into fileInfoList.
   */
  public void listBuckets() {
    ensureAuthorized();
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_list_buckets", url);
    addParam("accountId", accountInfo.getAccountId());
    addParamIfSet("bucketId", accountInfo.getBucketId());
    request(url.value(), 1, "");
    buckets.clear();
    parseBuckets(listWithMetadata, false);
  }

  public void listFileNames(String bucketId) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    listFiles(0, bucketId);
  }

  public void listFileVersions(String bucketId) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    listFiles(2, bucketId);
  }

  /**
   * Content type defaults to "b2/x-auto", and fileInfo carries src_last_modified_millis when
   * ClientModifiedTime is set. Returns the new large file's id.
   */
  public String startLargeFile(String bucketId, String fileName) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    requireValue(fileName, "FileName must be specified when calling this method.", true);
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_start_large_file", url);
    resetJsonWriter();
    jsonWriter.beginObject();
    writeJsonField("bucketId", bucketId);
    writeJsonField("fileName", fileName);
    writeJsonField("contentType", contentType.length() > 0 ? contentType.value() : "b2/x-auto");
    writeMap("fileInfo", false);
    jsonWriter.endObject();
    request(url.value(), 2, jsonWriter.getOutput());
    selectPath("/json/fileId");
    return currentValue();
  }

  /**
   * When SimpleUploadLimit is enabled and the content is longer, the upload goes through
   * resumeUpload and the large file id is returned; e.g. limit 200000000 with 250000000 bytes.
   * Otherwise it fetches a bucket upload URL and token, sends the encoded name and info headers,
   * and returns fileId from the reply.
   */
  public String uploadFile(String bucketId, String fileName) {
    ensureAuthorized();
    requireValue(bucketId, "BucketId must be specified when calling this method.", true);
    requireValue(fileName, "FileName must be specified when calling this method.", true);
    if(simpleUploadLimit != -1L) {
      openUploadSource();
      long len = getUploadLength(uploadBody);
      if(len > simpleUploadLimit)
        return resumeUpload(bucketId, fileName, len);
    }
    try {
      keepAlive = true;
      resetConnection();
      TextBuffer url = new TextBuffer();
      TextBuffer token = new TextBuffer();
      TextBuffer name = new TextBuffer();

      getUploadUrl(bucketId, false, url, token);
      name.appendEncoded(fileName);
      addHeader("X-Bz-File-Name", name.value());
      super.setContentType(contentType.length() > 0 ? contentType.value() : "b2/x-auto");
      addHeaderIfSet("X-Bz-Info-src_last_modified_millis", clientModifiedTime.value());
      StringPair sp;
      for(int i = 0; i < fileInfoList.size(); i++) {
        sp = (StringPair) fileInfoList.get(i);
        // Each info pair becomes header "X-Bz-Info-" + name with a URL-encoded value; workBuffer
        // is reused for the header name.
        workBuffer.set("X-Bz-Info-");
        workBuffer.append(sp.getName());
        name.clear();
        name.appendEncoded(sp.getValue());
        addHeader(workBuffer.value(), name.value());
      }
      // Marks the request as a plain upload so a token failure throws 702 instead of clearing
      // authToken.
      pendingOperation = 2;
      uploadContent(url.value(), token.value(), true);
    }
    finally {
      keepAlive = false;
      resetRequestState();
    }
    selectPath("/json/fileId");
    return currentValue();
  }


  /**
   * Skips the field entirely when there is no info, no modified time and filesOnly is false; e.g.
   * key "bucketInfo" with an empty list writes nothing. The modified time is added only under the
   * key "fileInfo".
   */
  private void writeMap(String key, boolean filesOnly) {
    boolean addMod = compare("fileInfo", key) == 0 && clientModifiedTime.length() > 0;
    if(!filesOnly && fileInfoList.size() == 0 && !addMod) return;
    jsonWriter.writeName(key);
    jsonWriter.beginObject();
    if(addMod) writeJsonField("src_last_modified_millis", clientModifiedTime.value());
    StringPair sp = null;
    for(int i = 0; i < fileInfoList.size(); i++) {
      sp = (StringPair) fileInfoList.get(i);
      writeJsonField(sp.getName(), sp.getValue());
    }
    jsonWriter.endObject();
  }

  private void ensureAuthorized() {
    if(authToken.length() == 0)
      authorizeAccount();
  }

  /**
   * Gives apiUrl + "/b2api/v2/" + method, e.g. apiUrl + "/b2api/v2/b2_list_buckets".
   */
  private void appendApiPath(String method, TextBuffer url) {
    url.set(apiUrl.value());
    url.append("/b2api/");
    url.append("v2");
    url.append('/');
    url.append(method);
  }


  /**
   * Adds a Range header only when buildRangeHeader produced one. endDownload runs even when the
   * request fails, and the captured body is then read into uploadBody.
   */
  private void downloadFromUrl(String url, String authToken) {
    buildRangeHeader(workBuffer);
    addHeaderIfSet("Range", workBuffer.value());
    try {
      setBinaryResponse(true);
      setCaptureResponse(true);
      super.setAuthorization(authToken);
      performRequest(url, 1, "", false);
    }
    finally {
      endDownload();
    }
    readResponse(uploadBody, true);
  }

  /**
   * Any ApiException from the request yields false, not only a missing file.
   */
  protected boolean fileExistsAtUrl(String bucketName, String fileName) {
    TextBuffer url = new TextBuffer();
    url.set(downloadUrl.value());
    url.append("/file/");
    url.appendEncoded(bucketName);
    url.append('/');
    url.appendEncoded(fileName);
    try {
      request(url.value(), 3, "");
      return true;
    }
    catch(ApiException fnf) {
      return false;
    }
  }

  /**
   * Chooses the input in order: explicit buffer, file path, uploadStream, configured upload
   * source, then uploadBody. The stream is left open so it can still be sent after hashing. The
   * stream length measured beforehand is written back, and every other source writes -1. The
   * digest is lowercased into sb.
   */
  private void prepareUploadStream(String filePath, ByteBuffer2 stream, TextBuffer sb) {
    hashEngine.reset();
    hashEngine.setContext(this.runtimeContext);
    hashEngine.setOutputFormat(0);
    hashEngine.setConfig("CloseInputStreamAfterProcessing=False");
    long len = -1L;
    if(stream != null)
      hashEngine.setInputBytes(stream.getBytes());
    else if(lengthOf(filePath) > 0)
      hashEngine.setInputFile(filePath);
    else if(uploadStream != null) {
      len = getStreamLength();
      hashEngine.setInputStream(uploadStream);
    }
    else if(uploadSource.size() > 0)
      hashEngine.setInputFile(getUploadSource());
    else
      hashEngine.setInputBytes(uploadBody.getBytes());
    hashEngine.compute();
    setStreamLength(len);
    sb.set(hashEngine.getOutput());
    sb.toLowerCase();
  }

  /**
   * Parses the reply root into rs with the same field rules as listings.
   */
  private void fetchFileInfo(String fileId, B2FileInfo rs) {
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_get_file_info", url);
    addParam("fileId", fileId);
    request(url.value(), 1, "");
    parseFile("/json", rs);
  }

  // mode: 0 = file names, 1 = unfinished large files, 2 = file versions
  private void listFiles(int mode, String bucketId) {
    // True when this call continues the previous listing instead of starting over.
    boolean append = false;
    TextBuffer url = new TextBuffer();

    // Continues only if the previous call used the same mode and a cursor remains: pageToken for
    // versions, or startToken for any mode.
    if(lastListMode == mode && ((mode == 2 && pageToken.length() > 0) ||
                                (startToken.length() > 0)))
      append = true;

    // A key limited to a name prefix uses it as the default prefix, and it stays stored in prefix
    // for later calls.
    if(lengthOf(accountInfo.getNamePrefix()) > 0 && prefix.length() == 0)
      prefix.set(accountInfo.getNamePrefix());
    addParam("bucketId", bucketId);
    // Unfinished large files take the prefix as "namePrefix"; the other listings use "prefix".
    addParamIfSet(mode == 1 ? "namePrefix" : "prefix", prefix.value());

    switch(mode) {
      case 0:
        appendApiPath("b2_list_file_names", url);
        addParamIfSet("delimiter", delimiter.value());
        addIntParamIf(maxResults != -1, "maxFileCount", maxResults);
        if(append)
          addParam("startFileName", startToken.value());
        break;
      case 1:
        appendApiPath("b2_list_unfinished_large_files", url);
        if(append)
          addParam("startFileId", startToken.value());
        break;
      case 2:
        appendApiPath("b2_list_file_versions", url);
        addParamIfSet("delimiter", delimiter.value());
        addIntParamIf(maxResults != -1, "maxFileCount", maxResults);
        if(append) {
          StringList sl = new StringList();
          split(pageToken.value(), "<#[|]#>", sl);
          // A cursor "a.txt<#[|]#>4_z" sends startFileName "a.txt" and startFileId "4_z"; a cursor
          // with no id sends only the name.
          addParam("startFileName", sl.get(0));
          addParamIf(sl.size() == 2, "startFileId", sl.get(1));
        }
        break;
    }
    request(url.value(), 1, "");
    // Earlier results are kept only when accumulatePages is on and the same listing continues;
    // otherwise files is replaced.
    if(!accumulatePages || lastListMode != mode || !append)
      files.clear();
    parseFiles();
    switch(mode) {
      case 0:
        if(!readOptional("/json/nextFileName", true, startToken))
          startToken.clear();
        break;
      case 1:
        if(!readOptional("/json/nextFileId", true, startToken))
          startToken.clear();
        break;
      case 2:
        // The next version cursor is nextFileName, with "<#[|]#>" and nextFileId appended when
        // that id is present and not null.
        if(!readOptional("/json/nextFileName", true, pageToken))
          pageToken.clear();
        else {
          if(containsPath("/json/nextFileId")) {
            if(!isNull()) {
              pageToken.append("<#[|]#>");
              pageToken.append(currentValue());
            }
          }
        }
        break;
    }
    lastListMode = mode;
  }

  /**
   * Pages through version listings using the file name as prefix, up to 10000 per page, and keeps
   * only exact name matches; e.g. prefix "a" also returns "ab", which is skipped. It stops when
   * the reply has neither nextFileName nor nextFileId.
   */
  private void collectVersionNames(String bucketId, String fileName, StringList versions) {
    TextBuffer url = new TextBuffer();
    TextBuffer nextFileName = new TextBuffer();
    TextBuffer nextFileId = new TextBuffer();

    appendApiPath("b2_list_file_versions", url);
    do {
      addParam("bucketId", bucketId);
      addIntParam("maxFileCount", 10000);
      addParam("prefix", fileName);
      addParamIfSet("startFileName", nextFileName.value());
      addParamIfSet("startFileId", nextFileId.value());
      request(url.value(), 1, "");
      selectPath("/json/files");
      int count = getChildCount();
      // Listing elements are addressed from 1 to count.
      for(int i = 1; i <= count; i++) {
        selectElementPath("/json/files", i, "/fileName");
        if(compare(fileName, currentValue()) == 0) {
          selectElementPath("/json/files", i, "/fileId");
          versions.add(currentValue());
        }
      }
      if(!readOptional("/json/nextFileName", true, nextFileName))
        nextFileName.clear();
      if(!readOptional("/json/nextFileId", true, nextFileId))
        nextFileId.clear();
    } while(nextFileName.length() > 0 || nextFileId.length() > 0);
  }

  /**
   * partNumber is an in/out cursor: its current value is sent as startPartNumber, and it is
   * replaced by nextPartNumber or cleared on the last page. parts is cleared on the first page
   * (empty cursor), or on any page when next is set without accumulatePages.
   */
  private void listParts(String fileId, int maxParts, boolean next, Vector parts, TextBuffer partNumber) {
    TextBuffer url = new TextBuffer();
    appendApiPath("b2_list_parts", url);
    addParam("fileId", fileId);
    addIntParamIf(partNumber.length() > 0, "startPartNumber", partNumber.toInt());
    addIntParamIf(maxParts != -1, "maxPartCount", maxParts);
    request(url.value(), 1, "");
    if((next && !accumulatePages) || partNumber.length() == 0)
      parts.clear();
    parseParts(next, parts);
    if(!readOptional("/json/nextPartNumber", true, partNumber))
      partNumber.clear();
  }

  /**
   * apiUrl and downloadUrl must both be present, otherwise code 600 is thrown. The restriction
   * fields are stored only when present and not null, and capabilities are joined with commas.
   */
  private void parseAuthorizeResponse() {
    if(readValue("/json/apiUrl", apiUrl) && readValue("/json/downloadUrl", downloadUrl)) {
      if(containsPath("/json/accountId"))
        accountInfo.setAccountId(currentValue());
      if(containsPath("/json/allowed/bucketId") && !isNull())
        accountInfo.setBucketId(currentValue());
      if(containsPath("/json/allowed/bucketName") && !isNull())
        accountInfo.setBucketName(currentValue());
      if(containsPath("/json/allowed/namePrefix") && !isNull())
        accountInfo.setNamePrefix(currentValue());
      if(containsPath("/json/authorizationToken")) {
        accountInfo.setAuthToken(currentValue());
        authToken.set(currentValue());
      }
      if(containsPath("/json/allowed/capabilities")) {
        StringList sl = new StringList();
        readArray(sl);
        join(sl, ",", workBuffer);
        accountInfo.setCapabilities(workBuffer.value());
      }
      if(containsPath("/json/absoluteMinimumPartSize"))
        accountInfo.setMinimumPartSize(getLongValue());
      if(containsPath("/json/recommendedPartSize")) {
        long len = getLongValue();
        accountInfo.setRecommendedPartSize(len);
        // The recommended size replaces FragmentSize only while it is unset or the key changed, so
        // a size set by hand survives re-authorization with the same key. Values above the int
        // range are capped at Integer.MAX_VALUE.
        if(fragmentSize == -1 || partSizeDirty) {
          fragmentSize = len > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)len;
          simpleUploadLimit = len * 2L;
          partSizeDirty = false;
        }
      }
    }
    else
      throw new ApiException(600,
                             "The server's response did not include the required information.");
  }

  /**
   * Builds a BucketInfo per element, adds it to buckets and reports it, then reports each
   * bucketInfo entry through onTextEntry keyed by bucket id. includeAsFileInfo also copies those
   * entries into fileInfoList.
   */
  private void parseBuckets(boolean includeMetadata, boolean includeAsFileInfo) {
    selectPath("/json/buckets");
    TextBuffer parent = new TextBuffer();
    int count = getChildCount();
    for(int i = 1; i <= count; i++) {
      selectElement("/json/buckets", i);
      parent.set(getPath());
      BucketInfo t = new BucketInfo();
      if(hasPath(parent.value(), "/bucketId"))
        t.setBucketId(currentValue());
      if(hasPath(parent.value(), "/bucketType"))
        t.setBucketType(currentValue());
      if(hasPath(parent.value(), "/bucketName"))
        t.setBucketName(currentValue());
      if(hasPath(parent.value(), "/revision"))
        t.setRevision(getLongValue());
      buckets.add(t);
      onFileEntry(t.getBucketId(), t.getBucketName(), t.getBucketType(), t.getRevision());
      if(includeMetadata) {
        if(hasPath(parent.value(), "/bucketInfo") && getChildCount() > 0) {
          parent.set(getPath());
          parseFileInfo(parent.value(), t.getBucketId(), "", includeAsFileInfo ? fileInfoList : null);
        }
      }
    }
  }

  /**
   * Fills one B2FileInfo per listed file, appends it to files and reports it; with
   * ListWithMetadata its fileInfo entries are reported keyed by bucket id and file id.
   */
  private void parseFiles() {
    selectPath("/json/files");
    TextBuffer parent = new TextBuffer();
    int count = getChildCount();
    B2FileInfo rs;
    for(int i = 1; i <= count; i++) {
      selectElement("/json/files", i);
      parent.set(getPath());
      rs = new B2FileInfo();
      parseFile(parent.value(), rs);
      files.add(rs);
      onFileDetail(rs.getFileId(), rs.getFileName(), rs.getBucketId(), rs.getContentLength(), rs.getContentType(), rs.getUploadTimestamp(),
        rs.getSrcLastModified(), rs.getAction(), rs.getContentSha1());
      if(listWithMetadata) {
        if(hasPath(parent.value(), "/fileInfo") && getChildCount() > 0) {
          parent.set(getPath());
          parseFileInfo(parent.value(), rs.getBucketId(), rs.getFileId(), (Vector)null);
        }
      }
    }
  }

  /**
   * Null values are skipped, and a contentSha1 of "none" in any letter case is not stored. The
   * source modification time comes from the nested fileInfo map.
   */
  private void parseFile(String path, B2FileInfo rs) {
      if(hasPath(path, "/bucketId"))
        rs.setBucketId(currentValue());
      if(hasPath(path, "/contentType") && !isNull())
        rs.setContentType(currentValue());
      if(hasPath(path, "/uploadTimestamp"))
        rs.setUploadTimestamp(getLongValue());
      if(hasPath(path, "/fileId") && !isNull())
        rs.setFileId(currentValue());
      if(hasPath(path, "/action"))
        rs.setAction(currentValue());
      if(hasPath(path, "/contentMd5") && !isNull())
        rs.setContentMd5(currentValue());
      if(hasPath(path, "/fileInfo/src_last_modified_millis") && !isNull())
        rs.setSrcLastModified(getLongValue());
      if(hasPath(path, "/fileName"))
        rs.setFileName(currentValue());
      if(hasPath(path, "/contentSha1") && !isNull() &&
         compareIgnoreCase("none", currentValue()) != 0)
        rs.setContentSha1(currentValue());
      if(hasPath(path, "/contentLength"))
        rs.setContentLength(getLongValue());
  }

  /**
   * Entries are reported only when a parent id is given, and they are collected only when vfl is
   * non-null.
   */
  private void parseFileInfo(String path, String parentId, String fileName, Vector vfl) {
    boolean append = lengthOf(parentId) > 0;
    selectPath(path);
    StringPair sp;
    int k, count = getChildCount();
    for(k = 1; k <= count; k++) {
      selectElement(path, k);
      if(vfl != null) {
        sp = new StringPair();
        sp.setName(getElementName());
        sp.setValue(currentValue());
        vfl.add(sp);
      }
      if(append)
        onTextEntry(parentId, fileName, getElementName(), currentValue());
    }
  }

  /**
   * append only controls whether each part is reported through onRecord; parts always receives it.
   */
  private void parseParts(boolean append, Vector parts) {
    selectPath("/json/parts");
    TextBuffer parent = new TextBuffer();
    ParseState ps;
    int count = getChildCount();
    for(int i = 1; i <= count; i++) {
      selectElement("/json/parts", i);
      parent.set(getPath());
      ps = new ParseState();
      if(hasPath(parent.value(), "/uploadTimestamp"))
        ps.setLength(getLongValue());
      if(hasPath(parent.value(), "/contentMd5") && !isNull())
        ps.setContentMd5(currentValue());
      if(hasPath(parent.value(), "/partNumber"))
        ps.setPartNumber(getIntValue());
      if(hasPath(parent.value(), "/contentSha1"))
        ps.setContentSha1(currentValue());
      if(hasPath(parent.value(), "/contentLength"))
        ps.setLength(getLongValue());
      parts.add(ps);
      if(append)
        onRecord(ps.getPartNumber(), ps.getContentMd5(), ps.getContentLength(), ps.getUploadTimestamp(), ps.getContentSha1());
    }
  }

  /**
   * url holds the API path on entry and the returned upload URL on exit. Part URLs are requested
   * by file id, and plain upload URLs by bucket id.
   */
  private void getUploadUrl(String id, boolean getPartUrl, TextBuffer url, TextBuffer token) {
    appendApiPath(getPartUrl ? "b2_get_upload_part_url" : "b2_get_upload_url", url);
    addParam(getPartUrl ? "fileId" : "bucketId", id);
    request(url.value(), 1, "");
    selectPath("/json/uploadUrl");
    url.set(currentValue());
    selectPath("/json/authorizationToken");
    token.set(currentValue());
  }

  /**
   * Starts a large file at part 1 unless a resumed file id exists, uploads the remaining bytes in
   * fragments from startByte, then finishes, clears the resume state and returns the file id. A
   * failure skips the clearing, so ResumableUploadState can still be read to resume later.
   */
  private String resumeUpload(String bucketId, String fileName, long remaining) {
    boolean containsFile = false;
    TextBuffer tb = new TextBuffer();
    try {
      keepAlive = true;
      resetConnection();
      if(resumeFileId.length() == 0) {
        resumeFileId.set(startLargeFile(bucketId, fileName));
        resumePartNumber = 1;
      }
      // Once startByte reaches the total, only the finish step runs.
      if(startByte < remaining) {
        if(remaining > 0 || uploadStream != null) {
          // When a temp file is used the content is copied there first, and its size replaces the
          // measured length.
          if(useTempFile()) {
            createTempFile(tb);
            writeToTempFile(tb.value(), true, uploadBody, uploadStream);
            containsFile = true;
            remaining = fileLength(tb.value());
          }
        }
        // Fetches a part URL and token only when resumed state did not supply both.
        if(resumeUploadUrl.length() == 0 || resumeAuthToken.length() == 0)
          getUploadUrl(resumeFileId.value(), true, resumeUploadUrl, resumeAuthToken);
        uploadInFragments(remaining, uploadBody, tb.value());
      }
      finishLargeFile(resumeFileId.value());
      workBuffer.set(resumeFileId.value());
      startByte = 0L;
      resumePartNumber = 0;
      resumeUploadUrl.clear();
      resumeAuthToken.clear();
      resumeFileId.clear();
      return workBuffer.value();
    }
    finally {
      keepAlive = false;
      // The temp file is deleted whether or not the upload succeeded.
      if(containsFile)
        deleteFile(tb.value());
      resetRequestState();
    }
  }

  /**
   * Measures the content, optionally spools it to a temp file, sets Content-Length and the digest
   * header, then sends either the in-memory bytes or the temp file. endUpload and temp-file
   * deletion run even on failure.
   */
  private void uploadContent(String url, String token, boolean upload) {
    openUploadSource();
    long len = getUploadLength(uploadBody);
    boolean containsFile = false;
    TextBuffer tb = new TextBuffer();

    if(upload && (len > 0 ||
                  uploadStream != null)) {
      if(useTempFile()) {
        createTempFile(tb);
        writeToTempFile(tb.value(), true, uploadBody, uploadStream);
        containsFile = true;
        len = fileLength(tb.value());
      }
    }
    try {
      setContentLength(len);
      // Hashes the temp file when there is one, otherwise the configured source; the result lands
      // in workBuffer and goes out as the header.
      prepareUploadStream(tb.value(), (ByteBuffer2) null, workBuffer);
      addHeader("X-Bz-Content-Sha1", workBuffer.value());
      super.setAuthorization(token);
      if(isEmpty(tb.value()))
        sendBytes(url, 2, uploadBody.getBytes(), uploadBody.length(), true);
      else
        request(url, 2, "");
    }
    finally {
      endUpload();
      if(containsFile)
        deleteFile(tb.value());
    }
  }

  /**
   * Hashes the fragment and sends it as the current part. Code 702 (bad or expired part token, or
   * server busy) gets one retry with a freshly fetched part URL and token; a second failure, or
   * any other code, propagates.
   */
  @Override
  protected void uploadFragment(ByteBuffer2 buffer, long len) {
    TextBuffer hash = new TextBuffer();
    try {
      prepareUploadStream("", buffer, hash);
      uploadPart(buffer, hash.value());
    }
    catch(ApiException ae) {
      if(ae.getCode() == 702) {
        retryUpload = true;
        resetRequestState();
        getUploadUrl(resumeFileId.value(), true, resumeUploadUrl, resumeAuthToken);
        uploadPart(buffer, hash.value());
      }
      else
        throw ae;
    }
    finally {
      retryUpload = false;
      resetRequestState();
    }
  }

  /**
   * startByte and the part number advance only after sendBytes returns, so a failed part is
   * retried under the same number. pendingOperation 3 keeps sendBytes from replacing the part
   * token with authToken.
   */
  private void uploadPart(ByteBuffer2 buffer, String sha1) {
    pendingOperation = 3;
    super.setAuthorization(resumeAuthToken.value());
    addIntHeader("X-Bz-Part-Number", resumePartNumber);
    addHeader("X-Bz-Content-Sha1", sha1);
    sendBytes(resumeUploadUrl.value(), 2, buffer.getBytes(), buffer.length(), true);
    startByte += (long) buffer.length();
    resumePartNumber++;
  }

  /**
   * Normalizes the base, adds extraParams, moves any query string already in the base into params,
   * then writes every param back encoded. E.g. "...?a=1&b" yields a=1 and b with an empty value,
   * and "=x" is dropped.
   */
  private void buildRequestUrl(String base, TextBuffer url) {
    url.set(base);
    url.normalize();
    for(int i = 0; i < extraParams.size(); i++) {
      NameValuePair nvp = (NameValuePair)extraParams.get(i);
      addParam(nvp.getName(), nvp.getValue());
    }
    int q = url.indexOf('?');
    if(q > -1) {
      StringList qs = new StringList();
      split(url.substring(q + 1), "&", qs);
      url.retainRange(0, q);
      TextBuffer name = new TextBuffer();
      TextBuffer value = new TextBuffer();
      for(int i = 0; i < qs.size(); i++) {
        name.set(qs.get(i));
        q = name.indexOf('=');
        if(q >= 0 && q < name.length() - 1) {
          if(q <= 0)
            continue;
          value.set(name.substring(q + 1));
          name.retainRange(0, q);
        }
        else {
          value.clear();
        }
        addParam(name.value(), value.value());
      }
    }
    NameValuePair nvp = null;
    for(int i = 0; i < params.size(); i++) {
      nvp = (NameValuePair)params.get(i);
      url.append(i > 0 ? '&' : '?');
      url.appendEncoded(nvp.getName());
      url.append('=');
      url.appendEncoded(nvp.getValue());
    }
  }

  /**
   * Parses rawHeaders into the headers list. A line without a colon continues the previous header,
   * joined with a space; e.g. "X-A: 1" followed by "  2" gives X-A "1 2". Such lines before the
   * first header are dropped.
   */
  protected void parseResponseHeaders() {
    TextBuffer header = new TextBuffer();
    LineReader lh = new LineReader();
    NameValuePair nvp = null;
    lh.setInput(rawHeaders.value(), "\r\n");
    lh.setIgnoreEmpty(true);
    while(lh.hasNext()) {
      header.set(lh.next());
      int q = header.indexOf(':');
      if(q >= 0) {
        nvp = new NameValuePair();
        nvp.setName(header.value(), q);
        header.deletePrefix(q + 1);
        header.trim();
        nvp.setValue(header.value());
        headers.add(nvp);
      }
      else if(nvp != null) {
        header.trim();
        nvp.appendValue(" ");
        nvp.appendValue(header.value());
      }
    }
  }

  /**
   * Writes every header back as "Name: value\r\n" into the base class's other headers.
   */
  private void buildHeaders() {
    TextBuffer tb = new TextBuffer();
    NameValuePair nvp = null;
    for(int i = 0; i < headers.size(); i++) {
      nvp = (NameValuePair)headers.get(i);
      tb.append(nvp.getName());
      tb.append(": ");
      tb.append(nvp.getValue());
      tb.append("\r\n");
    }
    super.setOtherHeaders(tb.value());
  }

  @Override
  protected void sendBytes(String remotePath, int command, byte[] data,
                        int len, boolean retryOnFail) {
    // A negative length means the whole array.
    if(len < 0) len = data.length;

    TextBuffer sb = new TextBuffer();
    try {
      // Only plain API calls (pendingOperation 0) get authToken; downloads, uploads and parts set
      // their own authorization beforehand.
      if(pendingOperation == 0)
        setAuthorization(authToken.value());
      buildRequestUrl(remotePath, sb);
      parseResponseHeaders();
      buildHeaders();
      setUrl(sb.value());
      setBody(data, 0, len);
      execute(command, retryOnFail);
    }
    finally {
      // keepAlive keeps the connection open between the calls of a multi-request operation. The
      // request state, including pendingOperation, is always reset after a send.
      if(!keepAlive) {
        resetConnection();
      }
      finishRequest();
      resetRequestState();
    }
  }

  @Override
  protected void resetRequestState() {
    // Back to 0 so the next request is treated as a plain API call.
    pendingOperation = 0;
    if(retryUpload) {
      headers.clear();
      extraParams.clear();
    }
    else
      super.resetRequestState();
    // Credentials, content type, other headers and request option are cleared on every reset,
    // retry or not.
    super.setUser("");
    super.setPassword("");
    super.setAuthorization("");
    super.setContentType("");
    super.setOtherHeaders("");
    super.setRequestOption("");
  }

  /**
   * Parses the error response and throws a matching ApiException.
   *
   * @param extraInfo The received response data.
   */
  @Override
  protected void handleErrorResponse(TextBuffer extraInfo) {
    TextBuffer errorMessage = new TextBuffer();
    resetJsonParser();
    try {
      jsonParser.setInput(extraInfo.value());
      jsonParser.parse();
      // The message starts with the reply's code field, so the checks below match on that text.
      jsonParser.locate("/json/code");
      errorMessage.format("Server Error [%s]", new Object[]{currentValue()});
      if(containsPath("/json/message") && !isNull())
        errorMessage.appendFormat(": %s", new Object[]{currentValue()});
    }
    catch(Exception e) {
      // A body that is not JSON still yields an exception, with code 600 unless the text matches
      // below.
      errorMessage.set("Unable to parse the response error from the received data.");
    }
    // Checked in order: token errors, then a busy service (702, which uploadFragment retries),
    // then unauthorized or unsupported (603); anything else is 600.
    if(errorMessage.contains("bad_auth_token")
       || errorMessage.contains("expired_auth_token")) {
      // 700 for plain calls, after clearing authToken so the next call re-authorizes; 701 for
      // token downloads; 702 for uploads. Part uploads also clear their URL and token and fall
      // through into the upload case. Authorization (-1) keeps 700 and clears nothing.
      int chunkType = 700;
      switch(pendingOperation) {
        case 0:
          authToken.clear();
          break;
        case 1:
          chunkType = 701;
          break;
        case 3:
          resumeAuthToken.clear();
          resumeUploadUrl.clear();
        case 2:
          chunkType = 702;
          break;
      }
      throw new ApiException(chunkType, errorMessage.value());
    }
    else if(errorMessage.contains("service_unavailable") &&
            errorMessage.contains("busy"))
      throw new ApiException(702, errorMessage.value());
    else if(errorMessage.contains("unauthorized") ||
            errorMessage.contains("unsupported"))
      throw new ApiException(603, errorMessage.value());
    throw new ApiException(600, errorMessage.value());
  }

  /**
   * Each callback forwards its arguments unchanged to the parent listener when the constructor
   * found one, and does nothing otherwise.
   */
  @Override
  public void onTextEntry(String p, String n, String v, String a) {
    if(recordListener != null)
      recordListener.onTextEntry(p, n, v, a);
  }

  @Override
  public void onFileEntry(String p, String n, String a, long s) {
    if(recordListener != null)
      recordListener.onFileEntry(p, n, a, s);
  }

  @Override
  public void onFileDetail(String account, String bucket, String type, long lastModified,
                           String hash, long fileTimestamp, long length, String method,
                           String file) {
    if(recordListener != null)
      recordListener.onFileDetail(account, bucket, type, lastModified, hash, fileTimestamp, length, method, file);
  }

  /**
   * Not called by this class; it is forwarded like the other callbacks.
   */
  @Override
  public void handleFlags(int flags, int index, boolean[] f) {
    if(recordListener != null)
      recordListener.handleFlags(flags, index, f);
  }

  @Override
  public void onRecord(int pass, String path, long aSize, long bytes, String name) {
    if(recordListener != null)
      recordListener.onRecord(pass, path, aSize, bytes, name);
  }
}
