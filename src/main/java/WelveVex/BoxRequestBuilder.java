package WelveVex;

import java.util.Vector;

/**
 * The BoxRequestBuilder type communicates with the Box cloud storage service
 * using the Box REST API (V2). It covers files, folders, shared links, locks,
 * metadata, file versions, searches and simple or chunked uploads.
 */
public class BoxRequestBuilder extends ApiRequest implements ElementListener {

// Private Data

private AccountInfo account = new AccountInfo();
private Vector resources = new Vector();
private Vector searchResults = new Vector();
private Vector resourceList = new Vector();

private int createLinkAccess;
private boolean allowDownloads;
private TextBuffer createLinkExpiration = new TextBuffer();
private TextBuffer createLinkPassword = new TextBuffer();
private TextBuffer defaultAccountFields = new TextBuffer();
private TextBuffer defaultResourceFields = new TextBuffer();
private int downloadType;
private boolean hashSimpleUploads;
private int maxResults;
private int maxSearchResults;
private TextBuffer metadataUpdateOrder = new TextBuffer();
private ByteBuffer2 resourceData = new ByteBuffer2();
private TextBuffer resourceName = new TextBuffer();
private TextBuffer resumeUrl = new TextBuffer();
private TextBuffer retryAfter = new TextBuffer();
private TextBuffer uploadSessionId = new TextBuffer();
private int thumbnailFormat;
private int thumbnailSize;
private TextBuffer clientCreatedTime = new TextBuffer();
private TextBuffer clientModifiedTime = new TextBuffer();
private TextBuffer uploadExpDate = new TextBuffer();
private TextBuffer versionId = new TextBuffer();
private TextBuffer fileVersionId = new TextBuffer();

private ElementListener listener = null;

private HashEngine hashEngine;
private MimeMessage mimeMessage;
private boolean noContentType;
private boolean queryFixed;
private int lastListType;
private boolean inResourceLookup;

private TextBuffer uploadTempFile = new TextBuffer();

// Constructors
/**
 * Instantiates a new instance of the BoxRequestBuilder class using the
 * specified owner and context objects.
 *
 * @param owner   the owner object (used as the listener when it implements ElementListener).
 * @param context the context object.
 */
public BoxRequestBuilder(Object owner, Object context) {
super(owner, context);

// Events are forwarded only when the owner implements ElementListener. Otherwise they are dropped.
if (owner instanceof ElementListener) {
  listener = (ElementListener)owner;
}

this.hashEngine = new HashEngine(owner, context);
this.mimeMessage = new MimeMessage(owner, context);
resetState();
}

// Private Methods

private void resetState() {

createLinkAccess = 0;
allowDownloads = true;
downloadType = 0;
partSize = -1;
hashSimpleUploads = false;

noContentType = false;
queryFixed = false;
// -1 means no listing has run yet, so the first listing never reuses a stale marker.
lastListType = -1;
maxResults = -1;
maxSearchResults = -1;
inResourceLookup = false;
thumbnailFormat = 0;
thumbnailSize = 0;

setContentType("application/json");
setFormat(1);

this.account.reset();
this.createLinkExpiration.clear();
this.createLinkPassword.clear();
// The default field lists are sent as "fields", so responses include every property that
// fillAccount and parseResource read.
this.defaultAccountFields.set("address,created_at,enterprise,id,login,max_upload_size,modified_at,my_tags,name,phone,role,space_amount,space_used,status,type");
this.defaultResourceFields.set("content_created_at,content_modified_at,created_at,created_by,description,etag,expires_at,file_version,id,item_status,modified_at,modified_by,name,owned_by,parent,purged_at,sha1,shared_link,size,sync_state,tags,trashed_at,type");
this.hashEngine.reset();
this.resources.clear();
this.metadataUpdateOrder.clear();
this.mimeMessage.reset();
this.searchResults.clear();
this.resourceList.clear();

this.resourceData.clear();
this.resourceName.clear();
this.resumeUrl.clear();
this.retryAfter.clear();
this.uploadSessionId.clear();
this.uploadTempFile.clear();

this.clientCreatedTime.clear();
this.clientModifiedTime.clear();
this.uploadExpDate.clear();
this.versionId.clear();
this.fileVersionId.clear();
}

// Public Properties
/**
 * Gets the account object filled by the {@link #getAccountInfo getAccountInfo} method.
 *
 * @return the account.
 */
public AccountInfo getAccount() {
return(this.account);
}

/**
 * Gets the access level for links created by the {@link #createLink createLink} method.
 *
 * @return the link access level.
 */
public int getCreateLinkAccess() {
return(this.createLinkAccess);
}

/**
 * Sets the access level for links created by the {@link #createLink createLink} method.
 *
 * @param value (int) the link access level.
 * <blockquote>
 * <code>0</code> = Anyone with the link ("open").<br>
 * <code>1</code> = Anyone in the company ("company").<br>
 * <code>2</code> = Only collaborators ("collaborators").<br>
 * </blockquote>
 */
public void setCreateLinkAccess(int value) {
  // Accepts only 0 to 2. Out-of-range values raise error 202, and the current setting stays
  // unchanged.
  if (value < 0 || value > 2) {
    throw (new ApiException(202,
      "CreateLinkAccess must be set to 0, 1, or 2."));
  }

this.createLinkAccess = value;
}

/**
 * Gets the download type selector for the {@link #downloadFile downloadFile}
 * method.
 *
 * @return the download type.
 */
public int getDownloadType() {
return(this.downloadType);
}

/**
 * Sets the download type selector for the {@link #downloadFile downloadFile}
 * method.
 *
 * @param value (int) the download type to set.
 * <blockquote>
 * <code>0</code> = Downloads the content of the file.<br>
 * <code>1</code> = Downloads the thumbnail of the file.<br>
 * </blockquote>
 */
public void setDownloadType(int value) {
  if (value < 0 || value > 1) {
    throw (new ApiException(202,
      "DownloadType must be set to 0 or 1."));
  }

this.downloadType = value;
}

/**
 * Gets the maximum number of results to return per call when listing folder
 * contents or file versions.
 *
 * @return the maximum results per call.
 */
public int getMaxResults() {
return(this.maxResults);
}

/**
 * Sets the maximum number of results to return per call when listing folder
 * contents or file versions.
 *
 * @param value (int) -1 or 1 to 1000 (inclusive); -1 sends no limit.
 */
public void setMaxResults(int value) {
  // The API accepts at most 1000 results per page. -1 means no "limit" parameter is sent.
  if ((value != -1 && value < 1) || value > 1000) {
    throw (new ApiException(202,
      "Valid values for MaxResults are -1 or 1-1000 (inclusive)."));
  }

this.maxResults = value;
}

/**
 * Gets the maximum number of results to return per call to the
 * {@link #search search} method.
 *
 * @return the maximum search results per call.
 */
public int getMaxSearchResults() {
return(this.maxSearchResults);
}

/**
 * Sets the maximum number of results to return per call to the
 * {@link #search search} method.
 *
 * @param value (int) -1 or 1 to 200 (inclusive); -1 sends no limit.
 */
public void setMaxSearchResults(int value) {
  // Search pages are capped at 200. -1 means no "limit" parameter is sent.
  if ((value != -1 && value < 1) || value > 200) {
    throw (new ApiException(202,
      "Valid values for MaxSearchResults are -1 or 1-200 (inclusive)."));
  }

this.maxSearchResults = value;
}

/**
 * Gets the metadata items read by the {@link #listMetadata listMetadata} method
 * and used by the metadata update methods.
 *
 * @return a Vector of metadata items.
 */
public Vector getResources() {
return(this.resources);
}

/**
 * Gets the additional query parameters added with the
 * {@link #addQueryParam addQueryParam} method.
 *
 * @return a Vector of name/value pairs.
 */
public Vector getSearchResults() {
return(this.searchResults);
}

/**
 * Gets the downloaded data, or the data to upload, as a byte array.
 *
 * @return the resource data as a byte array.
 */
public byte[] getResourceData() {
return(this.resourceData.getBytes());
}

/**
 * Sets the data to upload as a byte array.
 *
 * @param value (byte[]) the data to upload.
 */
public void setResourceData(byte[] value) {
this.resourceData.setBytes(value);
}

/**
 * Gets the marker or offset of the next page when listing folder contents or
 * the trash.
 *
 * @return the marker of the next page, or an empty string.
 */
public String getResourceName() {
return(this.resourceName.toString());
}

/**
 * Sets the marker or offset of the next page when listing folder contents or
 * the trash.
 *
 * @param value (String) the marker to set.
 */
public void setResourceName(String value) {
this.resourceName.set(value);
}

/**
 * Gets the resources read by the listing methods and by
 * {@link #getResourceInfo getResourceInfo}.
 *
 * @return a Vector of resources.
 */
public Vector getResourceList() {
return(this.resourceList);
}

/**
 * Returns the URL of the current chunked upload session.
 *
 * @return the resume URL.
 */
public String getResumeUrl() {
return(this.resumeUrl.toString());
}

/**
 * Sets the URL of the chunked upload session to use.
 *
 * @param value (String) the resume URL to set.
 */
public void setResumeUrl(String value) {
this.resumeUrl.set(value);
}

/**
 * Returns the offset of the next page of search results.
 *
 * @return the offset of the next page, or an empty string.
 */
public String getUploadSessionId() {
return(this.uploadSessionId.toString());
}

/**
 * Sets the offset of the next page of search results.
 *
 * @param value (String) the offset to set.
 */
public void setUploadSessionId(String value) {
this.uploadSessionId.set(value);
}

/**
 * Gets the format of thumbnails downloaded by {@link #downloadFile downloadFile}.
 *
 * @return the thumbnail format (0 = JPG, 1 = PNG).
 */
public int getThumbnailFormat() {
return(this.thumbnailFormat);
}

/**
 * Sets the format of thumbnails downloaded by {@link #downloadFile downloadFile}.
 *
 * @param value (int) 0 for JPG or 1 for PNG.
 */
public void setThumbnailFormat(int value) {
  if (value < 0 || value > 1) {
    throw (new ApiException(202,
      "ThumbnailFormat must be set to 0 or 1"));
  }

this.thumbnailFormat = value;
}

/**
 * Gets the size of thumbnails downloaded by {@link #downloadFile downloadFile}.
 *
 * @return the thumbnail size selector.
 */
public int getThumbnailSize() {
return(this.thumbnailSize);
}

/**
 * Sets the size of thumbnails downloaded by {@link #downloadFile downloadFile}.
 *
 * @param value (int) a value from 0 to 6 (inclusive) selecting 32, 64, 94,
 * 128, 160, 256 or 320 pixels.
 */
public void setThumbnailSize(int value) {
  // The index maps to a pixel size in writeThumbnailSize. For example, 3 gives 128, which is sent
  // as both min_height and min_width.
  if (value < 0 || value > 6) {
    throw (new ApiException(202,
      "ThumbnailSize must be set to a value in the range 0-6 (inclusive)."));
  }

this.thumbnailSize = value;
}

/**
 * Gets the offset of the next page of file versions.
 *
 * @return the offset of the next page, or an empty string.
 */
public String getFileVersionId() {
return(this.fileVersionId.toString());
}

/**
 * Sets the offset of the next page of file versions.
 *
 * @param value (String) the offset to set.
 */
public void setFileVersionId(String value) {
this.fileVersionId.set(value);
}

// Public Methods

/**
 * Resets all properties back to their default values.
 */
@Override
public void reset() {
super.reset();
resetState();
}

/**
 * Reads or writes the specified property from the PropertyRequest parameter.
 *
 * @param request (PropertyRequest) identifies the property.
 *
 * @return the property value, if applicable.
 */
@Override
protected String readProperty(PropertyRequest request) throws ApiException {
int index;

if (request.matchesName("AccountMaxFileSize") && request.isValueless()) {
  return(account.getMaxUploadSize() + "");

}
else if (request.matchesName("ClientCreatedTime")) {
  if (request.isValueless()) {
    return(clientCreatedTime.toString());
  }

  this.clientCreatedTime.set(request.getValue());
}
else if (request.matchesName("ClientModifiedTime")) {
  if (request.isValueless()) {
    return(clientModifiedTime.toString());
  }

  this.clientModifiedTime.set(request.getValue());
}
else if (request.matchesName("CreateLinkAccess")) {
  if (request.isValueless()) {
    return(getCreateLinkAccess() + "");
  }

  setCreateLinkAccess(request.getIntegerValue());
}
else if (request.matchesName("CreateLinkAllowDownloads")) {
  if (request.isValueless()) {
    return(allowDownloads ? "True" : "False");
  }

  this.allowDownloads = request.getBooleanValue();
}
else if (request.matchesName("CreateLinkExpiration")) {
  if (request.isValueless()) {
    return(createLinkExpiration.toString());
  }

  this.createLinkExpiration.set(request.getValue());
}
else if (request.matchesName("CreateLinkPassword")) {
  if (request.isValueless()) {
    return(createLinkPassword.toString());
  }

  this.createLinkPassword.set(request.getValue());
}
else if (request.matchesName("DefaultAccountFields")) {
  if (request.isValueless()) {
    return(defaultAccountFields.toString());
  }

  this.defaultAccountFields.set(request.getValue());
}
else if (request.matchesName("DefaultResourceFields")) {
  if (request.isValueless()) {
    return(defaultResourceFields.toString());
  }

  this.defaultResourceFields.set(request.getValue());
}
else if (request.matchesName("HashSimpleUploads")) {
  if (request.isValueless()) {
    return(hashSimpleUploads ? "True" : "False");
  }

  this.hashSimpleUploads = request.getBooleanValue();
}
else if (request.matchesName("MaxResults")) {
  if (request.isValueless()) {
    return(getMaxResults() + "");
  }

  setMaxResults(request.getIntegerValue());
}
else if (request.matchesName("MaxSearchResults")) {
  if (request.isValueless()) {
    return(getMaxSearchResults() + "");
  }

  setMaxSearchResults(request.getIntegerValue());
}
else if (request.matchesName("MetadataUpdateOrder")) {
  if (request.isValueless()) {
    return(metadataUpdateOrder.toString());
  }

  metadataUpdateOrder.set(request.getValue());
}
else if (request.matchesName("ResourceClientCreatedTime") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getCatalog());
  }

  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourceClientModifiedTime") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getSchema());
  }

  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourceExpirationTime") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getHost());
  }

  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourcePurgeTime") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getServerVersion());
  }

  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourceSharedLinkCanDownload") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).isAutoCommit() ? "True" : "False");
  }
  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourceSharedLinkDownloadURL") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getComment());
  }
  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("ResourceSharedLinkExpiration") && request.isValueless()) {
  index = request.getIntValue();
  if (index >= 0 && index < resourceList.size()) {
    return(((StatementSettings)resourceList.get(index)).getLogFile());
    }
  throw (new ApiException(605, "Invalid index."));
}
else if (request.matchesName("RetryAfter")) {
  if (request.isValueless()) {
    return(retryAfter.toString());
  }

  retryAfter.set(request.getValue());
}
else if (request.matchesName("ThumbnailFormat")) {
  if (request.isValueless()) {
    return(getThumbnailFormat() + "");
  }

  setThumbnailFormat(request.getIntegerValue());
}
else if (request.matchesName("ThumbnailSize")) {
  if (request.isValueless()) {
    return(getThumbnailSize() + "");
  }

  setThumbnailSize(request.getIntegerValue());
}
else if (request.matchesName("UploadExpDate") && request.isValueless()) {
  return(uploadExpDate.toString());
}
else if (request.matchesName("UploadFragmentSize") || request.matchesName("FragmentSize")) {
  if (request.isValueless()) {
    return(partSize + "");
  }
}
else if (request.matchesName("UploadTempFile")) {
  if (request.isValueless()) {
    return(uploadTempFile.toString());
  }

  uploadTempFile.set(request.getValue());
}
else if (request.matchesName("VersionId")) {
  if (request.isValueless()) {
    return(versionId.toString());
  }

  versionId.set(request.getValue());
}
else {
return(super.readProperty(request));
}

