package WelveVex;

/**
 * Forwards the Dropbox provider's listed entries to a {@link FileTransferClient}; transfer events
 * and entries are withheld while the provider looks an entry up for itself.
 */
class FileListenerAdapter extends DelegatingHandler implements ExtendedStatementApi
{
    private DropboxProvider provider;

    public FileListenerAdapter(FileTransferClient delegate)
    {
        super(delegate);
    }

    public void setProvider(DropboxProvider provider)
    {
        this.provider = provider;
    }

    @Override
    protected boolean isSuppressed()
    {
        return provider != null && !provider.isActive();
    }

    /**
     * A listed entry: its name, revision, lower-case path, kind (1 a folder), id, size, access,
     * modified time, second time and whether it is deleted. The name, kind, size and modified time
     * are passed on.
     */
    @Override
    public void executeStatement(String catalog, String sql, String user, int port, String mode, long timeout, int arraySize,
        String charset, String authMechanism, boolean secureAuth)
    {
        if (delegate != null && !isSuppressed())
        {
            delegate.reportEntry(catalog, port == 1, timeout, charset, "");
        }
    }

    /**
     * Shared links are not entries; they are ignored here.
     */
    @Override
    public void openConnection(String nls, String password, String host, String user, int port, int flags, String mode)
    {
    }
}
