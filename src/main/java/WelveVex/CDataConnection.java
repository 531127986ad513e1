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

    /**
     * Whether the metadata of the source is kept in the cache (the CacheMetadata connection
     * property), so table columns are read from there rather than from the scripts.
     */
    default boolean hasColumnCache() {
        return getBooleanProperty("CacheMetadata", false);
    }

    CacheOptions getCacheOptions();

    MetadataSource3 getMetadataSource();

    NameCatalog getNameCatalog();

    /**
     * The cache of the connection's metadata (catalogs, tables, columns, procedures).
     */
    MetadataCache getMetadataCache();

    /**
     * The connection statements run on to read the connection's own metadata tables.
     */
    default ConnectionFacade getExecutionContext() {
        return getTransaction();
    }

    /**
     * The column lists of the tables a statement names, by lower-case table name; same as
     * buildRowIndex.
     */
    default java.util.Hashtable getTableSchemas(StatementNode statement) throws Exception {
        return buildRowIndex(statement);
    }

    /** Same as getTableSchemas. */
    default java.util.Hashtable getTableMap(StatementNode statement) throws Exception {
        return buildRowIndex(statement);
    }

    /**
     * Whether the connection is open on the source.
     */
    boolean isConnected();

    /**
     * Opens the connection: reads its settings, starts its log and, unless TransportConnectOnOpen
     * is false, connects its transport.
     */
    void open() throws Exception;

    /**
     * Opens the connection to the source; on an open connection, checks that it still answers.
     */
    void connect() throws Exception;

    /**
     * Closes the connection.
     */
    void close2() throws Exception;

    default void commitTransaction() throws Exception {
        commit();
    }

    /** Same as commitTransaction. */
    default void commit() throws Exception {
        commitTransaction();
    }

    default void rollbackTransaction() throws Exception {
        rollback();
    }

    /** Same as rollbackTransaction. */
    default void rollback() throws Exception {
        rollbackTransaction();
    }

    default boolean isAutoCommit() throws Exception {
        return getAutoCommit();
    }

    /** Same as isAutoCommit. */
    default boolean getAutoCommit() throws Exception {
        return isAutoCommit();
    }

    void setAutoCommit(boolean autoCommit) throws Exception;

    void setCatalog(String catalog) throws Exception;

    /**
     * Sets the isolation level, as the data connection's codes give it (4096 read committed, 256
     * read uncommitted, 65536 repeatable read, 1048576 serializable).
     */
    default void setIsolationLevel(int level) throws Exception {
        setTransactionIsolation(level);
    }

    /** Same as setIsolationLevel. */
    default void setTransactionIsolation(int level) throws Exception {
        setIsolationLevel(level);
    }

    /**
     * The key of the pool the connection was taken from, or null.
     */
    String getPoolKey();

    /**
     * Sets a connection property to a value of any type.
     */
    default void storeProperty(String name, Object value) {
        setPropertyValue(name, value);
    }

    /** Same as storeProperty. */
    default void setPropertyValue(String name, Object value) {
        storeProperty(name, value);
    }

    void setNameCatalog(NameCatalog catalog);

    /**
     * The most rows a trial license lets a query return.
     */
    int getTrialRowsLimit();

    void setTrialRowsLimit(int limit);

    /**
     * The executor of the batches of a statement.
     */
    RowHandler3 createExecutor(StatementNode statement) throws Exception;

    /**
     * The connection the session's queries run on, the head of its chain of transports.
     */
    default ConnectionFacade getFacade() {
        return getConnection();
    }

    /** Same as getFacade. */
    default ConnectionFacade getConnection() {
        return getFacade();
    }

    /** Same as getFacade. */
    default ConnectionFacade getConnectionFacade() {
        return getFacade();
    }

    /**
     * The SQL dialect the connection's statements are written in for the source.
     */
    SqlDialect getDialectConfig();

    /**
     * How the connection runs: its edition, its client and source locales, its provider classes.
     */
    ProviderSettings getProviderSettings();

    /**
     * The sizes and descriptors of the source's data types.
     */
    AbstractTypeDescriptorProvider getTypeProvider();

    /**
     * The connection string the cache options are read from; same as getVersionString.
     */
    default String getServerVersion() {
        return getVersionString();
    }

    /** Writes a warning to the log at the given verbosity. */
    default void warn(String message, int level) {
        logMessage(message, level);
    }

    void clearMetadataCache() throws Exception;

    /**
     * Whether the provider allows an operation: any of its bits among the ProviderPermissions the
     * connection was given.
     */
    boolean hasPermission(int permission);

    /**
     * Whether a connection property is left out of the lists of properties shown to users.
     */
    boolean isHiddenProperty(String name);

    /**
     * Whether a connection property holds sensitive data, such as keys and tokens.
     */
    boolean isSensitiveProperty(String name);

    /**
     * Whether a connection property holds a password.
     */
    boolean isPasswordProperty(String name);

    /**
     * The visitor the parameters of the connection's statements are passed through, or null.
     */
    ParamVisitor getParamVisitor();

    /**
     * Whether statements go to the source as they are written: the QueryPassthrough setting.
     */
    boolean isQueryPassthrough();

    /**
     * Whether executeQuery takes every statement; with QueryPassthrough the source decides.
     */
    default boolean allowsAllStatements() {
        return isQueryPassthrough();
    }

    /**
     * Whether executeQuery takes statements other than SELECT: the AllowNonSelect connection
     * property, false when it is not set.
     */
    default boolean allowsNonSelect() {
        return getBooleanProperty("allownonselect", false);
    }

    /**
     * The resolver that makes the statements of this connection.
     */
    default StatementResolver getTableResolver() {
        return createResolver();
    }

    /**
     * A new resolver for the statements of this connection; by default the session's, which
     * parses them and binds them by the default handler.
     */
    default StatementResolver createResolver() {
        return new SessionStatementResolver();
    }

    /** Same as getLogFile. */
    default String getLogFileName() {
        return getLogFile();
    }

    /**
     * The driver the connection runs in.
     */
    default DriverInfo getDriverInfo() {
        return new DriverInfo(DriverConstants.getDriverInfo("Product"));
    }

    /**
     * The manager that moves the connection to another server of a cluster when one fails: the
     * ClusterManager option, made once, with the source told of its events; null when there is
     * none.
     */
    FailoverChannelManager getClusterManager(ConnectionFacade source);

    /**
     * The executor that caches the connection's metadata statements.
     */
    MetadataCacheStore getStatementExecutor() throws Exception;

    /**
     * The bulk operations (BULK_INSERT, BULK_UPDATE, BULK_DELETE, BULK_UPSERT) the source
     * supports for the target table of a statement.
     */
    String[] getBulkOperations(StatementNode statement);

    /**
     * Whether the source evaluates a comparison operator (such as "in") itself.
     */
    boolean isFeatureListed(String operator);

    /**
     * The columns of a table, read from the connection's metadata; with includeHidden, the hidden
     * columns too.
     */
    QueryStats getColumnList(String catalog, String schema, String table, boolean includeHidden) throws Exception;

    /**
     * The columns of a table as a name index; with includeSystem, the system tables are searched
     * too, with includeHidden, the hidden columns are listed too.
     */
    default QueryStats getColumnStats(String catalog, String schema, String table, boolean includeSystem, boolean includeHidden) throws Exception {
        ColumnLookupOptions options = new ColumnLookupOptions();
        options.expandSchemas = true;
        options.includeSystem = includeSystem;
        options.includeHidden = includeHidden;
        String name = (table != null) ? JavaTypeMapper.normalizeTableName(table) : null;
        return new QueryStats(fetchColumns(catalog, schema, name, options));
    }

    /**
     * How the connection quotes identifiers: the IdentifierOpenQuote and IdentifierCloseQuote
     * options around the name, double quotes when they are not set.
     */
    SqlSyntax getIdentifierQuoter();

    /**
     * The store the connection keeps its credentials and OAuth tokens in.
     */
    PropertyStore2 getTokenStore();

    /**
     * The value of a connection property of any type, or null when it is not set.
     */
    Object getPropertyValue(String name);

    /**
     * The hash code of the connection object, as text.
     */
    default String getHashCodeValue() {
        return String.valueOf(hashCode());
    }

    /**
     * The object given as the connectionobject property: its text, or its hash code when it is
     * not text; null when none was given.
     */
    default String getConnectionObjectId() {
        Object value = getPropertyValue("connectionobject");
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return "" + value.hashCode();
    }

    /**
     * Whether each executed query is written to the log: the verbosity is 1 or more.
     */
    default boolean isQueryTraceEnabled() {
        return getLogLevel() >= 1;
    }
}
