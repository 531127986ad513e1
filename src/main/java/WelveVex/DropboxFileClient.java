/*
 * Wraps a Dropbox file account as a JSON HTTP client: public methods validate caller paths, build
 * a JSON argument with the inherited json writer, send it to an API endpoint and read fields back
 * from the parsed response. Settings are held in fields and set either through typed setters or by
 * name through getPropertyValue, and resetState restores every default. Listing, search and
 * shared-link calls store paging cursors in fields, so a later call continues where the last one
 * stopped. Per-request flags such as bodyless and longPolling are read by sendData and cleared by
 * clearRequestState after each request. Results are kept in entry lists and also forwarded to an
 * owner that implements ExtendedStatementApi.
 */
package WelveVex;

import java.util.Vector;

public class DropboxFileClient extends JsonClientBase implements ExtendedStatementApi
{
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Name/value pairs added by addCustomHeader; buildUrl copies each one into the post fields, so
	 * they travel as query parameters rather than as HTTP headers.
	 */
	private Vector customHeaders = new Vector();
	/**
	 * Entries from the last listing, search or getMetadata call; downloadResource also searches it
	 * as a metadata cache before asking the server.
	 */
	private Vector metadataEntries = new Vector();
	private Vector sharedLinkEntries = new Vector();
	private boolean allowCopySharedFolders;
	private boolean allowFolderDownloads;
	private boolean allowOwnershipTransfers;
	/**
	 * Paging cursor for an unfinished listFolderStart run; its setter and setNextChangeMarker keep
	 * at most one of the two non-empty.
	 */
	private TextBuffer listFolderCursor = new TextBuffer();
	private TextBuffer createLinkExpiration = new TextBuffer();
	private TextBuffer createLinkPassword = new TextBuffer();
	private int createLinkVisibility;
	private TextBuffer dateFormat = new TextBuffer();
	private int downloadType;
	private TextBuffer ifRevision = new TextBuffer();
	private int listRevisionsMode;
	private boolean includeDeleted;
	private boolean includeMounted;
	private int maxResults;
	private int maxRevisionResults;
	private int maxSearchResults;
	/**
	 * Cursor for a completed listing, used by waitForChanges and as the continue cursor for
	 * listFolderStart when no paging cursor is set.
	 */
	private TextBuffer nextChangeMarker = new TextBuffer();
	private boolean muteFileUploads;
	private boolean permanentlyDelete;
	private boolean recurseSubfolders;
	private boolean renameIfExists;
	private ByteBuffer2 fileContent = new ByteBuffer2();
	private TextBuffer continueCursor = new TextBuffer();
	private TextBuffer fileCategories = new TextBuffer();
	private TextBuffer fileExtensions = new TextBuffer();
	private int searchMode;
	private TextBuffer searchCursor = new TextBuffer();
	private boolean filenameOnly;
	private TextBuffer sharedLinkCursor = new TextBuffer();
	private int thumbnailFormat;
	private int thumbnailMode;
	private int thumbnailSize;
	private TextBuffer clientModifiedTime = new TextBuffer();
	/**
	 * Session id of a chunked upload: empty before the first chunk, set from the start response,
	 * and cleared once the session is finished.
	 */
	private TextBuffer uploadSessionId = new TextBuffer();
	/**
	 * Receives forwarded entry, link and flag callbacks; stays null when the owner does not
	 * implement the interface, and the callbacks are then dropped.
	 */
	private ExtendedStatementApi listener = null;
	/**
	 * One-shot request flags: sendData reads them and clearRequestState resets them, so each must
	 * be set again just before the request it affects.
	 */
	private boolean longPolling;
	private boolean bodyless;
	private boolean skipQueryParams;
	/**
	 * List type of the previous listFolderOrSearch call; a continued page is appended only when it
	 * has the same type, and -1 never matches.
	 */
	private int lastListMode;

	public DropboxFileClient(Object owner, Object source)
	{
		super(owner, source);

		// The owner doubles as the callback target only when it implements the same interface;
		// other owners get no callbacks.
		if (owner instanceof ExtendedStatementApi)
			listener = (ExtendedStatementApi)owner;

		// Runs after the base constructor so the JSON content type set here replaces whatever the
		// base left.
		this.resetState();
	}

	/**
	 * Restores every setting to its default and empties all cursors, caches and buffers; both the
	 * constructor and initialize depend on it.
	 */
	private void resetState()
	{
		allowCopySharedFolders = false;
		allowFolderDownloads = false;
		allowOwnershipTransfers = false;
		createLinkVisibility = 0;
		downloadType = 0;
		longPolling = false;
		bodyless = false;
		skipQueryParams = false;
		includeDeleted = false;
		// Mounted folders are included by default, unlike deleted entries.
		includeMounted = true;
		// -1 matches no list type, so the first listing after a reset always starts with an empty
		// entry list.
		lastListMode = -1;
		listRevisionsMode = 0;
		// -1 means no limit: the request builders add a limit field only when the value is greater
		// than zero.
		maxResults = -1;
		maxRevisionResults = -1;
		maxSearchResults = -1;
		muteFileUploads = false;
		permanentlyDelete = false;
		recurseSubfolders = false;
		renameIfExists = false;
		searchMode = 0;
		filenameOnly = false;
		thumbnailFormat = 0;
		thumbnailMode = 0;
		// Size 1 falls to the default branch of appendThumbnailSize, giving w64h64.
		thumbnailSize = 1;
		setContentType("application/json");
		accountInfo.reset();
		listFolderCursor.clear();
		createLinkExpiration.clear();
		createLinkPassword.clear();
		dateFormat.clear();
		ifRevision.clear();
		nextChangeMarker.clear();
		customHeaders.clear();
		metadataEntries.clear();
		fileContent.clear();
		continueCursor.clear();
		fileCategories.clear();
		fileExtensions.clear();
		searchCursor.clear();
		sharedLinkEntries.clear();
		sharedLinkCursor.clear();
		clientModifiedTime.clear();
		uploadSessionId.clear();
	}

	public AccountInfo getAccountInfo()
	{
		return accountInfo;
	}

	public String getListFolderCursor()
	{
		return listFolderCursor.toString();
	}

	public void setListFolderCursor(String value)
	{
		// Setting a non-empty cursor clears NextChangeMarker; the nested setter call passes an
		// empty string, so it does not recurse back.
		if(textLength(value) > 0 && textLength(this.getNextChangeMarker()) > 0)
			this.setNextChangeMarker("");

		listFolderCursor.set(value);
	}

	public int getCreateLinkVisibility()
	{
		return createLinkVisibility;
	}

	public void setCreateLinkVisibility(int value)
	{
		// Accepted values are 0 to 2, matching the public, team_only and password branches of
		// appendSharedLinkVisibility.
		if(value < 0 || value > 2)
			throw new SqlException(202, "CreateLinkVisibility must be set to 0, 1, or 2.");

		createLinkVisibility = value;
	}

	public int getDownloadType()
	{
		return downloadType;
	}

	public void setDownloadType(int value)
	{
		if(value < 0 || value > 2)
			throw new SqlException(202, "DownloadType must be set to 0, 1, or 2.");

		downloadType = value;
	}

	public String getIfRevision()
	{
		return ifRevision.toString();
	}

	public void setIfRevision(String value)
	{
		// Empty clears the revision; any other value must pass isRevisionId, so later code can
		// drop its first four characters without checking.
		if(textLength(value) > 0 && !isRevisionId(value))
			throw new SqlException(202, "Invalid revision Id, must start with \"rev:\".");

		ifRevision.set(value);
	}

	public int getListRevisionsMode()
	{
		return listRevisionsMode;
	}

	public void setListRevisionsMode(int value)
	{
		if(value < 0 || value > 2)
			throw new SqlException(202, "ListRevisionsMode must be set to 0, 1, or 2.");

		listRevisionsMode = value;
	}

	public int getMaxResults()
	{
		return maxResults;
	}

	public void setMaxResults(int value)
	{
		// Only -1 or 1 to 2000 pass: 0 and -5 are rejected, as is 2001.
		if((value != -1 && value < 1) || value > 2000)
			throw new SqlException(202, "Valid values for MaxResults are -1 or 1-2000 (inclusive).");

		maxResults = value;
	}

	public int getMaxRevisionResults()
	{
		return maxRevisionResults;
	}

	public void setMaxRevisionResults(int value)
	{
		if((value != -1 && value < 1) || value > 100)
			throw new SqlException(202, "Valid values for MaxRevisionResults are -1 or 1-100 (inclusive).");

		maxRevisionResults = value;
	}

	public int getMaxSearchResults()
	{
		return maxSearchResults;
	}

	public void setMaxSearchResults(int value)
	{
		if((value != -1 && value < 1) || value > 1000)
			throw new SqlException(202, "Valid values for MaxSearchResults are -1 or 1-1000 (inclusive).");

		maxSearchResults = value;
	}

	public String getNextChangeMarker()
	{
		return nextChangeMarker.toString();
	}

	public void setNextChangeMarker(String value)
	{
		// Mirror of setListFolderCursor: a non-empty marker clears the paging cursor, keeping at
		// most one of the two set.
		if(textLength(value) > 0 && textLength(this.getListFolderCursor()) > 0)
			this.setListFolderCursor("");

		nextChangeMarker.set(value);
	}

