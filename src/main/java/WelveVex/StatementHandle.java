package WelveVex;

/**
 * A statement that stands over another reader: it keeps its own bound request and reads the
 * settings of the connection from the reader it wraps. The request is its session, and the
 * connection its options. Closing it closes the handle alone; the wrapped reader belongs to its
 * owner.
 */
public interface StatementHandle extends CdcReader {

    /**
     * The reader the handle stands over.
     */
    CdcReader getReader();

    /**
     * The settings of the connection the wrapped reader runs on.
     */
    ConnectionProperties getConnection();

    DataMetadata getRequest();

    void setRequest(DataMetadata request);

    void close() throws Exception;

    @Override
    default ConnectionProperties getOptions() {
        return getConnection();
    }

    @Override
    default DataMetadata getSession() {
        return getRequest();
    }

    @Override
    default void setSession(DataMetadata session) {
        setRequest(session);
    }

    /**
     * The handle holds nothing on the connection besides itself, so releasing it is closing it.
     */
    @Override
    default void closeResources() throws Exception {
        close();
    }
}