return("");
}

/**
 * Aborts the chunked upload session given by the resume URL.
 */
public void abortChunkedUpload() {
  requireNonEmpty(resumeUrl.toString(), "ResumeURL must be set before calling this method.");

// The session URL is a complete URL, so the added query parameters are not applied to it.
queryFixed = true;
sendTypedRequest(resumeUrl.toString(), 6, "", false);
resumeUrl.clear();
uploadExpDate.clear();
// Clears the session state, so the next chunked upload starts from the beginning.
startByte = 0L;
partSize = -1; }

/**
 * Adds a query parameter that is sent with the following requests.
 *
 * @param name  (java.lang.String) The name of the parameter.
 * @param value (java.lang.String) The value of the parameter.
 */
public void addQueryParam(String name, String value) {
addMetadataTo(searchResults, name, value, false);
}

/**
 * Copies a file or folder and returns the identifier of the copy.
 *
 * @param ResourceId (String) the resource Id to be copied.
 * @param ParentId (String) the parent Id for the destination folder (empty for the root folder).
 * @param NewName (String) a new name to use.
 *
 * @return the resource Id of the copy.
 */
public String copyResource(String ResourceId, String ParentId, String NewName) {
  checkParam("ResourceId", ResourceId, true, true, false);
  checkParam("ParentId", ParentId, false, true, true);

TextBuffer req = new TextBuffer();
boolean isFile = isFileId(ResourceId);

buildResourceUrl("/copy", ResourceId, req);
beginBody();

jsonWriter.startObject();

  writeStringField("name", NewName, 2);
jsonWriter.name("parent");
jsonWriter.startObject();
  writeField("id", getUploadPathOrNull((idLength(ParentId) > 0) ? ParentId : "d:0"));
jsonWriter.endObject();
  writeStringField("version", isFile ? versionId.toString() : "", 2);

jsonWriter.endObject();
sendRequest(req.toString(), 2, jsonWriter.toText());
return(parseCreatedId(isFile));
}

/**
 * Creates a new folder and returns its identifier.
 *
 * @param FolderName (String) the name of the folder to create.
 * @param ParentId (String) the parent Id for the new folder (empty for the root folder).
 *
 * @return the resource Id for the newly created folder.
 */
public String createFolder(String FolderName, String ParentId) {
  requireNonEmpty(FolderName, "FolderName must be specified when calling this method.");
  checkParam("ParentId", ParentId, false, true, true);

beginBody();

jsonWriter.startObject();

  writeField("name", FolderName);
jsonWriter.name("parent");
jsonWriter.startObject();
  writeField("id", getUploadPathOrNull((idLength(ParentId) > 0) ? ParentId : "d:0"));
jsonWriter.endObject();

jsonWriter.endObject();
sendRequest("https://api.box.com/2.0/folders", 2, jsonWriter.toText());
return(parseCreatedId(false));
}

/**
 * Creates a shared link for the specified resource.
 *
 * @param ResourceId (String) the file or folder Id to share (empty for the root folder).
 *
 * @return the shared URL.
 */
public String createLink(String ResourceId) {
  checkParam("ResourceId", ResourceId, true, true, true);

// An empty ID means the root folder, "d:0". The new URL is read from the response's shared_link.
updateSharedLink((idLength(ResourceId) > 0) ? ResourceId : "d:0", false);
setPath("/json/shared_link/url");
return(getText());
}

/**
 * Adds the pending metadata items to the specified item's metadata.
 *
 * @param ResourceId (String) the ID of the resource for which to add metadata.
 * @param Scope (String) the scope of the template ("global" when empty).
 * @param KeyName (String) the template key ("properties" when empty).
 */
public void addMetadata(String ResourceId, String Scope, String KeyName) {
  checkParam("ResourceId", ResourceId, true, true, false);

addMetadataFields(ResourceId, (idLength(Scope) > 0) ? Scope : "global",
  (idLength(KeyName) > 0) ? KeyName : "properties", false);
}

/**
 * Obtains a URL that can be embedded directly in a web page.
 *
 * @param FileId (String) the file Id to get an embeddable URL for.
 *
 * @return the expiring embed link.
 */
public String getEmbedLink(String FileId) {
  checkParam("FileId", FileId, true, false, false);

TextBuffer req = new TextBuffer();

buildResourceUrl("", FileId, req);
setPostField("fields", "expiring_embed_link");
// Only expiring_embed_link is requested. The added query parameters are not applied.
queryFixed = true;
sendRequest(req.toString(), 1, "");
setPath("/json/expiring_embed_link/url");
return(getText());
}

/**
 * Deletes the specified metadata template instance from an item.
 *
 * @param ResourceId (String) the ID of the resource for which to remove metadata.
 * @param Scope (String) the scope of the template ("global" when empty).
 * @param KeyName (String) the template key ("properties" when empty).
 */
public void deleteMetadata(String ResourceId, String Scope, String KeyName) {
  checkParam("ResourceId", ResourceId, true, true, false);

TextBuffer req = new TextBuffer();

buildResourceUrl("/metadata", ResourceId, req);
req.appendFormatted("/%s/%s", ((idLength(Scope) > 0) ? Scope : "global"), ((idLength(KeyName) > 0) ? KeyName : "properties"));
sendRequest(req.toString(), 6, "");
}

/**
 * Deletes the specified file or folder.
 *
 * @param ResourceId (String) the resource Id for the item to delete.
 */