	public Vector getCustomHeaders()
	{
		return customHeaders;
	}

	public boolean isRenameIfExists()
	{
		return renameIfExists;
	}

	public void setRenameIfExists(boolean value)
	{
		renameIfExists = value;
	}

	public byte[] getFileContent()
	{
		return fileContent.getBytes();
	}

	public void setFileContent(byte[] value)
	{
		fileContent.setBytes(value);
	}

	public String getContinueCursor()
	{
		return continueCursor.toString();
	}

	public void setContinueCursor(String value)
	{
		continueCursor.set(value);
	}

	public Vector getMetadataEntries()
	{
		return metadataEntries;
	}

	public String getFileCategories()
	{
		return fileCategories.toString();
	}

	public void setFileCategories(String value)
	{
		fileCategories.set(value);
	}

	public String getFileExtensions()
	{
		return fileExtensions.toString();
	}

	public void setFileExtensions(String value)
	{
		fileExtensions.set(value);
	}

	public int getSearchMode()
	{
		return searchMode;
	}

	public void setSearchMode(int value)
	{
		if(value < 0 || value > 1)
			throw new SqlException(202, "SearchMode must be set to 0 or 1.");

		searchMode = value;
	}

	public String getSearchCursor()
	{
		return searchCursor.toString();
	}

	public void setSearchCursor(String value)
	{
		searchCursor.set(value);
	}

	public boolean isFilenameOnly()
	{
		return filenameOnly;
	}

	public void setFilenameOnly(boolean value)
	{
		filenameOnly = value;
	}

	public String getSharedLinkCursor()
	{
		return sharedLinkCursor.toString();
	}

	public void setSharedLinkCursor(String value)
	{
		sharedLinkCursor.set(value);
	}

	public Vector getSharedLinkEntries()
	{
		return sharedLinkEntries;
	}

	public int getThumbnailFormat()
	{
		return thumbnailFormat;
	}

	public void setThumbnailFormat(int value)
	{
		if(value < 0 || value > 1)
			throw new SqlException(202, "ThumbnailFormat must be set to 0 or 1");

		thumbnailFormat = value;
	}

	public int getThumbnailMode()
	{
		return thumbnailMode;
	}

