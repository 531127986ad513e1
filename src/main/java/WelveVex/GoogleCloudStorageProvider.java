/*
 * Maps file-style operations onto Google Cloud Storage buckets and objects through the inherited
 * REST base. Each path-taking method splits the remote path into a bucket part and an object part,
 * selects the bucket, then issues the object call. An empty bucket part is an error everywhere
 * except listing, where it lists the buckets. Folders are objects whose names end in '/'. Listing
 * and bucket deletion loop while a next marker is returned and then reset the shared listing
 * state.
 */
package WelveVex;

class GoogleCloudStorageProvider extends CloudStorageBase
{
	private FileTransferClient fileSystemHelper;

	public GoogleCloudStorageProvider(Object dynamicClient, Object schemaObject, FileTransferClient fileSystemHelper)
	{
		super(dynamicClient, schemaObject);
		
		this.fileSystemHelper = fileSystemHelper;
	}
	
	// The project whose buckets are listed and created (Google's x-goog-project-id header).
	private String scope = "";

	public void setScope(String scope) {
		this.scope = scope == null ? "" : scope;
	}

	@Override
	protected void beginRequest() {
		super.beginRequest();
		// setScope maps null to empty, so the project header is added only when a real scope was
		// set.
		if (scope.length() > 0) {
			setHeader("x-goog-project-id", scope);
		}
	}

	// True when the object already exists
	private boolean canCreateDirectory(String directoryId)
	{
		// Any SqlException from the lookup counts as absent, not only one caused by a missing
		// object.
		try
		{
			getObjectInfo(directoryId);
			return true;
		}
		catch (SqlException ex) {}
		return false;
	}
	
	private void checkRemotePathSet(TextBuffer bucketName)
	{
		// An empty bucket part raises code 604; otherwise that bucket becomes current for the
		// object call that follows.
		if (bucketName.length() == 0) {
			throw new SqlException(604, "RemotePath must be specified.");
		}
		setBucket(bucketName.getText());
	}
	
	public void deleteFile(String remotePath) {
		TextBuffer bucketName = new TextBuffer(); TextBuffer relativePath = new TextBuffer();
		
		RestTransferBase.splitPath(remotePath, bucketName, relativePath, true);
		
		checkRemotePathSet(bucketName);
		
		removeObject(relativePath.getText());
	}
	
	public void downloadFile(String remotePath) {
		TextBuffer bucketName = new TextBuffer(); TextBuffer directoryName = new TextBuffer();
		
		RestTransferBase.splitPath(remotePath, bucketName, directoryName, true);
		
		checkRemotePathSet(bucketName);
		
		downloadObject(directoryName.getText());
	}
	
	public void listDirectory(String remotePath, boolean withParent) {
		TextBuffer bucketName = new TextBuffer();
		TextBuffer directoryName = new TextBuffer();
		
		RestTransferBase.splitPath(remotePath, bucketName, directoryName, true);
		
		if (bucketName.length() == 0) {
			listBuckets();
		} else {
			setBucket(bucketName.getText());
			if (!withParent) {
				setDelimiter("/");
			}
			if (directoryName.length() > 0) {
				// The trailing slash keeps the prefix inside the folder, e.g. 'docs' becomes
				// 'docs/', so an object named 'docsarchive/x' is not listed.
				if (!directoryName.endsWith("/")) directoryName.append("/");
				setPrefix(directoryName.getText());
				
				setUsePrefix(true);
			}
			
			try {
				// The listing repeats while getNextMarker returns a non-empty value, so entries
				// spread over several pages are all read.
				do {
					listObjects();
				} while (valueLength(getNextMarker()) > 0);
			} finally {
				// Reset in finally so the next list or delete call starts without this call's
				// delimiter, prefix or marker, even after a failure.
				setDelimiter("");
				setPrefix("");
				setMarker("");
				
				setUsePrefix(false);
			}
		}
	}
	
	public void createFolder(String remotePath) {
		TextBuffer bucketName = new TextBuffer(); TextBuffer directoryName = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucketName, directoryName, true);
		checkRemotePathSet(bucketName);
		
		// An empty object part means the path names only a bucket, so a bucket is created;
		// otherwise the folder becomes an object whose name ends in '/'.
		if (directoryName.length() == 0) {
			createBucket();
		} else {
			if (!directoryName.endsWith("/")) directoryName.append("/");
			createObject(directoryName.getText());
		}
	}
	
	public void deleteFolder(String remotePath) {
		TextBuffer bucketName = new TextBuffer();
		TextBuffer directoryName = new TextBuffer();

		RestTransferBase.splitPath(remotePath, bucketName, directoryName, true);
		checkRemotePathSet(bucketName);
		
		// A bucket must be emptied of the objects of every listing page before it can be deleted.
		if (directoryName.length() == 0) {
			try {
				do {
					listObjects();

					for (int i = 0; i < getEntries().size(); i++) {
						removeObject(((FileAttributes)getEntries().get(
							i)).getFileName());
					}
				} while (valueLength(getNextMarker()) > 0);
			} finally {
				setMarker("");
			}
			
			// Reached only after the page loop has finished without an exception.
			deleteBucket();
		} else {
			if (!directoryName.endsWith("/")) directoryName.append("/");
			// Only the folder's own '/'-terminated object is removed; objects under that prefix
			// are not touched here.
			removeObject(directoryName.getText());
		}
	}
	
	public void renameFile(String oldPath, String newPath) {
		// Always fails with code 601 for this provider.
		throw new SqlException(601, "RenameFile is not supported for GoogleStorage.");
	}
	
	public void uploadFile(String remotePath, boolean overwrite) {
		TextBuffer bucketName = new TextBuffer(); TextBuffer fileName = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucketName, fileName, true);
		checkRemotePathSet(bucketName);
		
		// Without overwrite, an existing object of that name raises code 608; with overwrite, the
		// existence check is skipped.
		if ((!overwrite) && (canCreateDirectory(fileName.getText())))
			throw new SqlException(608, "Item with the same name already exists.");
		createObject(fileName.getText());
	}
}