public void deleteResource(String ResourceId) {
  // Deletes an item. The etag is sent in If-Match, so the delete fails if the item changed after
  // it was read. Folders are deleted recursively. The original headers are restored even if the
  // request fails.
  checkParam("ResourceId", ResourceId, true, true, false);

StatementSettings entry = new StatementSettings();
TextBuffer req = new TextBuffer();
TextBuffer extra = new TextBuffer();
TextBuffer contentType = new TextBuffer();

// A copy from the resource list is used when there is one. Otherwise the item is read from the
// server, which adds one request.
fetchEntryInto(ResourceId, entry);
buildResourceUrl("", ResourceId, req);
contentType.set(getSavedContentType());

try {

  if (entry.isSecure()) {
    // Items that are no longer active are deleted from the trash
    req.append("/trash");
  }

  if (idLength(entry.getUser()) > 0) {
    extra.setFormatted("If-Match: %s\r\n", entry.getUser());
  }

  if (isFolderId(ResourceId)) {
    setPostField("recursive", "true");
  }

  setExtraHeaders(extra.toString());
  sendRequest(req.toString(), 6, "");

}
finally {
  setExtraHeaders(contentType.toString());
  clearRequestState();
}
}

/**
 * Downloads the content or the thumbnail of the specified file, depending on
 * the download type.
 *
 * @param FileId (String) the file Id to download.
 */
public void downloadFile(String FileId) {
  // Only file IDs can be downloaded. An empty ID raises 604 and a folder ID raises 607.
  if (idLength(FileId) == 0) {
    throw (new ApiException(604, "FileId must be specified when calling this method."));
  }

  if (!isFileId(FileId)) {
    throw (new ApiException(607, "The specified resource is a folder and cannot be downloaded."));
  }

TextBuffer req = new TextBuffer();
TextBuffer ext = new TextBuffer();
long size = -1;
  boolean isFile = false;

// A content download first reads the file size, so the transfer knows its expected length. If that
// lookup fails, the size stays -1.
if (downloadType == 0) {
  size = fetchFileSize(FileId, versionId.toString());
  req.set("/content");
  setOptionalPostField("version", versionId.toString());
  isFile = true;
}
else {
  writeThumbnailExt(thumbnailFormat, ext);

  // The thumbnail format chooses the file extension in the path. For example, format 1 gives
  // "/thumbnail.png".
  req.setFormatted("/thumbnail.%s", ext.toString());
  writeThumbnailSize(thumbnailSize, ext);
  setPostField("min_height", ext.toString());
  setPostField("min_width", ext.toString());

  retryAfter.clear();
}

TextBuffer url = new TextBuffer();
buildResourceUrl(req.toString(), FileId, url);
startTransferCore(url.toString(), isFile, size);

// While Box is still generating a thumbnail it answers with Retry-After. The value is kept in
// RetryAfter and error 700 is raised, so the caller can wait and try again.
if (downloadType == 1) {
  retryAfter.set(getHeaderValue("Retry-After"));

  if (retryAfter.length() > 0) {
    throw (new ApiException(700,
      "The thumbnail is not ready yet; retry the request later."));
  }
}
}

/**
 * Gets the account information for the current user into the
 * {@link #getAccount getAccount} object.
 */
public void getAccountInfo() {
noContentType = true;
setPostField("fields", defaultAccountFields.toString());
sendRequest("https://api.box.com/2.0/users/me", 1, "");

this.account.reset();
fillAccount(account);
}

/**
 * Gets information about the specified item into the resource list.
 *
 * @param ResourceId (String) the resource Id (empty for the root folder).
 */
public void getResourceInfo(String ResourceId) {
  checkParam("ResourceId", ResourceId, true, true, true);

StatementSettings entry = new StatementSettings();

loadEntry((idLength(ResourceId) > 0) ? ResourceId : "d:0", entry);
resourceList.clear();
resourceList.add(entry);

onElement(entry.getUrl(), entry.getTimezone(), entry.getAlias(),
  entry.getMaxRows(), entry.getColumn(), entry.getCharset(), entry.getStartTime(),
  entry.getPrefix(), entry.getUser(), entry.getPassword(), entry.isSecure(), entry.getDialect());
}

/**
 * Gets the metadata associated with the specified item.
 *
 * @param ResourceId (String) the ID of the resource for which to get metadata items.
 * @param Scope (String) the scope of the template (empty together with KeyName for all templates).
 * @param KeyName (String) the template key.
 */
public void listMetadata(String ResourceId, String Scope, String KeyName) {
  checkParam("ResourceId", ResourceId, true, true, false);

  // Scope and KeyName must be given together. With both empty, every template instance on the item
  // is listed.
  if ((idLength(Scope) > 0 && idLength(KeyName) == 0) || (idLength(Scope) == 0 && idLength(KeyName) > 0))  {
    throw (new ApiException(202, "Scope and Schema must be specified together or not at all when calling this method."));
  }

boolean root = (idLength(Scope) == 0);
TextBuffer req = new TextBuffer();

buildResourceUrl("/metadata", ResourceId, req);
if (!root) {
  req.appendFormatted("/%s/%s", Scope, KeyName);
}

sendRequest(req.toString(), 1, "");
resources.clear();

if (root) {
  parseEntries();
}
else {
  parseFolderEntry("/json");
}
}

/**
 * Lists the resources in the specified folder, or in the trash when
 * "trash" is given.
 *
 * @param ResourceId (String) the folder Id (empty for the root folder) or "trash".
 */
public void listResources(String ResourceId) {
  // Comparing against "trash" ignores case. Any other value must be a folder ID or empty, and
  // empty means the root folder.
  if (compareStringsIgnoreCase("trash", ResourceId) == 0) {
    listItems(2, "d:trash");
  }
  else {
    checkParam("ResourceId", ResourceId, false, true, true);
    listItems(0, (idLength(ResourceId) > 0) ? ResourceId : "d:0");
  }
}

/**
 * Lists the versions of the specified file.
 *
 * @param FileId (String) the file identifier to list versions for.
 */
public void listFileVersions(String FileId) {
  checkParam("FileId", FileId, true, false, false);

listItems(3, FileId);
}

/**
 * Locks a file.
 *
 * @param FileId (String) the file Id to lock.
 * @param ExpirationDate (String) the date when the lock expires.
 * @param Locking (boolean) whether downloads remain allowed while locked.
 */
public void lockFile(String FileId, String ExpirationDate, boolean Locking) {
  checkParam("FileId", FileId, true, false, false);

TextBuffer req = new TextBuffer();

buildResourceUrl("", FileId, req);
beginBody();

jsonWriter.startObject();
jsonWriter.name("lock");

  jsonWriter.startObject();
  writeField("type", "lock");
  writeStringField("expires_at", ExpirationDate, 2);
  writeBooleanField("is_download_prevented", !Locking);
  jsonWriter.endObject();

jsonWriter.endObject();
sendRequest(req.toString(), 5, jsonWriter.toText());
}

/**
 * Moves a file or folder to a new destination.
 *
 * @param ResourceId (String) the resource Id to be moved.
 * @param ParentId (String) the parent Id for the destination folder (empty for the root folder).
 * @param NewName (String) a new name to use.
 */
public void moveResource(String ResourceId, String ParentId, String NewName) {
  checkParam("ResourceId", ResourceId, true, true, false);
  checkParam("ParentId", ParentId, false, true, true);

StatementSettings entry = new StatementSettings();

// The ID and type are set so updateResource builds the right endpoint. Only the parent and name
// are sent.
entry.setUrl(ResourceId);
  entry.setMaxRows(isFileId(ResourceId) ? 0 : 1);
entry.setCollation((idLength(ParentId) > 0) ? ParentId : "d:0");
entry.setTimezone(NewName);

updateResource(entry, true);
}

/**
 * Gets the status of the chunked upload session given by the resume URL.
 */
public void getChunkedUploadStatus() {
  requireNonEmpty(resumeUrl.toString(), "ResumeURL must be set before calling this method.");

queryFixed = true;
sendRequest(resumeUrl.toString(), 1, "");
parseUploadSession();
}

/**
 * Promotes a version of a file to be the current version.
 *
 * @param FileId (String) the file identifier.
 * @param VersionId (String) the version identifier of the file version to promote.
 */
public void promoteVersion(String FileId, String VersionId) {
  checkParam("FileId", FileId, true, false, false);
  requireNonEmpty(VersionId, "VersionId must be specified when calling this method.");

TextBuffer req = new TextBuffer();

buildResourceUrl("/versions/current", FileId, req);
beginBody();

jsonWriter.startObject();
writeField("type", "file_version");
writeField("id", VersionId);
jsonWriter.endObject();

sendRequest(req.toString(), 2, jsonWriter.toText());
}

/**
 * Renames a file or folder and optionally sets its parent folder.
 *
 * @param ResourceId (String) the resource Id to be renamed.
 * @param ParentId (String) the new parent folder Id (empty to keep the current one).
 * @param NewName (String) the new name to assign to the resource.
 */
public void renameResource(String ResourceId, String ParentId, String NewName) {
  checkParam("ResourceId", ResourceId, true, true, false);
  checkParam("ParentId", ParentId, false, true, true);

TextBuffer req = new TextBuffer();

buildResourceUrl("", ResourceId, req);
beginBody();

jsonWriter.startObject();

  writeStringField("name", NewName, 2);

if (idLength(ParentId) > 0) {
    jsonWriter.name("parent");
  jsonWriter.startObject();
    writeField("id", getUploadPathOrNull(ParentId));
  jsonWriter.endObject();
}

jsonWriter.endObject();

// Nothing changed. An empty body with no content type is sent instead of "{}".
if (compareStrings("{}", jsonWriter.toText()) == 0) {
  // Nothing to change; send an empty body without a content type
  beginBody();
  noContentType = true;
}

sendRequest(req.toString(), 2, jsonWriter.toText());
}

/**
 * Removes the shared link of the specified resource.
 *
 * @param ResourceId (String) the file or folder Id (empty for the root folder).
 */
public void deleteLink(String ResourceId) {
  checkParam("ResourceId", ResourceId, true, true, true);

updateSharedLink((idLength(ResourceId) > 0) ? ResourceId : "d:0", true);
}

/**
 * Searches all resources for the query string.
 *
 * @param Query (String) the query string to use when searching.
 */
public void search(String Query) {
listItems(1, Query);
}

/**
 * Calls a Box API endpoint by path and HTTP method.
 *
 * @param HttpMethod (String) the HTTP method to use ("GET", "HEAD", "POST", "PUT", or "DELETE").
 * @param RequestPath (String) the path below the API root (for example "/folders").
 * @param JsonData (String) optional JSON request body.
 */
