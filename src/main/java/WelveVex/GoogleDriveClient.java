/*
 * Client for the Drive v3 REST API at the configured host, built on JsonClientBase. Each public
 * operation builds a path and query parameters, may write a JSON body through jsonWriter, sends it
 * through sendStringData or sendData, and reads the JSON reply by path into DriveFile, FilterSpec,
 * ResultBuffers, SharedDrive or ExecutionState objects. Parsed items are stored in the resources,
 * listedFiles, permissions, changes and sharedDrives lists and are reported one at a time to the
 * owner when it implements ProtocolListener2. Every URL passes through buildUrl and
 * mergeQueryParams, and sendData clears query parameters after each request unless inTransaction
 * is set, which multi-request operations rely on. Uploads open a resumable session whose Location
 * becomes resumeUrl and then send the body in one request or in chunks, resuming from the Range
 * the server reports; downloads either fetch raw media or export google-apps documents to the
 * format chosen by the export settings.
 */
package WelveVex;

import java.util.Vector;

public class GoogleDriveClient extends JsonClientBase implements ProtocolListener2 {

	/**
	 * Account and quota details filled by loadAbout; that method lists which JSON value goes into
	 * which setter.
	 */
	private ExecutionState about;
	/**
	 * changes, listedFiles, permissions, resources and sharedDrives hold the parsed results of the
	 * list and load methods, and their getters return these same lists. queryParams holds
	 * caller-added name/value pairs that mergeQueryParams copies into every request.
	 */
	private Vector changes, listedFiles, permissions, queryParams, resources, sharedDrives;
	/**
	 * changesPageToken and pageToken are kept mutually exclusive by their setters, and
	 * searchPageToken pages filterByParents results. The four export formats choose the download
	 * format for google-apps documents in resolveExportMime, given either as a bare extension or
	 * as "extension,mimeType".
	 */
	private TextBuffer changesPageToken, searchPageToken, docsExportFormat, drawingsExportFormat, sheetsExportFormat,
			slidesExportFormat;
	/**
	 * includeItemsFromAllDrives is also forced on by listResources when the scope is 2 or 3,
	 * whatever this flag says.
	 */
	private boolean includeFolderProperties, includeItemsFromAllDrives;
	/**
	 * -1 in any of the three max fields means no pageSize parameter is sent. listResourcesMode 0
	 * lists everything, 1 lists only non-folders and 2 lists only folders; listResourcesScope
	 * chooses the corpora value (0 user, 1 domain, 2 drive, 3 allDrives).
	 */
	private int listResourcesMode, listResourcesScope, maxPermissionResults, maxResults, maxSharedDriveResults;
	private TextBuffer pageToken, permissionsPageToken;
	/**
	 * Used in both directions: it supplies the bytes to upload, and finishTransfer and exportFile
	 * read response bodies into it.
	 */
	private ByteBuffer2 uploadContent;
	/**
	 * filesPageToken pages listFiles into resources. resumeUrl is the upload session URL taken
	 * from the Location header, and every later chunk is sent to it as a complete URL.
	 */
	private TextBuffer filesPageToken, resumeUrl;
	/**
	 * Recomputed at the end of each listResources call from the reply's incompleteSearch flag.
	 */
	private boolean searchIncomplete;
	private TextBuffer sharedDriveId, sharedDrivesPageToken;
	/**
	 * Both flags only add query parameters. transferOwnership is sent only when a permission is
	 * created or updated.
	 */
	private boolean transferOwnership, useDomainAdminAccess;
	/**
	 * While true, the read and list requests ask for fields=* so every field comes back.
	 */
	private boolean includeAllFields;
	/**
	 * When set, these times are written into file metadata in place of the times copied from an
	 * existing DriveFile.
	 */
	private TextBuffer clientCreatedTime, clientModifiedTime;
	/**
	 * Holds the owner when it implements ProtocolListener2; every callback of this class is
	 * forwarded to it, and callbacks are dropped while it is null.
	 */
	private ProtocolListener2 delegate;
	private TextBuffer hostName;
	/**
	 * uploading makes buildUrl use the path as a full URL with no host prefix, which resumeUrl
	 * needs. downloading makes clearRequestState do nothing while the export HEAD request runs.
	 */
	private boolean uploading, downloading;

	/**
	 * Allocates every buffer and list once. Later resets clear them in place, so the lists the
	 * getters have already returned remain the objects in use.
	 */
	public GoogleDriveClient(Object owner, Object securityManager) {
		super(owner, securityManager);
		this.about = new ExecutionState();
		this.changes = new Vector();
		this.listedFiles = new Vector();
		this.permissions = new Vector();
		this.queryParams = new Vector();
		this.resources = new Vector();
		this.sharedDrives = new Vector();
		this.changesPageToken = new TextBuffer();
		this.searchPageToken = new TextBuffer();
		this.docsExportFormat = new TextBuffer();
		this.drawingsExportFormat = new TextBuffer();
		this.sheetsExportFormat = new TextBuffer();
		this.slidesExportFormat = new TextBuffer();
		this.pageToken = new TextBuffer();
		this.permissionsPageToken = new TextBuffer();
		this.uploadContent = new ByteBuffer2();
		this.filesPageToken = new TextBuffer();
		this.resumeUrl = new TextBuffer();
		this.sharedDriveId = new TextBuffer();
		this.sharedDrivesPageToken = new TextBuffer();
		this.clientCreatedTime = new TextBuffer();
		this.clientModifiedTime = new TextBuffer();
		this.delegate = null;
		this.hostName = new TextBuffer();
		if (owner instanceof ProtocolListener2) {
			this.delegate = (ProtocolListener2) owner;
		}
		// resetState must run last because it calls methods on every buffer created above and on
		// the base class.
		resetState();
	}

	/**
	 * Restores every setting to its default and empties all results and page tokens; called from
	 * the constructor and from reset2. includeItemsFromAllDrives and includeAllFields default to
	 * true, and the three max counts default to -1, which means no pageSize.
	 */
	private void resetState() {
		uploading = false;
		includeFolderProperties = false;
		includeItemsFromAllDrives = true;
		listResourcesMode = 0;
		listResourcesScope = 0;
		maxPermissionResults = -1;
		maxResults = -1;
		maxSharedDriveResults = -1;
		searchIncomplete = false;
		downloading = false;
		transferOwnership = false;
		useDomainAdminAccess = false;
		includeAllFields = true;
		// JSON is the default content type. uploadFile switches to the file's mime type only for
		// the length of an upload and restores the saved type in its finally block.
		setContentType("application/json");
		about.reset();
		changes.clear();
		listedFiles.clear();
		changesPageToken.clear();
		searchPageToken.clear();
		docsExportFormat.setValue("docx");
		drawingsExportFormat.setValue("png");
		sheetsExportFormat.setValue("xlsx");
		slidesExportFormat.setValue("pptx");
		hostName.setValue("https://www.googleapis.com");
		pageToken.clear();
		permissions.clear();
		permissionsPageToken.clear();
		queryParams.clear();
		resources.clear();
		uploadContent.clear();
		filesPageToken.clear();
		resumeUrl.clear();
		sharedDriveId.clear();
		sharedDrives.clear();
		sharedDrivesPageToken.clear();
		clientCreatedTime.clear();
		clientModifiedTime.clear();
	}

	public ExecutionState getAbout() {
		return about;
	}

	public String getChangesPageToken() {
		return changesPageToken.toString();
	}

	/**
	 * A non-empty value clears pageToken, so listChanges never sees both tokens. For example,
	 * setChangesPageToken("42") after setPageToken("7") leaves pageToken empty. An empty value
	 * leaves pageToken alone, which also stops the two setters from calling each other without
	 * end.
	 */
	public void setChangesPageToken(String value) {
		if (lengthOf(value) > 0 && lengthOf(getPageToken()) > 0) {
			setPageToken("");
		}
		changesPageToken.setValue(value);
	}

	public String getSearchPageToken() {
		return searchPageToken.toString();
	}

	public void setSearchPageToken(String value) {
		searchPageToken.setValue(value);
	}

	public Vector getChanges() {
		return changes;
	}

	public Vector getFiles() {
		return listedFiles;
	}

	public int getListResourcesMode() {
		return listResourcesMode;
	}

	/**
	 * Only 0 to 2 are accepted; any other value throws code 202 and keeps the old mode.
	 */
	public void setListResourcesMode(int value) {
		if (value >= 0 && value <= 2) {
			listResourcesMode = value;
			return;
		}
		throw new SqlException(202, "ListResourcesMode must be set to 0, 1, or 2.");
	}

	public int getListResourcesScope() {
		return listResourcesScope;
	}

	/**
	 * Only 0 to 3 are accepted, matching the four corpora values in appendCorpora; 2 also needs
	 * SharedDriveId before listResources will send anything.
	 */
	public void setListResourcesScope(int value) {
		if (value >= 0 && value <= 3) {
			listResourcesScope = value;
			return;
		}
		throw new SqlException(202, "ListResourcesScope must be set to 0, 1, 2, or 3.");
	}

	public int getMaxPermissionResults() {
		return maxPermissionResults;
	}