	public void setThumbnailMode(int value)
	{
		if (value < 0 || value > 2)
			throw new SqlException(202, "ThumbnailMode must be set to 0, 1, or 2.");

		thumbnailMode = value;
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	public void setThumbnailSize(int value)
	{
		if (value < 0 || value > 8)
			throw new SqlException(202, "ThumbnailSize must be set to a value in the range 0-8 (inclusive).");

		thumbnailSize = value;
	}

	public String getUploadSessionId()
	{
		return uploadSessionId.toString();
	}

	public void setUploadSessionId(String value)
	{
		uploadSessionId.set(value);
	}

	@Override
	public void initialize()
	{
		// The base is initialized first, then this class's own settings are returned to their
		// defaults.
		super.initialize();
		this.resetState();
	}

	@Override
	protected String getPropertyValue(AttributeParser parser) throws SqlException
	{
		// Each name is handled as a get when the parser carries no value (the current value is
		// returned) and as a set otherwise. The three Account names are read-only; with a value
		// they match no later branch and reach the base class.
		if(parser.matchesName("AccountHomeNamespace") && parser.isValueless())
		{
			return accountInfo.getType();
		}

		if(parser.matchesName("AccountHomePath") && parser.isValueless())
		{
			return accountInfo.getRemarks();
		}
		
		if(parser.matchesName("AccountRootNamespace") && parser.isValueless())
		{
			return accountInfo.getPattern();
		}

		if(parser.matchesName("AllowCopySharedFolders"))
		{
			// Booleans are reported as the strings True and False.
			if(parser.isValueless())
				return allowCopySharedFolders ? "True" : "False";

			allowCopySharedFolders = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("AllowFolderDownloads"))
		{
			if(parser.isValueless())
				return allowFolderDownloads ? "True" : "False";

			allowFolderDownloads = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("AllowOwnershipTransfers"))
		{
			if(parser.isValueless())
				return allowOwnershipTransfers ? "True" : "False";

			allowOwnershipTransfers = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("ClientModifiedTime"))
		{
			if(parser.isValueless())
				return clientModifiedTime.toString();

			clientModifiedTime.set(parser.getValue());
		}
		else
		if(parser.matchesName("CreateLinkExpiration"))
		{
			if(parser.isValueless())
				return createLinkExpiration.toString();
			
			createLinkExpiration.set(parser.getValue());
		}
		else
		if(parser.matchesName("CreateLinkPassword"))
		{
			if(parser.isValueless())
				return createLinkPassword.toString();

			createLinkPassword.set(parser.getValue());
		}
		else
		if(parser.matchesName("CreateLinkVisibility"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getCreateLinkVisibility());

			// Integer settings go through their setters so the same range checks apply when they
			// are set by name.
			this.setCreateLinkVisibility(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("DateFormat"))
		{
			if(parser.isValueless())
				return dateFormat.toString();

			dateFormat.set(parser.getValue());
		}
		else
		if(parser.matchesName("IfRevision"))
		{
			if(parser.isValueless())
				return this.getIfRevision();

			this.setIfRevision(parser.getValue());
		}
		else
		if(parser.matchesName("IncludeDeleted"))
		{
			if(parser.isValueless())
				return includeDeleted ? "True" : "False";

			includeDeleted = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("IncludeMounted"))
		{
			if(parser.isValueless())
				return includeMounted ? "True" : "False";

			includeMounted = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("ListRevisionsMode"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getListRevisionsMode());

			this.setListRevisionsMode(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("MaxResults"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getMaxResults());

			this.setMaxResults(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("MaxRevisionResults"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getMaxRevisionResults());

			this.setMaxRevisionResults(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("MaxSearchResults"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getMaxSearchResults());

			this.setMaxSearchResults(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("MuteFileUploads"))
		{
			if(parser.isValueless())
				return muteFileUploads ? "True" : "False";

			muteFileUploads = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("PermanentlyDelete"))
		{
			if(parser.isValueless())
				return permanentlyDelete ? "True" : "False";

			permanentlyDelete = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("RecurseSubfolders"))
		{
			if(parser.isValueless())
				return recurseSubfolders ? "True" : "False";

			recurseSubfolders = parser.getBooleanValue();
		}
		else
		if(parser.matchesName("RenameIfExists"))
		{
			if(parser.isValueless())
				return this.isRenameIfExists() ? "True" : "False";

			this.setRenameIfExists(parser.getBooleanValue());
		}
		else
		if(parser.matchesName("ThumbnailFormat"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getThumbnailFormat());

			this.setThumbnailFormat(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("ThumbnailMode"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getThumbnailMode());

			this.setThumbnailMode(parser.getIntegerValue());
		}
		else
		if(parser.matchesName("ThumbnailSize"))
		{
			if(parser.isValueless())
				return String.valueOf(this.getThumbnailSize());

			this.setThumbnailSize(parser.getIntegerValue());
		}
		else
			return super.getPropertyValue(parser);

		// A successful set returns an empty string; names that match no branch were handed to the
		// base class above.
		return "";
	}

	public void addCustomHeader(String name, String value)
	{
		// Headers are kept in customHeaders until buildUrl adds them to the query string of the
		// next request.
		putHeader(customHeaders, name, value, false);
	}

	public String copyFile(String fileId, String resourceId)
	{
		TextBuffer fileResource = new TextBuffer();
		TextBuffer folderResource = new TextBuffer();

		// The source may be a path or a bare id but not an id-relative path; the destination
		// accepts a bare id only when RenameIfExists is set.
		this.validatePath("FromResource", fileId, true, false, true, false, false, fileResource);
		this.validatePath("ToResourcePath", resourceId, true, true, renameIfExists, false, false, folderResource);
		this.copyOrMove(fileResource.toString(), folderResource.toString(), true);
		// Returns the id of the new copy from the copy response; moveFile does the same request
		// without reading a result.
		this.setPath("/json/metadata/id");
		return this.getText();
	}

	public String createFolder(String folderPath)
	{
        TextBuffer resource = new TextBuffer();

        // An id-relative path such as id:abc/new is accepted here and then rewritten by
        // appendRequestDump into a plain path before the request is built.
        this.validatePath("NewFolderPath", folderPath, true, true, false, false, false, resource);
        this.appendRequestDump(resource);
        this.beginRequest();
        json.beginObject();
        this.addPostField("path", resource.toString());
        this.addPostFieldBoolean("autorename", renameIfExists);
        json.endObject();
        this.sendStringData("https://api.dropboxapi.com/2/files/create_folder_v2", 2, json.build());
        this.setPath("/json/metadata/id");
        return this.getText();
	}

	public String createSharedLink(String resourceId)
	{
        TextBuffer temp = new TextBuffer();

		this.validatePath("Resource", resourceId, true, true, true, false, false, temp);

        // Password visibility is checked before any request is started, so the call fails without
        // contacting the server.
        if(createLinkVisibility == 2 && createLinkPassword.length() == 0)
			throw new SqlException(202, "Must set CreateLinkPassword before calling this method when CreateLinkVisibility is set to 2.");

		this.beginRequest();
        json.beginObject();
        this.addPostField("path", temp.toString());
        json.writeKey("settings");
        json.beginObject();
        this.appendSharedLinkVisibility(createLinkVisibility, temp);
        this.addPostField("requested_visibility", temp.toString());
        // The password goes into the request only for visibility 2; for other levels an empty
        // value is given to addOptionalPostField.
        temp.set(createLinkVisibility == 2 ? createLinkPassword.toString() : "");
        this.addOptionalPostField("link_password", temp.toString(), 2);
        this.addOptionalPostField("expires", createLinkExpiration.toString(), 2);
        json.endObject();
        json.endObject();
        this.sendStringData("https://api.dropboxapi.com/2/sharing/create_shared_link_with_settings", 2, json.build());
        this.setPath("/json/url");
        return this.getText();
	}

	public void deleteResource(String resourceId)
	{
		TextBuffer resource = new TextBuffer();

        this.validatePath("Resource", resourceId, true, true, true, false, false, resource);
        this.beginRequest();
        json.beginObject();
        this.addPostField("path", resource.toString());
        // The server wants the revision without the rev: prefix that setIfRevision enforces, so
        // four characters are dropped; e.g. rev:a1b2 is sent as a1b2.
        this.addOptionalPostField("parent_rev", ifRevision.length() > 0 ? ifRevision.substring(4) : "", 2);
        json.endObject();
        // PermanentlyDelete chooses between the permanent and the ordinary delete endpoint; the
        // JSON body is the same for both.
        this.sendStringData(permanentlyDelete ? "https://api.dropboxapi.com/2/files/permanently_delete" : "https://api.dropboxapi.com/2/files/delete_v2", 2, json.build());
	}

	public void downloadResource(String resourceId)
	{
		TextBuffer resource = new TextBuffer();

        // Revision ids are accepted as well as paths and ids, so a past version of a file can be
        // downloaded.
        this.validatePath("Resource", resourceId, true, true, true, true, false, resource);

        FileMetadata metadata = new FileMetadata();

        // A folder or file already in metadataEntries from an earlier listing is reused instead of
        // fetching its metadata again.
        this.getMetadataCached(resource.toString(), metadata);

		// parseMetadata stores count 1 for folders and 0 for files, so count 1 here means a
		// folder.
		boolean isDir = metadata.getCount() == 1;

        if (isDir && !allowFolderDownloads)
			throw new SqlException(607, "The AllowDownloadFolders configuration setting must be enabled before attempting to download a folder resource.");

		// The type field is filled only from export_info/export_as, so a non-empty type marks a
		// file that must be exported rather than downloaded directly.
		boolean isLinkRevision = !isDir && textLength(metadata.getType()) > 0;

		this.beginRequest();
		json.beginObject();
		this.addPostField("path", resource.toString());

		// Format, mode and size are added only for thumbnail downloads of files; previews and
		// plain downloads send just the path.
		if(!isDir && downloadType == 1)
		{
			this.appendPreviewFormat(thumbnailFormat, resource);
			this.addPostField("format", resource.toString());
			this.appendThumbnailMode(thumbnailMode, resource);
			this.addPostField("mode", resource.toString());
			this.appendThumbnailSize(thumbnailSize, resource);
			this.addPostField("size", resource.toString());
		}

		json.endObject();
		// The JSON argument is carried as the arg post field, which buildUrl moves into the query
		// string, because the body of these requests is empty.
		this.setPostField("arg", json.build());

		if(isDir)
			this.downloadContent("https://content.dropboxapi.com/2/files/download_zip", false);
		else
		{
			// When saving an exported file to a local path, the export type is appended as an
			// extension unless the name already ends with it; e.g. type docx and local file report
			// gives report.docx. Both sides are normalized before the endsWith test.
			if (isLinkRevision && localFile.length() > 0 && outputStream == null)
			{
				TextBuffer temp = new TextBuffer();
				TextBuffer tempLocalFile = new TextBuffer();

				temp.set(".");
				temp.append(metadata.getType());
				temp.normalize();

				tempLocalFile.set(localFile.getText());
				tempLocalFile.normalize();

				if (!tempLocalFile.endsWith(temp.toString()))
				{
					localFile.append(".");
					localFile.append(metadata.getType());
					this.applyLocalFile(localFile);
				}
			}

			switch(downloadType)
			{
				case 0:
					// Exportable files use the export endpoint, and hash checking is turned on
					// only for ordinary downloads.
					this.downloadContent(isLinkRevision ? "https://content.dropboxapi.com/2/files/export" : "https://content.dropboxapi.com/2/files/download", !isLinkRevision);
					break;
				case 1:
					this.downloadContent("https://content.dropboxapi.com/2/files/get_thumbnail", false);
					break;
				case 2:
					this.downloadContent("https://content.dropboxapi.com/2/files/get_preview", false);
					break;
			}
		}
	}

	public void fetchAccountAndSpaceUsage()
	{
		try
		{
			// uploadActive keeps sendData from clearing the transfer dump between the two
			// requests, so both exchanges remain in it.
			uploadActive = true;
			clearTransferDump();
			accountInfo.reset();
			bodyless = true;
			this.sendStringData("https://api.dropboxapi.com/2/users/get_current_account", 2, "");
			this.parseAccount(accountInfo);
			// bodyless is set again because the previous sendData reset it in its cleanup.
			bodyless = true;
			this.sendStringData("https://api.dropboxapi.com/2/users/get_space_usage", 2, "");
			this.parseSpaceUsage(accountInfo);
		}
		finally
		{
			uploadActive = false;
		}
	}

	public void listFolder(String folderPath)
	{
        TextBuffer resource = new TextBuffer();

        // Despite its name this fetches only the latest cursor for the folder; no entries are
        // read.
        this.validatePath("FolderResource", folderPath, true, true, true, false, true, resource);

        TextBuffer requestPath = new TextBuffer();

        requestPath.set("https://api.dropboxapi.com/2/files/list_folder");
        requestPath.append("/get_latest_cursor");
        this.beginRequest();
        json.beginObject();
        this.addPostField("path", resource.toString());
        this.addPostFieldBoolean("recursive", recurseSubfolders);
        this.addPostFieldBoolean("include_deleted", includeDeleted);
        this.addPostFieldBoolean("include_mounted_folders", includeMounted);
        if(maxResults > 0)
            this.addPostFieldInt("limit", maxResults);
        json.endObject();
        this.sendStringData(requestPath.toString(), 2, json.build());
        // The cursor becomes the NextChangeMarker for waitForChanges, which through its setter
        // also clears any ListFolderCursor; without a cursor in the response the marker is
        // cleared.
        this.setNextChangeMarker(this.containsPath("/json/cursor") ? this.getText() : "");
	}

	public void getMetadata(String resourceId)
	{
		TextBuffer resource = new TextBuffer();

		this.validatePath("Resource", resourceId, true, true, true, true, false, resource);

		FileMetadata metadata = new FileMetadata();

		// Always asks the server, then replaces the whole entry list with this single entry and
		// reports it to the listener.
		this.fetchMetadata(resource.toString(), metadata);
		metadataEntries.clear();
		metadataEntries.add(metadata);
		this.executeStatement(metadata.getName(), metadata.getRev(), metadata.getPathLower(), metadata.getCount(), metadata.getId(), metadata.getPosition(), metadata.getDepth(), metadata.getPath(), metadata.getFileName(), metadata.isFlag());
	}

	public void listFolderStart(String folderPath)
	{
		TextBuffer resource = new TextBuffer();

		this.validatePath("FolderResource", folderPath, true, true, true, false, true, resource);
		// Type 0 starts a listing, or continues from ListFolderCursor or NextChangeMarker when
		// either is set. Empty folder values are allowed for the root.
		this.listFolderOrSearch(0, resource.toString(), "");
	}

	public void listFolderContinue(String folderPath)
	{
		TextBuffer resource = new TextBuffer();

        this.validatePath("FolderResource", folderPath, true, true, true, false, true, resource);
        // Type 1 continues from ContinueCursor when it is set; otherwise it behaves like a fresh
        // listing of the given folder.
        this.listFolderOrSearch(1, resource.toString(), "");
	}

	public void listRevisions(String fileId)
	{
		TextBuffer resource = new TextBuffer();

		this.validatePath("FileResource", fileId, true, true, true, false, false, resource);
		// Accepts a path, a bare id or an id path; with ListRevisionsMode 0 the mode is chosen
		// from the form of the value.
		this.listFolderOrSearch(2, resource.toString(), "");
	}

	public void listSharedLinks(String resourceId)
	{
		TextBuffer resourcePath = new TextBuffer();

		// An empty resource is allowed and lists every shared link of the account.
		this.validatePath("Resource", resourceId, true, true, true, false, true, resourcePath);
		this.beginRequest();

		// A pending cursor wins over the path; with neither, the request is sent with no body and
		// no content type.
		if(sharedLinkCursor.length() > 0)
		{
			json.beginObject();
			this.addPostField("cursor", sharedLinkCursor.toString());
			json.endObject();
		}
		else
		if(resourcePath.length() > 0)
		{
			json.beginObject();
			this.addPostField("path", resourcePath.toString());
			json.endObject();
		}
		else
			bodyless = true;

		this.sendStringData("https://api.dropboxapi.com/2/sharing/list_shared_links", 2, json.build());

		// Earlier links are kept only when AccumulatePages is on and this call continued from a
		// cursor; otherwise the list is rebuilt.
		if(!accumulatePages || sharedLinkCursor.length() == 0)
			sharedLinkEntries.clear();

		this.parseSharedLinks();
		// The cursor is kept only when has_more is true, so an empty cursor means the last page
		// has been read.
		this.setSharedLinkCursor(this.containsPath("/json/has_more") && this.isTrue() && this.containsPath("/json/cursor") ? this.getText() : "");
	}

	public void moveFile(String fileId, String resourceId)
	{
        TextBuffer fileResource = new TextBuffer();
        TextBuffer folderResource = new TextBuffer();

        // Same validation as copyFile; the move request carries allow_ownership_transfer instead
        // of allow_shared_folder.
        this.validatePath("FromResource", fileId, true, false, true, false, false, fileResource);
        this.validatePath("ToResourcePath", resourceId, true, true, renameIfExists, false, false, folderResource);
        this.copyOrMove(fileResource.toString(), folderResource.toString(), false);
	}

	public String restoreRevision(String fileId, String resourceId)
	{
		TextBuffer fileResource = new TextBuffer();
		TextBuffer folderResource = new TextBuffer();

		// The first value must be a revision id and the target must be a path; ids are not
		// accepted for the target.
		this.validatePath("Revision", fileId, false, false, false, true, false, fileResource);
		this.validatePath("ToResourcePath", resourceId, true, false, false, false, false, folderResource);
		// Strips the rev: prefix, since the server expects the bare revision string.
		fileResource.deleteLeading(4);
		this.beginRequest();
		json.beginObject();
		this.addPostField("rev", fileResource.toString());
		this.addPostField("path", folderResource.toString());
		json.endObject();
		this.sendStringData("https://api.dropboxapi.com/2/files/restore", 2, json.build());
		this.setPath("/json/id");
		return this.getText();
	}

	public void revokeSharedLink(String sharedLinkUrl)
	{
		// The URL is sent unchanged; any error raises SqlException with the given message.
		this.validateUrl(sharedLinkUrl, "Invalid value provided for SharedLink.");
		this.beginRequest();
		json.beginObject();
		this.addPostField("url", sharedLinkUrl);
		json.endObject();
		this.sendStringDataChecked("https://api.dropboxapi.com/2/sharing/revoke_shared_link", 2, json.build(), false);
	}

	public void searchFolder(String folderPath, String searchTerms)
	{
		TextBuffer resource = new TextBuffer();

		this.validatePath("FolderResource", folderPath, true, true, true, false, true, resource);
		// Type 3 searches under the folder, or continues from SearchCursor when one is set, in
		// which case the search terms are ignored.
		this.listFolderOrSearch(3, resource.toString(), searchTerms);
	}

	public void executeRequest(String httpMethod, String requestPath, String requestBody)
	{
        // Codes 1 and 2 are the only ones accepted, and the error text names them GET and POST; 2
        // is also passed as the default.
        int method = this.parseHttpActionCode(httpMethod, 2);

        if(method != 1 && method != 2)
            throw new SqlException(202, "HttpMethod must be GET or POST.");

        if(textLength(requestPath) == 0)
            throw new SqlException(202, "RequestPath must not be empty.");

        TextBuffer url = new TextBuffer();

        url.set("https://api.dropboxapi.com/2");

        // The request path is joined to the API base with exactly one slash, so files/list_folder
        // and /files/list_folder give the same URL.
        if(requestPath.charAt(0) != '/')
            url.append('/');

        url.append(requestPath);

		// An empty body also removes the content type for this request, through the bodyless flag
		// in sendData.
		if(textLength(requestBody) == 0)
			bodyless = true;

        this.startTransferCore(false, -1L, false);
        this.sendStringDataChecked(url.toString(), method, requestBody, false);
        // The response body lands in fileContent; a JSON response is also handed to
        // onResponseBody.
        this.finishTransfer(fileContent, false);

        if(this.isJson())
        {
            TextBuffer responseBody = new TextBuffer();

            this.getResponseBody(responseBody);
            this.onResponseBody(responseBody);
        }
	}

	public String uploadFile(String fileResourceId)
	{
		TextBuffer writeMode = new TextBuffer();

		// A known revision forces update mode; otherwise overwrite is used only when renaming is
		// off and overwrite is on; every other case adds a new file.
		if(ifRevision.length() > 0)
			writeMode.set("update");
		else
			if(!renameIfExists && overwrite)
				writeMode.set("overwrite");
			else
				writeMode.set("add");

		TextBuffer resource = new TextBuffer();

		// In update or overwrite mode the target may also be a bare id, since the file must
		// already exist; add mode needs a path or id path.
		this.validatePath("NewFileResource", fileResourceId, true, true, !writeMode.equalsText("add"), false, false, resource);
		this.uploadLargeFile(resource.toString(), writeMode.toString());
		this.setPath("/json/id");
		return this.getText();
	}

	public boolean waitForChanges(int timeout)
	{
		// Only 30 to 480 is allowed; a marker from listFolder or a finished listFolderStart must
		// already be set.
		if(timeout < 30 || timeout > 480)
			throw new SqlException(202, "Timeout must be a value in the range 30-480 (inclusive).");

		if(nextChangeMarker.length() == 0)
			throw new SqlException(202, "NextChangeMarker must be populated before calling this method.");

		this.beginRequest();
		json.beginObject();
		this.addPostField("cursor", nextChangeMarker.toString());
		this.addPostFieldInt("timeout", timeout);
		json.endObject();
		
        boolean hasChanges = false;
		// The client timeout is widened to the poll time plus 90 while the request is open, e.g.
		// 60 gives 150, and the old value is restored in finally.
		int savedTimeout = this.getTimeout();

		try
		{
			// The long-poll request is held open by the server, so allow extra time.
			this.setTimeout(timeout + 90);
			// Tells sendData to hold back the saved data header for this one request.
			longPolling = true;
			this.sendStringData("https://notify.dropboxapi.com/2/files/list_folder/longpoll", 2, json.build());
			hasChanges = this.containsPath("/json/changes") && this.isTrue();
		}
		finally
		{
			this.setTimeout(savedTimeout);
		}

		return hasChanges;
	}

	/**
	 * Builds the commit JSON for an upload into resultJson. For a resumable upload with a non-zero
	 * offset the commit fields are nested under commit, beside a cursor with the session id and
	 * offset.
	 */
	private void buildCommitArgs(String sharedFolderId, String writeMode, long startOffset, TextBuffer resultJson)
	{
		this.beginRequest();
		json.beginObject();

		// For a resumable upload of 10 MB, offset is 10 MB and the session id from the chunk
		// uploads must be present.
		if(startOffset > 0 && resumable)
		{
			if(uploadSessionId.length() == 0)
				throw new SqlException(508, "UploadSessionId must be set before attempting to commit a resumable upload.");

			json.writeKey("cursor");
			json.beginObject();
			this.addPostField("session_id", uploadSessionId.toString());
			this.addPostFieldLong("offset", startOffset);
			json.endObject();
			json.writeKey("commit");
			json.beginObject();
		}

		this.addPostField("path", sharedFolderId);

		// Update mode is sent as an object with a tag and the revision without its rev: prefix;
		// other modes are a plain string.
		if(compareStrings(writeMode, "update") == 0)
		{
			json.writeKey("mode");
			json.beginObject();
			this.addPostField(".tag", writeMode);
			this.addPostField("update", ifRevision.substring(4));
			json.endObject();
		}
		else
			this.addPostField("mode", writeMode);

		this.addPostFieldBoolean("autorename", renameIfExists);
		// The client time is converted from DateFormat to the server format; when the time or the
		// format is empty it is passed unchanged.
		this.addOptionalPostField("client_modified", this.formatDate(clientModifiedTime.toString(), dateFormat.toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'"), 2);
		this.addPostFieldBoolean("mute", muteFileUploads);
		json.endObject();

		// Closes the commit object opened above; the outer object was already closed.
		if(startOffset > 0 && resumable)
			json.endObject();

		resultJson.set(json.build());
	}

	// Accepts the value unchanged when it has one of the allowed forms; otherwise it must be a valid slash-rooted path.
	private void validatePath(String propertyName, String propertyValue, boolean allowPath, boolean allowIdPath, boolean allowId, boolean allowRevision, boolean allowEmpty, TextBuffer buf)
	{
        // Checks the accepted forms in order: empty, id path, bare id, revision, and finally a
        // plain path. A path without a leading slash gets one, e.g. docs/a becomes /docs/a. Any
        // failure raises SqlException 604 naming the parameter.
        TextBuffer temp = new TextBuffer();

        temp.set(propertyValue);

		// One trailing slash is dropped, so docs/ becomes docs and a lone slash becomes empty,
		// which passes only when empty is allowed.
		if(temp.length() > 0 && temp.charAt(temp.length() - 1) == '/')
			temp.delete(0, temp.length() - 1);

		if((allowEmpty && temp.length() == 0) || (allowIdPath && isIdPath(temp.toString())) || (allowId && isIdOnly(temp.toString())) || (allowRevision && isRevisionId(temp.toString())))
		{
			buf.set(temp.toString());
			return;
		}

		if(allowPath && temp.length() > 0)
		{
			// buf is assumed empty on entry, because the slash is set and the text appended to it.
			if(temp.charAt(0) != '/')
				buf.set("/");

			buf.append(temp.toString());

			if(this.isValidFolderPath(buf.toString()))
				return;

			buf.clear();
		}

		// The message quotes the caller's original value, not the trimmed one.
		temp.setFormat("Invalid value \"%s\" provided for the '%s' parameter.", propertyValue, propertyName);
		throw new SqlException(604, temp.toString());
	}

	private void copyOrMove(String fromResourcePath, String toResourcePath, boolean copyMode)
	{
		this.beginRequest();
		json.beginObject();
		this.addPostField("from_path", fromResourcePath);
		this.addPostField("to_path", toResourcePath);
		this.addPostFieldBoolean("autorename", renameIfExists);
		// Copy sends allow_shared_folder from AllowCopySharedFolders; move sends
		// allow_ownership_transfer from AllowOwnershipTransfers.
		this.addPostFieldBoolean(copyMode ? "allow_shared_folder" : "allow_ownership_transfer", copyMode ? allowCopySharedFolders : allowOwnershipTransfers);
		json.endObject();
		this.sendStringData(copyMode ? "https://api.dropboxapi.com/2/files/copy_v2" : "https://api.dropboxapi.com/2/files/move_v2", 2, json.build());
	}

	/**
	 * Downloads a resource to the configured target, resuming at startByte when a partial download
	 * exists. The arg post field must already hold the JSON argument.
	 */
	private void downloadContent(String requestPath, boolean abortOnHashChange)
	{
		TextBuffer rangeHeaders = new TextBuffer();
		TextBuffer savedHeaders = new TextBuffer();

        try
        {
            savedHeaders.set(this.getOtherHeaders());
            this.resumeDownload(abortOnHashChange);

            // A resumed download asks only for the rest of the file; e.g. startByte 1024 adds a
            // Range: bytes=1024- line below any existing headers.
            if(startByte > 0)
            {
            	rangeHeaders.set(this.getOtherHeaders());

                if(rangeHeaders.length() > 0 && !rangeHeaders.endsWith("\r\n"))
                	rangeHeaders.append("\r\n");

                rangeHeaders.append("Range: bytes=");
                rangeHeaders.appendLong(startByte);
                rangeHeaders.append("-\r\n");
                this.setOtherHeaders(rangeHeaders.toString());
            }

            // The download request has an empty body, so no content type is sent.
            bodyless = true;
            this.startTransfer(abortOnHashChange);
            this.sendStringDataChecked(requestPath, 2, "", false);
        }
        finally
        {
            // The headers saved before the Range line are restored.
            this.setOtherHeaders(savedHeaders.toString());
            this.resetTransfer();
        }

        // Runs only when the request succeeded, after the headers have been restored.
        this.finishTransfer(fileContent, abortOnHashChange);
	}

	/**
	 * Returns null for an empty path or when no entry matches.
	 */
	private FileMetadata findCachedMetadata(String resourcePath)
	{
		if(textLength(resourcePath) == 0)
			return null;

		for(int i = 0; i < metadataEntries.size(); i++)
		{
			FileMetadata metadata = (FileMetadata)metadataEntries.get(i);

			// A cached entry matches by exact name, by lower-case path ignoring case, or by exact
			// path.
			if(compareStrings(resourcePath, metadata.getName()) == 0 || compareStringsIgnoreCase(resourcePath, metadata.getPathLower()) == 0 || compareStrings(resourcePath, metadata.getPath()) == 0)
				return metadata;
		}

		return null;
	}

	/**
	 * Fills metadata from a cached entry when one matches, otherwise from a server request; only
	 * the fetch path contacts the server.
	 */
	private void getMetadataCached(String resourcePath, FileMetadata metadata)
	{
		FileMetadata cached = this.findCachedMetadata(resourcePath);

		if(cached != null)
			metadata.copyFrom(cached);
		else
			this.fetchMetadata(resourcePath, metadata);
	}

	/**
	 * Returns the value unchanged when any of the three strings is empty, so an empty DateFormat
	 * leaves server times in their original form.
	 */
	private String formatDate(String value, String sourceFormat, String targetFormat)
	{
		if(textLength(value) != 0 && textLength(sourceFormat) != 0 && textLength(targetFormat) != 0)
			return new DateFormatter(value, sourceFormat).format(targetFormat);

		return value;
	}

	/**
	 * basic gives 0 and pro gives 1; any other or missing type gives 2.
	 */
	private int parseAccountType(String accountType)
	{
		if(compareStrings(accountType, "basic") == 0)
			return 0;

		if(compareStrings(accountType, "pro") == 0)
			return 1;

		return 2;
	}

	/**
	 * Maps the server's visibility tags to 0 to 3; any other tag gives 4.
	 */
	private int parseSharedLinkVisibility(String visibility)
	{
		if(compareStrings(visibility, "public") == 0)
			return 0;

		if(compareStrings(visibility, "team_only") == 0)
			return 1;

		if(compareStrings(visibility, "password") == 0)
			return 2;

		if(compareStrings(visibility, "team_and_password") == 0)
			return 3;

		return 4;
	}

	/**
	 * Writes the tag for a visibility level into buf. Level 4 writes shared_folder_only, and 0 and
	 * any out-of-range value write public.
	 */
	private void appendSharedLinkVisibility(int visibility, TextBuffer buf)
	{
		switch(visibility)
		{
			case 1:
				buf.set("team_only");
				break;
			case 2:
				buf.set("password");
				break;
			case 3:
				buf.set("team_and_password");
				break;
			case 4:
				buf.set("shared_folder_only");
				break;
			default:
				buf.set("public");
				break;
		}
	}

	/**
	 * Only 1 and 2 are accepted; listFolderOrSearch replaces 0 with a chosen mode before calling,
	 * so 0 never reaches the throw.
	 */
	private void appendListRevisionsMode(int mode, TextBuffer buf)
	{
		if(mode == 1)
			buf.set("path");
		else
		{
			if(mode != 2)
				throw new SqlException(508, "Invalid list revisions mode.");

			buf.set("id");
		}
	}

	/**
	 * Mode 1 searches deleted files; any other value searches active ones.
	 */
	private void appendRevisionMode(int mode, TextBuffer buf)
	{
		if(mode == 1)
			buf.set("deleted");
		else
			buf.set("active");
	}

	/**
	 * Fetches metadata for one path and parses it from the response root; deleted items are found
	 * only when IncludeDeleted is on.
	 */
	protected void fetchMetadata(String resourcePath, FileMetadata metadata)
	{
		this.beginRequest();
		json.beginObject();
		this.addPostField("path", resourcePath);
		this.addPostFieldBoolean("include_deleted", includeDeleted);
		json.endObject();
		this.sendStringData("https://api.dropboxapi.com/2/files/get_metadata", 2, json.build());
		this.parseMetadata("/json", metadata);
	}

	/**
	 * Format 1 gives png; any other value gives jpeg.
	 */
	private void appendPreviewFormat(int format, TextBuffer buf)
	{
		if(format == 1)
			buf.set("png");
		else
			buf.set("jpeg");
	}

	/**
	 * Modes 1 and 2 map to bestfit and fitone_bestfit; any other value gives strict.
	 */
	private void appendThumbnailMode(int mode, TextBuffer buf)
	{
		switch(mode)
		{
			case 1:
				buf.set("bestfit");
				break;
			case 2:
				buf.set("fitone_bestfit");
				break;
			default:
				buf.set("strict");
				break;
		}
	}

	/**
	 * Sizes 0 and 2 to 8 map to fixed dimensions; 1 and any other value give w64h64.
	 */
	private void appendThumbnailSize(int size, TextBuffer buf)
	{
		switch(size)
		{
			case 0:
				buf.set("w32h32");
				break;
			case 2:
				buf.set("w128h128");
				break;
			case 3:
				buf.set("w256h256");
				break;
			case 4:
				buf.set("w480h320");
				break;
			case 5:
				buf.set("w640h480");
				break;
			case 6:
				buf.set("w960h640");
				break;
			case 7:
				buf.set("w1024h768");
				break;
			case 8:
				buf.set("w2048h1536");
				break;
			default:
				buf.set("w64h64");
				break;
		}
	}

	/**
	 * Empty counts as valid; otherwise the path must be longer than one character, start with a
	 * slash and not contain id: anywhere.
	 */
	private boolean isValidFolderPath(String folderPath)
	{
		int len = textLength(folderPath);
		return len == 0 || len > 1 && matchesAt("/", folderPath, 1) == 0 && !folderPath.contains("id:");
	}

	/**
	 * Needs more than six characters, an id: prefix and a slash at index 4 or later; e.g. id:abc/x
	 * passes but id:/x does not.
	 */
	private boolean isIdPath(String resourcePath)
	{
		return textLength(resourcePath) > 6 && matchesAt("id:", resourcePath, 3) == 0 && resourcePath.indexOf('/', 4) >= 4;
	}

	/**
	 * Needs more than three characters, an id: prefix and no slash at all.
	 */
	private boolean isIdOnly(String resourcePath)
	{
		return textLength(resourcePath) > 3 && matchesAt("id:", resourcePath, 3) == 0 && resourcePath.indexOf('/') == -1;
	}

	/**
	 * Needs more than four characters and a rev: prefix, so rev: alone is rejected.
	 */
	private boolean isRevisionId(String resourcePath)
{
		return textLength(resourcePath) > 4 && matchesAt("rev:", resourcePath, 4) == 0;		
	}

	/**
	 * Builds and sends one listing request for the list type: 0 start, 1 continue, 2 revisions, 3
	 * search. It then parses the entries and stores the cursor for the next page. hasCursor
	 * records whether this call continues a previous page.
	 */
	private void listFolderOrSearch(int listType, String folderResourcePath, String searchTerms)
	{
		TextBuffer cursor = new TextBuffer();
        TextBuffer requestPath = new TextBuffer();
        TextBuffer tempValue = new TextBuffer();
		boolean hasCursor = false;

        this.beginRequest();
        json.beginObject();

        switch(listType)
        {
            case 0:
            case 1:
                // Type 1 counts only ContinueCursor as a continuation; type 0 uses
                // ListFolderCursor, or NextChangeMarker when the paging cursor is empty.
                if(listType == 1)
                {
                	hasCursor = continueCursor.length() > 0;
                    cursor.append(continueCursor);
                }
                else
                {
                	// A call that continues from NextChangeMarker does not count as a
                	// continuation, so the entry list starts again with the changes.
                	hasCursor = listFolderCursor.length() > 0;
                    cursor.append(hasCursor ? listFolderCursor : nextChangeMarker);
                }

                requestPath.set("https://api.dropboxapi.com/2/files/list_folder");

                // Any cursor switches to the continue endpoint, where only the cursor is sent and
                // the path and filter settings are ignored.
                if(cursor.length() > 0)
                {
                    requestPath.append("/continue");
                    this.addPostField("cursor", cursor.toString());
                }
                else
                {
                    this.addPostField("path", folderResourcePath);
                    this.addPostFieldBoolean("recursive", recurseSubfolders);
                    this.addPostFieldBoolean("include_deleted", includeDeleted);
                    this.addPostFieldBoolean("include_mounted_folders", includeMounted);

                    if(maxResults > 0)
                        this.addPostFieldInt("limit", maxResults);
                }
                break;
            case 2:
                // Mode 0 picks by the form of the value: a bare id uses mode 2 (id), anything else
                // mode 1 (path).
                int revisionMode = listRevisionsMode != 0 ? listRevisionsMode : (this.isIdOnly(folderResourcePath) ? 2 : 1);

                requestPath.set("https://api.dropboxapi.com/2/files/list_revisions");
                this.appendListRevisionsMode(revisionMode, tempValue);
                this.addPostField("path", folderResourcePath);
                this.addPostField("mode", tempValue.toString());

                if(maxRevisionResults > 0)
                    this.addPostFieldInt("limit", maxRevisionResults);
                break;
            case 3:
				StringList searchList;				

                // A pending search cursor sends only the cursor, and the break skips the query and
                // options.
                if(searchCursor.length() > 0)
                {
					hasCursor = true;
                    requestPath.set("https://api.dropboxapi.com/2/files/search/continue_v2");
                    this.addPostField("cursor", searchCursor.toString());
                    break;
                }
				
				searchList = new StringList();
                requestPath.set("https://api.dropboxapi.com/2/files/search_v2");
                this.addPostField("query", searchTerms);
                json.writeKey("options");
                json.beginObject();
                // An empty folder value is given to addOptionalPostField, so the search can cover
                // the whole account.
                this.addOptionalPostField("path", folderResourcePath, 2);
                this.appendRevisionMode(searchMode, tempValue);
                this.addPostField("file_status", tempValue.toString());
                this.addPostFieldBoolean("filename_only", filenameOnly);
                this.parseList(fileCategories.toString(), ",", searchList);
                this.addListField("file_categories", searchList, 2);
                this.parseList(fileExtensions.toString(), ",", searchList);
                this.addListField("file_extensions", searchList, 2);

                if(maxSearchResults > 0)
                    this.addPostFieldInt("max_results", maxSearchResults);

                json.endObject();
                break;
        }

        json.endObject();
        this.sendStringData(requestPath.toString(), 2, json.build());

		// Pages are appended only with AccumulatePages on, the same list type as the previous
		// call, and a continued cursor; otherwise the list is cleared first.
		if(!accumulatePages || this.lastListMode != listType || !hasCursor)
			metadataEntries.clear();

        this.parseEntries();

        // Revision listings have no cursor, so nothing is stored for them.
        if(listType != 2)
        {
            boolean hasMore = this.containsPath("/json/has_more") && this.isTrue();

            switch(listType)
            {
                // A start listing stores the cursor as ListFolderCursor while more pages remain,
                // and as NextChangeMarker once the last page is read; the two setters keep only
                // one set.
                case 0:
                    this.setListFolderCursor(hasMore && this.containsPath("/json/cursor") ? this.getText() : "");
                    this.setNextChangeMarker(!hasMore && this.containsPath("/json/cursor") ? this.getText() : "");
                    break;
                case 1:
                    this.setContinueCursor(hasMore && this.containsPath("/json/cursor") ? this.getText() : "");
                    break;
                case 3:
                    this.setSearchCursor(hasMore && this.containsPath("/json/cursor") ? this.getText() : "");
                    break;
            }
        }

        // Saved last, so a failed request leaves the previous list type in place.
        lastListMode = listType;
	}

	/**
	 * Copies each account field the response contains into the matching AccountInfo setter; fields
	 * that are missing leave their previous values.
	 */
	private void parseAccount(AccountInfo accountInfo)
	{
		if(this.containsPath("/json/country"))
			accountInfo.setCatalog(this.getText());

		if(this.containsPath("/json/name/display_name"))
			accountInfo.setSchema(this.getText());

		if(this.containsPath("/json/email"))
			accountInfo.setTable(this.getText());

		if(this.containsPath("/json/name/given_name"))
			accountInfo.setColumn(this.getText());

		if(this.containsPath("/json/root_info/home_path"))
			accountInfo.setRemarks(this.getText());

		if(this.containsPath("/json/root_info/home_namespace_id"))
			accountInfo.setType(this.getText());

		if(this.containsPath("/json/account_id"))
			accountInfo.setDefaultValue(this.getText());

		if(this.containsPath("/json/name/surname"))
			accountInfo.setOrigin(this.getText());

		if(this.containsPath("/json/root_info/root_namespace_id"))
			accountInfo.setPattern(this.getText());

		if(this.containsPath("/json/team/id"))
			accountInfo.setFilter(this.getText());

		if(this.containsPath("/json/team_member_id"))
			accountInfo.setSort(this.getText());

		if(this.containsPath("/json/team/name"))
			accountInfo.setGroup(this.getText());

		// The account type tag is stored as the number from parseAccountType.
		if(this.containsPath("/json/account_type/.tag"))
			accountInfo.setFlags(this.parseAccountType(this.getText()));
	}

	/**
	 * Individual accounts store their allocation directly. Team accounts store the team allocation
	 * and team usage, plus the user's own limit, which falls back to the team allocation when it
	 * is zero or missing.
	 */
	private void parseSpaceUsage(AccountInfo accountInfo)
	{
		if(this.containsPath("/json/used"))
			accountInfo.setOffset(this.getLongValue());

		this.setPath("/json/allocation/.tag");

		// The allocation tag is read with setPath before the branch.
		if (compareStrings("individual", this.getText()) == 0)
		{
			if (this.containsPath("/json/allocation/allocated"))
				accountInfo.setElapsed(this.getLongValue());
		}
		else
		{
			if (this.containsPath("/json/allocation/allocated"))
				accountInfo.setRowCount(this.getLongValue());

			if (this.containsPath("/json/allocation/used"))
				accountInfo.setByteCount(this.getLongValue());

			if (this.containsPath("/json/allocation/user_within_team_space_allocated"))
				accountInfo.setElapsed(this.getLongValue());

			if (accountInfo.getElapsed() == 0)
				accountInfo.setElapsed(accountInfo.getRowCount());
		}
	}

	/**
	 * Parses each entry of a listing or search response into a new FileMetadata, adds it to
	 * metadataEntries and reports it to the listener.
	 */
	private void parseEntries()
	{
		FileMetadata metadata;

		TextBuffer temp = new TextBuffer();
		// A top-level is_deleted flag marks every parsed entry as deleted.
		boolean isDeleted = this.containsPath("/json/is_deleted") && this.isTrue();
		boolean isSearchResponse = this.containsPath("/json/matches");

		// Search responses are read from matches, which the check above selects; listings are read
		// from entries.
		if(!isSearchResponse)
			this.setPath("/json/entries");

		int count = this.getChildCount();

		// Child indices are 1-based, so entries run from [1] to [count].
		for(int i = 1; i <= count; i++)
		{
			metadata = new FileMetadata();
			temp.setFormat(isSearchResponse ? "/json/matches/[%d]/metadata/metadata" : "/json/entries/[%d]", i);
			this.parseMetadata(temp.toString(), metadata);

			if(isDeleted)
				metadata.setFlag(true);

			metadataEntries.add(metadata);
			this.executeStatement(metadata.getName(), metadata.getRev(), metadata.getPathLower(), metadata.getCount(), metadata.getId(), metadata.getPosition(), metadata.getDepth(), metadata.getPath(), metadata.getFileName(), metadata.isFlag());
		}
	}

	/**
	 * Fills metadata from the node at metadataPath. Deleted items get only name and lower-case
	 * path; folders also get id and sharing data; only files get dates, export type, hash,
	 * revision and size.
	 */
	private void parseMetadata(String metadataPath, FileMetadata metadata)
	{
		boolean isFile;

		TextBuffer temp = new TextBuffer();

		isFile = true;

		// Without a tag the item is treated as a live file.
		if(this.matchesPath(metadataPath, "/.tag"))
		{
			temp.set(this.getText());
			metadata.setFlag(temp.equalsText("deleted"));
			isFile = !temp.equalsText("folder");
		}

		// Count 1 marks a folder; downloadResource relies on this.
		metadata.setCount(isFile ? 0 : 1);

		if(this.matchesPath(metadataPath, "/name"))
			metadata.setName(this.getText());

		if(this.matchesPath(metadataPath, "/path_lower"))
			metadata.setPathLower(this.getText());

		if(metadata.isFlag())
			return;

		if(this.matchesPath(metadataPath, "/id"))
			metadata.setId(this.getText());

		// Depth encodes access: 0 none, 1 read_only, 2 traverse_only and 3 no_access; the last two
		// apply only to folders.
		metadata.setDepth(0);

		if(this.matchesPath(metadataPath, "/sharing_info"))
		{
			if(!isFile && this.matchesPath(metadataPath, "/sharing_info/traverse_only") && this.isTrue())
				metadata.setDepth(2);
			else
			if(!isFile && this.matchesPath(metadataPath, "/sharing_info/no_access") && this.isTrue())
				metadata.setDepth(3);
			else
			if(this.matchesPath(metadataPath, "/sharing_info/read_only") && this.isTrue())
				metadata.setDepth(1);

			if(!isFile && this.matchesPath(metadataPath, "/sharing_info/shared_folder_id"))
				metadata.setSharedFolderId(this.getText());

			if(this.matchesPath(metadataPath, "/sharing_info/parent_shared_folder_id"))
				metadata.setParentSharedFolderId(this.getText());
		}

		if(!isFile)
			return;

		// Server times are converted into DateFormat; with an empty DateFormat formatDate returns
		// them unchanged.
		if(this.matchesPath(metadataPath, "/client_modified"))
			metadata.setClientModified(this.formatDate(this.getText(), "yyyy-MM-dd'T'HH:mm:ss'Z'", dateFormat.toString()));

		if(this.matchesPath(metadataPath, "/export_info/export_as"))
			metadata.setType(this.getText());

		if(this.matchesPath(metadataPath, "/content_hash"))
			metadata.setContentHash(this.getText());

		if(this.matchesPath(metadataPath, "/server_modified"))
			metadata.setServerModified(this.formatDate(this.getText(), "yyyy-MM-dd'T'HH:mm:ss'Z'", dateFormat.toString()));

		if(this.matchesPath(metadataPath, "/rev"))
		{
			// The revision gets the rev: prefix used by IfRevision and restoreRevision, and only a
			// non-empty server value is stored; e.g. a1b2 becomes rev:a1b2.
			temp.set("rev:");
			temp.append(this.getText());

			if(temp.length() > 4)
				metadata.setRev(temp.toString());
		}

		if(this.matchesPath(metadataPath, "/size"))
			metadata.setPosition(this.getLongValue());
	}

	/**
	 * Parses each link under links, indexed from 1, adds it to sharedLinkEntries and reports it
	 * through openConnection.
	 */
	private void parseSharedLinks()
	{
		SharedLinkMetadata sharedLink;
		TextBuffer temp = new TextBuffer();
		this.setPath("/json/links");
		int count = this.getChildCount();

		for(int i = 1; i <= count; i++)
		{
            sharedLink = new SharedLinkMetadata();
            temp.setFormat("/json/links/[%d]", i);
            this.parseSharedLink(temp.toString(), sharedLink);
            sharedLinkEntries.add(sharedLink);
            this.openConnection(sharedLink.getValue(), sharedLink.getName(), sharedLink.getType(), sharedLink.getLabel(), sharedLink.getPosition(), sharedLink.getCount(), sharedLink.getNote());
		}
	}

	private void parseSharedLink(String sharedLinkPath, SharedLinkMetadata sharedLink)
	{
		// A link without a tag raises SqlException 600.
		if(this.matchesPath(sharedLinkPath, "/.tag"))
		{
            // Position 0 marks a file link; any other tag gives 1.
            sharedLink.setPosition(compareStrings("file", this.getText()) == 0 ? 0 : 1);

            if(this.matchesPath(sharedLinkPath, "/link_permissions/can_revoke")) 
				sharedLink.setDirty(this.isTrue());

			if(this.matchesPath(sharedLinkPath, "/expires"))
                sharedLink.setName(this.getText());

            if(this.matchesPath(sharedLinkPath, "/id"))
                sharedLink.setType(this.getText());

            if (this.matchesPath(sharedLinkPath, "/name"))
                sharedLink.setValue(this.getText());

            if (this.matchesPath(sharedLinkPath, "/path_lower"))
                sharedLink.setLabel(this.getText());

            if (this.matchesPath(sharedLinkPath, "/url"))
                sharedLink.setNote(this.getText());

            if (this.matchesPath(sharedLinkPath, "/link_permissions/resolved_visibility/.tag"))
                sharedLink.setCount(this.parseSharedLinkVisibility(this.getText()));
		}
		else
			throw new SqlException(600, "Cannot parse shared link.");
	}

	// Replaces a leading "id:..." part of the path with the lower-case path of that item.
	private void appendRequestDump(TextBuffer resourcePath)
	{
        // Only id-relative paths are rewritten; other values are left as they are. E.g. id:abc/new
        // becomes /docs/new when id:abc has lower-case path /docs.
        if(!this.isIdPath(resourcePath.toString()))
            return;

        TextBuffer resourcePathTemp = new TextBuffer();
        FileMetadata metadata = new FileMetadata();
        
        resourcePathTemp.set(resourcePath.toString());
        // Keeps only the id part before the first slash for the metadata request.
        resourcePathTemp.delete(0, resourcePathTemp.indexOf('/'));
        this.fetchMetadata(resourcePathTemp.toString(), metadata);
        resourcePath.replace(resourcePathTemp.toString(), metadata.getPathLower());
	}

	/**
	 * Uploads fileContent, the input stream or the local file to sharedFolderId, encrypting into a
	 * temporary file first when encryption is on. Resumable uploads with content go through an
	 * upload session; everything else is sent in one request. Content type, headers and nesting
	 * depth are saved and restored around the upload.
	 */
	private void uploadLargeFile(String sharedFolderId, String writeMode)
	{
		// Resuming from a non-zero offset is only possible with the session that received the
		// earlier chunks.
		if(resumable && startByte > 0 && uploadSessionId.length() == 0)
			throw new SqlException(609, "UploadSessionId must be set before attempting to resume an upload.");

		this.checkLocalFileExists();

		TextBuffer processedPath = new TextBuffer();
		boolean mustDelete = false;
		long totalLength = this.getRemainingSize(fileContent);

		// After encryption the size is taken from the encrypted temporary file, which is deleted
		// in finally.
		if((totalLength > 0 || inputStream != null) && this.hasEncryption())
		{
			this.getAbsolutePath2(processedPath);
			this.processCrypto(processedPath.toString(), true, fileContent, inputStream);
			mustDelete = true;
			totalLength = this.getFileLength(processedPath.toString());
		}

		TextBuffer savedContentType = new TextBuffer();
		TextBuffer savedOtherHeaders = new TextBuffer();
		int maxNestingDepth = this.getNestingDepth();

		try
		{
			savedContentType.set(this.getContentType());
			savedOtherHeaders.set(this.getOtherHeaders());
			this.clearTransferDump();
			this.setContentType("application/octet-stream");
			uploadActive = true;

            TextBuffer temp = new TextBuffer();

			// The session path sends the content through uploadBody, then commits it with the
			// finish request; the offset is the full length.
			if(totalLength > 0 && resumable)
			{
				this.setNestingDepth(0);
				this.uploadBody(totalLength, fileContent, processedPath.toString());
				this.buildCommitArgs(sharedFolderId, writeMode, totalLength, temp);
				this.setPostField("arg", temp.toString());
				this.sendStringData("https://content.dropboxapi.com/2/files/upload_session/finish", 2, "");
				// The session is finished, so the id is cleared and a later upload starts a new
				// session.
				uploadSessionId.clear();
			}
			else
			{
				// Single-request uploads include the same commit arguments; with startOffset 0
				// they are not nested under commit.
				this.buildCommitArgs(sharedFolderId, writeMode, totalLength, temp);
				this.setPostField("arg", temp.toString());
				this.uploadSmallFile(totalLength, processedPath.toString());
			}
		}
		finally
		{
			// Cleanup runs even when the upload fails, so the temporary encrypted file is removed
			// and the JSON settings return.
			if(mustDelete)
				this.removeTempFile(processedPath.toString());

			this.setContentType(savedContentType.toString());
			this.setOtherHeaders(savedOtherHeaders.toString());
			this.setNestingDepth(maxNestingDepth);
			uploadActive = false;
			this.clearRequestState();
		}
	}

	/**
	 * Sends the whole content in one upload request and flushes progress whether or not it
	 * succeeds.
	 */
	private void uploadSmallFile(long fileLength, String filePath)
	{
		try
		{
			this.beginNestedProgress(fileLength);

			// When saveResponseTo returns true, the fileContent bytes are sent as the body;
			// otherwise the request is sent with an empty body.
			if(this.saveResponseTo(filePath))
				this.sendData("https://content.dropboxapi.com/2/files/upload", 2, fileContent.getBytes(), fileContent.length(), true);
			else
				this.sendStringData("https://content.dropboxapi.com/2/files/upload", 2, "");
		}
		finally
		{
			this.flushProgress();
		}
	}

	/**
	 * Sends one chunk of a session upload. The first chunk opens the session; later chunks append
	 * at the current startByte, which grows by the chunk length after each call.
	 */
	@Override
	protected void uploadSessionChunk(ByteBuffer2 chunkData, long endOffset)
	{
        // An empty session id marks the first chunk, so no cursor argument is sent with it.
        boolean isFirst = uploadSessionId.length() == 0;

        if(!isFirst)
        {
        	TextBuffer appendArgs = new TextBuffer();

            // Later chunks name the session and the offset already sent; e.g. after a first chunk
            // of 4 MB the second is appended at offset 4 MB.
            appendArgs.setFormat("{\"cursor\":{\"session_id\":\"%s\",\"offset\":%lld}}", uploadSessionId.toString(), startByte);
            this.setPostField("arg", appendArgs.toString());
        }

        this.sendData(isFirst ? "https://content.dropboxapi.com/2/files/upload_session/start" : "https://content.dropboxapi.com/2/files/upload_session/append_v2", 2, chunkData.getBytes(), chunkData.length(), isFirst);

        if(isFirst)
        {
        	if(!this.containsPath("/json/session_id"))
        		throw new SqlException(600, "Failed to create upload session.");

        	// The session id comes from the start response; if it is missing the upload stops with
        	// error 600.
        	uploadSessionId.set(this.getText());
        }

        startByte += chunkData.length();
	}

	/**
	 * Builds the request URL from baseUrl. Custom headers and any query pairs already on the URL
	 * are merged into the post fields, and then every post field is appended as an encoded
	 * name=value pair.
	 */
	private void buildUrl(String baseUrl, TextBuffer resultUrl)
	{
        int qSep;
        TextBuffer nameValuePair = new TextBuffer();
        TextBuffer value = new TextBuffer();
        StringList list = new StringList();
        NameValuePair postField;

        resultUrl.set(baseUrl);
        resultUrl.trim();

        // With skipQueryParams set, the URL is returned trimmed but with no query added.
        if(skipQueryParams)
            return;

        for(int i = 0; i < customHeaders.size(); i++)
        {
            NameValuePair customHeader = (NameValuePair)customHeaders.get(i);

            this.setPostField(customHeader.getName(), customHeader.getValue());
        }

        qSep = resultUrl.indexOf('?');

        // An existing query is cut off the URL and its pairs become post fields, so they are
        // encoded again once with the rest.
        if(qSep > -1)
        {
            this.parseList(resultUrl.substring(qSep + 1), "&", list);
            resultUrl.delete(0, qSep);

            for(int i = 0; i < list.size(); i++)
            {
                nameValuePair.set(list.get(i));
                qSep = nameValuePair.indexOf('=');

                // A pair with no value keeps an empty value; a pair starting with '=' followed by
                // text is skipped.
                if(qSep < 0 || qSep >= (nameValuePair.length() - 1))
                    value.clear();
                else
                if(qSep > 0)
                {
                    value.set(nameValuePair.substring(qSep + 1));
                    nameValuePair.delete(0, qSep);
                }
                else
                    continue;

                this.setPostField(nameValuePair.toString(), value.toString());
            }
        }

        // The first field starts the query with '?' and each later one with '&'.
        for(int i = 0; i < postFields.size(); i++)
        {
            postField = (NameValuePair)postFields.get(i);
            resultUrl.append(i > 0 ? '&' : '?');
            resultUrl.appendEncoded(postField.getName());
            resultUrl.append('=');
            resultUrl.appendEncoded(postField.getValue());
        }
	}

	/**
	 * Sends data to url with the given method, after applying the one-shot flags, then restores
	 * state and clears the per-request flags.
	 */
	@Override
	protected void sendData(String url, int method, byte[] data, int length, boolean beginUpload)
	{
		// A negative length means the whole array.
		if(length < 0)
			length = data.length;

		TextBuffer temp = new TextBuffer();
		TextBuffer savedDataHeader = new TextBuffer();
		TextBuffer savedContentType = new TextBuffer();

		try
		{
			// Long-poll requests go out without the saved data header; it is put back in finally.
			if(longPolling)
			{
				savedDataHeader.set(this.getSavedDataHeader());
				this.setSavedDataHeader("");
			}

			// Requests with no body go out without a content type.
			if(bodyless)
			{
				savedContentType.set(this.getContentType());
				this.setContentType("");
			}

			this.buildUrl(url, temp);
			this.setUrl(temp.toString());
			this.setBody(data, 0, length);
			this.performRequest(method, beginUpload);
		}
		finally
		{
			// Only non-empty saved values are written back.
			if(savedDataHeader.length() > 0)
				this.setSavedDataHeader(savedDataHeader.toString());

			if(savedContentType.length() > 0)
				this.setContentType(savedContentType.toString());

			// Outside an upload or account fetch, the dump is cleared so it holds only this
			// request.
			if(!uploadActive)
				this.clearTransferDump();

			this.captureTransferDump();
			this.clearRequestState();
		}
	}

	/**
	 * The one-shot flags are cleared first, then the base clears its own state.
	 */
	@Override
	protected void clearRequestState()
	{
		longPolling = false;
		bodyless = false;
		skipQueryParams = false;
		super.clearRequestState();
	}

	/**
	 * Turns an error response into a SqlException and always throws. The message is Server Error
	 * with the error tag in brackets, then user_message if present or else error_summary with a
	 * full stop.
	 */
	@Override
	protected void onErrorBody(TextBuffer responseBody)
	{
		TextBuffer sb = new TextBuffer();

		this.resetResponseWriter();

		try
		{
			responseWriter.setCurrentName(responseBody.toString());
			responseWriter.readInput();
			// Selects the error tag so the getText call below reads it.
			this.containsPath("/json/error/.tag");
			sb.setFormat("Server Error [%s]", this.getText());

			if(this.containsPath("/json/user_message"))
				sb.appendFormat(": %s", this.getText());
			else
			if(this.containsPath("/json/error_summary"))
			{
				sb.appendFormat(": %s", this.getText());
				sb.appendChar('.');
			}
		}
		catch(Exception ex)
		{
			sb.set("Unable to parse the response error from the received data.");
		}

		// Token errors raise code 603 so callers can tell them apart from other server errors,
		// which raise 600.
		if(sb.containsText("invalid_access_token") || sb.containsText("expired_access_token"))
			throw new SqlException(603, sb.toString());

		throw new SqlException(600, sb.toString());
	}

	/**
	 * Forwards to the listener when the owner provided one; otherwise the call is ignored.
	 */
	@Override
	public void handleFlags(int category, int severity, boolean[] logRequests)
	{
		if(listener != null)
		{
			listener.handleFlags(category, severity, logRequests);
		}
	}
	
	/**
	 * Called once for each parsed metadata entry; dropped when there is no listener.
	 */
	@Override
	public void executeStatement(String hostName, String command, String sessionVars, int port, String optionsStr, long batchCount, int row, String userName, String eventTypes, boolean excludeEventTypes)
	{
		if(listener != null)
		{
			listener.executeStatement(hostName, command, sessionVars, port, optionsStr, batchCount, row, userName, eventTypes, excludeEventTypes);
		}
	}
	
	/**
	 * Called once for each parsed shared link; dropped when there is no listener.
	 */
	@Override
	public void openConnection(String userName, String jsonOptions, String bookmark, String filePath, int logDelay, int indentSize, String eventTypes)
	{
		if(listener != null)
		{
			listener.openConnection(userName, jsonOptions, bookmark, filePath, logDelay, indentSize, eventTypes);
		}
	}
}
