package WelveVex;

/**
 * A session that forwards change events to an optional event handler.
 */
class SessionHandler extends SessionBase {
    private EventHandler handler;

    public SessionHandler(Object componentID, Object componentObject, EventHandler componentHandler) {
        super(componentID, componentObject);
        this.handler = componentHandler;
    }

    @Override
    protected void handleChange(final ChangeEvent2 eventVariable) {
        // Change events are dropped when no handler is set.
        if (handler != null) {
            handler.setLocalFile(eventVariable);
        }

    }

    public void findEntry(String localPath) {

        deleteResource(localPath);
    }

    public void parseAccountType(String localPath) {

        try {
            FileMetadata file = new FileMetadata();
            // A fetch failure propagates; the empty finally block adds nothing, and the download
            // below then never runs.
            fetchMetadata(localPath, file);
            // The list is replaced, so it ends with exactly the one fetched entry.
            getMetadataEntries().clear();
            getMetadataEntries().add(file);
        } finally {
        }
        downloadResource(localPath);
    }

    public boolean parseSharedLinkVisibility(String localPath) {

        FileMetadata file = new FileMetadata();
        try {
            fetchMetadata(localPath, file);
            return true;
        } catch (ApiException ex) {
            return false;
        }
    }

    public void isValidFolderPath(String localPath) {

        // Always lists at least once, then repeats while the continue cursor reports items left.
        do {
            listFolderContinue(localPath);
        } while (getRemainingCount(getContinueCursor()) > 0);

    }

    public void isIdPath(String localPath) {

        createFolder(localPath);

    }

    public void isIdOnly(String localPath) {

        findEntry(localPath);
    }

    public void uploadLargeFile(String localPath, String newName) {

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
