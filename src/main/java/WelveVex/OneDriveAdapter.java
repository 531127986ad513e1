/*
 * Forwards OneDrive provider events to a FileTransferClient delegate: records become reportEntry
 * calls, session events are dropped, and flag events pass to handleFlags.
 */
package WelveVex;

class OneDriveAdapter extends DelegatingHandler implements ResultListener {
    private OneDriveProvider session;

    public OneDriveAdapter(FileTransferClient eventHandler) {
        super(eventHandler);
    }

    public void setProvider(OneDriveProvider session) {
        this.session = session;
    }

    @Override
    protected boolean isSuppressed() {
        // Events are suppressed only while a provider is set and inactive; with no provider,
        // nothing is suppressed.
        return this.session != null && !this.session.isActive();
    }

    @Override
    public void onSession(String host, String user, String application, int status, String message, String sessionEncoding) {
    }

    /**
     * Flag notifications go to handleFlags, which ignores them.
     */
    @Override
    public void onFlags(int operation, int subOperation, boolean[] data) {
        handleFlags(operation, subOperation, data);
    }

    @Override
    public void onRecord(String operation, String path, String entryPoint, String entryPath, int entryType, String fileType, String createdTime, long numEntries, String entryPermissions, boolean last) {
        if (this.delegate != null) {
            // Only path, entryType == 1, numEntries and createdTime are passed on, with an empty
            // string as the last argument.
            this.delegate.reportEntry(path, entryType == 1, numEntries, createdTime, "");
        }
    }
}
