package WelveVex;

/**
 * The Dropbox provider of the cloud storage client (CloudProviderClient): its path operations on
 * DropboxFileClient. A change of the local file goes to the optional event handler.
 */
class DropboxProvider extends DropboxFileClient {
    private CloudProviderClient handler;
    private boolean lookingUp = false;

    public DropboxProvider(Object componentID, Object componentObject, CloudProviderClient componentHandler) {
        super(componentID, componentObject);
        this.handler = componentHandler;
    }

    @Override
    protected void handleChange(final TextBuffer eventVariable) {
        // Change events are dropped when no handler is set.
        if (handler != null) {
            handler.setLocalFile(eventVariable);
        }

    }

    /**
     * Transfer events and entries pass to the owner only while this is true; false while an entry
     * is looked up.
     */
    public boolean isActive() {
        return !lookingUp;
    }

    /**
     * The entries of the last listing or lookup.
     */
    public java.util.Vector getItems() {
        return getMetadataEntries();
    }

    // Not named deleteFile: that would hide RestTransferBase's delete of a local temporary file.
    public void findEntry(String localPath) {

        deleteResource(localPath);
    }

    public void downloadFile(String localPath) {

        try {
            FileMetadata file = new FileMetadata();
            // A fetch failure propagates, and the download below then never runs.
            lookingUp = true;
            fetchMetadata(localPath, file);
            // The list is replaced, so it ends with exactly the one fetched entry.
            getMetadataEntries().clear();
            getMetadataEntries().add(file);
        } finally {
            lookingUp = false;
        }
        downloadResource(localPath);
    }

    public boolean fileExists(String localPath) {

        FileMetadata file = new FileMetadata();
        try {
            lookingUp = true;
            fetchMetadata(localPath, file);
            return true;
        } catch (ApiException ex) {
            return false;
        } finally {
            lookingUp = false;
        }
    }

    public void listDirectory(String localPath) {

        // Always lists at least once, then repeats while the continue cursor reports items left.
        do {
            listFolderContinue(localPath);
        } while (textLength(getContinueCursor()) > 0);

    }

    public void isIdPath(String localPath) {

        createFolder(localPath);

    }

    public void deleteFolder(String localPath) {

        findEntry(localPath);
    }

    public void renameFile(String localPath, String newName) {

        TextBuffer fullName = new TextBuffer();
        fullName.assign(localPath);
        // With no slash the index is -1, so nothing is kept and the new name becomes the whole
        // path.
        int index = fullName.lastIndexOf('/');
        // keep the path without the file name
        fullName.retainRange(0, index + 1);
        // append the new file name
        fullName.append(newName);
        moveFile(localPath, fullName.getText());

    }

    public void isRevisionId(String localPath) {

        uploadFile(localPath);
    }

}