	/**
	 * With Java precedence the test reads (value != -1 && value < 1) || value > 100. So -1 and 1
	 * to 100 pass, while 0, -5 or 101 throw code 202.
	 */
	public void setMaxPermissionResults(int value) {
		if (value != -1 && value < 1 || value > 100) {
			throw new SqlException(202, "Valid values for MaxPermissionResults are -1 or 1-100 (inclusive).");
		}
		maxPermissionResults = value;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Same check with a limit of 1000: -1 leaves pageSize out, 0 throws, 1000 passes and 1001
	 * throws.
	 */
	public void setMaxResults(int value) {
		if (value != -1 && value < 1 || value > 1000) {
			throw new SqlException(202, "Valid values for MaxResults are -1 or 1-1000 (inclusive).");
		}
		maxResults = value;
	}

	public int getMaxSharedDriveResults() {
		return maxSharedDriveResults;
	}

	/**
	 * Same rule as MaxPermissionResults, -1 or 1 to 100, applied to listSharedDrives.
	 */
	public void setMaxSharedDriveResults(int value) {
		if (value != -1 && value < 1 || value > 100) {
			throw new SqlException(202, "Valid values for MaxSharedDriveResults are -1 or 1-100 (inclusive).");
		}
		maxSharedDriveResults = value;
	}

	public String getPageToken() {
		return pageToken.toString();
	}

	/**
	 * Mirror of setChangesPageToken: a non-empty value clears changesPageToken.
	 * fetchStartPageToken and a newStartPageToken reply both store their token through this
	 * setter.
	 */
	public void setPageToken(String value) {
		if (lengthOf(value) > 0 && lengthOf(getChangesPageToken()) > 0) {
			setChangesPageToken("");
		}
		pageToken.setValue(value);
	}

	public String getPermissionsPageToken() {
		return permissionsPageToken.toString();
	}

	public void setPermissionsPageToken(String value) {
		permissionsPageToken.setValue(value);
	}

	public Vector getPermissions() {
		return permissions;
	}

	/**
	 * Returns the stored list, so entries added here or with addQueryParam stay in place for every
	 * request until a reset clears them.
	 */
	public Vector getQueryParams() {
		return queryParams;
	}

	public byte[] getUploadContent() {
		return uploadContent.toBytes();
	}

	public void setUploadContent(byte[] value) {
		uploadContent.setBytes(value);
	}

	public String getFilesPageToken() {
		return filesPageToken.toString();
	}

	public void setFilesPageToken(String value) {
		filesPageToken.setValue(value);
	}

	public Vector getResources() {
		return resources;
	}

	public String getResumeUrl() {
		return resumeUrl.toString();
	}

	public void setResumeUrl(String value) {
		resumeUrl.setValue(value);
	}

	public String getSharedDriveId() {
		return sharedDriveId.toString();
	}

	public void setSharedDriveId(String value) {
		sharedDriveId.setValue(value);
	}

	public String getSharedDrivesPageToken() {
		return sharedDrivesPageToken.toString();
	}

	public void setSharedDrivesPageToken(String value) {
		sharedDrivesPageToken.setValue(value);
	}

	public Vector getSharedDrives() {
		return sharedDrives;
	}

	/**
	 * Clears the base class state first and then this class's settings and results.
	 */
	@Override
	public void reset2() {
		super.reset2();
		resetState();
	}

	@Override
	protected String handleOption(AttributeParser option) throws SqlException {
		if (option.matchesName("ClientCreatedTime")) {
			if (option.isValueless()) {
				return clientCreatedTime.toString();
			}
			clientCreatedTime.setValue(option.getValue());
		} else if (option.matchesName("ClientModifiedTime")) {
			if (option.isValueless()) {
				return clientModifiedTime.toString();
			}
			clientModifiedTime.setValue(option.getValue());
		} else if (option.matchesName("DocsExportFormat")) {
			if (option.isValueless()) {
				return docsExportFormat.toString();
			}
			docsExportFormat.setValue(option.getValue());
		} else if (option.matchesName("DrawingsExportFormat")) {
			if (option.isValueless()) {
				return drawingsExportFormat.toString();
			}
			drawingsExportFormat.setValue(option.getValue());
		} else if (option.matchesName("HostName")) {
			if (option.isValueless()) {
				return hostName.toString();
			}
			hostName.setValue(option.getValue());
		} else {
			// IconLink only answers reads; given a value it is not matched here and continues down
			// the chain.
			if (option.matchesName("IconLink") && option.isValueless()) {
				int index = option.getIntValue();
				if (index >= 0 && index < resources.size()) {
					return ((DriveFile) resources.get(index)).getValue();
				}
				throw new SqlException(605, "Invalid index.");
			}
			if (option.matchesName("IncludeFolderProperties")) {
				if (option.isValueless()) {
					// Boolean options read back as "True" or "False"; SearchIncomplete below uses
					// string concatenation and reads back as "true" or "false".
					return includeFolderProperties ? "True" : "False";
				}
				includeFolderProperties = option.getBooleanValue();
			} else if (option.matchesName("IncludeItemsFromAllDrives")) {
				if (option.isValueless()) {
					return includeItemsFromAllDrives ? "True" : "False";
				}
				includeItemsFromAllDrives = option.getBooleanValue();
			} else if (option.matchesName("ListResourcesMode")) {
				if (option.isValueless()) {
					return "" + getListResourcesMode();
				}
				// Writing through the setter applies the same range check to option writes, so
				// "ListResourcesMode=3" throws code 202 just as setListResourcesMode(3) does.
				setListResourcesMode(option.getIntegerValue());
			} else if (option.matchesName("ListResourcesScope")) {
				if (option.isValueless()) {
					return "" + getListResourcesScope();
				}
				setListResourcesScope(option.getIntegerValue());
			} else if (option.matchesName("MaxPermissionResults")) {
				if (option.isValueless()) {
					return "" + getMaxPermissionResults();
				}
				setMaxPermissionResults(option.getIntegerValue());
			} else if (option.matchesName("MaxResults")) {
				if (option.isValueless()) {
					return "" + getMaxResults();
				}
				setMaxResults(option.getIntegerValue());
			} else if (option.matchesName("MaxSharedDriveResults")) {
				if (option.isValueless()) {
					return "" + getMaxSharedDriveResults();
				}
				setMaxSharedDriveResults(option.getIntegerValue());
			} else {
				// Returns the name the file would get on export. For example, a spreadsheet named
				// "Budget" with SheetsExportFormat "xlsx" gives "Budget.xlsx", while an ordinary
				// file keeps its name. An invalid export format setting makes this option throw.
				if (option.matchesName("NormalizedFileName") && option.isValueless()) {
					int index = option.getIntValue();
					if (index >= 0 && index < resources.size()) {
						TextBuffer fileName = new TextBuffer();
						appendFileName((DriveFile) resources.get(index), fileName);
						return fileName.toString();
					}
					throw new SqlException(605, "Invalid index.");
				}
				if (option.matchesName("ResourceKey") && option.isValueless()) {
					int index = option.getIntValue();
					if (index >= 0 && index < resources.size()) {
						return ((DriveFile) resources.get(index)).getResourceKey();
					}
					throw new SqlException(605, "Invalid index.");
				}
				if (option.matchesName("SearchIncomplete") && option.isValueless()) {
					return "" + searchIncomplete;
				}
				if (option.matchesName("SharedDriveId")) {
					if (option.isValueless()) {
						return getSharedDriveId();
					}
					setSharedDriveId(option.getValue());
				} else if (option.matchesName("SheetsExportFormat")) {
					if (option.isValueless()) {
						return sheetsExportFormat.toString();
					}
					sheetsExportFormat.setValue(option.getValue());
				} else if (option.matchesName("SlidesExportFormat")) {
					if (option.isValueless()) {
						return slidesExportFormat.toString();
					}
					slidesExportFormat.setValue(option.getValue());
				} else if (option.matchesName("TransferOwnership")) {
					if (option.isValueless()) {
						return transferOwnership ? "True" : "False";
					}
					transferOwnership = option.getBooleanValue();
				} else if (option.matchesName("UseDomainAdminAccess")) {
					if (option.isValueless()) {
						return useDomainAdminAccess ? "True" : "False";
					}
					useDomainAdminAccess = option.getBooleanValue();
				} else {
					// IncludeAllFields is checked last; any other name goes to the base class, and
					// its return value is passed back unchanged.
					if (!option.matchesName("IncludeAllFields")) {
						return super.handleOption(option);
					}
					if (option.isValueless()) {
						return includeAllFields ? "True" : "False";
					}
					includeAllFields = option.getBooleanValue();
				}
			}
		}
		return "";
	}

	/**
	 * Adds the comma-separated parents without removing any, by calling updateParents with an
	 * empty remove list.
	 */
	public void addParent(String resourceId, String parentIds) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		updateParents(resourceId, "", parentIds);
	}

	/**
	 * Stores a parameter that mergeQueryParams adds to every later request; a "q" entry is joined
	 * by "and" with any query the operation builds.
	 */
	public void addQueryParam(String name, String value) {
		putHeader(queryParams, name, value, false);
	}

