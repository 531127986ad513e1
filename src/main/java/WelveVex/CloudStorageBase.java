package WelveVex;

import java.util.Vector;

/**
 * A storage provider for an S3-compatible service that needs no options of its own (the IBM and
 * Google storage file adapters build on it). Page and entry events go on to the owner when it is a
 * ResultSetListener.
 */
class CloudStorageBase extends StorageProtocolBase<Statement2, FileAttributes, ResultMeta>
{
    private Vector objects = new Vector();
    private Vector buckets = new Vector();
    private Vector prefixes = new Vector();
    private ResultSetListener listener = null;

    public CloudStorageBase(Object owner, Object context)
    {
        // Service code 0: no named service.
        super(owner, context, 0);
        if (owner instanceof ResultSetListener)
            listener = (ResultSetListener) owner;
    }

    @Override
    protected Statement2 createStatement()
    {
        return new Statement2();
    }

    @Override
    protected FileAttributes createFileAttributes()
    {
        return new FileAttributes();
    }

    @Override
    protected ResultMeta createResultMeta()
    {
        return new ResultMeta();
    }

    @Override
    protected Vector getPrimaryVector()
    {
        return objects;
    }

    @Override
    protected Vector getSecondaryVector()
    {
        return buckets;
    }

    @Override
    protected Vector getTertiaryVector()
    {
        return prefixes;
    }

    @Override
    public void onProgress(int page, int count, boolean[] cancel)
    {
        if (listener != null)
            listener.handleFlags(page, count, cancel);
    }

    @Override
    public void onEntry(int index, String key, String lastModified, long size, String eTag, String ownerId,
        String ownerName)
    {
        if (listener != null)
            listener.onFileInfo(index, key, lastModified, size, eTag, ownerId, ownerName);
    }
}
