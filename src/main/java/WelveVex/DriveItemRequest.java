package WelveVex;

import java.util.Vector;

/**
 * Implements ResultListener so that drive and item events it raises itself, and those from its
 * base class, reach one place, which forwards them to the parent when the parent is a listener.
 */
public class DriveItemRequest extends ApiRequest implements ResultListener {

	/**
	 * Holds DriveInfo objects filled by fetchDrive and listDrives; getDrives hands out this same
	 * live Vector.
	 */
	private Vector drives;
	/**
	 * NameValuePair entries from addQueryParam; buildUrl copies them into every request's query
	 * string unless skipQueryParams is set.
	 */
	private Vector queryParams;
	/**
	 * Holds ConnectionSettings8 items from fetchItem and the list methods; updateResource and the
	 * Resource* properties look items up here.
	 */
	private Vector resources;

	/**
	 * nextLink and deltaLink exclude each other: setting either to a non-empty value clears the
	 * other, so fetchItems follows at most one of them.
	 */
	private TextBuffer nextLink;
	/**
	 * These three are filled only by checkCopyStatus from the copy monitor reply.
	 */
	private TextBuffer resourceId;
	private TextBuffer percentComplete;
	private TextBuffer status;

	private TextBuffer copyStatusUrl;
	private TextBuffer copyToDrive;
	private TextBuffer createLinkScope;
	private TextBuffer driveId;
	private TextBuffer drivesNextLink;
	private TextBuffer endpoint;
	private TextBuffer groupId;
	/**
	 * Picks the URL in listDrives: 0 user or /me, 1 group, 2 site; reportProgressEvent keeps it
	 * within 0 to 2.
	 */
	private int listDrivesScope;
	private boolean listSharedResources;
	/**
	 * -1 means no $top parameter; otherwise 1 to 1000 is sent as $top on fresh list requests.
	 */
	private int maxResults;
	private TextBuffer deltaLink;
	private TextBuffer relativePath;
	private TextBuffer remoteId;
	private TextBuffer remotePath;
	private boolean renameIfExists;

	/**
	 * Serves as the request body for uploads and as the place where download and custom request
	 * responses are stored.
	 */
	private ByteBuffer2 content;
	private TextBuffer childrenPageLink;
	private TextBuffer uploadUrl;
	private TextBuffer searchPageLink;

	private TextBuffer siteId;
	private TextBuffer clientCreatedTime;
	private TextBuffer clientModifiedTime;
	private TextBuffer uploadExpDate;
	private TextBuffer userId;
	private TextBuffer specialFolders;

	/**
	 * Receives forwarded events; null when the parent does not implement ResultListener, and
	 * events are then dropped.
	 */
	private ResultListener listener = null;
	private TextBuffer conflictBehavior;
	/**
	 * Per-request URL flags read by buildUrl and sendData and cleared by clearRequestState after
	 * every send, so each operation must set them again right before it sends.
	 */
	private boolean useRawUrl;
	private boolean firstChunk;
	private boolean isFullUrl;
	private boolean skipQueryParams;
	/**
	 * Scope of the last fetchItems call, -1 before any; fetchItems compares it to decide whether a
	 * new page may be added to resources.
	 */
	private int lastOperation;

	/**
	 * Every buffer and Vector is created here before konstruktor runs, because konstruktor only
	 * clears or sets them and would fail on null fields.
	 */
	public DriveItemRequest(Object parent, Object obj) {
		super(parent, obj);

		drives = new Vector();
		queryParams = new Vector();
		resources = new Vector();

		nextLink = new TextBuffer();
		resourceId = new TextBuffer();
		percentComplete = new TextBuffer();
		status = new TextBuffer();

		copyStatusUrl = new TextBuffer();
		copyToDrive = new TextBuffer();
		createLinkScope = new TextBuffer();
		driveId = new TextBuffer();
		drivesNextLink = new TextBuffer();
		endpoint = new TextBuffer();
		groupId = new TextBuffer();
		deltaLink = new TextBuffer();
		relativePath = new TextBuffer();
		remoteId = new TextBuffer();
		remotePath = new TextBuffer();
		content = new ByteBuffer2();
		childrenPageLink = new TextBuffer();
		uploadUrl = new TextBuffer();
		searchPageLink = new TextBuffer();

		siteId = new TextBuffer();
		clientCreatedTime = new TextBuffer();
		clientModifiedTime = new TextBuffer();
		uploadExpDate = new TextBuffer();
		userId = new TextBuffer();
		specialFolders = new TextBuffer();
		conflictBehavior = new TextBuffer();

		if (parent instanceof ResultListener) {
			listener = (ResultListener) parent;
		} else {
			listener = null;
		}
		konstruktor();
	}

	/**
	 * Restores every setting to its default; the constructor calls it, and so does reset, after
	 * the base reset.
	 */
	private void konstruktor() {
		useRawUrl = false;
		firstChunk = false;
		isFullUrl = false;
		skipQueryParams = false;
		lastOperation = -1;

		listDrivesScope = 0;
		listSharedResources = false;
		maxResults = -1;
		renameIfExists = false;

		// JSON is the default body type; uploadItem switches to octet-stream for data transfers
		// and restores the saved type afterwards.
		setContentType("application/json");

		setEncodingMode(1);

		nextLink.clear();
		conflictBehavior.clear();
		resourceId.clear();
		percentComplete.clear();
		status.clear();

		copyStatusUrl.clear();
		copyToDrive.clear();
		// The only non-empty defaults are the link scope and the endpoint; every other buffer
		// starts empty.
		createLinkScope.set("anonymous");
		driveId.clear();

		drives.clear();
		drivesNextLink.clear();
		endpoint.set("https://graph.microsoft.com");

		groupId.clear();

		// requestParams comes from the base class and collects the query pairs that buildUrl
		// appends, so clearing it here drops any pending parameters.
		requestParams.clear();
		deltaLink.clear();
		relativePath.clear();
		remoteId.clear();
		remotePath.clear();
		resources.clear();

		content.clear();
		childrenPageLink.clear();
		uploadUrl.clear();
		searchPageLink.clear();

		siteId.clear();
		clientCreatedTime.clear();
		clientModifiedTime.clear();
		uploadExpDate.clear();
		userId.clear();
		specialFolders.clear();
		queryParams.clear();
	}

	public String getNextLink() {
		return nextLink.get();
	}

	/**
	 * Clearing deltaLink recurses at most once: setDeltaLink("") receives an empty value and so
	 * never calls back into setNextLink.
	 */
	public void setNextLink(String value) {
		if (textLength(value) > 0) {

			if (textLength(getDeltaLink()) > 0) {
				setDeltaLink("");
			}
		}
		nextLink.set(value);
	}

	public String getResourceId() {
		return resourceId.get();
	}

	public String getPercentComplete() {
		return percentComplete.get();
	}

	public String getStatus() {
		return status.get();
	}

	public String getCreateLinkScope() {
		return createLinkScope.get();
	}

	/**
	 * The value is compared in lower case, so "Organization" is stored as "organization"; any
	 * other value throws 202 and leaves the previous scope in place.
	 */
	public void setCreateLinkScope(String value) {
		TextBuffer sb = new TextBuffer();
		sb.set(value);
		sb.toLowerCase();

		if (!sb.equalsText("anonymous") && !sb.equalsText("organization")) {
			throw new ApiException(202,
					"CreateLinkScope must be set to \"anonymous\" or \"organization\".");
		}

		createLinkScope.set(sb.get());
	}

	public String getDriveId() {
		return driveId.get();
	}

	public void setDriveId(String value) {
		driveId.set(value);
	}

	public Vector getDrives() {
		return drives;
	}

	public String getDrivesNextLink() {
		return drivesNextLink.get();
	}

	public void setDrivesNextLink(String value) {
		drivesNextLink.set(value);
	}

	public String getEndpoint() {
		return endpoint.get();
	}

	public void setEndpoint(String value) {
		endpoint.set(value);
		endpoint.trim();

		if (endpoint.length() == 0) {
			endpoint.set("https://graph.microsoft.com");

		} else if (endpoint.endsWith("/")) {
			endpoint.retain(0, endpoint.length() - 1);
		}
	}

	public int getListDrivesScope() {
		return listDrivesScope;
	}