public void sendCustomRequest(String HttpMethod, String RequestPath, String JsonData) {
  // Only GET, HEAD, POST, PUT and DELETE are allowed. Any other method raises 202.
  int action = parseHttpActionCode(HttpMethod, 1);
  if (action != 1 && action != 3 && action != 2 && action != 5 && action != 6) {
    throw (new ApiException(202, "HttpMethod must be GET, HEAD, POST, PUT, or DELETE."));
  }

  if (idLength(RequestPath) == 0) {
    throw (new ApiException(202, "RequestPath must not be empty."));
  }

TextBuffer req = new TextBuffer();

req.set("https://api.box.com/2.0");

if (RequestPath.charAt(0) != '/') {
  req.appendChar('/');
}

req.append(RequestPath);

if (idLength(JsonData) == 0) {
  noContentType = true;
}

initTransfer(false, -1L, false);
sendTypedRequest(req.toString(), action, JsonData, false);
finishTransfer(resourceData, false);

// If the server returned a body, it is passed to onResponseBody for parsing.
if (hasPendingResponse()) {
  TextBuffer response = new TextBuffer();
  getResponseBody(response);
  onResponseBody(response);
}
}

/**
 * Unlocks a file.
 *
 * @param FileId (String) the file Id to unlock.
 */
public void unlockFile(String FileId) {
  checkParam("FileId", FileId, true, false, false);

TextBuffer req = new TextBuffer();

buildResourceUrl("", FileId, req);
sendRequest(req.toString(), 5, "{\"lock\":null}");
}

/**
 * Sends the pending metadata item operations for the specified item as a JSON patch.
 *
 * @param ResourceId (String) the ID of the resource for which to update metadata.
 * @param Scope (String) the scope of the template ("global" when empty).
 * @param KeyName (String) the template key ("properties" when empty).
 */
public void updateMetadata(String ResourceId, String Scope, String KeyName) {
  checkParam("ResourceId", ResourceId, true, true, false);

addMetadataFields(ResourceId, (idLength(Scope) > 0) ? Scope : "global",
  (idLength(KeyName) > 0) ? KeyName : "properties", true);
}

/**
 * Sends the changes of an item in the resource list to Box. For files the
 * content is uploaded as well.
 *
 * @param ResourceId (String) the resource Id of an item in the resource list.
 */
public void updateResourceById(String ResourceId) {
  checkParam("ResourceId", ResourceId, true, true, true);

// Only items already in the resource list can be updated. An empty ID means the root folder,
// "d:0".
StatementSettings entry = findEntry((idLength(ResourceId) > 0) ? ResourceId : "d:0");

if (entry == null) {
  TextBuffer errorText = new TextBuffer();
  errorText.set("Could not find an item in the Resource");
    errorText.append("s collection property");
  errorText.append(" with the specified resource Id.");
  throw (new ApiException(604, errorText.toString()));
}

updateResource(entry, false);

// After the fields are updated, files also get their content uploaded as a new version. The PUT
// response supplies the current etag and ID for that upload.
if (entry.getMaxRows() == 0) {
  // Files also get their content uploaded
  StatementSettings refEntry = new StatementSettings();

  parseResource("/json", refEntry);
  uploadFile(refEntry, true);
}
}

/**
 * Uploads a new file to Box and returns its identifier.
 *
 * @param FileName (String) the name of the new file.
 * @param ParentId (String) the parent folder Id (empty for the root folder).
 *
 * @return the new resource Id.
 */
public String upload(String FileName, String ParentId) {
requireNonEmpty(FileName, "FileName must be specified when calling this method.");
checkParam("ParentId", ParentId, false, true, true);

StatementSettings entry = new StatementSettings();

entry.setTimezone(FileName);
entry.setCollation((idLength(ParentId) > 0) ? ParentId : "d:0");
uploadFile(entry, false);
return(parseCreatedId(true));
}

// Private Methods

private void writeOperation(OperationItem item, boolean optionsMode) {
  // Writes one JSON Patch operation. "add", "replace" and "test" carry a value. "copy" and "move"
  // carry an escaped "from" pointer. "remove" carries only the path.
  TextBuffer value = new TextBuffer();

  jsonWriter.startObject();
  writeOperationName(item.getOperation(), value);
  writeField("op", value.toString());

  value.set("/");
  value.append(escapeJsonPointer(item.getName()));
  writeField("path", value.toString());

  switch (item.getOperation()) {
    case 1:
    case 2:
    case 6:
      jsonWriter.name("value");
      writeOperationValue(item, optionsMode);
      break;
    case 3:
    case 4:
      value.set("/");
      value.append(escapeJsonPointer(item.getSource()));
      writeField("from", value.toString());
      break;
    default:
      break;
  }

  jsonWriter.endObject();
}

/**
 * An array-kind item (2) outside options mode is stored as comma-joined text, so it is split back
 * into a JSON string array. Kind 1 is written with value type 3, and everything else with type 2.
 */
private void writeOperationValue(OperationItem item, boolean optionsMode) {
  if (optionsMode || item.getKind() != 2) {
    int valType = (!optionsMode && item.getKind() == 1) ? 3 : 2;
    jsonWriter.writeValue(item.getValues(), valType);
  }
  else {
    StringList values = new StringList();

    parseList(item.getValues(), ",", values);
    writeStringList("", values, 2);
  }
}

private void buildResourceUrl(String TypeUrl, String ResourceId, TextBuffer req) {
  if (isFileId(ResourceId)) {
    req.set("https://api.box.com/2.0/files");
  }
  else if (isFolderId(ResourceId)) {
    req.set("https://api.box.com/2.0/folders");
  }
  else {
    throw (new ApiException(604, "Invalid resource Id; missing resource type prefix (\"f:\" or \"d:\")."));
  }

  req.appendChar('/');
  req.append(getUploadPathOrNull(ResourceId));

  req.append(TypeUrl);
}

/**
 * Works out the offset of the next page from offset + limit. If the result is not below
 * total_count, markerName is left empty, which means this was the last page.
 */
private void readPageCounts(TextBuffer markerName) {
  int remain;
  int total;
  int limit;
  int offs;

  markerName.clear();

  if (hasPathAt("/json/total_count") && hasPathAt("/json/limit") && containsPath("/json/offset")) {
  offs = getIntValue();
  setPath("/json/limit");
  limit = getIntValue();
  // For example, offset 0, limit 100 and total_count 250 give "100". Offset 200 with the same
  // limit gives 300, which is not below 250, so the marker stays empty.
  total = offs + limit;
  setPath("/json/total_count");
  remain = total;

  if (remain > 0 && remain < getIntValue()) {
    markerName.appendInt(remain);
    }
  }
}

/**
 * Accepts the ID if any permitted form matches: empty when allowEmpty is set, a file ID when
 * allowFiles is set, or a folder ID when allowFolders is set. Anything else raises error 604,
 * which names the parameter.
 */
private void checkParam(String Name, String Id, boolean allowFiles, boolean allowFolders, boolean allowEmpty) {
  if ((allowEmpty && idLength(Id) == 0) || (allowFiles && isFileId(Id)) || (allowFolders && isFolderId(Id))) {
    return;
  }

  TextBuffer errorText = new TextBuffer();

  errorText.setFormatted("Invalid value \"%s\" provided for the '%s' parameter.", Id, Name);
  throw (new ApiException(604, errorText.toString()));
}

/**
 * Builds a metadata request for one template instance. An update sends a JSON Patch array with
 * PUT. An add sends a plain object with POST. Items that were sent are marked with setRowLimit(0),
 * but only after the request succeeded.
 */
private void addMetadataFields(String ResourceId, String Scope, String KeyName, boolean addAsJSON) {
TextBuffer req = new TextBuffer();
TextBuffer oldType = new TextBuffer();
  // The global "properties" template is written with option values. Other templates use the value
  // kind stored with each item.
  boolean optValueMode = ((compareStrings("global", Scope) == 0) &&
      (compareStrings("properties", KeyName) == 0));
OperationItem item;

buildResourceUrl("/metadata", ResourceId, req);
req.appendFormatted("/%s/%s", Scope, KeyName);

beginBody();
IntList validEntries = new IntList();

if (addAsJSON) {
  jsonWriter.startArray();
}
else {
  jsonWriter.startObject();
}

// MetadataUpdateOrder is a comma-separated list of indexes into resources. It sets the order of
// the patch operations. Indexes that are out of range or do not match are skipped.
if (addAsJSON && metadataUpdateOrder.length() > 0) {
  StringList order = new StringList();

  parseList(metadataUpdateOrder.toString(), ",", order);

  for (int i = 0; i < order.size(); i++) {
    int n = order.getInt(i);
    item = findOperation(n, ResourceId, Scope, KeyName, true);
  if (item != null) {
    writeOperation(item, optValueMode);
      validEntries.add(n);
  }
  }
}
else {
for (int i = 0; i < resources.size(); i++) {
  item = findOperation(i, ResourceId, Scope, KeyName, addAsJSON);
  if (item != null) {
    if (addAsJSON) {
      writeOperation(item, optValueMode);
    }
    else {
      jsonWriter.name(item.getName());
      writeOperationValue(item, optValueMode);
    }

    validEntries.add(i);
  }
  }
}

if (addAsJSON) {
  jsonWriter.endArray();
}
else {
  jsonWriter.endObject();
}

// An update with no valid operations is rejected before any request is sent. An add always
// produces an object, so it never hits this check.
if (compareStrings("[]", jsonWriter.toText()) == 0) {
  throw (new ApiException(701, "No valid metadata item modification operations to send."));
}

oldType.set(getContentType());

try {
  if (addAsJSON) {
  setContentType("application/json-patch+json");
}
  sendRequest(req.toString(), addAsJSON ? 5 : 2, jsonWriter.toText());

  for (int i = 0; i < validEntries.size(); i++) {
    ((OperationItem)resources.get(validEntries.get(i))).setRowLimit(0);
}
}
finally {
  setContentType(oldType.toString());
}
}

/**
 * Runs a GET download of a file's content or thumbnail. When a transfer position is set, it adds a
 * Range header so the download continues from that byte. The saved headers are always restored in
 * the finally block, even if the request fails.
 */
private void startTransferCore(String req, boolean downloading, long resourceSize) {
TextBuffer fullData = new TextBuffer();
TextBuffer header = new TextBuffer();

try {
  setDigestEnabled(downloading);

  if (startByte > 0) {
    fullData.set(getSavedContentType());
    header.set(getSavedContentType());

    if (fullData.length() > 0 && !fullData.endsWith("\r\n")) {
      fullData.append("\r\n");
    }

    // Sends an open-ended range. For example, position 5000 gives "Range: bytes=5000-", which asks
    // for byte 5000 through the end of the file.
    fullData.append("Range: bytes=");
    fullData.appendLong(startByte);
    fullData.append("-\r\n");
    setExtraHeaders(fullData.toString());
  }

  // A GET has no body, so no Content-Type header is sent. sendData puts the previous type back
  // once the request is done.
  noContentType = true;
  startTransferAt(downloading, resourceSize);
  sendTypedRequest(req, 1, "", false);
}
finally {
  setExtraHeaders(header.toString());
  resetTransfer();
}

// This runs only when the request succeeded. Received data is collected into resourceData.
finishTransfer(resourceData, downloading);
}

