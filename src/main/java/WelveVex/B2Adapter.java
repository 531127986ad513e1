package WelveVex;

/**
 * Forwards the Backblaze B2 provider's buckets and listed files to a {@link FileTransferClient},
 * names relative to the folder listed; transfer events and names are withheld while the
 * provider lists names for itself.
 */
class B2Adapter extends DelegatingHandler implements RecordListener
{
    private B2Provider provider;

    public B2Adapter(FileTransferClient delegate)
    {
        super(delegate);
    }

    public void setProvider(B2Provider provider)
    {
        this.provider = provider;
    }

    @Override
    protected boolean isSuppressed()
    {
        return provider != null && !provider.isActive();
    }

    /**
     * A bucket: its id, name, type and revision; it is listed as a folder.
     */
    @Override
    public void onFileEntry(String name, String path, String type, long size)
    {
        if (delegate != null && !isSuppressed())
        {
            delegate.reportEntry(path, true, 0, "", "");
        }
    }

    /**
     * A file: its id, name, bucket, length, content type, upload time and modified time (ms),
     * action ("folder" for a folder of a delimited listing) and SHA-1. The name is made relative
     * to the prefix listed, without the trailing slash of a folder.
     */
    @Override
    public void onFileDetail(String name, String path, String type, long size, String text, long start, long end, String label,
        String note)
    {
        if (delegate != null && !isSuppressed())
        {
            String prefix = provider == null ? "" : provider.getPrefix();
            String relative = prefix.length() > 0 && path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            boolean folder = "folder".equals(label) || relative.endsWith("/");
            if (relative.endsWith("/"))
            {
                relative = relative.substring(0, relative.length() - 1);
            }
            delegate.reportEntry(relative, folder, size, new DateTimeUtil(start).formatGmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "");
        }
    }

    /**
     * Other listings (file info items, parts) are not entries; they are ignored here.
     */
    @Override
    public void onTextEntry(String name, String path, String type, String text)
    {
    }

    @Override
    public void onRecord(int flag, String text, long start, long end, String name)
    {
    }
}
