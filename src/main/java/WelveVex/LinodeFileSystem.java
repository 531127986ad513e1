/*
 * Maps file-system operations onto the inherited object-storage calls. Each method splits its path
 * into a bucket part and a key part. Every operation except listing then requires a bucket and
 * sets it before acting on the key. A path with only a bucket acts on the bucket itself, and a
 * folder is a key ending in "/". Listing and bucket deletion page through results by repeating
 * listObjects while the next marker is non-empty. They reset listing state in finally, so later
 * calls start from a clean marker and prefix. renameFile always throws error 601.
 */
package WelveVex;

class LinodeFileSystem extends LinodeStorageBase {
	private CloudProviderClient session;

	public LinodeFileSystem(Object value, Object key, CloudProviderClient handler) {
		super(value, key);
		this.session = handler;
	}

	/**
	 * Any SqlException from the info lookup counts as absent, not only a missing-object error.
	 */
	private boolean exists(String key) {
		try {
			this.getObjectInfo(key);
			return true;
		} catch (SqlException e) {
			return false;
		}
	}

	private void requireRemotePath(TextBuffer bucket) {
		// Every operation except listDirectory needs a bucket part in the path.
		if (bucket.length() == 0) {
			throw new SqlException(604, "RemotePath must be specified.");
		} else {
			this.setBucket(bucket.getValue());
		}
	}

	public void deleteFile(String remotePath) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucket, key, true);
		this.requireRemotePath(bucket);
		this.deleteObject(key.getValue());
	}

	public void downloadFile(String remotePath) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucket, key, true);
		this.requireRemotePath(bucket);
		this.downloadObject(key.getValue());
	}

	public void listDirectory(String remotePath, boolean throwIfNotFound) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucket, key, true);
		if (bucket.length() == 0) {
			// A path with no bucket part lists the buckets instead of objects.
			this.listBuckets();
		} else {
			this.setBucket(bucket.getValue());
			// The "/" delimiter is set only when throwIfNotFound is false; otherwise the listing
			// is not split at "/".
			if (!throwIfNotFound) {
				this.setDelimiter("/");
			}

			if (key.length() > 0) {
				// A key such as "docs" becomes the prefix "docs/", so the listing covers that
				// folder's contents.
				if (!key.endsWith("/")) {
					key.append("/");
				}

				this.setPrefix(key.getValue());
				this.setListByPrefix(true);
			}

			// Keep listing until no continuation marker is left
			try {
				do {
					this.listObjects();
				} while (this.lengthOf(this.getNextMarker()) > 0);
			} finally {
				// Clearing these in finally keeps a failed or finished listing from leaking its
				// prefix or marker into the next request on this shared object.
				this.setDelimiter("");
				this.setPrefix("");
				this.setMarker("");
				this.setListByPrefix(false);
			}
		}

	}

	public void createFolder(String remotePath) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucket, key, true);
		this.requireRemotePath(bucket);
		if (key.length() == 0) {
			this.createBucket();
		} else {
			if (!key.endsWith("/")) {
				key.append("/");
			}

			this.createObject(key.getValue());
		}

	}

	public void deleteFolder(String remotePath) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(remotePath, bucket, key, true);
		this.requireRemotePath(bucket);
		// With no key, it deletes the objects from every listing page and then the bucket itself.
		if (key.length() == 0) {
			try {
				do {
					this.listObjects();

					// Each page's objects are deleted before the next page is fetched with the
					// marker left by listObjects.
					for(int index = 0; index < this.getObjects().size(); ++index) {
						this.deleteObject(((FileAttributes)this.getObjects().get(index)).getFileName());
					}
				} while (this.lengthOf(this.getNextMarker()) > 0);
			} finally {
				this.setMarker("");
			}

			// The bucket is removed only after every listed object is gone, because its contents
			// are cleared first.
			this.deleteBucket();
		} else {
			// A folder key gets a trailing "/" so the same folder object that createFolder made is
			// deleted.
			if (!key.endsWith("/")) {
				key.append("/");
			}

			this.deleteObject(key.getValue());
		}

	}

	public void renameFile(String oldPath, String newPath) {
		throw new SqlException(601, "RenameFile is not supported for Linode.");
	}

	/**
	 * The object is created with the content of the input stream or local file set on this
	 * provider.
	 */
	public void uploadFile(String localPath, boolean overwrite) {
		TextBuffer bucket = new TextBuffer();
		TextBuffer key = new TextBuffer();
		RestTransferBase.splitPath(localPath, bucket, key, true);
		this.requireRemotePath(bucket);
		// The path is split into bucket and key like the other methods; with overwrite false, an
		// existing key fails with 608 before anything is sent.
		if (!overwrite && this.exists(key.getValue())) {
			throw new SqlException(608, "Item with the same name already exists.");
		} else {
			this.createObject(key.getValue());
		}
	}
}