private StatementSettings findEntry(String ResourceId) {
  if (idLength(ResourceId) == 0) {
    return(null);
  }

StatementSettings resource = null;

for (int i = 0; i < resourceList.size(); i++) {
  resource = (StatementSettings)resourceList.get(i);

  if (compareStrings(ResourceId, resource.getUrl()) == 0) {
    return(resource);
  }
  }

return(null);
}

private void fetchEntryInto(String ResourceId, StatementSettings entry) {
  StatementSettings other;

  other = findEntry(ResourceId);

  if (other != null) {
  entry.copyFrom(other);
  }
else {
  loadEntry(ResourceId, entry);
  }
}

private int parseRole(String text) {
if (compareStrings(text, "admin") == 0) {
  return(2);
}

if (compareStrings(text, "coadmin") == 0){
  return(1);
}

  return(0);
}

private int parseAccessLevel(String text) {
if (compareStrings(text, "cannot_delete_edit_upload") == 0) {
  return(3);
}

if (compareStrings(text, "cannot_delete_edit") == 0) {
  return(2);
}

if (compareStrings(text, "inactive") == 0) {
  return(1);
}

  return(0);
}

private int parseSharedAccess(String text) {
if (compareStrings(text, "collaborators") == 0) {
  return(2);
}

if (compareStrings(text, "company") == 0) {
  return(1);
}

return(0);
}

private void writeSharedAccess(int access, TextBuffer text) {
  switch (access) {
  case 1:
    text.set("company");
    break;
  case 2:
    text.set("collaborators");
    break;
  default:
    text.set("open");
    break;
  }
}

/**
 * Returns the item only if it belongs to this resource and template. An update accepts any
 * operation above 0. An add accepts only operation 1 ("add").
 */
private OperationItem findOperation(int index, String ResourceId, String Scope, String KeyName, boolean addAsJSON) {
OperationItem item;

  if (index < 0 || index >= resources.size()) {
  return(null);
}

item = (OperationItem)resources.get(index);

  if ((addAsJSON && item.getOperation() > 0) || item.getOperation() == 1) {
  if (item.matches(ResourceId, Scope, KeyName)) {
    return(item);
  }
}

return(null);
}

private void writeOperationName(int operation, TextBuffer name) {
switch (operation) {
  case 1:
    name.set("add");
    break;
  case 2:
    name.set("replace");
    break;
  case 3:
    name.set("copy");
    break;
  case 4:
    name.set("move");
    break;
  case 5:
    name.set("remove");
    break;
  case 6:
    name.set("test");
    break;
  default:
    name.clear();
    break;
  }
}

/**
 * Reads an item's fields into entry. It adds the default field list unless the caller already set
 * "fields". If the server reports the item as trashed (702), it reads the item again from its
 * /trash URL. inResourceLookup stops sendRequest from clearing request state, so the "fields"
 * parameter survives that second request.
 */
protected void loadEntry(String ResourceId, StatementSettings entry) {
  TextBuffer req = new TextBuffer();

  buildResourceUrl("", ResourceId, req);

  if (!hasHeader(postFields, "fields")) {
  setPostField("fields", defaultResourceFields.toString());
}

try {
  inResourceLookup = true;
  sendRequest(req.toString(), 1, "");
  }
catch(ApiException ae) {
  if (ae.getErrorCode() == 702) {
    // Trashed resources are read from the trash URL:
    req.append("/trash");
    sendRequest(req.toString(), 1, "");
  }
  else {
  throw (ae);
  }
}
  finally {
  // The flag must be lowered before clearRequestState, or the clear is skipped and the fields set
  // for this lookup would carry over to the next request.
  inResourceLookup = false;
  clearRequestState();
  }

parseResource("/json", entry);
}

private int parseSyncState(String text) {
if (compareStrings(text, "partially_synced") == 0) {
  return(3);
}

if (compareStrings(text, "not_synced") == 0){
  return(2);
}

if (compareStrings(text, "synced") == 0){
  return(1);
}

  return(0);
}

private void writeSyncState(int state, TextBuffer text) {
  switch (state) {
    case 1:
      text.set("synced");
      break;
    case 2:
      text.set("not_synced");
      break;
    default:
      text.clear();
      break;
      }
}

private void writeThumbnailExt(int format, TextBuffer ext) {
if (format == 1) {
  ext.set("png");
}
else {
  ext.set("jpg");
}
}

private void writeThumbnailSize(int size, TextBuffer tag) {
switch (size) {
  case 1:
    tag.set("64");
    break;
  case 2:
    tag.set("94");
    break;
  case 3:
    tag.set("128");
    break;
  case 4:
    tag.set("160");
    break;
  case 5:
    tag.set("256");
    break;
  case 6:
    tag.set("320");
    break;
  default:
    tag.set("32");
    break;
  }
}

/**
 * Hashes the upload data from the first source available: the given body, then the temporary path,
 * then the input stream, then the local file, then resourceData. If the stream is left open, it is
 * rewound to the position it had before hashing, so later reads start from the same place.
 */
private void encodeUploadBody(ByteBuffer2 body, String tempPath, boolean closeStream, boolean encodeOutput, TextBuffer body64) {
long oldPosition = -1;

hashEngine.reset();
hashEngine.setUsePlatformHash(this.usePlatformHash);
hashEngine.setAlgorithm(0);
hashEngine.setKeyedOutput(!encodeOutput);

hashEngine.setOptions(closeStream ? "CloseInputStreamAfterProcessing=True" : "CloseInputStreamAfterProcessing=False");

if (body.getLength() > 0) {
  hashEngine.setInput(body.getBytes());
}
else if (idLength(tempPath) > 0) {
  hashEngine.setInputPath(tempPath);
}
else if (inputStream != null) {
  // Remember the stream position so it can be restored after hashing
  oldPosition = markUploadStream();
  hashEngine.setInputStream(inputStream);
}
  else if (localFile.size() > 0) {
  hashEngine.setInputPath(getLocalFileName());
  }
  else {
  // Hash the resource buffer:
  hashEngine.setInput(resourceData.getBytes());
  }

hashEngine.processStream();

if (!closeStream) {
  resetUploadStream(oldPosition);
  }

// For the Digest header, the hash output is decoded and then encoded again. Otherwise the raw
// output is stored and the buffer's read position is reset.
if (encodeOutput) {
  body64.set(TextCodec.encode(TextCodec.decode(hashEngine.getOutput(), false)));
}
else {
  body64.set(hashEngine.getOutput());
  body64.reset();
}
}

/**
 * A folder ID needs the "d:" prefix and at least one character after it, so "d:" on its own is
 * rejected.
 */
private boolean isFolderId(String Id) {
return(idLength(Id) > 2 && matchPrefix("d:", Id, 2) == 0);
}

private boolean isFileId(String Id) {
return(idLength(Id) > 2 && matchPrefix("f:", Id, 2) == 0);
}

/**
 * Escapes a metadata key as a JSON Pointer token. "~" has to be replaced before "/". Otherwise the
 * "~1" produced for "/" would turn into "~01". For example, "a/b~c" becomes "a~1b~0c".
 */
private String escapeJsonPointer(String part) {
pathBuffer.set(part);
  pathBuffer.replace("~", "~0");
pathBuffer.replace("/", "~1");
return(pathBuffer.toString());
}

/**
 * Shared code for all listings: folder contents (0), search (1), trash (2) and file versions (3).
 * Each type keeps its own next-page value. Folder contents use the marker in resourceName. Search
 * uses uploadSessionId. The trash uses an offset, also in resourceName. Versions use
 * fileVersionId.
 */
private void listItems(int listType, String ResourceId) {
TextBuffer req = new TextBuffer();
boolean paged = false;

switch (listType) {
case 0:
case 2:
  buildResourceUrl("/items", ResourceId, req);

  if (maxResults > 0) {
    setPostFieldInt("limit", maxResults);
  }

  if (listType == 0) {
    setPostField("usemarker", "true");
  }

  // The stored marker is used only when the previous listing was of the same type. Otherwise a
  // marker left over from the trash could be sent with a folder listing, or the other way round.
  paged = (lastListType == listType && resourceName.length() > 0);
  if (paged) {
    setPostField((listType == 0) ? "marker" : "offset", resourceName.toString());
    }
  break;

case 1:
  req.set("https://api.box.com/2.0/search");
  setPostField("query", ResourceId);

  if (maxSearchResults > 0) {
    setPostFieldInt("limit", maxSearchResults);
    }

  paged = (uploadSessionId.length() > 0);
  if (paged) {
    setPostField("offset", uploadSessionId.toString());
    }

  // Ensure IDs are in Box API format (no prefix):
  int index = indexOfHeader(searchResults, "ancestor_folder_ids");
  if (index > -1) {
    SortKey ids = (SortKey)searchResults.get(index);
    TextBuffer safeIds = new TextBuffer();

    safeIds.set(ids.getRight());
    safeIds.replace("d:", "");
    ids.setRight(safeIds.toString());
    }
  break;

case 3:
  buildResourceUrl("/versions", ResourceId, req);

  if (maxResults > 0) {
    setPostFieldInt("limit", maxResults);
    }

  paged = (fileVersionId.length() > 0);
  if (paged) {
    setPostField("offset", fileVersionId.toString());
    }
      break;

default:
  break;
  }

// File versions are read with the server's default field set.
if (listType != 3) {
  setPostField("fields", defaultResourceFields.toString());
  }

noContentType = true;
sendRequest(req.toString(), 1, "");

// Earlier pages are kept only when reading the next page of the same listing
if (!accumulatePages || lastListType != listType || !paged) {
  resourceList.clear();
  }

parseSearchEntries((listType == 3) ? ResourceId : "");

switch (listType) {
case 0:
  // A missing or null next_marker clears resourceName, which marks the end of a folder listing.
  setResourceName(containsPath("/json/next_marker") && !isNull() ? getText() : "");
  break;
case 1:
  readPageCounts(uploadSessionId);
  break;
case 2:
  readPageCounts(resourceName);
  break;
case 3:
  readPageCounts(fileVersionId);
  break;
default:
  break;
  }

// Recorded after parsing, so the next call can tell whether its marker belongs to the same listing
// type.
lastListType = listType;
}

/**
 * Removes a two-character type prefix such as "f:" or "d:" to give the bare ID that Box expects.
 * For example, "f:123" becomes "123". An ID with no ':' at index 1 is returned unchanged. The
 * value lives in the shared pathBuffer, so it has to be used before the next call that writes to
 * pathBuffer.
 */
private String getUploadPathOrNull(String Id) {
pathBuffer.set(Id);

if (pathBuffer.charAt(1) == ':') {
  pathBuffer.deleteFirst(2);
}

return(pathBuffer.toString());
}

