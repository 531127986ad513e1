package WelveVex;

import java.util.Vector;

/**
 * Linode storage protocol that rejects some property names and passes progress and file events on
 * to the vocabulary object when it is a ResultSetListener.
 */
public class LinodeStorageBase extends StorageProtocolBase<LinodeRequest, LinodeFileAttributes, LinodeResultMeta>
{
    public LinodeStorageBase(Object aVocab, Object aDef)
    {
        // The third argument is passed through to StorageProtocolBase unchanged.
        super(aVocab, aDef, 9);
        if (aVocab instanceof ResultSetListener)
            listener = (ResultSetListener) aVocab;
    }

    @Override
    protected LinodeRequest createStatement()
    {
        return new LinodeRequest();
    }

    @Override
    protected LinodeFileAttributes createFileAttributes()
    {
        return new LinodeFileAttributes();
    }

    @Override
    protected LinodeResultMeta createResultMeta()
    {
        return new LinodeResultMeta();
    }

    private Vector pendingA = new Vector();

    @Override
    protected Vector getPrimaryVector()
    {
        // The lists are created again when null, so callers never receive null.
        if (pendingA == null)
            pendingA = new Vector();
        return pendingA;
    }

    private Vector pendingB = new Vector();

    @Override
    protected Vector getSecondaryVector()
    {
        if (pendingB == null)
            pendingB = new Vector();
        return pendingB;
    }

    private Vector pendingC = new Vector();

    @Override
    protected Vector getTertiaryVector()
    {
        if (pendingC == null)
            pendingC = new Vector();
        return pendingC;
    }

    @Override
    protected String config(AttributeParser aProperty) throws SqlException
    {
        // these property names are rejected as unknown
        if (aProperty.matchesName("EnableTransferAcceleration") || aProperty.matchesName("UseTransferAcceleration") || aProperty.matchesName("ProductToken")
                || aProperty.matchesName("UserToken") || aProperty.matchesName("UseServerSideEncryption"))
        {
            throw new SqlException(202, "Unknown config property name \"" + aProperty.getName() + "\".");
        }

        return super.config(aProperty);
    }

    /**
     * This initializer runs after the superclass constructor but before the constructor body, so
     * the assignment made there is not cleared.
     */
    private ResultSetListener listener = null;

    @Override
    public void onProgress(int id, int metaId, boolean[] fileSubStitute)
    {
        // Events are dropped when there is no listener.
        if (listener != null)
        {
            listener.handleFlags(id, metaId, fileSubStitute);
        }
    }

    @Override
    public void onEntry(int id, String name, String location, long occurance, String documentBaseUrl, String pathInfo, String queryString)
    {
        if (listener != null)
        {
            listener.onFileInfo(id, name, location, occurance, documentBaseUrl, pathInfo, queryString);
        }
    }
}
