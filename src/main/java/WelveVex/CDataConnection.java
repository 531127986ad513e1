package WelveVex;

/**
 * The core connection a driver's JDBC connection sits on: a session (Connection2) with the
 * paths, cache settings and metadata sources of the connection.
 */
public interface CDataConnection extends Connection2 {
    /**
     * The lock that serializes work on the shared cache of all connections.
     */
    Object LOCK = new Object();

    /**
     * The id of the connection; the same as the user connection id.
     */
    default String getConnectionId() {
        return getUserConnectionId();
    }

    /**
     * A new connection to the source for a statement; with createConnection, a physical one.
     */
    default ConnectionFacade createFacade(boolean createConnection) throws Exception {
        return createContext(createConnection);
    }

    /**
     * The folder the connection keeps its files in: the Location connection property.
     */
    default String getLocation() {
        return getProperty("location");
    }

    /**
     * The folder schema files are read from: the Location, as the connection gives it.
     */
    default String getBasePath() {
        return getLocation();
    }

    /**
     * Another folder schema files may be read from: the AltLocation connection property.
     */
    default String getAltBasePath() {
        return getProperty("altlocation");
    }

    /**
     * The folder the driver's own schema files are in: the DefaultLocation connection property.
     */
    default String getDefaultPath() {
        return getProperty("defaultlocation");
    }

    CacheOptions getCacheOptions();

    MetadataSource getMetadataSource();

    NameCatalog getNameCatalog();

    /**
     * The connection statements run on to read the connection's own metadata tables.
     */
    default Connection3 getExecutionContext() {
        return getTransaction();
    }

    /**
     * The column lists of the tables a statement names, by lower-case table name; same as
     * buildRowIndex.
     */
    default java.util.Hashtable getTableSchemas(AbstractNode statement) throws Exception {
        return buildRowIndex(statement);
    }
}