private void fillAccount(AccountInfo account) {
if (containsPath("/json/address")) {
  account.setAddress(getText());
}

if (containsPath("/json/created_at")) {
  account.setCreatedAt(getText());
}

if (containsPath("/json/login")) {
  account.setLogin(getText());
}

if (containsPath("/json/enterprise/id")) {
  account.setEnterpriseId(getText());
}

if (containsPath("/json/id")) {
  account.setId(getText());
}

if (containsPath("/json/max_upload_size")) {
  account.setMaxUploadSize(getLongValue());
}

if (containsPath("/json/modified_at")) {
  account.setModifiedAt(getText());
}

if (containsPath("/json/name")) {
  account.setName(getText());
}

if (containsPath("/json/phone")) {
  account.setPhone(getText());
}

if (containsPath("/json/role")) {
  account.setRole(parseRole(getText()));
}

if (containsPath("/json/status")) {
  account.setStatus(parseAccessLevel(getText()));
}

if (containsPath("/json/my_tags")) {
  StringList tags = new StringList();

  fillStringList(tags);
  joinList(tags, ",", pathBuffer);
  account.setMyTags(pathBuffer.toString());
}

if (containsPath("/json/space_amount")) {
  account.setSpaceAmount(getLongValue());
}

if (containsPath("/json/space_used")) {
  account.setSpaceUsed(getLongValue());
}
}

/**
 * Child paths start at 1, which is why the loop runs from 1 to size inclusive.
 */
private void parseEntries() {
TextBuffer entryPath = new TextBuffer();
  int size;

  setPath("/json/entries");
  size = getChildCount();
for (int i = 1; i <= size; i++) {
  entryPath.setFormatted("/json/entries/[%d]", i);
  parseFolderEntry(entryPath.toString());
  }
}

/**
 * Turns one metadata instance into items. It reads $parent, $scope and $template, converts
 * "file_"/"folder_" in $parent into the "f:"/"d:" prefixes, and adds one item for each key that
 * does not start with "$".
 */
private void parseFolderEntry(String basePath) {
TextBuffer operation = new TextBuffer();
TextBuffer scope = new TextBuffer();
TextBuffer template = new TextBuffer();

setPath(basePath, "/$parent");
operation.set(getText());
// For example, a $parent of "file_123" becomes "f:123", so it matches the resource IDs used here.
operation.replace("file_", "f:");
operation.replace("folder_", "d:");
setPath(basePath, "/$scope");
scope.set(getText());
setPath(basePath, "/$template");
template.set(getText());

setPath(basePath);
  PathNode entry = jsonReader.root().getFirstChild();
while (entry != null) {
    if (matchPrefix("$", entry.getName(), 1) != 0) {
    OperationItem resource = new OperationItem();

    resource.setOperation(operation.toString());
    resource.setScope(scope.toString());
    resource.setTemplate(template.toString());
    resource.setName(entry.getName());

      parseMetadataItem(entry, resource);
    resources.add(resource);

      onSegment(resource.getName(), resource.getValues(), resource.getKind(), resource.getScope(), resource.getFlag(), resource.getType());
  }

  entry = entry.getNextSibling();
  }
}

/**
 * Maps a JSON node's type to an item kind. An array is joined with commas, leaving out empty
 * elements. Type 3 is marked as kind 1. Types 2 and 4 keep their text. Type 5 leaves the value
 * unset. Any other type raises 600.
 */
private void parseMetadataItem(PathNode entry, OperationItem resource) {
  TextBuffer arrayValue;

switch (entry.getPosition()) {
case 1:
    resource.setKind(2);

    arrayValue = new TextBuffer();

    // Empty array elements are left out, because the comma-joined form could not keep them.
    for (PathNode element = entry.getFirstChild(); element != null; element = element.getNextSibling()) {
    if (idLength(element.getText()) > 0) {
      if (arrayValue.length() > 0) {
      arrayValue.appendChar(',');
    }

    arrayValue.append(element.getText());
    }
      }

    resource.setValues(arrayValue.toString());
    return;
case 2:
case 4:
  break;
  case 3:
    resource.setKind(1);
    break;
  case 5:
    return;
  default:
    throw (new ApiException(600, "Could not parse metadata item type."));
  }

resource.setValues(entry.getText());
}

/**
 * Web links are skipped because they are neither files nor folders, and parseResource would reject
 * them.
 */
private void parseSearchEntries(String ResourceId) {
TextBuffer typeUrl = new TextBuffer();
  int size;

setPath("/json/entries");
  size = getChildCount();

  for (int i = 1; i <= size; i++) {
  typeUrl.setFormatted("/json/entries/[%d]", i);
  setPath(typeUrl.toString(), "/type");

  if (compareStrings("web_link", getText()) != 0) {
    StatementSettings resource = new StatementSettings();

    // For version listings, this is set to the file ID first. The version's own ID goes into the
    // prefix field, so the file ID is kept.
    resource.setUrl(ResourceId);
    parseResource(typeUrl.toString(), resource);

    resourceList.add(resource);

    onElement(resource.getUrl(), resource.getTimezone(), resource.getAlias(),
      resource.getMaxRows(), resource.getColumn(), resource.getCharset(),
      resource.getStartTime(), resource.getPrefix(), resource.getUser(),
      resource.getPassword(), resource.isSecure(), resource.getDialect());

  }
  }
}

/**
 * Copies a Box item into resource. MaxRows is 0 for files and file versions and 1 for folders. Any
 * other type raises 600. Several fields are read only when they are not JSON null.
 */
private void parseResource(String basePath, StatementSettings resource) {
  TextBuffer esign = new TextBuffer();
  boolean isFileVersion;

  setPath(basePath, "/type");
  esign.set(getText());

  isFileVersion = esign.equalsText("file_version");
  if (isFileVersion || esign.startsWith("file")) {
  resource.setMaxRows(0);
  }
  else if (esign.equalsText("folder")) {
    resource.setMaxRows(1);
  }
else {
	throw (new ApiException(600, "Couldn't parse resource; unsupported type."));
}

if (hasPathAt(basePath, "/content_created_at") && !isNull()) {
  resource.setCatalog(getText());
}

if (hasPathAt(basePath, "/content_modified_at") && !isNull()) {
  resource.setSchema(getText());
}

if (hasPathAt(basePath, "/created_by/login")) {
  resource.setTable(getText());
}

if (hasPathAt(basePath, "/created_at") && !isNull()) {
  resource.setColumn(getText());
}

if (hasPathAt(basePath, "/description")) {
  resource.setAlias(getText());
}

if (hasPathAt(basePath, "/etag") && !isNull()) {
  resource.setUser(getText());
}

if (hasPathAt(basePath, "/expires_at") && !isNull()) {
  resource.setHost(getText());
}

if (hasPathAt(basePath, "/sha1")) {
  resource.setPassword(getText());
}

if (hasPathAt(basePath, "/id")) {
  if (isFileVersion) {
    // ver ID:
    resource.setPrefix(getText());
  }
	else {
  resource.setUrl(parseResourceId(getText(),
      resource.getMaxRows() == 0));
}
}

if (hasPathAt(basePath, "/modified_by/login")) {
  resource.setDriver(getText());
}

if (hasPathAt(basePath, "/modified_at")) {
  resource.setCharset(getText());
}

if (hasPathAt(basePath, "/name")) {
  resource.setTimezone(getText());
}

if (hasPathAt(basePath, "/owned_by/login")) {
  resource.setSqlMode(getText());
}

if (hasPathAt(basePath, "/parent/id")) {
  resource.setCollation(parseResourceId(getText(), false));
}

if (hasPathAt(basePath, "/purged_at") && !isNull()) {
  resource.setServerVersion(getText());
}

if (hasPathAt(basePath, "/shared_link") && !isNull()) {
  if (hasPathAt(basePath, "/shared_link/url")) {
    resource.setDialect(getText());
}

  if (hasPathAt(basePath, "/shared_link/effective_access")) {
    resource.setTimeout(parseSharedAccess(getText()));
}

  if (hasPathAt(basePath, "/shared_link/permissions/can_download")) {
    resource.setAutoCommit(getBooleanValue());
}

  if (hasPathAt(basePath, "/shared_link/download_url") && !isNull()) {
    resource.setComment(getText());
}

  if (hasPathAt(basePath, "/shared_link/unshared_at") && !isNull()) {
    resource.setLogFile(getText());
}

  if (hasPathAt(basePath, "/shared_link/is_password_enabled")) {
    resource.setVerbose(getBooleanValue());
}
}

if (hasPathAt(basePath, "/size")) {
  resource.setStartTime(getLongValue());
}

if (hasPathAt(basePath, "/sync_state")) {
  resource.setRetryCount(parseSyncState(getText()));
}

if (hasPathAt(basePath, "/tags")) {
  StringList tags = new StringList();

  fillStringList(tags);
  joinList(tags, ",", esign);
  resource.setLabel(esign.toString());
}

if (hasPathAt(basePath, "/item_status")) {
  // Any item_status other than "active" marks the item as inactive. deleteResource then deletes it
  // through the /trash URL.
  resource.setSecure(compareStrings("active", getText()) != 0);
}

if (hasPathAt(basePath, "/trashed_at") && !isNull()) {
  resource.setDescription(getText());
}

// For a file, the current version ID also goes into the prefix field, in the same slot a file
// version uses for its own ID.
if (hasPathAt(basePath, "/file_version/id")) {
  // ver ID:
  resource.setPrefix(getText());
}
}

/**
 * Accepts both a single item ("/json/id") and a response that wraps the item in an entries array,
 * which is the form returned for uploads.
 */
private String parseCreatedId(boolean isFile) {
  if (containsPath("/json/id")) {
  return(parseResourceId(getText(), isFile));
  }
  else if (hasPathAt("/json/entries", "/[1]/id")) {
    return(parseResourceId(getText(), isFile));
  }

throw (new ApiException(600, "Cannot parse resource Id from response."));
}

/**
 * Reads the session fields that later chunked calls depend on: the status endpoint becomes the
 * resume URL, and the part size and expiry date are stored. The resume position is the number of
 * parts already processed multiplied by the part size.
 */
private void parseUploadSession() {
setPath("/json/session_endpoints/status");
resumeUrl.set(getText());
setPath("/json/session_expires_at");
uploadExpDate.set(getText());
setPath("/json/part_size");
partSize = getIntValue();
setPath("/json/num_parts_processed");
// For example, a part size of 8388608 with 3 parts processed gives position 25165824. Uploading
// then continues with the fourth part.
startByte = partSize * getLongValue();
}

/**
 * Adds back the type prefix used throughout this class. For example, ("123", true) gives "f:123"
 * and ("0", false) gives "d:0".
 */
private String parseResourceId(String Id, boolean isFile) {
pathBuffer.set((isFile) ? "f:" : "d:");

  pathBuffer.append(Id);

return(pathBuffer.toString());
}