	/**
	 * Creates a user or group permission on the given file, folder or shared drive and returns the
	 * new permission id. The FilterSpec carries the action in minimum (1 = create), the role in
	 * maximum, the type in precision and the email in typeFilter, the same layout parsePermission
	 * fills.
	 */
	public String createDrivePermission(String driveId, int role, int type, String email) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		requireNonEmpty(email, "Must specify an email when calling this method.");
		// Roles follow roleName (0 reader, 1 commenter, 2 writer, 4 fileOrganizer, 5 organizer).
		// Role 3 (owner) is refused here, and only types 0 (user) and 1 (group) are allowed, the
		// two types that applyPermission sends with an email address.
		if (role >= 0 && role <= 5 && role != 3) {
			if (type >= 0 && type <= 1) {
				FilterSpec permission = new FilterSpec();
				permission.setMaximum(role);
				permission.setPrecision(type);
				permission.setTypeFilter(email);
				permission.setMinimum(1);
				applyPermission(driveId, permission);
				setPath("/json/id");
				return getText();
			}
			throw new SqlException(202, "Invalid permission type, must be 0 or 1.");
		}
		throw new SqlException(202, "Invalid role, must be 0, 1, 2, 4, or 5.");
	}

	/**
	 * Sends a POST-code request to files/{id}/copy with the new name, the optional parent list and
	 * ClientModifiedTime, then returns the id of the copy read from the reply.
	 */
	public String copyFile(String resourceId, String newName, String parentIds) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		requireNonEmpty(newName, "Must specify a new name when calling this method.");
		TextBuffer url = new TextBuffer();
		StringList parents = new StringList();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		url.append("/copy");
		// parentIds is split on commas, so "a,b" gives [a, b] for the "parents" array and an empty
		// string gives an empty list.
		parseList(parentIds, ",", parents);
		setQueryParam("supportsAllDrives", "true");
		resetState2();
		jsonWriter.beginObject();
		addJsonString("name", newName);
		addJsonList("parents", parents, 2);
		addJsonField("modifiedTime", clientModifiedTime.toString(), 2);
		jsonWriter.endObject();
		sendStringData(url.toString(), 2, jsonWriter.toText());
		setPath("/json/id");
		return getText();
	}

	/**
	 * Creates a folder by sending the folder mime type. When IncludeFolderProperties is on and
	 * resources is not empty, the description, starred flag and times of resources[0] are copied
	 * onto the new folder.
	 */
	public String createFolder(String name, String parentIds) {
		requireNonEmpty(name, "Must specify a name when calling this method.");
		StringList parents = new StringList();
		parseList(parentIds, ",", parents);
		setQueryParam("supportsAllDrives", "true");
		resetState2();
		jsonWriter.beginObject();
		addJsonString("kind", "drive#file");
		addJsonString("name", name);
		addJsonString("mimeType", "application/vnd.google-apps.folder");
		addJsonList("parents", parents, 2);
		addJsonField("createdTime", clientCreatedTime.toString(), 2);
		addJsonField("modifiedTime", clientModifiedTime.toString(), 2);
		if (includeFolderProperties && resources.size() > 0) {
			DriveFile source = (DriveFile) resources.get(0);
			// When ClientCreatedTime is set, the source item's time is not passed here; an empty
			// string is passed instead, and the same holds for the modified time two lines down.
			addJsonField("createdTime", clientCreatedTime.length() > 0 ? "" : source.getCreatedTime(), 2);
			addJsonField("description", source.getDescription(), 2);
			addJsonField("modifiedTime", clientModifiedTime.length() > 0 ? "" : source.getModifiedTime(), 2);
			addJsonField("starred", source.isStarred() ? "true" : "", 4);
		}
		jsonWriter.endObject();
		sendStringData("/drive/v3/files", 2, jsonWriter.toText());
		setPath("/json/id");
		return getText();
	}

	/**
	 * Posts a new shared drive with the caller's request id as a query parameter, then returns the
	 * new drive's id from the reply.
	 */
	public String createSharedDrive(String name, String requestId) {
		requireNonEmpty(name, "Must specify a name when calling this method.");
		requireNonEmpty(requestId, "Must specify a non-empty request Id when calling this method.");
		setQueryParam("requestId", requestId);
		resetState2();
		jsonWriter.beginObject();
		addJsonString("kind", "drive#drive");
		addJsonString("name", name);
		jsonWriter.endObject();
		sendStringData("/drive/v3/drives", 2, jsonWriter.toText());
		setPath("/json/id");
		return getText();
	}

	/**
	 * Sends a code 6 request, the same code applyPermission uses for a delete, with an empty body.
	 */
	public void deleteResource(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		setQueryParam("supportsAllDrives", "true");
		sendStringData(url.toString(), 6, "");
	}

	/**
	 * Deletes the shared drive by id with the same delete code and no query parameters of its own.
	 */
	public void deleteSharedDrive(String driveId) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/drives");
		url.append('/');
		url.appendString(driveId);
		sendStringData(url.toString(), 6, "");
	}

	/**
	 * Fetches the file's metadata first, then either exports it or downloads its raw bytes with
	 * downloadRange, passing the size from the metadata. Export happens for google-apps types, or
	 * for any file when exportMimeType is given. Folders (type 1) are refused with code 607.
	 */
	public void downloadFile(String resourceId, String exportMimeType) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		DriveFile file = new DriveFile();
		patchResource(resourceId, "*", file);
		if (file.getType() == 1) {
			throw new SqlException(607, "The specified resource is a folder and cannot be downloaded.");
		}
		TextBuffer mimeType = new TextBuffer();
		TextBuffer extension = new TextBuffer();
		mimeType.setValue(exportMimeType);
		// The file's own mime type goes through resolveExportMime only when the caller gives no
		// export type. For an ordinary file that method clears both buffers, which sends control
		// to downloadRange. A caller-given export type leaves extension empty, so the local name
		// is not changed.
		if (mimeType.length() == 0) {
			mimeType.setValue(file.getMimeType());
			resolveExportMime(mimeType, extension);
		}
		if (mimeType.length() > 0) {
			// Example: a spreadsheet with the default "xlsx" setting and local name "report" is
			// saved as "report.xlsx", while a local name of "report.xlsx" is left as is. Trimming
			// both sides first keeps stray spaces from defeating the suffix check.
			if (rawMessage.length() > 0 && extension.length() > 0) {
				TextBuffer localName = new TextBuffer();
				TextBuffer trimmedExtension = new TextBuffer();
				localName.setValue(rawMessage.getValue());
				trimmedExtension.append(extension);
				localName.trim();
				trimmedExtension.trim();
				// make sure the local file carries the export format's extension
				if (!localName.endsWith(trimmedExtension.toString())) {
					rawMessage.append(extension.toString());
					applyLocalFile(rawMessage);
				}
			}
			exportFile(resourceId, mimeType.toString());
		} else {
			downloadRange(resourceId, file.getSize());
		}
	}

	/**
	 * Sends a delete-code request to files/trash with no body and no query parameters of its own.
	 */
	public void emptyTrash() {
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append("/trash");
		sendStringData(url.toString(), 6, "");
	}

	/**
	 * Resets about and fills it from the reply by path: canCreateDrives goes to active,
	 * usageInDrive to start time, emailAddress to name, displayName to alias, permissionId to
	 * label, the quota limit to end time, total usage to last time and usageInDriveTrash to max
	 * time. Paths missing from the reply keep their reset values.
	 */
	public void loadAbout() {
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		sendStringData("/drive/v3/about", 1, "");
		about.reset();
		if (containsPath("/json/canCreateDrives")) {
			about.setActive(isTrue());
		}
		if (containsPath("/json/storageQuota/usageInDrive")) {
			about.setStartTime(getLongValue());
		}
		if (containsPath("/json/user/emailAddress")) {
			about.setName(getText());
		}
		if (containsPath("/json/user/displayName")) {
			about.setAlias(getText());
		}
		if (containsPath("/json/user/permissionId")) {
			about.setLabel(getText());
		}
		if (containsPath("/json/storageQuota/limit")) {
			about.setEndTime(getLongValue());
		}
		if (containsPath("/json/storageQuota/usage")) {
			about.setLastTime(getLongValue());
		}
		if (containsPath("/json/storageQuota/usageInDriveTrash")) {
			about.setMaxTime(getLongValue());
		}
	}

	/**
	 * Gets the change-tracking start token, for one shared drive when SharedDriveId is set, and
	 * stores it with setPageToken, which also clears changesPageToken.
	 */
	public void fetchStartPageToken() {
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/changes");
		url.append("/startPageToken");
		setQueryParam("supportsAllDrives", "true");
		setOptionalQueryParam("driveId", sharedDriveId.toString());
		sendStringData(url.toString(), 1, "");
		setPath("/json/startPageToken");
		setPageToken(getText());
	}

	/**
	 * Fetches one permission, replaces the permissions list with that single item and reports it
	 * through onRow. Clearing PermissionsPageToken means a later listPermissions starts again from
	 * the first page.
	 */
	public void loadPermission(String resourceId, String permissionId) {
		requireArgument(resourceId, "Must specify a file, folder, or shared drive Id when calling this method.", true);
		requireArgument(permissionId, "Must specify a permission Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		FilterSpec permission = new FilterSpec();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		url.append("/permissions/");
		url.appendString(permissionId);
		setQueryParam("supportsAllDrives", "true");
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		sendStringData(url.toString(), 1, "");
		parsePermission("/json", permission);
		permissions.clear();
		setPermissionsPageToken("");
		permissions.add(permission);
		onRow(permission.getColumnFilter(), permission.getMaximum(), permission.getPrecision(),
				permission.getTypeFilter(), permission.getNameFilter(), permission.isReadOnly());
	}

	/**
	 * Fetches each comma-separated id with fields=* into a temporary list; only when every fetch
	 * succeeds are resources replaced and each file reported through onMessage. A failing id
	 * therefore throws with resources and FilesPageToken unchanged. An empty id list sends no
	 * request and empties resources. clearRequestState runs in every case.
	 */
	public void loadFilesByIds(String resourceIds) {
		StringList ids = new StringList();
		parseList(resourceIds, ",", ids);
		try {
			Vector loaded = new Vector();
			for (int i = 0; i < ids.size(); i++) {
				DriveFile file = new DriveFile();
				patchResource(ids.get(i), "*", file);
				loaded.add(file);
			}
			resources.clear();
			setFilesPageToken("");
			for (int i = 0; i < loaded.size(); i++) {
				DriveFile file = (DriveFile) loaded.get(i);
				resources.add(file);
				onMessage(file.getId(), file.getName(), file.getFullFileExtension(), file.getDescription(),
						file.getType(), file.getOwnerCount(), file.getCreatedTime(), file.getModifiedTime(),
						file.getSize(), file.isTrashed());
			}
		} finally {
			clearRequestState();
		}
	}

	/**
	 * Fetches one shared drive, replaces sharedDrives with it and clears SharedDrivesPageToken, so
	 * a later listSharedDrives starts from the first page; the drive is reported through onResult.
	 */
	public void loadSharedDrive(String driveId) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		SharedDrive drive = new SharedDrive();
		url.setValue("/drive/v3/drives");
		url.append('/');
		url.appendString(driveId);
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		sendStringData(url.toString(), 1, "");
		parseSharedDrive("/json", drive);
		sharedDrives.clear();
		setSharedDrivesPageToken("");
		sharedDrives.add(drive);
		onResult(drive.getId(), drive.getName(), drive.getCreatedTime(), drive.getHidden(), drive.getRestrictions(),
				drive.getCapabilities());
	}

	public void checkUploadStatus() {
		requireNonEmpty(resumeUrl.toString(), "ResumeURL must be set before calling this method.");
		int savedDepth = getDepth();
		TextBuffer savedHeaders = new TextBuffer();
		TextBuffer headers = new TextBuffer();
		savedHeaders.setValue(getOtherHeaders());
		headers.append("Content-Length: 0\r\n");
		headers.append("Content-Range: bytes */*\r\n");
		// For this one request the raw headers are replaced, not extended; finally puts the saved
		// value back.
		setDepth(0);
		setRawHeaders(headers.toString());
		try {
			// Set so buildUrl treats resumeUrl as a complete URL instead of prefixing HostName.
			uploading = true;
			sendStringData(resumeUrl.toString(), 5, "");
		} catch (SqlException e) {
			if (checkUploadIncomplete() > 0) {
				throw e;
			}
		} finally {
			setDepth(savedDepth);
			setRawHeaders(savedHeaders.toString());
			uploading = false;
		}
	}

	/**
	 * Fetches one page of changes. A stored continuation token is used first, otherwise the start
	 * token in pageToken; with neither, a start token is fetched first. After parsing,
	 * nextPageToken becomes changesPageToken (more pages wait) and newStartPageToken becomes
	 * pageToken (caught up). Because the two setters clear each other, whichever token the reply
	 * carries is the only one left.
	 */
	public void listChanges() {
		if (changesPageToken.length() == 0 && pageToken.length() == 0) {
			fetchStartPageToken();
		}
		setQueryParam("pageToken", changesPageToken.length() > 0 ? changesPageToken.toString() : pageToken.toString());
		setQueryParam("supportsAllDrives", "true");
		// driveId is sent only together with includeItemsFromAllDrives and only when SharedDriveId
		// is not empty.
		if (includeItemsFromAllDrives) {
			setQueryParam("includeItemsFromAllDrives", "true");
			setOptionalQueryParam("driveId", sharedDriveId.toString());
		}
		addPostFieldIfInt(maxResults != -1, "pageSize", maxResults);
		sendStringData("/drive/v3/changes", 1, "");
		// Results build up across pages only when accumulatePages is set and a continuation
		// token was used. A fresh start always clears changes.
		if (!accumulatePages || changesPageToken.length() == 0) {
			changes.clear();
		}
		parseChanges();
		if (containsPath("/json/nextPageToken")) {
			setChangesPageToken(getText());
		} else if (containsPath("/json/newStartPageToken")) {
			setPageToken(getText());
		}
	}

	/**
	 * Lists the items whose parent is any of the given folders into listedFiles, which getFiles
	 * returns, paged by SearchPageToken. For ids "a,b" the query is "'a' in parents or 'b' in
	 * parents". mergeQueryParams later wraps it in parentheses, so a ListResourcesMode filter or a
	 * user query is joined to it by "and". An empty id list throws code 604.
	 */
	public void filterByParents(String folderIds) {
		StringList ids = new StringList();
		parseList(folderIds, ",", ids);
		if (ids.size() == 0) {
			throw new SqlException(604, "Must supply at least one folder Id when calling this method.");
		}
		TextBuffer query = new TextBuffer();
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				query.append(" or ");
			}
			query.append('\'');
			query.append(ids.get(i));
			query.append("' in parents");
		}
		putHeader(requestParams, "q", query.toString(), true);
		listResources(true);
	}

	/**
	 * Reads only the parents field of the resource, then loads those parent folders into resources
	 * with loadFilesByIds. inTransaction stays set across both steps, so query parameters are
	 * cleared once at the start and not after each request.
	 */
	public void loadParentFolders(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		DriveFile file = new DriveFile();
		try {
			inTransaction = true;
			resetQueryParams();
			patchResource(resourceId, "parents", file);
			loadFilesByIds(file.getParents());
		} finally {
			inTransaction = false;
		}
	}

	/**
	 * Lists one page of permissions for a file, folder or shared drive. The stored list is kept
	 * and extended only when accumulatePages is on and a continuation token was sent; otherwise it
	 * is replaced.
	 */
	public void listPermissions(String resourceId) {
		requireArgument(resourceId, "Must specify a file, folder, or shared drive Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		url.append("/permissions");
		setQueryParam("supportsAllDrives", "true");
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		setOptionalQueryParam("pageToken", permissionsPageToken.toString());
		addPostFieldIfInt(maxPermissionResults != -1, "pageSize", maxPermissionResults);
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		sendStringData(url.toString(), 1, "");
		if (!accumulatePages || permissionsPageToken.length() == 0) {
			permissions.clear();
		}
		parsePermissions();
		// An empty token after the call means the last page has been read.
		setPermissionsPageToken(containsPath("/json/nextPageToken") ? getText() : "");
	}

	/**
	 * Lists items into resources, paged by FilesPageToken, using the mode and scope settings in
	 * listResources.
	 */
	public void listFiles() {
		listResources(false);
	}

	/**
	 * Lists one page of shared drives, with the same keep-or-replace rule as listPermissions, and
	 * stores the next token or an empty one.
	 */
	public void listSharedDrives() {
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		setOptionalQueryParam("pageToken", sharedDrivesPageToken.toString());
		addPostFieldIfInt(maxSharedDriveResults != -1, "pageSize", maxSharedDriveResults);
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		sendStringData("/drive/v3/drives", 1, "");
		if (!accumulatePages || sharedDrivesPageToken.length() == 0) {
			sharedDrives.clear();
		}
		parseSharedDrives();
		setSharedDrivesPageToken(containsPath("/json/nextPageToken") ? getText() : "");
	}

	/**
	 * Reads the resource's current parents and passes them as the remove list, with the new
	 * parents as the add list. For example, current parents "p1,p2" and target "p3" produce one
	 * request that removes p1 and p2 and adds p3.
	 */
	public void moveFile(String resourceId, String parentIds) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		DriveFile file = new DriveFile();
		try {
			inTransaction = true;
			resetQueryParams();
			patchResource(resourceId, "parents", file);
			updateParents(resourceId, file.getParents(), parentIds);
		} finally {
			inTransaction = false;
		}
	}

	/**
	 * Removes the comma-separated parents without adding any, by calling updateParents with an
	 * empty add list.
	 */
	public void removeParent(String resourceId, String parentIds) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		updateParents(resourceId, parentIds, "");
	}

	/**
	 * Deletes a permission by id: action 3 makes applyPermission send a delete to the permission's
	 * own URL with no body.
	 */
	public void deletePermission(String driveId, String permissionId) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		requireArgument(permissionId, "Must specify a permission Id when calling this method.", true);
		FilterSpec permission = new FilterSpec();
		permission.setColumnFilter(permissionId);
		permission.setMinimum(3);
		applyPermission(driveId, permission);
	}

	/**
	 * Clears the trashed flag on the resource through setFileTrashed.
	 */
	public void restoreFile(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		setFileTrashed(resourceId, false);
	}

	/**
	 * Sends a caller-built request under /drive/v3 and collects the response body into
	 * uploadContent through finishTransfer. A slash is inserted when the path lacks one, so
	 * "files" and "/files" both give "/drive/v3/files". An empty path throws code 202 before
	 * anything is sent.
	 */
	public void executeRequest(String httpMethod, String requestPath, String body) {
		int method = parseHttpActionCode(httpMethod, 1);
		// The accepted codes are listed in the same order as the method names in the error
		// message.
		if (method != 1 && method != 3 && method != 2 && method != 5 && method != 7 && method != 6) {
			throw new SqlException(202, "HttpMethod must be GET, HEAD, POST, PUT, PATCH, or DELETE.");
		}
		if (lengthOf(requestPath) == 0) {
			throw new SqlException(202, "RequestPath must not be empty.");
		}
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3");
		if (requestPath.charAt(0) != '/') {
			url.append('/');
		}
		url.append(requestPath);
		startTransferCore(false, -1L, false);
		sendStringDataChecked(url.toString(), method, body, false);
		finishTransfer(uploadContent, false);
		if (hasPayload()) {
			TextBuffer dump = new TextBuffer();
			dumpRequest(dump);
			dumpResponse(dump);
		}
	}

	/**
	 * Posts to drives/{id}/hide or drives/{id}/unhide with an empty body.
	 */
	public void setSharedDriveHidden(String driveId, boolean hidden) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/drives");
		url.append('/');
		url.appendString(driveId);
		url.append(hidden ? "/hide" : "/unhide");
		sendStringData(url.toString(), 2, "");
	}

	/**
	 * Sets the trashed flag on the resource through setFileTrashed.
	 */
	public void trashFile(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		setFileTrashed(resourceId, true);
	}

	/**
	 * Applies the pending action of every FilterSpec in permissions to the resource, in list
	 * order; items whose action is 0 send nothing. applyPermission sets each applied item's action
	 * back to 0, so after a failure at index i the earlier items are already marked done and a
	 * second call resumes at the failed item. The error is rethrown with its original code and the
	 * index added to the message.
	 */
	public void clearPermissions(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		resetQueryParams();
		inTransaction = true;
		int index = 0;
		// index advances only after a success, so the catch block reports the item that failed.
		while (index < permissions.size()) {
			FilterSpec permission = (FilterSpec) permissions.get(index);
			try {
				applyPermission(resourceId, permission);
				index++;
			} catch (Exception e) {
				// inTransaction is dropped before rethrowing, so later requests reset their query
				// parameters again.
				inTransaction = false;
				TextBuffer message = new TextBuffer();
				message.setValue("The following error occurred while processing the Permission item at index ");
				message.append(index);
				message.append(": ");
				message.append(SqlException.getMessageText(e));
				throw new SqlException(SqlException.getErrorCodeOf(e), message.toString());
			}
		}
		inTransaction = false;
	}

	/**
	 * Finds the resource in resources by id, throwing code 604 when it is absent, and writes it
	 * back with uploadFile in update mode. With no upload content only its metadata is patched;
	 * otherwise the content is uploaded to the existing file as well.
	 */
	public void refreshResource(String resourceId) {
		requireArgument(resourceId, "Must specify a resource Id when calling this method.", true);
		DriveFile file = findResource(resourceId);
		if (file == null) {
			TextBuffer message = new TextBuffer();
			message.setValue("Could not find an item in the Resource");
			message.append("s collection property");
			message.append(" with the specified resource Id.");
			throw new SqlException(604, message.toString());
		}
		uploadFile("", "", file, true);
	}

	/**
	 * Renames a shared drive and sets or clears its restriction flags: 1 adminManagedRestrictions,
	 * 2 copyRequiresWriterPermission, 4 domainUsersOnly, 8 driveMembersOnly, the same bits
	 * parseSharedDrive reports. An empty name with both masks 0 returns without sending anything.
	 */
	public void updateSharedDriveRestrictions(String driveId, String name, int setRestrictions,
			int unsetRestrictions) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		if (lengthOf(name) == 0 && setRestrictions == 0 && unsetRestrictions == 0) {
			return;
		}
		// (x | 15) != 15 detects any bit above the low four: 16 or 17 fail, while 0 to 15 pass.
		if ((setRestrictions | 15) != 15) {
			throw new SqlException(202, "Invalid flag present in SetRestrictions value.");
		}
		if ((unsetRestrictions | 15) != 15) {
			throw new SqlException(202, "Invalid flag present in UnsetRestrictions value.");
		}
		if ((setRestrictions & unsetRestrictions) != 0) {
			throw new SqlException(202, "No flag may be present in both SetRestrictions and UnsetRestrictions.");
		}
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/drives");
		url.append('/');
		url.appendString(driveId);
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		resetState2();
		jsonWriter.beginObject();
		addJsonField("name", name, 2);
		if (setRestrictions != 0 || unsetRestrictions != 0) {
			jsonWriter.beginNamed("restrictions");
			jsonWriter.beginObject();
			// Example: set 5 and unset 2 give changed 7, so adminManagedRestrictions is true,
			// copyRequiresWriterPermission false and domainUsersOnly true, and driveMembersOnly is
			// left out of the body.
			int changed = setRestrictions | unsetRestrictions;
			if (hasFlag(changed, 1)) {
				addJsonBoolean("adminManagedRestrictions", hasFlag(setRestrictions, 1));
			}
			if (hasFlag(changed, 2)) {
				addJsonBoolean("copyRequiresWriterPermission", hasFlag(setRestrictions, 2));
			}
			if (hasFlag(changed, 4)) {
				addJsonBoolean("domainUsersOnly", hasFlag(setRestrictions, 4));
			}
			if (hasFlag(changed, 8)) {
				addJsonBoolean("driveMembersOnly", hasFlag(setRestrictions, 8));
			}
			jsonWriter.endObject();
		}
		jsonWriter.endObject();
		sendStringData(url.toString(), 7, jsonWriter.toText());
	}

	/**
	 * Changes only the role of an existing permission: action 2 sends the role alone in a patch to
	 * the permission's URL. The role rule is the same as in createDrivePermission.
	 */
	public void updatePermissionRole(String driveId, String permissionId, int role) {
		requireArgument(driveId, "Must specify a shared drive Id when calling this method.", true);
		requireArgument(permissionId, "Must specify a permission Id when calling this method.", true);
		if (role >= 0 && role <= 5 && role != 3) {
			FilterSpec permission = new FilterSpec();
			permission.setColumnFilter(permissionId);
			permission.setMaximum(role);
			permission.setMinimum(2);
			applyPermission(driveId, permission);
			return;
		}
		throw new SqlException(202, "Invalid role, must be 0, 1, 2, 4, or 5.");
	}

	/**
	 * Creates a new file through uploadFile with update false, using the given name and mime type
	 * and resources[0], when present, as the metadata template. Any upload content becomes the new
	 * file's content. The id read from the reply is written back into that DriveFile and returned.
	 */
	public String renameFile(String name, String mimeType) {
		requireNonEmpty(name, "Must specify a file name to use as the new resource name when calling this method.");
		DriveFile file = resources.size() > 0 ? (DriveFile) resources.get(0) : null;
		uploadFile(name, mimeType, file, false);
		setPath("/json/id");
		if (file != null) {
			file.setId(getText());
		}
		return getText();
	}

	// action: 0 = none, 1 = create, 2 = update, 3 = delete
	private void applyPermission(String resourceId, FilterSpec permission) {
		int action = permission.getMinimum();
		if (action == 0) {
			return;
		}
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		url.append("/permissions");
		if (action >= 2) {
			url.append('/');
			url.appendString(permission.getColumnFilter());
		}
		setQueryParam("supportsAllDrives", "true");
		addPostFieldIf(useDomainAdminAccess, "useDomainAdminAccess", "true");
		resetState2();
		if (action == 1 || action == 2) {
			addPostFieldIf(transferOwnership, "transferOwnership", "true");
			// The same buffer receives the role name and then the type name; setValue overwrites
			// it each time.
			TextBuffer value = new TextBuffer();
			jsonWriter.beginObject();
			roleName(permission.getMaximum(), value);
			addJsonString("role", value.toString());
			if (action == 1) {
				permissionTypeName(permission.getPrecision(), value);
				addJsonString("type", value.toString());
				// Types 0 and 1 (user, group) send an email address. Type 2 (domain) sends the
				// domain from nameFilter, and types 2 and 3 both send allowFileDiscovery taken
				// from readOnly.
				if (permission.getPrecision() <= 1) {
					addJsonString("emailAddress", permission.getTypeFilter());
				} else {
					if (permission.getPrecision() == 2) {
						addJsonString("domain", permission.getNameFilter());
					}
					addJsonBoolean("allowFileDiscovery", permission.isReadOnly());
				}
			}
			jsonWriter.endObject();
		}
		int method = action == 1 ? 2 : action == 2 ? 7 : 6;
		sendStringData(url.toString(), method, jsonWriter.toText());
		permission.setMinimum(0);
		if (action == 1) {
			setPath("/json/id");
			permission.setColumnFilter(getText());
		}
	}

	/**
	 * Writes the metadata JSON that uploadFile sends: the name, the optional mime type and, when a
	 * template DriveFile is given, its description, starred flag and times. Creates also carry the
	 * template's createdTime and parents; updates carry its trashed flag.
	 * copyRequiresWriterPermission is left out for folders (type 1). The finished text stays in
	 * jsonWriter for the request that follows.
	 */
	private void fillFileFields(String name, String mimeType, DriveFile file, boolean update) {
		resetState2();
		jsonWriter.beginObject();
		addJsonString("kind", "drive#file");
		addJsonString("name", name);
		addJsonField("mimeType", mimeType, 2);
		if (file != null) {
			if (file.getType() != 1) {
				addJsonBoolean("copyRequiresWriterPermission", file.getCopyRequiresWriterPermission());
			}
			addJsonField("description", file.getDescription(), 2);
			// When ClientModifiedTime is set, the template's time is passed as an empty string
			// here, and the client value is added at the end.
			addJsonField("modifiedTime", clientModifiedTime.length() > 0 ? "" : file.getModifiedTime(), 2);
			addJsonBoolean("starred", file.isStarred());
			if (!update) {
				StringList parents = new StringList();
				addJsonField("createdTime", clientCreatedTime.length() > 0 ? "" : file.getCreatedTime(), 2);
				parseList(file.getParents(), ",", parents);
				addJsonList("parents", parents, 2);
			}
			if (update) {
				addJsonBoolean("trashed", file.isTrashed());
			}
		}
		if (!update) {
			addJsonField("createdTime", clientCreatedTime.toString(), 2);
		}
		addJsonField("modifiedTime", clientModifiedTime.toString(), 2);
		jsonWriter.endObject();
	}

	/**
	 * Downloads raw bytes with alt=media. After resumeDownload(true), a startByte above 0 appends
	 * a Range header to the existing raw headers; startByte 1048576, for example, gives "Range:
	 * bytes=1048576-". Headers and transfer state are reset in finally, and finishTransfer is
	 * given uploadContent afterwards.
	 */
	private void downloadRange(String resourceId, long size) {
		TextBuffer url = new TextBuffer();
		TextBuffer headers = new TextBuffer();
		TextBuffer savedHeaders = new TextBuffer();
		try {
			url.setValue("/drive/v3/files");
			url.append('/');
			url.appendString(resourceId);
			setQueryParam("alt", "media");
			setQueryParam("supportsAllDrives", "true");
			resumeDownload(true);
			if (startByte > 0L) {
				headers.setValue(getOtherHeaders());
				savedHeaders.setValue(getOtherHeaders());
				// A line break is added first when the saved headers do not end in CRLF, so the
				// Range line becomes a header of its own.
				if (headers.length() > 0 && !headers.endsWith("\r\n")) {
					headers.append("\r\n");
				}
				headers.append("Range: bytes=");
				headers.appendLong(startByte);
				headers.append("-\r\n");
				setRawHeaders(headers.toString());
			}
			startTransferAt(true, size);
			sendStringDataChecked(url.toString(), 1, "", false);
		} finally {
			setRawHeaders(savedHeaders.toString());
			resetTransfer();
		}
		finishTransfer(uploadContent, true);
	}

	/**
	 * Exports a google-apps document through files/{id}/export. checkOverwrite runs before any
	 * request. The HEAD reply's Content-Length is passed to startTransferAt as the expected size,
	 * and the GET then delivers the body. When neither a local file name nor an output stream is
	 * set, the body is read into uploadContent.
	 */
	private void exportFile(String resourceId, String mimeType) {
		checkOverwrite();
		TextBuffer url = new TextBuffer();
		try {
			url.setValue("/drive/v3/files");
			url.append('/');
			url.appendString(resourceId);
			url.append("/export");
			setQueryParam("mimeType", mimeType);
			setQueryParam("supportsAllDrives", "true");
			setRequestHeader("Range", "bytes=0-");
			// Accept-Encoding identity asks for an uncompressed body, so the Content-Length from
			// the HEAD request gives the number of bytes the GET will deliver.
			setRequestHeader("Accept-Encoding", "identity");
			// a HEAD request first to learn the export size
			downloading = true;
			sendStringDataChecked(url.toString(), 3, "", false);
			downloading = false;
			startTransferAt(false, parseContentLength(getHeaderValue("Content-Length")));
			sendStringDataChecked(url.toString(), 1, "", false);
		} finally {
			// Cleared again here in case the HEAD request threw while the flag was still set.
			downloading = false;
			resetTransfer();
		}
		if (rawMessage.length() == 0 && outputStream == null) {
			readBodyInto(uploadContent);
		}
	}

	/**
	 * Linear search by id through resources using compareValues; returns null when there is no
	 * match.
	 */
	protected DriveFile findResource(String resourceId) {
		for (int i = 0; i < resources.size(); i++) {
			DriveFile file = (DriveFile) resources.get(i);
			if (compareValues(resourceId, file.getId()) == 0) {
				return file;
			}
		}
		return null;
	}

	/**
	 * "drive" gives 1, and any other change type, including an empty one, gives 0.
	 */
	private int toChangeType(String value) {
		return compareValues(value, "drive") == 0 ? 1 : 0;
	}

	/**
	 * Scopes 1 to 3 map to domain, drive and allDrives; 0 and any other value give "user".
	 */
	private void appendCorpora(int scope, TextBuffer target) {
		switch (scope) {
		case 1:
			target.setValue("domain");
			break;
		case 2:
			target.setValue("drive");
			break;
		case 3:
			target.setValue("allDrives");
			break;
		default:
			target.setValue("user");
			break;
		}
	}

	/**
	 * Puts the file's name into target and, for google-apps types whose export gives an extension,
	 * appends that extension unless the trimmed name already ends with it. A name or mime type
	 * that is empty leaves the plain name.
	 */
	private void appendFileName(DriveFile file, TextBuffer target) {
		TextBuffer mimeType = new TextBuffer();
		TextBuffer extension = new TextBuffer();
		target.setValue(file.getName());
		mimeType.setValue(file.getMimeType());
		if (target.length() > 0 && mimeType.length() > 0) {
			resolveExportMime(mimeType, extension);
			if (mimeType.length() > 0 && extension.length() > 0) {
				TextBuffer trimmedName = new TextBuffer();
				TextBuffer trimmedExtension = new TextBuffer();
				trimmedName.append(target);
				trimmedExtension.append(extension);
				trimmedName.trim();
				trimmedExtension.trim();
				if (!trimmedName.endsWith(trimmedExtension.toString())) {
					target.append(extension.toString());
				}
			}
		}
	}

	/**
	 * Inverse of roleName: unknown text, and "reader" itself, give 0.
	 */
	private int toPermissionRole(String value) {
		if (compareValues(value, "organizer") == 0) {
			return 5;
		}
		if (compareValues(value, "fileOrganizer") == 0) {
			return 4;
		}
		if (compareValues(value, "owner") == 0) {
			return 3;
		}
		if (compareValues(value, "writer") == 0) {
			return 2;
		}
		if (compareValues(value, "commenter") == 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Codes 1 to 5 have their own names; 0 and anything else become "reader", the name
	 * toPermissionRole reads back as 0.
	 */
	private void roleName(int role, TextBuffer target) {
		switch (role) {
		case 1:
			target.setValue("commenter");
			break;
		case 2:
			target.setValue("writer");
			break;
		case 3:
			target.setValue("owner");
			break;
		case 4:
			target.setValue("fileOrganizer");
			break;
		case 5:
			target.setValue("organizer");
			break;
		default:
			target.setValue("reader");
			break;
		}
	}

	/**
	 * Inverse of permissionTypeName: "user" and any unknown text give 0.
	 */
	private int toPermissionType(String value) {
		if (compareValues(value, "anyone") == 0) {
			return 3;
		}
		if (compareValues(value, "domain") == 0) {
			return 2;
		}
		if (compareValues(value, "group") == 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Codes 1 to 3 map to group, domain and anyone; 0 and any other value give "user".
	 */
	private void permissionTypeName(int type, TextBuffer target) {
		switch (type) {
		case 1:
			target.setValue("group");
			break;
		case 2:
			target.setValue("domain");
			break;
		case 3:
			target.setValue("anyone");
			break;
		default:
			target.setValue("user");
			break;
		}
	}

	/**
	 * Runs patchResource with query parameters cleared first; inTransaction is set back to false
	 * even when the request throws.
	 */
	protected void updateResource(String resourceId, String fields, DriveFile file) {
		try {
			inTransaction = true;
			resetQueryParams();
			patchResource(resourceId, fields, file);
		} finally {
			inTransaction = false;
		}
	}

	/**
	 * Fetches one file's metadata with the read code, limited to fields when that is not empty,
	 * and parses the reply into file.
	 */
	private void patchResource(String resourceId, String fields, DriveFile file) {
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		setOptionalQueryParam("fields", fields);
		setQueryParam("supportsAllDrives", "true");
		sendStringData(url.toString(), 1, "");
		parseFile("/json", file);
	}

	/**
	 * Lists files with the scope, mode, page size and all-drives settings. children true fills
	 * listedFiles from SearchPageToken; otherwise resources is filled from FilesPageToken. Mode 1
	 * or 2 adds a folder filter as a "q" parameter, which mergeQueryParams combines with any other
	 * query.
	 */
	private void listResources(boolean children) {
		// Scope 2 lists a single shared drive, so its id must be set before anything is sent; code
		// 604 otherwise.
		if (listResourcesScope == 2 && sharedDriveId.length() == 0) {
			throw new SqlException(604,
					"SharedDrive must be set to a valid shared drive Id when ListResourcesScope is set to 2.");
		}
		TextBuffer corpora = new TextBuffer();
		setQueryParam("supportsAllDrives", "true");
		appendCorpora(listResourcesScope, corpora);
		setQueryParam("corpora", corpora.toString());
		if (includeAllFields) {
			setQueryParam("fields", "*");
		}
		setOptionalQueryParam("pageToken", children ? searchPageToken.toString() : filesPageToken.toString());
		addPostFieldIfInt(maxResults != -1, "pageSize", maxResults);
		// Scopes 2 and 3 always send includeItemsFromAllDrives, whatever the setting.
		addPostFieldIf(listResourcesScope >= 2 || includeItemsFromAllDrives, "includeItemsFromAllDrives", "true");
		addPostFieldIf(listResourcesScope == 2, "driveId", sharedDriveId.toString());
		if (listResourcesMode == 1) {
			putHeader(requestParams, "q", "mimeType != 'application/vnd.google-apps.folder'", true);
		} else if (listResourcesMode == 2) {
			putHeader(requestParams, "q", "mimeType = 'application/vnd.google-apps.folder'", true);
		}
		sendStringData("/drive/v3/files", 1, "");
		// A list is kept and extended only when accumulatePages is on and its own token was
		// non-empty for this call.
		if (children && (!accumulatePages || searchPageToken.length() == 0)) {
			listedFiles.clear();
		} else if (!children && (!accumulatePages || filesPageToken.length() == 0)) {
			resources.clear();
		}
		parseFiles(children);
		if (children) {
			setSearchPageToken(containsPath("/json/nextPageToken") ? getText() : "");
		} else {
			setFilesPageToken(containsPath("/json/nextPageToken") ? getText() : "");
		}
		searchIncomplete = containsPath("/json/incompleteSearch") && isTrue();
	}

	/**
	 * Sends one patch with removeParents and addParents after normalizeList, asking back only id
	 * and parents. When both lists are empty, nothing is sent. The body holds modifiedTime only
	 * when ClientModifiedTime is set.
	 */
	private void updateParents(String resourceId, String removeIds, String addIds) {
		TextBuffer removeParents = new TextBuffer();
		TextBuffer addParents = new TextBuffer();
		normalizeList(removeIds, ",", removeParents);
		normalizeList(addIds, ",", addParents);
		if (removeParents.length() == 0 && addParents.length() == 0) {
			return;
		}
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		setQueryParam("supportsAllDrives", "true");
		setQueryParam("fields", "id,parents");
		setOptionalQueryParam("removeParents", removeParents.toString());
		setOptionalQueryParam("addParents", addParents.toString());
		resetState2();
		if (clientModifiedTime.length() > 0) {
			jsonWriter.beginObject();
			addJsonField("modifiedTime", clientModifiedTime.toString(), 2);
			jsonWriter.endObject();
		}
		sendStringData(url.toString(), 7, jsonWriter.toText());
	}

	/**
	 * Appends each change in the reply to changes and reports it through onRecord; the list is not
	 * cleared here, since listChanges decides that.
	 */
	private void parseChanges() {
		TextBuffer path = new TextBuffer();
		path.setValue("/json/changes");
		setPath(path.toString());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ResultBuffers change = new ResultBuffers();
			path.setValue("/json/changes");
			path.append("/[");
			// Array indices in these paths are 1-based: the first change is "/json/changes/[1]".
			path.append(i + 1);
			path.append(']');
			parseChange(path.toString(), change);
			changes.add(change);
			onRecord(change.getValue(), change.getDescription(), change.isEnabled(), change.getName(),
					change.getCount());
		}
	}

	/**
	 * Maps removed to enabled, fileId to name, driveId to value, time to description and
	 * changeType to count (1 for "drive", else 0); fields absent from the reply are not set.
	 */
	private void parseChange(String path, ResultBuffers change) {
		if (hasPathIn(path, "/removed")) {
			change.setEnabled(isTrue());
		}
		if (hasPathIn(path, "/fileId")) {
			change.setName(getText());
		}
		if (hasPathIn(path, "/driveId")) {
			change.setValue(getText());
		}
		if (hasPathIn(path, "/time")) {
			change.setDescription(getText());
		}
		if (hasPathIn(path, "/changeType")) {
			change.setCount(toChangeType(getText()));
		}
	}

	/**
	 * Appends every permission in the reply to permissions and reports each one through onRow.
	 */
	private void parsePermissions() {
		TextBuffer path = new TextBuffer();
		path.setValue("/json/permissions");
		setPath(path.toString());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			FilterSpec permission = new FilterSpec();
			path.setValue("/json/permissions");
			path.append("/[");
			path.append(i + 1);
			path.append(']');
			parsePermission(path.toString(), permission);
			permissions.add(permission);
			onRow(permission.getColumnFilter(), permission.getMaximum(), permission.getPrecision(),
					permission.getTypeFilter(), permission.getNameFilter(), permission.isReadOnly());
		}
	}

	/**
	 * The action is set to 0 first, so permissions read from the server are not sent again by
	 * clearPermissions unless a caller sets an action on them.
	 */
	private void parsePermission(String path, FilterSpec permission) {
		permission.setMinimum(0);
		if (hasPathIn(path, "/allowFileDiscovery")) {
			permission.setReadOnly(isTrue());
		}
		if (hasPathIn(path, "/domain")) {
			permission.setNameFilter(getText());
		}
		if (hasPathIn(path, "/emailAddress")) {
			permission.setTypeFilter(getText());
		}
		if (hasPathIn(path, "/id")) {
			permission.setColumnFilter(getText());
		}
		if (hasPathIn(path, "/role")) {
			permission.setMaximum(toPermissionRole(getText()));
		}
		if (hasPathIn(path, "/type")) {
			permission.setPrecision(toPermissionType(getText()));
		}
	}

	/**
	 * Builds a DriveFile for each entry of /json/files, adds it to listedFiles or resources as
	 * children says, and reports it through onMessage.
	 */
	private void parseFiles(boolean children) {
		TextBuffer path = new TextBuffer();
		path.setValue("/json/files");
		setPath(path.toString());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			DriveFile file = new DriveFile();
			path.setValue("/json/files");
			path.append("/[");
			path.append(i + 1);
			path.append(']');
			parseFile(path.toString(), file);
			if (children) {
				listedFiles.add(file);
			} else {
				resources.add(file);
			}
			onMessage(file.getId(), file.getName(), file.getFullFileExtension(), file.getDescription(),
					file.getType(), file.getOwnerCount(), file.getCreatedTime(), file.getModifiedTime(),
					file.getSize(), file.isTrashed());
		}
	}

	/**
	 * Copies each present field of one file object into file. Only the first owner is read, and
	 * the parents array is joined with commas into one string.
	 */
	private void parseFile(String path, DriveFile file) {
		if (hasPathIn(path, "/copyRequiresWriterPermission")) {
			// This stores the JSON value as is. fillFileFields sends
			// getCopyRequiresWriterPermission() back unchanged.
			file.setCopyRequiresWriterPermission(isTrue());
		}
		if (hasPathIn(path, "/createdTime")) {
			file.setCreatedTime(getText());
		}
		if (hasPathIn(path, "/description")) {
			file.setDescription(getText());
		}
		if (hasPathIn(path, "/fullFileExtension")) {
			file.setFullFileExtension(getText());
		}
		if (hasPathIn(path, "/iconLink")) {
			file.setIconLink(getText());
		}
		if (hasPathIn(path, "/id")) {
			file.setId(getText());
		}
		if (hasPathIn(path, "/md5Checksum")) {
			file.setMd5Checksum(getText());
		}
		if (hasPathIn(path, "/mimeType")) {
			file.setMimeType(getText());
			// type is 1 for the folder mime type and 0 for everything else; downloadFile and
			// fillFileFields test this value.
			file.setType(compareValues(file.getMimeType(), "application/vnd.google-apps.folder") == 0 ? 1 : 0);
		}
		if (hasPathIn(path, "/modifiedTime")) {
			file.setModifiedTime(getText());
		}
		if (hasPathIn(path, "/name")) {
			file.setName(getText());
		}
		if (hasPathIn(path, "/originalFilename")) {
			file.setOriginalFilename(getText());
		}
		// Only the first entry of the owners array is read.
		if (hasPathIn(path, "/owners/[1]/displayName")) {
			file.setOwnerDisplayName(getText());
		}
		if (hasPathIn(path, "/owners/[1]/emailAddress")) {
			file.setOwnerEmailAddress(getText());
		}
		if (hasPathIn(path, "/parents")) {
			TextBuffer parentsPath = new TextBuffer();
			parentsPath.setValue(path);
			parentsPath.append("/parents");
			StringList parents = new StringList();
			int count = getChildCount();
			for (int i = 1; i <= count; i++) {
				setPathAt(parentsPath.toString(), i);
				parents.add(getText());
			}
			// parentsPath is reused as the output buffer: the joined list written into it, for
			// example "a,b" for ["a","b"], becomes the file's parents string.
			parseListInto(parents, ",", parentsPath);
			file.setParents(parentsPath.toString());
		}
		if (hasPathIn(path, "/driveId")) {
			file.setDriveId(getText());
		}
		if (hasPathIn(path, "/resourceKey")) {
			file.setResourceKey(getText());
		}
		if (hasPathIn(path, "/size")) {
			file.setSize(getLongValue());
		}
		if (hasPathIn(path, "/starred")) {
			file.setStarred(isTrue());
		}
		if (hasPathIn(path, "/trashed")) {
			file.setTrashed(isTrue());
		}
		if (hasPathIn(path, "/viewedByMe")) {
			file.setViewedByMe(isTrue());
		}
		if (hasPathIn(path, "/webViewLink")) {
			file.setWebViewLink(getText());
		}
	}

	/**
	 * Appends every shared drive in the reply to sharedDrives and reports each one through
	 * onResult.
	 */
	private void parseSharedDrives() {
		TextBuffer path = new TextBuffer();
		path.setValue("/json/drives");
		setPath(path.toString());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			SharedDrive drive = new SharedDrive();
			path.setValue("/json/drives");
			path.append("/[");
			path.append(i + 1);
			path.append(']');
			parseSharedDrive(path.toString(), drive);
			sharedDrives.add(drive);
			onResult(drive.getId(), drive.getName(), drive.getCreatedTime(), drive.getHidden(),
					drive.getRestrictions(), drive.getCapabilities());
		}
	}

	/**
	 * Packs the capability and restriction booleans into bit masks: a capability set with only
	 * canComment and canCopy true gives 32 | 64 = 96. A flag that is missing or false leaves its
	 * bit 0.
	 */
	private void parseSharedDrive(String path, SharedDrive drive) {
		if (hasPathIn(path, "/capabilities")) {
			TextBuffer capabilitiesPath = new TextBuffer();
			capabilitiesPath.setValue(path);
			capabilitiesPath.append("/capabilities");
			int capabilities = 0;
			if (hasPathIn(capabilitiesPath.toString(), "/canAddChildren") && isTrue()) {
				capabilities |= 1;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canChangeCopyRequiresWriterPermissionRestriction") && isTrue()) {
				capabilities |= 2;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canChangeDomainUsersOnlyRestriction") && isTrue()) {
				capabilities |= 4;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canChangeDriveBackground") && isTrue()) {
				capabilities |= 8;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canChangeDriveMembersOnlyRestriction") && isTrue()) {
				capabilities |= 16;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canComment") && isTrue()) {
				capabilities |= 32;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canCopy") && isTrue()) {
				capabilities |= 64;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canDeleteChildren") && isTrue()) {
				capabilities |= 128;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canDeleteDrive") && isTrue()) {
				capabilities |= 256;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canDownload") && isTrue()) {
				capabilities |= 512;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canEdit") && isTrue()) {
				capabilities |= 1024;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canListChildren") && isTrue()) {
				capabilities |= 2048;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canManageMembers") && isTrue()) {
				capabilities |= 4096;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canReadRevisions") && isTrue()) {
				capabilities |= 8192;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canRename") && isTrue()) {
				capabilities |= 16384;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canRenameDrive") && isTrue()) {
				capabilities |= 32768;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canShare") && isTrue()) {
				capabilities |= 65536;
			}
			if (hasPathIn(capabilitiesPath.toString(), "/canTrashChildren") && isTrue()) {
				capabilities |= 131072;
			}
			drive.setCapabilities(capabilities);
		}
		if (hasPathIn(path, "/createdTime")) {
			drive.setCreatedTime(getText());
		}
		if (hasPathIn(path, "/hidden")) {
			drive.setHidden(isTrue());
		}
		if (hasPathIn(path, "/id")) {
			drive.setId(getText());
		}
		if (hasPathIn(path, "/name")) {
			drive.setName(getText());
		}
		// Restriction bits use the same values that updateSharedDriveRestrictions accepts: 1, 2, 4
		// and 8.
		if (hasPathIn(path, "/restrictions")) {
			TextBuffer restrictionsPath = new TextBuffer();
			restrictionsPath.setValue(path);
			restrictionsPath.append("/restrictions");
			int restrictions = 0;
			if (hasPathIn(restrictionsPath.toString(), "/adminManagedRestrictions") && isTrue()) {
				restrictions |= 1;
			}
			if (hasPathIn(restrictionsPath.toString(), "/copyRequiresWriterPermission") && isTrue()) {
				restrictions |= 2;
			}
			if (hasPathIn(restrictionsPath.toString(), "/domainUsersOnly") && isTrue()) {
				restrictions |= 4;
			}
			if (hasPathIn(restrictionsPath.toString(), "/driveMembersOnly") && isTrue()) {
				restrictions |= 8;
			}
			drive.setRestrictions(restrictions);
		}
	}

	// A 308 reply means the upload is incomplete; its Range header tells where to resume.
	private int checkUploadIncomplete() {
		TextBuffer range = new TextBuffer();
		TextBuffer body = new TextBuffer();
		body.setValue(getBodyText());
		if (body.indexOfString("308") > 0) {
			range.setValue(getHeaderValue("Range"));
			if (range.length() > 0) {
				int dash = range.indexOfString("-");
				if (dash > 0) {
					range.delete(dash + 1);
					startByte = range.toLong() + 1L;
					return 0;
				}
			}
		}
		return 600;
	}

	/**
	 * Opens an upload session by sending the metadata JSON already in jsonWriter, so
	 * fillFileFields must run first, to /upload/drive/v3/files with uploadType=resumable. It uses
	 * code 2 for a new file and code 7 for an existing id. X-Upload-Content-Length is added only
	 * for resumable transfers and X-Upload-Content-Type only when a mime type is given. The
	 * Location header becomes resumeUrl; without it, code 600 is thrown.
	 */
	private void startResumableUpload(long size, String mimeType, String resourceId) {
		TextBuffer url = new TextBuffer();
		TextBuffer headers = new TextBuffer();
		TextBuffer savedHeaders = new TextBuffer();
		savedHeaders.setValue(getOtherHeaders());
		headers.setValue(getOtherHeaders());
		if (headers.length() > 0 && !headers.endsWith("\r\n")) {
			headers.append("\r\n");
		}
		if (resumable) {
			headers.append("X-Upload-Content-Length");
			headers.append(": ");
			headers.appendLong(size);
			headers.append("\r\n");
		}
		if (lengthOf(mimeType) != 0) {
			headers.append("X-Upload-Content-Type");
			headers.append(": ");
			headers.append(mimeType);
			headers.append("\r\n");
		}
		url.setValue("/upload/drive/v3/files");
		if (lengthOf(resourceId) > 0) {
			url.append('/');
			url.appendString(resourceId);
		}
		setQueryParam("supportsAllDrives", "true");
		setQueryParam("uploadType", "resumable");
		setRawHeaders(headers.toString());
		try {
			sendStringDataChecked(url.toString(), lengthOf(resourceId) == 0 ? 2 : 7, jsonWriter.toText(), false);
		} finally {
			setRawHeaders(savedHeaders.toString());
		}
		resumeUrl.setValue(getHeaderValue("Location"));
		if (resumeUrl.length() == 0) {
			throw new SqlException(600, "Failed to create upload session.");
		}
	}

	/**
	 * Writes file metadata and, when there is content, the bytes. It checks the resume
	 * precondition and the local file, works out the size (after encryption if that is on), builds
	 * the metadata, then sends either metadata alone or a session plus content. Content type, raw
	 * headers, depth and the transaction flag are restored in finally.
	 */
	private void uploadFile(String name, String mimeType, DriveFile file, boolean update) {
		// Continuing an upload (resumable with startByte above 0) needs the session URL from the
		// earlier attempt; code 609 otherwise.
		if (resumable && startByte > 0L && resumeUrl.length() == 0) {
			throw new SqlException(609, "ResumeURL must be set before attempting to resume an upload.");
		}
		checkLocalFileExists();
		TextBuffer tempFile = new TextBuffer();
		boolean usesTempFile = false;
		long size = getRemainingSize(uploadContent);
		// With encryption on, the content is first written encrypted to a temp file whose length
		// replaces size; the temp file is removed in finally.
		if ((size > 0L || inputStream != null) && hasEncryption()) {
			makeTempFilePath(tempFile);
			processCrypto(tempFile.toString(), true, uploadContent, inputStream);
			usesTempFile = true;
			size = getFileLength(tempFile.toString());
		}
		TextBuffer savedContentType = new TextBuffer();
		TextBuffer savedHeaders = new TextBuffer();
		int savedDepth = getDepth();
		try {
			savedContentType.setValue(getContentType());
			savedHeaders.setValue(getOtherHeaders());
			resetQueryParams();
			inTransaction = true;
			if (update) {
				// On update the mime type goes into the metadata only when content is being sent.
				fillFileFields(file.getName(), size > 0L ? file.getMimeType() : "", file, true);
			} else {
				fillFileFields(name, mimeType, file, false);
			}
			// With nothing to upload, only the metadata is sent: a patch to files/{id} for an
			// update or a create on files.
			if (size == 0L) {
				TextBuffer url = new TextBuffer();
				url.setValue("/drive/v3/files");
				if (update) {
					url.append('/');
					url.appendString(file.getId());
				} else {
					beginNestedProgress(0L);
				}
				setQueryParam("supportsAllDrives", "true");
				sendStringData(url.toString(), update ? 7 : 2, jsonWriter.toText());
			} else {
				// A new session is opened unless a resumable transfer is continuing from startByte
				// with the stored resumeUrl.
				if (!resumable || startByte <= 0L) {
					startResumableUpload(size, mimeType, update ? file.getId() : "");
				}
				setContentType(mimeType);
				// Resumable transfers go through uploadBody, which calls sendChunk for each chunk,
				// with depth 0; otherwise uploadContent sends everything in one request.
				if (resumable) {
					setDepth(0);
					uploadBody(size, uploadContent, tempFile.toString());
				} else {
					uploadContent(size, tempFile.toString());
				}
			}
		} finally {
			if (usesTempFile) {
				removeTempFile(tempFile.toString());
			}
			setContentType(savedContentType.toString());
			setRawHeaders(savedHeaders.toString());
			setDepth(savedDepth);
			inTransaction = false;
			clearRequestState();
		}
	}

	/**
	 * Patches only the trashed flag and asks back just id and trashed; restoreFile and trashFile
	 * share this method.
	 */
	private void setFileTrashed(String resourceId, boolean trashed) {
		TextBuffer url = new TextBuffer();
		url.setValue("/drive/v3/files");
		url.append('/');
		url.appendString(resourceId);
		setQueryParam("supportsAllDrives", "true");
		setQueryParam("fields", "id,trashed");
		resetState2();
		jsonWriter.beginObject();
		addJsonBoolean("trashed", trashed);
		jsonWriter.endObject();
		sendStringData(url.toString(), 7, jsonWriter.toText());
	}

	// Maps a Google Workspace mime type to the configured export mime type and file extension.
	// A format setting may also be given as "extension,mimeType".
	private void resolveExportMime(TextBuffer mimeType, TextBuffer extension) {
		TextBuffer format = new TextBuffer();
		if (mimeType.contains("application/vnd.google-apps.document")) {
			format.setValue(docsExportFormat.toString());
			if (format.indexOf('.') == 0) {
				format.delete(1);
			}
			int comma = format.indexOf(',');
			if (comma != -1) {
				mimeType.setValue(format.substring(comma + 1));
				// replace(0, comma) keeps only the text before the comma, which becomes the
				// extension.
				format.replace(0, comma);
			} else if (compareText(format.toString(), "docx") == 0) {
				mimeType.setValue("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			} else if (compareText(format.toString(), "epub") == 0) {
				mimeType.setValue("application/epub+zip");
			} else if (compareText(format.toString(), "htm") == 0 || compareText(format.toString(), "html") == 0) {
				mimeType.setValue("text/html");
			} else if (compareText(format.toString(), "odt") == 0) {
				mimeType.setValue("application/vnd.oasis.opendocument.text");
			} else if (compareText(format.toString(), "pdf") == 0) {
				mimeType.setValue("application/pdf");
			} else if (compareText(format.toString(), "rtf") == 0) {
				mimeType.setValue("application/rtf");
			} else if (compareText(format.toString(), "txt") == 0) {
				mimeType.setValue("text/plain");
			} else if (compareText(format.toString(), "zip") == 0) {
				mimeType.setValue("application/zip");
			} else {
				throw new SqlException(202, "Invalid value set for DocsExportFormat setting.");
			}
		} else if (mimeType.contains("application/vnd.google-apps.drawing")) {
			format.setValue(drawingsExportFormat.toString());
			if (format.indexOf('.') == 0) {
				format.delete(1);
			}
			int comma = format.indexOf(',');
			if (comma != -1) {
				mimeType.setValue(format.substring(comma + 1));
				format.replace(0, comma);
			} else if (compareText(format.toString(), "jpg") == 0 || compareText(format.toString(), "jpeg") == 0) {
				mimeType.setValue("image/jpeg");
			} else if (compareText(format.toString(), "pdf") == 0) {
				mimeType.setValue("application/pdf");
			} else if (compareText(format.toString(), "png") == 0) {
				mimeType.setValue("image/png");
			} else if (compareText(format.toString(), "svg") == 0) {
				mimeType.setValue("image/svg+xml");
			} else {
				throw new SqlException(202, "Invalid value set for DrawingsExportFormat setting.");
			}
		} else if (mimeType.contains("application/vnd.google-apps.form")) {
			// Forms and scripts ignore the export settings and always use these fixed formats.
			mimeType.setValue("application/zip");
			format.setValue("zip");
		} else if (mimeType.contains("application/vnd.google-apps.script")) {
			mimeType.setValue("application/vnd.google-apps.script+json");
			format.setValue("json");
		} else if (mimeType.contains("application/vnd.google-apps.spreadsheet")) {
			format.setValue(sheetsExportFormat.toString());
			if (format.indexOf('.') == 0) {
				format.delete(1);
			}
			int comma = format.indexOf(',');
			if (comma != -1) {
				mimeType.setValue(format.substring(comma + 1));
				format.replace(0, comma);
			} else if (compareText(format.toString(), "csv") == 0) {
				mimeType.setValue("text/csv");
			} else if (compareText(format.toString(), "ods") == 0) {
				mimeType.setValue("application/vnd.oasis.opendocument.spreadsheet");
			} else if (compareText(format.toString(), "pdf") == 0) {
				mimeType.setValue("application/pdf");
			} else if (compareText(format.toString(), "tsv") == 0) {
				mimeType.setValue("text/tab-separated-values");
			} else if (compareText(format.toString(), "xlsx") == 0) {
				mimeType.setValue("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			} else if (compareText(format.toString(), "zip") == 0) {
				mimeType.setValue("application/zip");
			} else {
				throw new SqlException(202, "Invalid value set for SheetsExportFormat setting.");
			}
		} else if (mimeType.contains("application/vnd.google-apps.presentation")) {
			format.setValue(slidesExportFormat.toString());
			if (format.indexOf('.') == 0) {
				format.delete(1);
			}
			int comma = format.indexOf(',');
			if (comma != -1) {
				mimeType.setValue(format.substring(comma + 1));
				format.replace(0, comma);
			} else if (compareText(format.toString(), "odp") == 0) {
				mimeType.setValue("application/vnd.oasis.opendocument.presentation");
			} else if (compareText(format.toString(), "pdf") == 0) {
				mimeType.setValue("application/pdf");
			} else if (compareText(format.toString(), "pptx") == 0) {
				mimeType.setValue("application/vnd.openxmlformats-officedocument.presentationml.presentation");
			} else if (compareText(format.toString(), "txt") == 0) {
				mimeType.setValue("text/plain");
			} else {
				throw new SqlException(202, "Invalid value set for SlidesExportFormat setting.");
			}
		} else {
			// Clearing both buffers is the signal that downloadFile and appendFileName use to
			// treat the item as an ordinary file.
			mimeType.clear();
			extension.clear();
		}
		// Every chosen format becomes a dotted extension, so "xlsx" gives ".xlsx".
		if (format.length() > 0) {
			extension.setValue(".");
			extension.append(format.toString());
		}
	}

	/**
	 * Sends all size bytes to resumeUrl in one request, with a Content-Range covering the whole
	 * file: size 1000 gives "bytes 0-999/1000". When isSupportedType(tempFile) holds, the bytes
	 * come from uploadContent, and an empty buffer returns before any request; otherwise
	 * sendStringData is called with an empty string. Progress is flushed in finally.
	 */
	private void uploadContent(long size, String tempFile) {
		setContentRange(size, 0L, size - 1L, size);
		boolean fromMemory = isSupportedType(tempFile);
		if (fromMemory && uploadContent.length() == 0) {
			return;
		}
		try {
			beginNestedProgress(size);
			uploading = true;
			if (fromMemory) {
				sendData(resumeUrl.toString(), 5, uploadContent.toBytes(), uploadContent.length(), true);
			} else {
				sendStringData(resumeUrl.toString(), 5, "");
			}
		} finally {
			flushProgress();
		}
	}

	@Override
	protected void sendChunk(ByteBuffer2 chunk, long total) {
		// Set so buildUrl sends to resumeUrl as a complete URL.
		uploading = true;
		setContentRange(chunk.length(), startByte, startByte + chunk.length() - 1L, total);
		try {
			sendData(resumeUrl.toString(), 5, chunk.toBytes(), chunk.length(), true);
			startByte = total;
		} catch (SqlException e) {
			uploading = false;
			if (checkUploadIncomplete() > 0) {
				throw e;
			}
		}
	}

	/**
	 * Replaces all raw headers with these two. first and last are inclusive byte positions and
	 * total is the full size.
	 */
	private void setContentRange(long length, long first, long last, long total) {
		TextBuffer headers = new TextBuffer();
		headers.setValue("Content-Length: ");
		headers.appendLong(length);
		headers.append("\r\nContent-Range: bytes ");
		headers.appendLong(first);
		headers.append('-');
		headers.appendLong(last);
		headers.append('/');
		headers.appendLong(total);
		headers.append("\r\n");
		setRawHeaders(headers.toString());
	}

	// Combines all "q" parameters into one query joined with "and", then adds the user's query params.
	private void mergeQueryParams() {
		TextBuffer query = new TextBuffer();
		for (int i = requestParams.size() - 1; i >= 0; i--) {
			SortKey param = (SortKey) requestParams.get(i);
			if (compareValues(param.getLeft(), "q") == 0) {
				if (query.length() > 0) {
					query.append(" and ");
				}
				query.append('(');
				query.append(param.getRight());
				query.append(')');
				requestParams.removeElementAt(i);
			}
		}
		int queryIndex = -1;
		if (query.length() > 0) {
			queryIndex = requestParams.size();
			setQueryParam("q", query.toString());
		}
		for (int i = 0; i < queryParams.size(); i++) {
			SortKey param = (SortKey) queryParams.get(i);
			if (compareValues(param.getLeft(), "q") == 0) {
				if (queryIndex >= 0) {
					if (lengthOf(param.getRight()) > 0) {
						SortKey existing = (SortKey) requestParams.get(queryIndex);
						TextBuffer combined = new TextBuffer();
						combined.append('(');
						combined.append(existing.getRight());
						combined.append(") and (");
						combined.append(param.getRight());
						combined.append(')');
						existing.setRight(combined.toString());
					}
					continue;
				}
				queryIndex = requestParams.size();
			}
			setQueryParam(param.getLeft(), param.getRight());
		}
	}

	/**
	 * Prefixes HostName without its trailing slash unless uploading, merges the query parameters,
	 * then moves any query string already in the path into the parameter list. All parameters are
	 * then appended once, after '?' and joined with '&'.
	 */
	private void buildUrl(String path, TextBuffer url) {
		if (!uploading) {
			url.setValue(hostName.toString());
			if (url.endsWith("/")) {
				url.replace(0, url.length() - 1);
			}
		} else {
			url.clear();
		}
		url.append(path);
		url.normalize();
		// Merging runs before the path's own query string is parsed, so those pairs are added
		// after the merged "q".
		mergeQueryParams();
		int questionMark = url.indexOf('?');
		if (questionMark > -1) {
			StringList pairs = new StringList();
			parseList(url.substring(questionMark + 1), "&", pairs);
			url.replace(0, questionMark);
			TextBuffer name = new TextBuffer();
			TextBuffer value = new TextBuffer();
			for (int i = 0; i < pairs.size(); i++) {
				name.setValue(pairs.get(i));
				int equals = name.indexOf('=');
				// A pair whose '=' is its first character is dropped; a pair with text on both
				// sides of '=' is split into name and value.
				if (equals >= 0 && equals < name.length() - 1) {
					if (equals <= 0) {
						continue;
					}
					value.setValue(name.substring(equals + 1));
					name.replace(0, equals);
				} else {
					value.clear();
				}
				setQueryParam(name.toString(), value.toString());
			}
		}
		for (int i = 0; i < requestParams.size(); i++) {
			SortKey param = (SortKey) requestParams.get(i);
			url.append(i > 0 ? '&' : '?');
			url.appendString(param.getLeft());
			url.append('=');
			url.appendString(param.getRight());
		}
	}

	@Override
	protected void sendData(String path, int method, byte[] body, int length, boolean binary) {
		if (length < 0) {
			length = body.length;
		}
		TextBuffer url = new TextBuffer();
		try {
			buildUrl(path, url);
			super.setRequestUrl(url.toString());
			writeBody(body, 0, length);
			performRequest(method, binary);
		} finally {
			if (!inTransaction) {
				resetQueryParams();
			}
			captureTransferDump();
			clearRequestState();
		}
	}

	@Override
	protected void clearRequestState() {
		if (!downloading) {
			uploading = false;
			super.clearRequestState();
		}
	}

	@Override
	protected void onErrorBody(TextBuffer body) {
		TextBuffer message = new TextBuffer();
		resetRequest();
		try {
			responseWriter.setCurrentName(body.toString());
			responseWriter.readInput();
			setPath("/json/error/message");
			message.setValue(getText());
		} catch (Exception e) {
			message.setValue("Unable to parse the response error from the received data.");
		}
		if (!message.containsText("Invalid Credentials") && !message.containsText("Login Required")) {
			throw new SqlException(600, message.toString());
		}
		throw new SqlException(603, message.toString());
	}

	@Override
	public void onRecord(String value, String description, boolean enabled, String name, int count) {
		if (delegate != null) {
			delegate.onRecord(value, description, enabled, name, count);
		}

	}

	@Override
	public void handleFlags(int i, int j, boolean[] flags) {
		if (delegate != null) {
			delegate.handleFlags(i, j, flags);
		}

	}

	@Override
	public void onRow(String id, int role, int type, String email, String domain, boolean allowFileDiscovery) {
		if (delegate != null) {
			delegate.onRow(id, role, type, email, domain, allowFileDiscovery);
		}

	}

	@Override
	public void onMessage(String id, String name, String fileExtension, String description, int type,
			String owner, String createdTime, String modifiedTime, long size, boolean trashed) {
		if (delegate != null) {
			delegate.onMessage(id, name, fileExtension, description, type, owner, createdTime, modifiedTime, size,
					trashed);
		}

	}

	@Override
	public void onResult(String id, String name, String createdTime, boolean hidden, int restrictions,
			int capabilities) {
		if (delegate != null) {
			delegate.onResult(id, name, createdTime, hidden, restrictions, capabilities);
		}

	}

}
