/*
 * Maps file-system style operations onto the object-storage calls inherited from CloudStorageBase.
 * Each method splits its entry path with RestTransferBase.splitPath into a container part and an
 * object-name part. The container part is set as the remote path, and the name part selects the
 * object. Folders are objects whose names end in "/", and an empty name part means the container
 * itself. renameFile always throws.
 */
package WelveVex;

class RemoteFileOperations extends CloudStorageBase {

    private FileTransferClient pathCodec;

    public RemoteFileOperations(Object obj, Object locker, FileTransferClient path) {
        super(obj, locker);
        this.pathCodec = path;
    }

    /**
     * Any ApiException from the metadata lookup is read as "does not exist", whatever its cause.
     */
    private boolean fileExists(String fileName) {
        try {
            getObjectInfo(fileName);
        } catch (ApiException e) {
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty container part with error 604 before any remote call is made.
     */
    private void checkRemotePath(TextBuffer remotePath) {
        if (remotePath.length() == 0) {
            throw new ApiException(604, "RemotePath must be specified.");
        }
        setRemotePath(remotePath.value());
    }

    public void deleteFile(String entrySpec) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(entrySpec, sb, nsb, true);
        checkRemotePath(sb);
        deleteObject(nsb.value());
    }

    public void downloadFile(String entrySpec) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(entrySpec, sb, nsb, true);
        checkRemotePath(sb);
        downloadObject(nsb.value());
    }

    /**
     * An empty container part lists the containers. Otherwise objects under the prefix are
     * listed, with "/" as delimiter unless a physical listing is asked for.
     */
    public void listDirectory(String entrySpec, boolean isPhysicalListing) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(entrySpec, sb, nsb, true);
        // With no container given, the containers are listed instead of objects.
        if (sb.length() == 0) {
            listBuckets();
            return;
        }
        setRemotePath(sb.value());
        // Logical listings group by "/" so only the first level below the prefix appears; physical
        // ones return every object.
        if (!isPhysicalListing) {
            setDelimiter("/");
        }
        if (nsb.length() > 0) {
            // The trailing "/" keeps a prefix such as "dir" from also matching siblings such as
            // "dir2".
            if (!nsb.endsWith("/")) {
                nsb.append("/");
            }
            setPrefix(nsb.value());
            setPrefixEnabled(true);
        }
        try {
            // keep listing until no next marker is left
            do {
                listObjects();
            } while (lengthOf(getNextMarker()) > 0);
        } finally {
            // Resets the listing state even when a call fails, so the next listing does not
            // inherit this prefix, delimiter or marker.
            setDelimiter("");
            setPrefix("");
            setMarker("");
            setPrefixEnabled(false);
        }
    }

    public void createFolder(String entrySpec) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(entrySpec, sb, nsb, true);
        checkRemotePath(sb);
        // An empty name part creates the container; otherwise a "/"-terminated object stands in
        // for the folder.
        if (nsb.length() == 0) {
            createContainer();
        } else {
            if (!nsb.endsWith("/")) {
                nsb.append("/");
            }
            createObject(nsb.value());
        }
    }

    public void deleteFolder(String entrySpec) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(entrySpec, sb, nsb, true);
        checkRemotePath(sb);
        if (nsb.length() == 0) {
            // Deleting a container first deletes each object returned by a single listObjects
            // call, then the container.
            listObjects();
            for (int i = 0; i < getFiles().size(); i++) {
                deleteObject(((FileAttributes) getFiles().get(i)).getFileName());
            }
            deleteContainer();
        } else {
            if (!nsb.endsWith("/")) {
                nsb.append("/");
            }
            deleteObject(nsb.value());
        }
    }

    public void renameFile(String file, String newName) {
        throw new ApiException(601, "RenameFile is not supported for IBMStorage.");
    }

    public void uploadFile(String fileName, boolean isLeaf) {
        TextBuffer sb = new TextBuffer();
        TextBuffer nsb = new TextBuffer();
        RestTransferBase.splitPath(fileName, sb, nsb, true);
        checkRemotePath(sb);
        // For non-leaf uploads an existing object of the same name is refused with error 608; leaf
        // uploads skip the check.
        if (!isLeaf && fileExists(nsb.value())) {
            throw new ApiException(608, "Item with the same name already exists.");
        }
        createObject(nsb.value());
    }
}