private void startUploadSession(String toUrl, String jsonData) {
queryFixed = true;
setContentType("application/json");
sendRequest(toUrl, 2, jsonData);
parseUploadSession();
}

/**
 * Gathers the parts of the current session by repeatedly calling {resumeUrl}/parts, following the
 * offset paging, until readPageCounts reports no next page. The inner JSON of each page's
 * "entries" array is joined into md5Sums with commas.
 */
private void collectCommitParts(TextBuffer md5Sums) {
  TextBuffer urlPath = new TextBuffer();

  requireNonEmpty(resumeUrl.toString(), "ResumeURL must be set before attempting to retrieve list of already uploaded fragments.");
  urlPath.set(resumeUrl.toString());
  urlPath.append("/parts");

  setContentType("");
  md5Sums.clear();

  TextBuffer page = new TextBuffer();

  do {
    queryFixed = true;

    if (page.length() > 0) {
    setPostField("offset", page.toString());
  }

    sendRequest(urlPath.toString(), 1, "");
    jsonReader.setRequired(true);

    if (!getRawJson("/json/entries", page)) {
      throw (new ApiException(600, "Failed to commit resumable upload."));
    }

    // Keep only the contents of the entries array
    page.keepRange(page.indexOfChar('[') + 1, page.lastIndexOfChar(']'));
    page.trim();

    if (md5Sums.length() > 0) {
      md5Sums.appendChar(',');
    }

    md5Sums.append(page.toString());
    // page is reused as the next offset. It stays empty when there is no next page, and that ends
    // the loop.
    readPageCounts(page);
  }
  while (page.length() > 0);
}

/**
 * Uploads file content. Chunked mode goes through an upload session: start, send the parts, list
 * the parts, then commit. Otherwise the content is sent as one multipart POST. Folders (MaxRows !=
 * 0) are skipped without any request. Overwriting with zero bytes of data is also skipped.
 */
private void uploadFile(StatementSettings resource, boolean overwrite) {
  boolean inResume;

  // Resuming means chunked mode with a position above zero. It needs the session URL kept from the
  // earlier parseUploadSession call or from setResumeUrl.
  inResume = chunkedUpload && startByte > 0;

if (inResume && (resumeUrl.length() == 0)) {
  throw (new ApiException(609, "UploadSessionId must be set before attempting to resume an upload."));
}

prepareUpload();

TextBuffer req = new TextBuffer();
  TextBuffer partList = new TextBuffer();
boolean sentData = false;
  boolean sendHeaders;
  boolean useSha;
long resourceSize = getRemainingSize(resourceData);
  long md5Length = -1;

  // Only files are uploaded, and an update needs data to send
  if (resource.getMaxRows() != 0 || (resourceSize == 0 && overwrite)) {
    return;
}

// Encrypted output is first written to a temporary local file. That file's length then replaces
// the buffer or stream size as the upload size.
if (resourceSize > 0 || inputStream != null) {
  sentData = hasEncryption();
}

if (sentData) {
  // The data is processed into a temporary local file first:
  appendUploadPath(req);
  processCrypto(req.toString(), true, resourceData, inputStream);
  resourceSize = getFileLength(req.toString());
}

// Uses the session route when resuming, or when chunked mode is on and there are bytes to send. A
// chunked upload of 0 bytes falls back to the simple upload.
sendHeaders = inResume || (chunkedUpload && resourceSize > 0);

  // Remembers the input stream position before the parts are read. After the upload, the stream is
  // rewound to it so the whole-file digest can be computed from the same data.
  if (sendHeaders && !sentData) {
    if (inputStream != null) {
      md5Length = markUploadStream();
    }
}

  useSha = shouldUseSha();
TextBuffer oldType = new TextBuffer();
TextBuffer oldHeader = new TextBuffer();

try {
  oldType.set(getContentType());
  oldHeader.set(getSavedContentType());

  closeStreams();
  inUpload = true;

  TextBuffer attributes = new TextBuffer();

  // A resumed session already exists on the server, so no attributes body is built and no new
  // session is started.
  if (inResume == false) {
  beginBody();

  jsonWriter.startObject();

    if (!overwrite) {
      // Sessions expect "file_name", "file_size" and "folder_id". The simple upload expects "name"
      // and a nested "parent" object instead. Overwriting keeps the existing name and parent, so
      // those fields are left out.
      writeField((sendHeaders) ? "file_name" : "name", resource.getTimezone());
    }

  if (sendHeaders) {
    writeLongField("file_size", resourceSize);

      if (!overwrite) {
        writeField("folder_id", getUploadPathOrNull(resource.getCollation()));
  }
  }
  else {
    writeStringField("content_modified_at", clientModifiedTime.toString(), 2);

      if (!overwrite) {
      writeStringField("content_created_at", clientCreatedTime.toString(), 2);

      jsonWriter.name("parent");
        jsonWriter.startObject();
        writeField("id", getUploadPathOrNull(resource.getCollation()));
        jsonWriter.endObject();
    }
  }

  jsonWriter.endObject();
  attributes.set(jsonWriter.toText());

    // An empty object means there are no attributes to send. Clearing it stops sendData from
    // adding an empty "attributes" form part.
    if (attributes.equalsText("{}")) {
      attributes.clear();
  }
  }

  TextBuffer url = new TextBuffer();
  url.set("https://upload.box.com/api/2.0/files");

  // Uploading a new version targets /files/{id}. A new file targets /files. A resumed upload uses
  // the stored resume URL instead of this path.
  if (overwrite && inResume == false) {
    url.appendFormatted("/%s", getUploadPathOrNull(resource.getUrl()));
  }

  if (sendHeaders) {
    if (inResume == false) {
      url.append("/upload_sessions");
      startUploadSession(url.toString(), attributes.toString());
      }

    if (md5Length > -1) {
      setKeyedOutput(false);
    }

    uploadBody(resourceSize, resourceData, req.toString());

    ByteBuffer2 emptyBody = new ByteBuffer2();
    TextBuffer extraFields = new TextBuffer();
    TextBuffer md5Sum = new TextBuffer();

    // Rewinds the stream to the mark taken before the parts were sent, then hashes the whole
    // content for the commit's Digest header.
    resetUploadStream(md5Length);
    encodeUploadBody(emptyBody, req.toString(), useSha, true, md5Sum);

    extraFields.setFormatted("Digest: sha=%s\r\n", md5Sum.toString());

    // The etag is sent in If-Match so the commit fails if the file changed on the server after it
    // was read.
    if (overwrite && idLength(resource.getUser()) > 0) {
      extraFields.appendFormatted("If-Match: %s\r\n", resource.getUser());
    }

    setExtraHeaders(extraFields.toString());
    setContentType("application/json");
    // The commit body has to list every uploaded part. That list is read back from the server page
    // by page.
    collectCommitParts(partList);
    setContentType("application/json");

    beginBody();

    jsonWriter.startObject();

    if (clientModifiedTime.length() > 0) {
    jsonWriter.name("attributes");
    jsonWriter.startObject();
    writeField("content_modified_at", clientModifiedTime.toString());
    jsonWriter.endObject();
  }

    jsonWriter.name("parts");
    jsonWriter.startArray();
      // partList already holds the comma-joined JSON objects taken from the "entries" arrays, so
      // it is written into the array as raw text.
      jsonWriter.value(partList.toString());
    jsonWriter.endArray();

    jsonWriter.endObject();

    url.set(resumeUrl.toString());
    url.append("/commit");
    queryFixed = true;

    sendRequest(url.toString(), 2, jsonWriter.toText());
    resumeUrl.clear();
    startByte = 0L;
    }
  else {
    url.append("/content");
      sendData(url.toString(), resource.getTimezone(), overwrite ? resource.getUser() : "", attributes, req.toString());
  }
  }
finally {
  // The temporary encrypted file is removed whether the upload succeeded or failed. The content
  // type, extra headers and keyed-output setting are always restored.
  if (sentData) {
  deleteFile(req.toString());
  }

  setContentType(oldType.toString());
  setExtraHeaders(oldHeader.toString());

  inUpload = false;

  clearRequestState();
  setKeyedOutput(useSha);
  }
}

/**
 * Returns -1 for non-file IDs and on any request error, so a failed size lookup never stops a
 * download.
 */
private long fetchFileSize(String FileId, String VersionId) {
  long rs = -1;

  if (!isFileId(FileId)) {
    return(rs);
  }

TextBuffer req = new TextBuffer();
buildResourceUrl("", FileId, req);

setOptionalPostField("version", VersionId);
setPostField("fields", "size");

try {
  sendRequest(req.toString(), 1, "");

  if (containsPath("/json/size")) {
    rs = getLongValue();
  }
}
catch (ApiException ignore) {
}

return(rs);
}

/**
 * Sends an item's changes with PUT. A rename or move writes only the parent and name. A full
 * update also writes the description, the tags and, for folders, the sync state. The etag is sent
 * in If-Match when one is known.
 */
private void updateResource(StatementSettings resource, boolean renameOnly) {
TextBuffer scheme = new TextBuffer();
beginBody();

jsonWriter.startObject();

// An empty parent ID leaves "parent" out, so the item stays in its current folder.
scheme.set(getUploadPathOrNull(resource.getCollation()));

if (scheme.length() > 0) {
  jsonWriter.name("parent");
  jsonWriter.startObject();
  writeField("id", scheme.toString());
  jsonWriter.endObject();
}

if (renameOnly) {
  writeStringField("name", resource.getTimezone(), 2);
}
else {
  StringList tags = new StringList();

  writeField("name", resource.getTimezone());
  writeField("description", resource.getAlias());
  parseList(resource.getLabel(), ",", tags);
  writeStringList("tags", tags, 2);

    if (resource.getMaxRows() == 1) {
    writeSyncState(resource.getRetryCount(), scheme);
    writeStringField("sync_state", scheme.toString(), 2);
  }
}

jsonWriter.endObject();

TextBuffer req = new TextBuffer();
TextBuffer extra = new TextBuffer();
TextBuffer contentType = new TextBuffer();

buildResourceUrl("", resource.getUrl(), req);

contentType.set(getSavedContentType());

  if (idLength(resource.getUser()) > 0) {
  extra.setFormatted("If-Match: %s\r\n", resource.getUser());
}

try {
    queryFixed = true;

  setExtraHeaders(extra.toString());
  setPostField("fields", defaultResourceFields.toString());
  sendRequest(req.toString(), 5, jsonWriter.toText());
  }
finally {
  setExtraHeaders(contentType.toString());
  clearRequestState();
  }
}

/**
 * Sets or removes a shared link. Removing sends "shared_link": null. The password value "null"
 * removes the password, and an empty password is left out.
 */
