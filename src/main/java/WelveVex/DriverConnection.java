package WelveVex;

/**
 * The connection a driver opens on a data source: its settings (ConfigSource), its log, its
 * catalogs and metadata lookups, and the connections it creates for statements.
 *
 * Members known under two names forward to each other; an implementation writes one of them.
 */
public interface DriverConnection extends ConfigSource {

    /**
     * The id of the connection as the user's log lines show it.
     */
    String getUserConnectionId();

    /**
     * The connection's log, or null when it has none.
     */
    Logger3 getLog();

    /**
     * The verbosity of the log (0 none, 1 errors and summaries, up to 5 for protocol detail): the
     * Verbosity connection property, 1 when it is not set.
     */
    default int getLogLevel() {
        return getIntProperty("verbosity", 1);
    }

    /**
     * The file the log is written to: the LogFile connection property, "" when it is not set.
     */
    default String getLogFile() {
        String file = getProperty("logfile");
        return (file == null) ? "" : file;
    }

    /**
     * The catalogs of the source.
     */
    NameList[] getCatalogs() throws Exception;

    /**
     * A new connection to the source for a statement; with createConnection, a physical one.
     */
    ConnectionFacade createContext(boolean createConnection) throws Exception;

    /**
     * The columns of a table, as the parse options ask for them.
     */
    ColumnInfo2[] fetchColumns(String catalog, String schema, String table, ColumnLookupOptions options) throws Exception;

    /**
     * The key columns of a table; with refresh, read again from the source.
     */
    ColumnReferenceSet fetchKeys(String catalog, String schema, String table, boolean refresh) throws Exception;

    /**
     * The indexes of a table; with refresh, read again from the source.
     */
    ColumnMetaDataSet fetchIndexes(String catalog, String schema, String table, boolean refresh) throws Exception;

    /**
     * The parameters of a stored procedure, or null when there is no such procedure.
     */
    CallableParameterInfo findProcedure(String catalog, String schema, String procedure) throws Exception;

    ExecutionResult getAuthenticator();

    default BulkRowsManager getStatistics() {
        return getBulkRowsManager();
    }

    /** Same as getStatistics. */
    default BulkRowsManager getBulkRowsManager() {
        return getStatistics();
    }

    /**
     * The cache settings the sync status of the connection is kept with.
     */
    CacheOptions getSyncStore();

    /**
     * The state store of the connection: its local views and file settings are registered there.
     */
    ConnectionStateStore getConnectionStateStore();
}
