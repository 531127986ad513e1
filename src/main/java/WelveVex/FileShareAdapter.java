package WelveVex;

/**
 * Forwards the Azure File provider's listed files, directories and shares to a
 * {@link FileTransferClient}; transfer events are withheld while the provider lists.
 */
class FileShareAdapter extends DelegatingHandler implements ResultSink
{
    private FileShareProvider provider;

    public FileShareAdapter(FileTransferClient delegate)
    {
        super(delegate);
    }

    public void setProvider(FileShareProvider provider)
    {
        this.provider = provider;
    }

    @Override
    protected boolean isSuppressed()
    {
        return provider != null && !provider.isActive();
    }

    /**
     * A file or directory: its path, share, kind (1 a directory) and, from the fifth value on,
     * its name, size and modified time.
     */
    @Override
    public void onMetadata(String catalog, String schema, String table, int recursionLevel, String fieldNames, long fieldLengths,
        String enhancedNames)
    {
        if (delegate != null)
        {
            delegate.reportEntry(fieldNames, recursionLevel == 1, fieldLengths, enhancedNames, "");
        }
    }

    /**
     * A share: its ETag, name, modified time and quota; it is listed as a folder.
     */
    @Override
    public void onField(String schema, String table, String fieldName, int fieldType)
    {
        if (delegate != null)
        {
            delegate.reportEntry(table, true, 0, fieldName, "");
        }
    }
}