private void updateSharedLink(String Id, boolean removing) {
beginBody();

jsonWriter.startObject();

if (removing) {
  writeNullField("shared_link");
}
else {
  TextBuffer scheme = new TextBuffer();
  writeSharedAccess(createLinkAccess, scheme);

  jsonWriter.name("shared_link");

  jsonWriter.startObject();
  writeField("access", scheme.toString());
  writeStringField("unshared_at", createLinkExpiration.toString(), 2);

  // The text "null" removes the password
  if (createLinkPassword.equalsText("null")) {
    writeNullField("password");
  }
  else if (createLinkPassword.length() > 0) {
      writeField("password", createLinkPassword.toString());
}

  // can_download is not sent for collaborator-only links (access 2).
  if (createLinkAccess != 2) {
    jsonWriter.name("permissions");
  jsonWriter.startObject();

    writeBooleanField("can_download", allowDownloads);

  jsonWriter.endObject();
}

  jsonWriter.endObject();
}

jsonWriter.endObject();

TextBuffer req = new TextBuffer();

buildResourceUrl("", Id, req);

setPostField("fields", "shared_link");
queryFixed = true;
sendRequest(req.toString(), 5, jsonWriter.toText());
}

/**
 * Sends a simple multipart upload: an optional "attributes" JSON part, then the file part. The
 * file data comes from the first available source: the temporary path, then the input stream, then
 * the local file, then the buffer. When an upload temp file is set, the body is built in that file
 * and the file is deleted afterwards.
 */
private void sendData(String ToUrl, String FileName, String IfMatch, TextBuffer jsonData, String tempPath) {
  TextBuffer extraFields = new TextBuffer();
MailPart resource;
  TextBuffer parts;
  boolean deleteAfterwards = false;

if (hashSimpleUploads) {
    ByteBuffer2 emptyBody = new ByteBuffer2();
  TextBuffer md5Sum = new TextBuffer();

  // Content-MD5 is taken over the same source that is uploaded. The stream is not closed here, so
  // it can still be read for the upload.
  encodeUploadBody(emptyBody, tempPath, false, false, md5Sum);
    extraFields.setFormatted("Content-MD5: %s\r\n", md5Sum.toString());
  }

if (idLength(IfMatch) > 0) {
  extraFields.appendFormatted("If-Match: %s\r\n", IfMatch);
  }

mimeMessage.reset();

if (jsonData.length() > 0) {
  // Start with the JSON data
  MailPart attachment = new MailPart();

  attachment.setEncoding(4);
  attachment.setHeaders("Content-Disposition: form-data; name=\"attributes\"\r\nContent-Type: application/json\r\n");
  attachment.setContentBody(jsonData.toBytes());
  mimeMessage.getParts().addElement(attachment);
}

resource = new MailPart();

if (idLength(tempPath) > 0) {
  resource.setFilePath(tempPath);
  }
else if (inputStream != null) {
  resource.setFile(inputStream);
  }
  else if (localFile.size() > 0) {
    resource.setFilePath(getLocalFileName());
  }
  else if (resourceData.getLength() > 0) {
  resource.setContentBody(resourceData.getBytes());
}

TextBuffer disposition = new TextBuffer();
disposition.setFormatted("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\n", FileName);
resource.setEncoding(4);
resource.setHeaders(disposition.toString());
mimeMessage.getParts().addElement(resource);

try {
  if (uploadTempFile.length() > 0) {
    deleteAfterwards = true;
    mimeMessage.setTempFile(uploadTempFile.toString());
    mimeMessage.prepareTempFile();
    openStreams(uploadTempFile.toString());
    }
  else {
    mimeMessage.prepareMemory();
    }

  parts = new TextBuffer();
  parts.setFormatted("multipart/form-data; boundary=\"%s\"", mimeMessage.getBoundary());
  setContentType(parts.toString());

  setExtraHeaders(extraFields.toString());

  queryFixed = true;

  if (deleteAfterwards) {
    // The multipart body was written to the temp file, so its length sets Content-Length and the
    // request body comes from the opened stream.
    setContentLength(getFileLength(uploadTempFile.toString()));
    sendRequest(ToUrl, 2, "");
    }
  else {
    // With no temp file, the whole multipart body is built in memory, and its length sets
    // Content-Length.
    byte[] data = mimeMessage.toBytes();

    setContentLength((long) data.length);
    sendData(ToUrl, 2, data, data.length, true);
  }
  }
finally {
    if (deleteAfterwards) {
    deleteFile(uploadTempFile.toString());
    }
  }
}

/**
 * Uploads one part of a chunked upload session with PUT (action 5) to the resume URL. Each part
 * carries its own byte range and a SHA digest of its data. position moves forward only after the
 * part was sent, so a failed part can be sent again from the same offset.
 */
@Override
protected void sendChunk(ByteBuffer2 data, long resourceSize) {
  TextBuffer md5Sum = new TextBuffer();
  TextBuffer extraFields = new TextBuffer();

  queryFixed = true;

  // The digest is taken over this part's bytes only. With encodeOutput set to true, the hash
  // output is re-encoded, and that text is placed after "sha=" in the Digest header.
  encodeUploadBody(data, "", false, true, md5Sum);

  // The range end is inclusive. For example, position 0, a 100-byte part and a 1000-byte file give
  // "Content-Range: bytes 0-99/1000". The next part then starts at position 100.
  extraFields.setFormatted("Content-Range: bytes %lld-%lld/%lld\r\nDigest: sha=%s\r\n", startByte, startByte + data.getLength() - 1L, resourceSize, md5Sum.toString());

  setExtraHeaders(extraFields.toString());
  setContentType("application/octet-stream");

  sendData(resumeUrl.toString(), 5, data.getBytes(), data.getLength(), true);

  startByte += (long) data.getLength();
}

/**
 * Builds the final URL. Unless queryFixed is set, the added query parameters are applied first.
 * Then any query already in the URL is split into post fields, so every parameter is encoded once
 * and emitted in the same way.
 */
private void buildQueryUrl(String url, TextBuffer query) {
  int index;

  SortKey param;

query.set(url);
  query.normalize();

if (!queryFixed) {
    for (int i = 0; i < searchResults.size(); i++) {
  param = (SortKey)searchResults.get(i);
    setPostField(param.getLeft(), param.getRight());
  }
}

  index = query.indexOfChar('?');

if (index > -1) {
  StringList items = new StringList();
  TextBuffer nameItem = new TextBuffer();
  TextBuffer valueItem = new TextBuffer();

    parseList(query.substring(index + 1), "&", items);
  query.keepRange(0, index);

  for (int i = 0; i < items.size(); i++) {
    nameItem.set(items.get(i));

    index = nameItem.indexOfChar('=');
    // A pair with no '=' or with an empty value keeps the name and sends it with an empty value.
    // For example, "a" and "a=" both become a=.
    if (index < 0 || index >= (nameItem.length() - 1)) {
      valueItem.clear();
  }
  else {
      // A pair that starts with '=' has no name and is dropped.
      if (index <= 0) {
          continue;
      }

      valueItem.set(nameItem.substring(index + 1));
      nameItem.keepRange(0, index);
  }

    setPostField(nameItem.toString(), valueItem.toString());
  }
}

for (int i = 0; i < postFields.size(); i++) {
  param = (SortKey)postFields.get(i);

  // The first parameter starts the query with '?'. Every later one is joined with '&'.
  query.appendChar((i > 0) ? '&' : '?');
  query.appendEncoded(param.getLeft());
  query.appendChar('=');
  query.appendEncoded(param.getRight());
  }
}

/**
 * Sends one HTTP request. The Content-Type is cleared for this request when noContentType is set,
 * and the type is restored afterwards. Streams stay open while an upload is running, so the parts
 * of an upload can share them.
 */
@Override
protected void sendData(String destUrl, int action, byte[] data, int dataLen, boolean prepending) {
  TextBuffer real = new TextBuffer();
  TextBuffer currentType = new TextBuffer();

  if (dataLen < 0) {
    dataLen = data.length;
    }

  try {
    if (noContentType) {
    currentType.set(getContentType());
      setContentType("");
  }

    buildQueryUrl(destUrl, real);

    setRequestUrl(real.toString());
    writeBody(data, 0, dataLen);

    sendTypedRequest(action, prepending);
}
finally {
    if (currentType.length() > 0) {
    setContentType(currentType.toString());
  }

    if (!inUpload) {
    closeStreams();
    }

  endRequest();
  clearRequestState();
  }
}

/**
 * While a resource lookup is running, nothing is cleared, so the retry against the /trash URL
 * keeps the same query fields and flags.
 */
@Override
protected void clearRequestState() {
  if (!inResourceLookup) {
  noContentType = false;
  queryFixed = false;
  super.clearRequestState();
  }
}

/**
 * Turns a Box error body into an exception. Authorization errors raise 603 and trashed items raise
 * 702, which loadEntry relies on. All other errors raise 600. A body that cannot be parsed gets a
 * fixed message but still goes through the same checks.
 */
@Override
protected void onErrorBody(TextBuffer body) {
  TextBuffer msg = new TextBuffer();

  resetParser();

  try {
    jsonReader.load(body.toString());
    jsonReader.parse();
    jsonReader.seek("/json/code");
    msg.setFormatted("Server Error [%s]", getText());

    if (containsPath("/json/message")) {
    msg.appendFormatted(": %s", getText());
  }
  }
  catch(Exception e) {
    msg.set("Unable to parse the response error from the received data.");
  }

// The search ignores case and looks at the whole message, which includes the server code in
// brackets.
if (msg.containsIgnoreCase("unauthorized") || msg.containsIgnoreCase("invalid_grant")
  || msg.containsIgnoreCase("access_denied_insufficient_permissions")) {
  throw (new ApiException(603, msg.toString()));
}

if (msg.containsIgnoreCase("[trashed]")) {
  throw (new ApiException(702, msg.toString()));
}

throw (new ApiException(600, msg.toString()));
}

// Listener Events

/**
 * Forwards a parsed resource to the listener.
 */
@Override
public void onElement(String resourceId, String name, String description, int type, String createdAt, String modifiedAt, long size, String versionId, String etag, String sha1, boolean inactive, String sharedLink) {
if (listener != null)
  listener.onElement(resourceId, name, description, type, createdAt, modifiedAt, size,
    versionId, etag, sha1, inactive, sharedLink);
}

/**
 * Forwards a parsed metadata item to the listener.
 */
@Override
public void onSegment(String CurrentValue, String rawValue, int FieldCount, String Escaped, String CurrentFlags, String JsonPathInfo) {
  if (listener != null)
    listener.onSegment(CurrentValue, rawValue, FieldCount, Escaped, CurrentFlags, JsonPathInfo);
}

/**
 * Forwards the event to the listener.
 */
@Override
public void handleFlags(int EventFlags1, int EventFlags2, boolean[] EventFlags3) {
if (listener != null)
  listener.handleFlags(EventFlags1, EventFlags2, EventFlags3);
}
}