	/**
	 * Stores listDrivesScope; values outside 0 to 2 throw 202 and leave the previous scope in
	 * place.
	 */
	public void reportProgressEvent(int value) {
		if (value < 0 || value > 2) {
			throw new ApiException(202,
					"ListDrivesScope must be set to 0, 1, or 2.");
		}
		listDrivesScope = value;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * 0 and values above 1000 are rejected; for example, 1000 is stored but 1001 throws 202.
	 */
	public void setMaxResults(int value) {
		if ((value == -1) || (value >= 1 && value <= 1000)) {
			maxResults = value;
		} else {
			throw new ApiException(202,
					"Valid values for MaxResults are -1 or 1-1000 (inclusive).");
		}
	}

	public String getDeltaLink() {
		return deltaLink.get();
	}

	/**
	 * Mirrors setNextLink: a non-empty delta link clears any pending next link.
	 */
	public void setDeltaLink(String value) {
		if (textLength(value) > 0) {

			if (textLength(getNextLink()) > 0) {
				setNextLink("");
			}
		}
		deltaLink.set(value);
	}

	public Vector getQueryParams() {
		return queryParams;
	}

	public String getRemoteId() {
		return remoteId.get();
	}

	public void setRemoteId(String value) {
		remoteId.set(value);
	}

	public String getRemotePath() {
		return remotePath.get();
	}

	public void setRemotePath(String value) {
		remotePath.set(value);
	}

	public boolean getRenameIfExists() {
		return renameIfExists;
	}

	/**
	 * Stores renameIfExists, which setConflictBehavior and createFolder read.
	 */
	public void endProgressStep(boolean value) {
		renameIfExists = value;
	}

	public byte[] getContent() {
		return content.getBytes();
	}

	public void setContent(byte[] value) {
		content.setBytes(value);
	}

	public String getChildrenPageLink() {
		return childrenPageLink.get();
	}

	public void setChildrenPageLink(String value) {
		childrenPageLink.set(value);
	}

	public Vector getResources() {
		return resources;
	}

	public String getUploadUrl() {
		return uploadUrl.get();
	}

	public void setUploadUrl(String value) {
		uploadUrl.set(value);
	}

	public String getSearchPageLink() {
		return searchPageLink.get();
	}

	public void setSearchPageLink(String value) {
		searchPageLink.set(value);
	}

	// /////////////////////////////////////////////////////////
	// Public methods
	// /////////////////////////////////////////////////////////

	@Override
	public void reset() {
		super.reset();
		konstruktor();
	}

	@Override
	protected String handleProperty(PropertyRequest req) throws ApiException {
		int i = 0;

		if (req.isName("ClientCreatedTime")) {
			if (req.isGet()) {
				return clientCreatedTime.get();
			} else {
				clientCreatedTime.set(req.getString());
			}

		} else if (req.isName("ClientModifiedTime")) {
			if (req.isGet()) {
				return clientModifiedTime.get();
			} else {
				clientModifiedTime.set(req.getString());
			}

		} else if (req.isName("CopyStatusUrl")) {
			if (req.isGet()) {
				return copyStatusUrl.get();
			} else {
				copyStatusUrl.set(req.getString());
			}

		} else if (req.isName("CopyToDrive")) {
			if (req.isGet()) {
				return copyToDrive.get();
			} else {
				copyToDrive.set(req.getString());
			}

		} else if (req.isName("CreateLinkScope")) {
			if (req.isGet()) {
				return getCreateLinkScope();
			} else {
				setCreateLinkScope(req.getString());
			}

		} else if (req.isName("Endpoint")) {
			if (req.isGet()) {
				return getEndpoint();
			} else {
				setEndpoint(req.getString());
			}

		} else if (req.isName("GroupId")) {
			if (req.isGet()) {
				return groupId.get();
			} else {
				groupId.set(req.getString());
			}

		} else if (req.isName("ListDrivesScope")) {
			if (req.isGet()) {
				// Integers are returned as decimal text, such as "-1" when MaxResults is unset.
				return (getListDrivesScope()) + "";
			} else {
				reportProgressEvent(req.getInt());
			}

		} else if (req.isName("ListSharedResources")) {
			if (req.isGet()) {
				// Booleans are reported as "True" or "False".
				return (listSharedResources ? "True" : "False");
			} else {
				listSharedResources = req.getBoolean();
			}

		} else if (req.isName("MaxResults")) {
			if (req.isGet()) {
				return (getMaxResults()) + "";
			} else {
				setMaxResults(req.getInt());
			}

		} else if (req.isName("RelativePath")) {
			if (req.isGet()) {
				return relativePath.get();
			} else {
				relativePath.set(req.getString());
			}

		} else if (req.isName("RenameIfExists")) {
			if (req.isGet()) {
				return (getRenameIfExists() ? "True" : "False");
			} else {
				endProgressStep(req.getBoolean());
			}

		} else if (req.isName("ResourceClientCreatedTime") && req.isGet()) {
			i = req.getIndex();

			if (i < 0 || i >= resources.size()) {
				throw new ApiException(605, "Invalid index.");
			}

			return (((ConnectionSettings8) resources.get(i)).getClientCreatedTime());

		} else if (req.isName("ResourceClientModifiedTime") && req.isGet()) {
			i = req.getIndex();

			if (i < 0 || i >= resources.size()) {
				throw new ApiException(605, "Invalid index.");
			}

			return (((ConnectionSettings8) resources.get(i)).getClientModifiedTime());

		} else if (req.isName("SiteId")) {
			if (req.isGet()) {
				return siteId.get();
			} else {
				siteId.set(req.getString());
			}

		} else if (req.isName("SubSites") && req.isGet()) {
			TextBuffer subSites = new TextBuffer();
			appendResponseDump(subSites);

			return subSites.get();

		} else if (req.isName("UploadExpDate")) {
			if (req.isGet()) {
				return uploadExpDate.get();
			} else {
				uploadExpDate.set(req.getString());
			}

		} else if (req.isName("UsersGroups") && req.isGet()) {
			TextBuffer usersGroups = new TextBuffer();
			collectGroups(usersGroups);
			return usersGroups.get();

		} else if (req.isName("Range")) {
			if (req.isGet()) {
				return range.get();
			} else {
				range.set(req.getRawString());
			}

		} else if (req.isName("UserId")) {
			if (req.isGet()) {
				return userId.get();
			} else {
				userId.set(req.getRawString());
			}

		} else if (req.isName("SpecialFolders")) {
			if (req.isGet()) {
				return specialFolders.get();
			} else {
				specialFolders.set(req.getRawString());
			}

		} else
			return super.handleProperty(req);

		return "";
	}

	/**
	 * Sends a DELETE (method 6) to the stored upload URL as a full URL without authorization, then
	 * forgets the URL and expiry and sets startByte to 0, so the next upload starts from the
	 * beginning.
	 */
	public void resumeUpload() {
		requireValue(uploadUrl.get(), "ResumeURL must be set before calling this method.");

		useRawUrl = true;
		isFullUrl = true;
		firstChunk = true;

		sendRawRequest(uploadUrl.get(), 6, "", false);

		uploadUrl.clear();
		uploadExpDate.clear();
		startByte = 0L;
	}

	/**
	 * Parameters are kept until reset and added to every later request that does not skip query
	 * parameters.
	 */
	public void addQueryParam(String paramName, String paramValue) {
		addNameValuePair(queryParams, paramName, paramValue, false);
	}

	/**
	 * Needs a selected item and at least one of the two arguments; note that copyOrMoveItem takes
	 * the name first and the parent id second.
	 */
	public void copyItem(String parentId, String newName) {
		requireSelectedResource();

		if ((newName != null && textLength(newName) != 0)
				|| (parentId != null && textLength(parentId) != 0)) {
			copyOrMoveItem(newName, parentId, true);

		} else
			throw new ApiException(604,
					"At least one of NewName or ParentId must be specified when calling this method.");
	}

	/**
	 * POSTs (method 2) to the children of the selected item, or of the drive root when nothing is
	 * selected, and returns the new folder's id from the reply.
	 */
	public String createFolder(String folderName) {
		requireValue(folderName, "FolderName must be specified when calling this method.");

		TextBuffer url = new TextBuffer();
		appendItemRequest("children", "", url);

		setConflictBehavior();
		resetJsonWriter();

		jsonWriter.beginObject();
		// The conflict behavior here comes straight from renameIfExists, giving only "rename" or
		// "fail".
		jsonWriter.put("@microsoft.graph.conflictBehavior",
				(renameIfExists ? "rename" : "fail"), 2);
		jsonWriter.put("name", folderName, 2);

		// fileSystemInfo is written only when a client time is set, and holds only the times that
		// are non-empty.
		if (clientCreatedTime.length() > 0 || clientModifiedTime.length() > 0) {
			jsonWriter.beginProperty("fileSystemInfo");
			jsonWriter.beginObject();
			putIfNotEmpty("createdDateTime", clientCreatedTime.get(), 2);
			putIfNotEmpty("lastModifiedDateTime", clientModifiedTime.get(), 2);
			jsonWriter.endObject();
		}

		jsonWriter.put("folder", "{}", 0);
		jsonWriter.endObject();

		sendRequest(url.get(), 2, jsonWriter.getJson());
		selectJson("/json/id");
		return getText();
	}

	/**
	 * POSTs to the item's createLink action with the configured scope and returns link/webUrl from
	 * the reply.
	 */
	public String createLink(boolean edit) {
		requireSelectedResource();

		TextBuffer sb = new TextBuffer();
		appendItemRequest("createLink", "", sb);

		resetJsonWriter();

		jsonWriter.beginObject();
		// edit=true asks for an "edit" link and false for a "view" link; this is exactly what
		// the code sends.
		jsonWriter.put("type", (edit ? "edit" : "view"), 2);
		jsonWriter.put("scope", createLinkScope.get(), 2);
		jsonWriter.endObject();

		sendRequest(sb.get(), 2, jsonWriter.getJson());

		selectJson("/json/link/webUrl");
		return getText();
	}

	/**
	 * DELETE (method 6) on the selected item's URL; nothing is parsed from the reply.
	 */
	public void deleteItem() {
		requireSelectedResource();

		TextBuffer url = new TextBuffer();
		appendItemRequest("", "", url);

		sendRequest(url.get(), 6, "");
	}

	/**
	 * Reads the item's metadata first so folders can be refused with 607 and the file size can be
	 * passed on to the transfer in uploadContent.
	 */
	public void downloadContent() {
		requireSelectedResource();

		ConnectionSettings8 item = new ConnectionSettings8();
		fetchResourceInfo(getRemoteId(), getRemotePath(), relativePath.get(), item);

		if (item.getResourceType() != 0)
			throw new ApiException(607,
					"The currently selected resource is a folder and cannot be downloaded.");

		uploadContent(item.getSize());
	}

	/**
	 * "latest" is a marker: setNextLink clears any delta link, and fetchItems turns the marker
	 * into a token=latest query on a fresh delta request.
	 */
	public void fetchLatestDelta() {
		setNextLink("latest");

		listChanges();
	}

	/**
	 * GETs the drive chosen by appendRequestDump, replaces drives with that single entry and
	 * reports it through onSession.
	 */
	public void fetchDrive() {
		TextBuffer url = new TextBuffer();
		DriveInfo item = new DriveInfo();

		appendRequestDump(url);

		sendRequest(url.get(), 1, "");
		parseDrive("/json", item);

		drives.clear();
		drives.add(item);

		onSession(item.getId(), item.getName(), item.getDescription(), item.getDriveType(), item.getOwnerId(), item.getOwnerName());
	}

	/**
	 * Replaces resources with the one fetched item and reports it through onRecord.
	 */
	public void fetchItem() {
		requireSelectedResource();

		ConnectionSettings8 item = new ConnectionSettings8();
		fetchResourceInfo(getRemoteId(), getRemotePath(), relativePath.get(), item);

		resources.clear();
		resources.add(item);

		onRecord(item.getId(), item.getName(), item.getPath(), item.getDescription(), item.getResourceType(),
				item.getCreatedTime(), item.getModifiedTime(), item.getSize(), item.getETag(), item.isDeleted());
	}

	public void listChanges() {
		fetchItems(0, "");
	}

	/**
	 * When a drives page link is stored, it is followed as a full URL without extra query
	 * parameters; otherwise the path depends on listDrivesScope and on which id is set.
	 */
	public void listDrives() {
		TextBuffer url = new TextBuffer();

		if (drivesNextLink.length() > 0) {
			skipQueryParams = true;
			isFullUrl = true;
			url.set(drivesNextLink.get());

		} else {
			switch (listDrivesScope) {
			case 1:
				// With scope 1 and groupId "g1", the path is "/groups/g1/drives"; without a group
				// id it falls back to "/drives".
				if (groupId.length() > 0) {
					url.set("/groups/");
					url.appendEncoded(groupId.get());
					url.append("/drives");

				} else
					url.set("/drives");
				break;
			case 2:
				if (siteId.length() > 0) {
					url.set("/sites/");
					url.appendEncoded(siteId.get());
					url.append("/drives");

				} else
					url.set("/sites/root/drives");
				break;
			default:
				if (userId.length() > 0) {
					// The user id goes in through a format string rather than appendEncoded, as
					// the site and group ids do.
					url.setFormat("/users/%s/drives", new Object[] { userId.get() });

				} else
					url.set("/me/drives");
			}

			if (maxResults > 0) {
				setQueryNumber("$top", maxResults);
			}
		}

		sendRequest(url.get(), 1, "");

		// drivesNextLink still holds the link that was just followed, so the list grows only when
		// accumulatePages is on and a next page was requested; a fresh listing starts empty.
		if (!accumulatePages || drivesNextLink.length() == 0) {
			drives.clear();
		}

		parseDrives();
		// An empty link after this call means the last page has been read.
		setDrivesNextLink((trySelectJson("/json/@odata.nextLink") ? getText() : ""));
	}

	/**
	 * Shared listings use scope 3, which also makes parseResources read each entry's remoteItem.
	 */
	public void listResources() {
		fetchItems((listSharedResources ? 3 : 1), "");
	}

	/**
	 * PATCHes (method 7) the selected item with a new parentReference and no name; the parent id
	 * must be non-empty.
	 */
	public void moveItem(String newParentId) {
		requireSelectedResource();

		requireParameter(newParentId, "ParentId must be specified when calling this method.",
				true);

		copyOrMoveItem("", newParentId, false);
	}

	/**
	 * GETs the monitor URL as a full URL without authorization and reads the progress fields, each
	 * falling back to empty when absent.
	 */
	public void checkCopyStatus() {
		requireValue(copyStatusUrl.get(), "CopyStatusURL must be set before calling this method.");

		useRawUrl = true;
		isFullUrl = true;
		firstChunk = true;

		sendRequest(copyStatusUrl.get(), 1, "");

		// Tries the percentageComplete key first and then percentComplete.
		if (!readJsonValue("/json/percentageComplete", percentComplete)
				&& !readJsonValue("/json/percentComplete", percentComplete)) {
			percentComplete.clear();
		}

		if (!readJsonValue("/json/status", status)) {
			status.clear();
		}

		if (!readJsonValue("/json/resourceId", resourceId)) {
			resourceId.clear();
		}

		// Receiving a resourceId marks the copy as completed, and a completed status forces the
		// percent to "100.0", even if the reply held another value.
		if (resourceId.length() > 0) {
			status.set("completed");
		}

		if (status.equalsText("completed")) {
			percentComplete.set("100.0");
		}
	}

	/**
	 * GETs the session URL as is; parseUploadSession then updates uploadExpDate and startByte from
	 * the reply.
	 */
	public void getUploadStatus() {
		requireValue(uploadUrl.get(), "ResumeURL must be set before calling this method.");

		useRawUrl = true;
		isFullUrl = true;
		firstChunk = true;

		sendRequest(uploadUrl.get(), 1, "");
		parseUploadSession();
	}

	public void searchItems(String query) {
		fetchItems(2, query);
	}

	/**
	 * The method name defaults to code 1 (GET) through parseHttpMethod; the response body is
	 * stored in content, and the headers are fired when shouldFireResponse allows it.
	 */
	public void sendCustomRequest(String httpMethod, String requestPath, String body) {
		int method = parseHttpMethod(httpMethod, 1);
		TextBuffer sb = new TextBuffer();

		// 1 GET, 3 HEAD, 2 POST, 5 PUT, 7 PATCH, 6 DELETE
		if (method != 1 && method != 3 && method != 2
				&& method != 5 && method != 7 && method != 6) {
			throw new ApiException(202,
					"HttpMethod must be GET, HEAD, POST, PUT, PATCH, or DELETE.");
		}

		if (textLength(requestPath) == 0) {
			throw new ApiException(202,
					"RequestPath must not be empty.");
		}

		// a path that already starts with the endpoint is used as a full URL
		if (textLength(requestPath) < endpoint.length()
				|| comparePrefix(endpoint.get(), requestPath, endpoint.length()) != 0) {
			// A relative path gets a leading slash, so with the default endpoint "me/drive"
			// becomes "/me/drive" and buildUrl prefixes it with the endpoint and "/v1.0".
			if (requestPath.charAt(0) != '/') {
				sb.appendChar('/');
			}

			sb.append(requestPath);

		} else {
			// A path beginning with the endpoint is sent unprefixed, and its query string is
			// decoded before being re-encoded in buildUrl.
			sb.set(requestPath);
			useRawUrl = true;
			isFullUrl = true;
		}

		prepareTransfer(false, -1L, false);
		sendRawRequest(sb.get(), method, body, false);
		storeResponseContent(content, false);

		if (shouldFireResponse()) {
			TextBuffer response = new TextBuffer();
			readResponseHeaders(response);
			fireResponse(response);
		}
	}

	/**
	 * The selected item must already be in resources from an earlier fetch or listing; its
	 * metadata is PATCHed, and for files the content is then uploaded as an update.
	 */
	public void updateResource() {
		requireSelectedResource();

		ConnectionSettings8 item = findResource(remoteId.get(), remotePath.get());

		if (item == null) {
			TextBuffer sb = new TextBuffer();
			sb.set("Could not find an item in the Resource");
			sb.append("s collection property");
			sb.appendFormat(" with the specified resource %s.", new Object[] { ((remoteId
					.length() > 0) ? "id" : "path") });
			throw new ApiException(604, sb.get());
		}

		updateItemMetadata(item);

		if (item.getResourceType() != 0)
			return;

		// The PATCH reply is parsed into a fresh item, so the upload uses the server's current
		// path and eTag; uploadItem returns without sending when content is empty.
		ConnectionSettings8 resInfo = new ConnectionSettings8();
		parseResource("/json", resInfo);

		uploadItem(resInfo, false);
	}

	/**
	 * Creates the file under the selected item, or under the root, and returns the id read from
	 * the last reply.
	 */
	public String uploadFile(String fileName) {
		requireValue(fileName, "FileName must be specified when calling this method.");

		ConnectionSettings8 item = new ConnectionSettings8();
		item.setName(fileName);

		uploadItem(item, true);

		selectJson("/json/id");
		return getText();
	}

	/**
	 * Appends a path in path-addressing form: double backslashes and then single backslashes
	 * become '/', and exactly one slash joins the parts. For example, "/me/drive/root" plus
	 * "Docs\a.txt" gives "/me/drive/root:/Docs/a.txt", with the path part encoded.
	 */
	private void appendPath(String path, TextBuffer rq) {
		if (textLength(path) == 0) {
			return;
		}

		TextBuffer sb1 = new TextBuffer();

		sb1.set(path);
		sb1.trim();
		sb1.replaceAll("\\\\", "/");
		sb1.replaceAll("\\", "/");

		// rq holds only the path, without the endpoint, so a ':' here means path addressing has
		// already begun and a later sub-path joins the same segment.
		if (!rq.contains(":")) {
			rq.appendChar(':');
		}

		if (rq.endsWith("/") && sb1.startsWith("/")) {
			sb1.deleteLeading(1);
		} else if (!rq.endsWith("/") && !sb1.startsWith("/")) {
			rq.appendChar('/');
		}

		rq.appendEncoded(sb1.get());
	}

	/**
	 * Sets, rather than appends, the drive base, in order of precedence: driveId, groupId, siteId,
	 * userId, then "/me/drive".
	 */
	private void appendRequestDump(TextBuffer rq) {
		if (driveId.length() > 0) {
			rq.set("/drives/");
			rq.appendEncoded(driveId.get());

		} else if (groupId.length() > 0) {
			rq.set("/groups/");
			rq.appendEncoded(groupId.get());
			rq.append("/drive");

		} else if (siteId.length() > 0) {
			rq.set("/sites/");
			rq.appendEncoded(siteId.get());
			rq.append("/drive");

		} else if (userId.length() > 0) {
			rq.setFormat("/users/%s/drive", new Object[] { userId.get() });

		} else
			rq.set("/me/drive");
	}

	/**
	 * Uses the current RemoteId, RemotePath and RelativePath selection.
	 */
	private void appendItemRequest(String requestType, String subResource,
			TextBuffer rq) {
		appendResourcePath(requestType, getRemoteId(), getRemotePath(),
				relativePath.get(), subResource, rq);
	}

	/**
	 * The first argument is passed as the request type and no relative path is used.
	 */
	private void appendItemPath(String subResource, String remoteId,
			String remotePath, TextBuffer rq) {
		appendResourcePath(subResource, remoteId, remotePath, "", "", rq);
	}

	/**
	 * Addresses the item by id, else by root path, else by special folder, else the root. It then
	 * appends the sub-resource and closes any path segment with ':' before the request type. For
	 * example, RemotePath "Docs" with "children" gives "/me/drive/root:/Docs:/children", while
	 * RemoteId "abc" gives "/me/drive/items/abc/children".
	 */
	private void appendResourcePath(String requestType, String remoteId,
			String remotePath, String relativePath, String subResource,
			TextBuffer rq) {
		appendRequestDump(rq);

		if (textLength(remoteId) > 0) {
			rq.append("/items/");
			rq.appendEncoded(remoteId);
			appendPath(relativePath, rq);

		} else if (textLength(remotePath) > 0) {
			rq.append("/root");
			appendPath(remotePath, rq);

		} else if (specialFolders.length() > 0) {
			rq.appendFormat("/special/%s", new Object[] { specialFolders.get() });
			appendPath(remotePath, rq);

		} else
			rq.append("/root");

		appendPath(subResource, rq);

		if (textLength(requestType) > 0) {
			if (rq.contains(":")) {
				if (rq.endsWith("/")) {
					rq.retain(0, rq.length() - 1);
				}

				rq.appendChar(':');
			}

			if (!rq.endsWith("/")) {
				rq.appendChar('/');
			}

			rq.append(requestType);
		}
	}

	 /**
	  * A copy POSTs to the item's copy action with a "Prefer: respond-async" header, and a move
	  * PATCHes the item itself; the caller's extra headers are saved first and put back in the
	  * finally block.
	  */
	 private void copyOrMoveItem(String copyName,
	                             String copyParentId,
		                         boolean isCopy) {
		  TextBuffer rq = new TextBuffer();
		  TextBuffer hold1 = new TextBuffer();
		  TextBuffer hold2 = new TextBuffer();

		  hold2.set(getOtherHeaders());

		  if (isCopy) {
		    hold1.set(getOtherHeaders());

		    if (hold1.length() > 0 && !hold1.endsWith("\r\n")) {
		      hold1.append("\r\n");
		    }

		    hold1.append("Prefer: respond-async\r\n");
		  }

		  appendItemRequest((isCopy ? "copy" : ""), "", rq);

		  setConflictBehavior();
		  resetJsonWriter();

		  jsonWriter.beginObject();
		  jsonWriter.put("@microsoft.graph.conflictBehavior", conflictBehavior.get(), 2);

		  if (isCopy) {
		    putIfNotEmpty("name", copyName, 2);
		  }

		  if (textLength(copyParentId) > 0) {
		    TextBuffer id = new TextBuffer();
		    TextBuffer hold = new TextBuffer();
		    id.set(copyParentId);

		    jsonWriter.beginProperty("parentReference");
		    jsonWriter.beginObject();

		    // When copying to another drive, driveId is swapped to copyToDrive for the duration of
		    // resolveRootId, so "root" resolves in the target drive; the finally block restores it
		    // even if that lookup fails.
		    if (isCopy && copyToDrive.length() > 0) {
		      jsonWriter.put("driveId", copyToDrive.get(), 2);
		      hold.set(driveId.get());
		      driveId.set(copyToDrive.get());
		    }

		    try {
		      resolveRootId(id);

		    } finally {
		      if (isCopy && copyToDrive.length() > 0) {
		        driveId.set(hold.get());
		      }
		    }

		    jsonWriter.put("id", id.get(), 2);
		    jsonWriter.endObject();
		  }

		  jsonWriter.endObject();

		  try {
		    setOtherHeaders(hold1.get());
		    sendRequest(rq.get(), (isCopy ? 2 : 7), jsonWriter.getJson());

		  } finally {
		    setOtherHeaders(hold2.get());
		  }

		  // The Location header of a copy reply becomes copyStatusUrl for checkCopyStatus; without
		  // it the call throws 600.
		  if (isCopy) {
		    copyStatusUrl.set(getResponseHeader("Location"));
		    
		    if(copyStatusUrl.length() == 0) {
		      throw new ApiException(600, "Server did not return copy status monitor URL.");
		    }
		  }
		}

	/**
	 * Despite reading like an upload, this GETs the selected item's content into content; fSize is
	 * handed to prepareDownload, and finishDownload runs even when the request fails.
	 */
	private void uploadContent(long fSize) {
		TextBuffer hold = new TextBuffer();
		TextBuffer hold1 = new TextBuffer();
		TextBuffer rngHeaders = new TextBuffer();
		TextBuffer rng = new TextBuffer();

		try {
			appendItemRequest("content", "", hold);

			setDownloading(true);

			// A Range header is added only when resuming from an offset or when a Range is set.
			// The caller's headers are put back afterwards, whether or not a Range was added.
			hold1.set(getOtherHeaders());
			if (startByte > 0L || range.length() > 0) {
				rngHeaders.set(getOtherHeaders());

				if (rngHeaders.length() > 0 && !rngHeaders.endsWith("\r\n")) {
					rngHeaders.append("\r\n");
				}

				// buildRangeValue supplies the header value from startByte or range.
				buildRangeValue(rng);
				rngHeaders.append("Range: ");
				rngHeaders.append(rng.text());
				rngHeaders.append("\r\n");

				setOtherHeaders(rngHeaders.get());
			}

			prepareDownload(true, fSize);
			sendRawRequest(hold.get(), 1, "", false);

		} finally {
			setOtherHeaders(hold1.get());
			finishDownload();
		}

		storeResponseContent(content, true);
	}

	/**
	 * Matches case-insensitively: normal 0, nearing 1, critical 2, and any other text 3.
	 */
	private int parseQuotaState(String quota) {
		if (compareIgnoreCase(quota, "normal") == 0) {
			return 0;
		} else if (compareIgnoreCase(quota, "nearing") == 0) {
			return 1;
		}

		else if (compareIgnoreCase(quota, "critical") == 0) {
			return 2;
		} else {
			return 3;
		}

	}

	/**
	 * personal gives 0, business gives 1, and any other value 2.
	 */
	private int parseDriveType(String value) {
		if (compareIgnoreCase(value, "personal") == 0) {
			return 0;
		} else if (compareIgnoreCase(value, "business") == 0) {
			return 1;
		} else {
			return 2;
		}

	}

	/**
	 * Returns the first entry whose id matches (only checked when an id is given) or whose path
	 * matches, both ignoring case, or null. For example, with RemoteId "A1" an entry with id "a1"
	 * matches whatever its path.
	 */
	private ConnectionSettings8 findResource(String remoteId0, String remotePath0) {
		ConnectionSettings8 item = null;
		int i = 0;
		int m = 0;

		m = ((textLength(remoteId0) > 0) ? 1 : 0);

		for (i = 0; i < resources.size(); i++) {
			item = (ConnectionSettings8) resources.get(i);

			if ((m == 0 || compareIgnoreCase(remoteId0, item.getId()) != 0)
					&& compareIgnoreCase(remotePath0, item.getPath()) != 0) {
				item = null;
			} else {
				break;
			}

		}

		return item;
	}

	/**
	 * Plain GET of the item's metadata, parsed into res from the reply root.
	 */
	protected void fetchResourceInfo(String remoteId0, String remotePath0,
			String relativePath0, ConnectionSettings8 res) {
		TextBuffer url = new TextBuffer();

		appendResourcePath("", remoteId0, remotePath0, relativePath0, "", url);

		sendRequest(url.get(), 1, "");
		parseResource("/json", res);
	}

	/**
	 * Without a siteId it queries "/sites" with an empty search parameter; with one it lists that
	 * site's subsites. Only ids are selected, every page is followed, and the ids are joined with
	 * ';' into rq.
	 */
	private void appendResponseDump(TextBuffer rq) {
		int count = 0;
		int i = 0;
		TextBuffer url = new TextBuffer();
		StringList ids = new StringList();

		url.set("/sites");

		if (siteId.length() > 0) {
			url.appendFormat("/%s/sites", new Object[] { siteId.get() });

		} else
			setQueryParam("search", "");

		setQueryParam("$select", "id");

		sendRequest(url.get(), 1, "");
		selectJson("/json/value");

		count = getElementCount();
		while (count > 0) {
			for (i = 1; i <= count; i++) {
				selectJsonElement("/json/value", i, "/id");
				ids.add(getText());
			}

			// readJsonValue writes the next page link into url, and that page is sent as a full
			// URL without query parameters.
			if (readJsonValue("/json/@odata.nextLink", url)) {
				skipQueryParams = true;
				isFullUrl = true;

				sendRequest(url.get(), 1, "");
				count = getElementCount();
			} else {
				count = 0;
			}
		}

		join(ids, ";", rq);
	}

	private void collectGroups(TextBuffer rq) {
		int count = 0;
		int i = 0;
		TextBuffer url = new TextBuffer();
		StringList ids = new StringList();

		if (userId.length() > 0) {
			url.setFormat("/users/%s/memberOf", new Object[] { userId.get() });

		} else
			url.set("/me/memberOf");

		setQueryParam("$select", "id");

		sendRequest(url.get(), 1, "");
		selectJson("/json/value");

		count = getElementCount();
		while (count > 0) {
			for (i = 1; i <= count; i++) {
				selectJsonElement("/json/value", i, "/@odata.type");

				if (compareIgnoreCase("#microsoft.graph.group", getText()) == 0) {
					selectJsonElement("/json/value", i, "/id");
					ids.add(getText());
				}
			}

			if (readJsonValue("/json/@odata.nextLink", url)) {
				skipQueryParams = true;
				isFullUrl = true;

				sendRequest(url.get(), 1, "");
				count = getElementCount();
			} else {
				count = 0;
			}
		}

		join(ids, ";", rq);
	}

	// scope: 0 delta, 1 children, 2 search, 3 shared with me
	private void fetchItems(int scope, String query) {
		// haveLink stays true when a stored page link is followed as a full URL without extra
		// parameters; a freshly built request sets it false and may get $top.
		TextBuffer url = new TextBuffer();
		boolean haveLink = true;

		switch (scope) {
		case 0:
			// The "latest" marker is matched ignoring case and consumed here, so the delta path is
			// built fresh with token=latest.
			if (nextLink.equalsIgnoreCase("latest")) {
				setQueryParam("token", "latest");
				nextLink.clear();
			}

			if (nextLink.length() > 0) {
				url.set(nextLink.get());

			} else if (deltaLink.length() > 0) {
				url.set(deltaLink.get());

			} else {
				appendItemPath("delta", "", "", url);
				haveLink = false;
			}
			break;
		case 1:
			if (childrenPageLink.length() > 0) {
				url.set(childrenPageLink.get());

			} else {
				appendItemRequest("children", "", url);
				haveLink = false;
			}
			break;
		case 2:
			if (searchPageLink.length() > 0) {
				url.set(searchPageLink.get());

			} else {
				appendItemRequest("search", "", url);
				url.append("(q='");
				url.appendEncoded(query);
				url.append("')");
				haveLink = false;
			}
			break;
		case 3:
			// The shared listing pages through childrenPageLink, the same link the children
			// listing uses.
			if (childrenPageLink.length() > 0) {
				url.set(childrenPageLink.get());
				break;
			}

			if (userId.length() > 0) {
				url.setFormat("/users/%s/drive/sharedWithMe",
						new Object[] { userId.get() });

			} else
				url.set("/me/drive/sharedWithMe");

			haveLink = false;
			break;
		}

		if (!haveLink && maxResults > 0) {
			setQueryNumber("$top", maxResults);
		}

		skipQueryParams = haveLink;
		isFullUrl = haveLink;

		sendRequest(url.get(), 1, "");

		// Results are kept only when accumulatePages is on, the same scope ran last time and a
		// page link was followed. A fresh request always starts the list again.
		if (!accumulatePages || lastOperation != scope || !haveLink) {
			resources.clear();
		}

		parseResources();

		// For delta, both links are recorded: a reply with a next link clears the delta link, and
		// the final page's delta link clears the next link.
		switch (scope) {
		case 0:
			setNextLink((trySelectJson("/json/@odata.nextLink") ? getText() : ""));
			setDeltaLink((trySelectJson("/json/@odata.deltaLink") ? getText()
					: ""));
			break;
		case 1:
			setChildrenPageLink((trySelectJson("/json/@odata.nextLink") ? getText()
					: ""));
			break;
		case 2:
			setSearchPageLink((trySelectJson("/json/@odata.nextLink") ? getText()
					: ""));
			break;
		}

		lastOperation = scope;
	}

	/**
	 * JSON array elements are addressed from 1, so the loop runs 1 to count; each drive is
	 * appended and reported through onSession.
	 */
	private void parseDrives() {
		int i = 0;
		int count = 0;
		DriveInfo item = null;
		TextBuffer prop = new TextBuffer();

		selectJson("/json/value");
		count = getElementCount();

		for (i = 1; i <= count; i++) {
			item = new DriveInfo();
			prop.setFormat("/json/value/[%d]", new Object[] { Integer.valueOf(i) });
			parseDrive(prop.get(), item);
			drives.add(item);

			onSession(item.getId(), item.getName(), item.getDescription(), item.getDriveType(), item.getOwnerId(), item
					.getOwnerName());
		}
	}

	/**
	 * Fields are set only when present; the group owner is read after the user owner, so its id
	 * and name win when both exist.
	 */
	private void parseDrive(String propertyName,
			DriveInfo out) {
		if (trySelectJsonPath(propertyName, "/quota/deleted")) {
			out.setQuotaDeleted(getTextAsLong());
		}
		if (trySelectJsonPath(propertyName, "/description")) {
			out.setDescription(getText());
		}
		if (trySelectJsonPath(propertyName, "/id")) {
			out.setId(getText());
		}
		if (trySelectJsonPath(propertyName, "/name")) {
			out.setName(getText());
		}
		if (trySelectJsonPath(propertyName, "/owner/user/id")) {
			out.setOwnerId(getText());
		}
		if (trySelectJsonPath(propertyName, "/owner/user/displayName")) {
			out.setOwnerName(getText());
		}
		if (trySelectJsonPath(propertyName, "/owner/group/id")) {
			out.setOwnerId(getText());
		}
		if (trySelectJsonPath(propertyName, "/owner/group/displayName")) {
			out.setOwnerName(getText());
		}
		if (trySelectJsonPath(propertyName, "/quota/remaining")) {
			out.setQuotaRemaining(getTextAsLong());
		}
		if (trySelectJsonPath(propertyName, "/quota/state")) {
			out.setQuotaState(parseQuotaState(getText()));
		}
		if (trySelectJsonPath(propertyName, "/quota/total")) {
			out.setQuotaTotal(getTextAsLong());
		}
		if (trySelectJsonPath(propertyName, "/driveType")) {
			out.setDriveType(parseDriveType(getText()));
		}
		if (trySelectJsonPath(propertyName, "/quota/used")) {
			out.setQuotaUsed(getTextAsLong());
		}
	}

	/**
	 * Shared listings read each entry's remoteItem object instead of the entry itself.
	 */
	private void parseResources() {
		int i = 0;
		int count = 0;
		ConnectionSettings8 item = null;
		TextBuffer prop = new TextBuffer();

		selectJson("/json/value");
		count = getElementCount();

		for (i = 1; i <= count; i++) {
			item = new ConnectionSettings8();
			prop.setFormat((listSharedResources ? "/json/value/[%d]/remoteItem"
					: "/json/value/[%d]"), new Object[] { Integer.valueOf(i) });
			parseResource(prop.get(), item);
			resources.add(item);
			onRecord(item.getId(), item.getName(), item.getPath(), item.getDescription(), item
					.getResourceType(), item.getCreatedTime(), item.getModifiedTime(), item.getSize(), item
					.getETag(), item.isDeleted());
		}
	}

	/**
	 * An item counts as a file (type 0) when a "/file" object exists and as a folder (type 1)
	 * otherwise; deleted is true whenever a "/deleted" node exists.
	 */
	private void parseResource(String propertyName,
			ConnectionSettings8 out) {
		TextBuffer hold = new TextBuffer();

		if (trySelectJsonPath(propertyName, "/folder/childCount")) {
			out.setChildCount(getTextAsInt());
		}
		if (trySelectJsonPath(propertyName, "/fileSystemInfo/createdDateTime")) {
			out.setClientCreatedTime(getText());
		}
		if (trySelectJsonPath(propertyName, "/fileSystemInfo/lastModifiedDateTime")) {
			out.setClientModifiedTime(getText());
		}
		if (trySelectJsonPath(propertyName, "/file/hashes/crc32Hash")) {
			out.setCrc32Hash(getText());
		}
		if (trySelectJsonPath(propertyName, "/createdDateTime")) {
			out.setCreatedTime(getText());
		}
		out.setDeleted(trySelectJsonPath(propertyName, "/deleted"));

		if (trySelectJsonPath(propertyName, "/description")) {
			out.setDescription(getText());
		}
		if (trySelectJsonPath(propertyName, "/parentReference/driveId")) {
			out.setDriveId(getText());
		}
		if (trySelectJsonPath(propertyName, "/eTag")) {
			out.setETag(getText());
		}
		if (trySelectJsonPath(propertyName, "/id")) {
			out.setId(getText());
		}
		if (trySelectJsonPath(propertyName, "/file/mimeType")) {
			out.setMimeType(getText());
		}
		if (trySelectJsonPath(propertyName, "/lastModifiedDateTime")) {
			out.setModifiedTime(getText());
		}
		if (trySelectJsonPath(propertyName, "/name")) {
			out.setName(getText());
		}
		if (trySelectJsonPath(propertyName, "/parentReference/id")) {
			out.setParentId(getText());
		}

		out.setPath("");

		// the parent path follows the ':' of the parent reference
		if (trySelectJsonPath(propertyName, "/parentReference/path")) {
			hold.set(getText());
			// For a parent path "/drive/root:/Docs" and name "a.txt", ParentPath becomes "/Docs"
			// and Path "/Docs/a.txt"; with no ':' the whole text is kept.
			out.setParentPath(hold.substring((hold.indexOf(':') + 1)));

			if (hold.length() > 0) {
				hold.setFormat("%s/%s", new Object[] { out.getParentPath(), out.getName() });
				out.setPath(hold.get());
			}
		}

		if (trySelectJsonPath(propertyName, "/file/hashes/quickXorHash")) {
			out.setQuickXorHash(getText());
		}
		if (trySelectJsonPath(propertyName, "/file/hashes/sha1Hash")) {
			out.setSha1Hash(getText());
		}
		if (trySelectJsonPath(propertyName, "/size")) {
			out.setSize(getTextAsLong());
		}
		out.setResourceType((trySelectJsonPath(propertyName, "/file") ? 0 : 1));

		if (trySelectJsonPath(propertyName, "/webUrl")) {
			out.setWebUrl(getText());
		}

		// pick the first hash type that has a value
		for (int i = 2; i >= 0; i--) {
			out.setHashType(i);

			if (textLength(out.getHash()) > 0) {
				break;
			}
		}
	}

	/**
	 * Takes expirationDateTime and the first nextExpectedRanges entry; "5242880-" sets startByte
	 * to 5242880. A range without '-', or with '-' first, throws 600.
	 */
	private void parseUploadSession() {
		TextBuffer sb = new TextBuffer();
		jsonReader.select("/json/expirationDateTime");
		uploadExpDate.set(jsonReader.text());
		jsonReader.select("/json/nextExpectedRanges/[1]");
		sb.set(jsonReader.text());

		int i = sb.indexOf('-');

		if (i > 0) {
			sb.retain(0, i);
			startByte = sb.toLong();

		} else
			throw new ApiException(600,
					"Could not parse upload response.");
	}

	/**
	 * rename takes precedence over overwrite's replace, and fail is the default.
	 */
	private void setConflictBehavior() {
		conflictBehavior.set((renameIfExists ? "rename"
				: (overwrite ? "replace" : "fail")));
	}

	/**
	 * POSTs to createUploadSession. A new file is addressed as the selected item plus its name,
	 * for example "/me/drive/root:/Docs/a.txt:/createUploadSession", while an update uses the
	 * item's own path with If-Match on its eTag and forced "replace".
	 */
	private void createUploadSession(ConnectionSettings8 item,
			boolean isCreate) {
		TextBuffer rq = new TextBuffer();
		TextBuffer hold = new TextBuffer();
		TextBuffer hold2 = new TextBuffer();
		hold2.set(getOtherHeaders());

		hold.set(getOtherHeaders());

		if (hold.length() > 0 && !hold.endsWith("\r\n")) {
			hold.append("\r\n");
		}

		if (!isCreate && textLength(item.getETag()) > 0) {
			hold.appendFormat("If-Match: %s\r\n", new Object[] { item.getETag() });
		}

		if (isCreate) {
			appendItemRequest("createUploadSession", item.getName(), rq);
		} else {
			appendItemPath("createUploadSession", "", item.getPath(), rq);
		}

		setConflictBehavior();
		resetJsonWriter();

		jsonWriter.beginObject();
		jsonWriter.beginProperty("item");
		jsonWriter.beginObject();
		jsonWriter
				.put("@microsoft.graph.conflictBehavior", (isCreate ? conflictBehavior.get()
						: "replace"), 2);

		if (isCreate) {
			jsonWriter.put("name", item.getName(), 2);

			if (clientCreatedTime.length() > 0 || clientModifiedTime.length() > 0) {
				jsonWriter.beginProperty("fileSystemInfo");
				jsonWriter.beginObject();
				putIfNotEmpty("createdDateTime", clientCreatedTime.get(), 2);
				putIfNotEmpty("lastModifiedDateTime", clientModifiedTime.get(), 2);
				jsonWriter.endObject();
			}
		}

		jsonWriter.endObject();
		jsonWriter.endObject();

		try {
			setOtherHeaders(hold.get());
			sendRequest(rq.get(), 2, jsonWriter.getJson());

		} finally {
			setOtherHeaders(hold2.get());
		}

		// A session is usable only if both the expiry and the upload URL came back; if either is
		// missing, the call throws 600.
		if (!readJsonValue("/json/expirationDateTime", uploadExpDate)
				|| !readJsonValue("/json/uploadUrl", uploadUrl)) {
			throw new ApiException(600,
					"Failed to create upload session.");
		}
	}

	// replaces the value "root" with the id of the drive's root folder
	private void resolveRootId(TextBuffer value) {
		if (!value.equalsIgnoreCase("root"))
			return;

		TextBuffer sb = new TextBuffer();
		appendRequestDump(sb);
		sb.append("/root");

		setQueryParam("$select", "id");

		sendRequest(sb.get(), 1, "");
		selectJson("/json/id");
		value.set(getText());
	}

	/**
	 * Uploading resumes only when chunkedUpload and startByte > 0 are set and a session URL is
	 * known. Folders, and empty content when updating, return without a request. Content type,
	 * headers and encoding mode are saved and restored in the finally block.
	 */
	private void uploadItem(ConnectionSettings8 item,
			boolean isCreate) {
		boolean isSession = false;
		long count = 0;
		TextBuffer fileName = new TextBuffer();
		TextBuffer data = new TextBuffer();
		TextBuffer hold = new TextBuffer();
		TextBuffer hold2 = new TextBuffer();
		int mode = 0;
		if (chunkedUpload && startByte > 0L && uploadUrl.length() == 0) {
			throw new ApiException(609,
					"ResumeURL must be set before attempting to resume an upload.");
		}

		prepareUpload();


		count = getContentSize(content);

		if (item.getResourceType() != 0
				|| (count == 0L && !isCreate)) {
			return;
		}

		// Data from a stream or from content may be staged in a temp file, which is deleted in the
		// finally block; the size is then taken from that file.
		if ((count > 0L || uploadStream != null) && shouldUseTempFile()) {
			createTempFileName(fileName);
			writeTempFile(fileName.get(), true, content, uploadStream);
			isSession = true;

			count = getFileSize(fileName.get());
		}

		mode = getEncodingMode();

		try {
			hold.set(getContentType());
			hold2.set(getOtherHeaders());

			// keepConnection stops sendData from closing the connection between the session
			// request and the data requests.
			closeConnection();
			keepConnection = true;

			// An empty file is created by a PUT to its content path with Content-Length 0 and the
			// conflict behavior as a query parameter.
			if (count == 0L) {
				appendItemRequest("content", item.getName(), data);
				setConflictBehavior();
				setQueryParam("@microsoft.graph.conflictBehavior",
						conflictBehavior.get());
				setContentType("application/octet-stream");

				try {
					setContentLength(0L);
					sendRequest(data.get(), 5, "");
				} finally {
					resetContentLength();
				}

			} else {
				// A resumed chunked upload reuses the existing session and skips creating a new
				// one.
				if (!(chunkedUpload && startByte > 0L)) {
					createUploadSession(item,
							isCreate);
				}

				setContentType("application/octet-stream");

				if (chunkedUpload) {
					setEncodingMode(0);
					uploadInChunks(count, content, fileName.get());
				} else {
					uploadFileChunk(count, fileName.get());
				}

			}

		} finally {
			if (isSession) {
				deleteFile(fileName.get());
			}

			setContentType(hold.get());
			setOtherHeaders(hold2.get());
			setEncodingMode(mode);

			keepConnection = false;
			clearRequestState();
		}
	}

	private void requireSelectedResource() {
		if (remoteId.length() != 0 || remotePath.length() != 0)
			return;

		throw new ApiException(604,
				"A resource must be selected using RemoteId or RemotePath before attempting this operation.");
	}

	/**
	 * PATCHes the item's name, description, parent and client times, guarded by If-Match on its
	 * eTag, and restores the caller's headers afterwards.
	 */
	private void updateItemMetadata(ConnectionSettings8 resInfo) {
		TextBuffer rq = new TextBuffer();
		TextBuffer hold = new TextBuffer();
		TextBuffer hold2 = new TextBuffer();
		TextBuffer id = new TextBuffer();
		hold.set(getOtherHeaders());

		hold2.set(getOtherHeaders());

		if (hold2.length() > 0 && !hold2.endsWith("\r\n")) {
			hold2.append("\r\n");
		}

		if (textLength(resInfo.getETag()) > 0) {
			hold2.appendFormat("If-Match: %s\r\n",
					new Object[] { resInfo.getETag() });
		}

		appendItemPath("", resInfo.getId(), resInfo.getPath(), rq);

		setConflictBehavior();
		resetJsonWriter();

		jsonWriter.beginObject();
		jsonWriter.put("@microsoft.graph.conflictBehavior",
				conflictBehavior.get(), 2);
		jsonWriter.put("name", resInfo.getName(), 2);
		putIfNotEmpty("description", resInfo.getDescription(), 2);

		id.set(resInfo.getParentId());

		resolveRootId(id);

		// A parent id, with "root" resolved first, wins; otherwise a parent path becomes
		// "/drive/root:" plus that path, for example "/drive/root:/Docs".
		if (id.length() > 0) {
			jsonWriter.beginProperty("parentReference");
			jsonWriter.beginObject();
			jsonWriter.put("id", id.get(), 2);
			jsonWriter.endObject();

		} else if (textLength(resInfo.getParentPath()) > 0) {
			id.set("/drive/root:");
			id.append(resInfo.getParentPath());
			jsonWriter.beginProperty("parentReference");
			jsonWriter.beginObject();
			jsonWriter.put("path", id.get(), 2);
			jsonWriter.endObject();
		}

		if (clientCreatedTime.length() > 0 || clientModifiedTime.length() > 0) {
			jsonWriter.beginProperty("fileSystemInfo");
			jsonWriter.beginObject();
			putIfNotEmpty("createdDateTime", clientCreatedTime.get(), 2);
			putIfNotEmpty("lastModifiedDateTime", clientModifiedTime.get(), 2);
			jsonWriter.endObject();
		}

		jsonWriter.endObject();

		try {
			setOtherHeaders(hold2.get());
			sendRequest(rq.get(), 7, jsonWriter.getJson());

		} finally {
			setOtherHeaders(hold.get());
		}

		// After a successful PATCH, the local item takes the client times that were sent.
		if (clientCreatedTime.length() > 0) {
			resInfo.setClientCreatedTime(clientCreatedTime.get());
		}
		if (clientModifiedTime.length() > 0) {
			resInfo.setClientModifiedTime(clientModifiedTime.get());
		}
	}

	/**
	 * Sends the whole body in one PUT to the session URL with Content-Range "bytes
	 * 0-(total-1)/total", for example "bytes 0-999/1000"; when loadFileContent returns true but
	 * content is empty, nothing is sent.
	 */
	private void uploadFileChunk(long totalSize, String fileName) {
		boolean isFile = false;

		setContentRange(0L, (totalSize - 1L), totalSize);

		isFile = loadFileContent(fileName);

		if (isFile && content.length() == 0) {
			return;
		}

		try {
			setContentLength(totalSize);

			// The session URL is a full URL, sent without the endpoint prefix and without
			// authorization.
			useRawUrl = true;
			isFullUrl = true;
			firstChunk = true;

			if (isFile) {
				sendData(uploadUrl.get(), 5, content.getBytes(), content
						.length(), true);

			} else
				sendRequest(uploadUrl.get(), 5, "");

		} finally {
			resetContentLength();
		}
	}

	@Override
	protected void sendChunk(ByteBuffer2 data,
			long totalSize) {
		useRawUrl = true;
		isFullUrl = true;
		firstChunk = true;

		// With startByte 0, a 327680-byte chunk and a total of 1000000, the header is "bytes
		// 0-327679/1000000".
		setContentRange(startByte, ((startByte + data.length()) - 1L), totalSize);

		sendData(uploadUrl.get(), 5, data.getBytes(), data.length(),
				true);

		// startByte is set to totalSize after each chunk. When the reply status line contains
		// 202, parseUploadSession then replaces it with the start of the next expected range
		// reported by the server.
		startByte = totalSize;

		TextBuffer hold = new TextBuffer();
		hold.set(getStatusLine());

		if (hold.contains("202")) {
			parseUploadSession();
		}
	}

	/**
	 * Replaces every extra header with this single Content-Range line; uploadItem puts the
	 * caller's headers back when it finishes.
	 */
	private void setContentRange(long start, long end, long total) {
		TextBuffer rq = new TextBuffer();

		rq.append("Content-Range: bytes ");
		rq.appendLong(start);
		rq.appendChar('-');
		rq.appendLong(end);
		rq.appendChar('/');
		rq.appendLong(total);
		rq.append("\r\n");

		setOtherHeaders(rq.get());
	}

	/**
	 * Unless the URL is full, it is prefixed with the endpoint and "/v1.0"; followed page links
	 * skip all parameter handling, so their query strings pass through unchanged.
	 */
	private void buildUrl(String path,
			TextBuffer rq) {
		int i = 0;
		NameValuePair param = null;
		int n = 0;
		TextBuffer query = new TextBuffer();
		TextBuffer nameValue = new TextBuffer();
		StringList qParams = new StringList();

		if (!isFullUrl) {
			rq.set(endpoint.get());
			rq.append("/v1.0");
		}

		rq.append(path);
		rq.normalize();

		if (skipQueryParams) {
			return;
		}

		int count = queryParams.size();

		if (count > 0) {
			for (i = 0; i < count; i++) {
				param = (NameValuePair) queryParams
						.get(i);
				this.setQueryParam(param.getName(), param.getValue());
			}

		}

		// move an existing query string into the request parameters
		i = rq.indexOf('?');

		if (i > -1) {
			split(rq.substring((i + 1)), "&", qParams);
			rq.retain(0, i);

			for (i = 0; i < qParams.size(); i++) {
				query.set(qParams.get(i));

				n = query.indexOf('=');

				if (n >= 0 && n < query.length() - 1) {
					if (n <= 0) {
						continue;
					}
					nameValue.set(query.substring((n + 1)));
					query.retain(0, n);
				} else {
					nameValue.clear();
				}

				// Values from raw URLs are decoded here, because appendEncoded below encodes them
				// again and would otherwise encode them twice.
				if (useRawUrl)
				{
					query.decode();
					nameValue.decode();

					if (UrlEncoding.isEncoded(nameValue.text())) {
						nameValue.equalsText(nameValue.text());
					}

				}
				this.setQueryParam(query.get(), nameValue.get());
			}

		}

		// The first parameter is joined with '?' and each later one with '&'.
		for (i = 0; i < requestParams.size(); i++) {
			param = (NameValuePair) requestParams.get(i);
			rq.appendChar((i > 0 ? '&' : '?'));
			rq.appendEncoded(param.getName());
			rq.appendChar('=');
			rq.appendEncoded(param.getValue());
		}

	}

	@Override
	protected void sendData(String requestPath,
			int httpMethod, byte[] payload,
			int payloadLen, boolean preBuilt) {
		// A negative length means the whole array is sent.
		if (payloadLen < 0) {
			payloadLen = payload.length;
		}
		TextBuffer rq = new TextBuffer();
		TextBuffer hold = new TextBuffer();
		try {
			// pre-authorized URLs are sent without the authorization
			if (firstChunk) {
				hold.set(getAuthorization());
				setAuthorization("");
			}

			buildUrl(requestPath, rq);

			setRequestUrl(rq.get());

			setRequestBody(payload, 0, payloadLen);
			executeRequest(httpMethod, preBuilt);

		} finally {
			// Authorization is restored only when it was non-empty, and the flags are cleared on
			// every path, so state from one request never carries into the next.
			if (hold.length() > 0) {
				setAuthorization(hold.get());
			}
			if (!keepConnection) {
				closeConnection();
			}
			finishRequest();
			clearRequestState();
		}
	}

	@Override
	protected void clearRequestState() {
		skipQueryParams = false;
		isFullUrl = false;
		firstChunk = false;
		useRawUrl = false;
		super.clearRequestState();
	}

	/**
	 * Builds "Server Error [code]: message" from the error JSON, or a fixed text when parsing
	 * fails, and always throws: 603 when the text mentions accessDenied, unauthenticated or
	 * Unauthorized, otherwise 600.
	 */
	@Override
	protected void onErrorBody(TextBuffer r) {
		TextBuffer sb = new TextBuffer();

		resetJsonReader();
		try {
			jsonReader.parse(r.get());
			jsonReader.evaluate();
			sb.set("Server Error");

			if (trySelectJson("/json/error/code")) {
				sb.appendFormat(" [%s]: ", new Object[] { getText() });
			} else {
				sb.append(": ");
			}

			jsonReader.select("/json/error/message");
			sb.append(jsonReader.text());

		} catch (Exception e) {
			sb.set("Unable to parse the response error from the received data.");
		}

		if (sb.contains("accessDenied") || sb.contains("unauthenticated")
				|| sb.contains("Unauthorized"))
			throw new ApiException(603, sb.get());
		else
			throw new ApiException(600, sb.get());

	}

	/**
	 * Drive events, raised here with the drive fields in this parameter order, reach the listener
	 * only when one exists.
	 */
	@Override
	public void onSession(String errCode, String errMsg,
			String errSource, int dataType, String dataHeaders,
			String text) {
		if (listener != null)
			listener.onSession(errCode, errMsg, errSource,
					dataType, dataHeaders, text);
	}

	/**
	 * Passes flag events on to the listener's onFlags when a listener exists.
	 */
	@Override
	public void handleFlags(int action, int index, boolean[] list) {
		if (listener != null)
			listener.onFlags(action, index, list);
	}

	/**
	 * Item events are forwarded unchanged to the listener, and dropped when there is none.
	 */
	@Override
	public void onRecord(String sessionId, String from,
			String to, String sessionType, int sessionError,
			String recordId, String modes, long senderId,
			String channels, boolean unread) {
		if (listener != null)

			listener.onRecord(sessionId, from, to, sessionType,
					sessionError, recordId, modes, senderId, channels,
					unread);
	}

}
