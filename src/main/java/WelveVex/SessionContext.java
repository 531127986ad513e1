package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * An open session of the engine over a data source: its settings, its metadata (catalogs,
 * schemas, tables, views, columns, procedures), the connections that run its queries, the value
 * converters between the client and the source, and its function and normalization settings.
 *
 * Members known under two names forward to each other; an implementation writes one of them.
 */
public interface SessionContext extends DriverConnection {

    /**
     * Sends what is pending on the transport and resets it.
     */
    default void flushPending() throws Exception {
        resetTransport();
    }

    /** Same as flushPending. */
    default void resetTransport() throws Exception {
        flushPending();
    }

    /**
     * Logs in again with the given database, user and password.
     */
    void sendCredentials(String database, String user, String password) throws Exception;

    void close() throws DatabaseException;

    /**
     * The connection's catalog (database).
     */
    default String getCatalog() {
        return getDatabase();
    }

    /** Same as getCatalog. */
    default String getDatabase() {
        return getCatalog();
    }

    /**
     * The default schema: the Schema connection property.
     */
    default String getSchema() {
        return getProperty("schema");
    }

    /** Same as getCatalog. */
    default String getDefaultCatalog() {
        return getCatalog();
    }

    /** Same as getSchema. */
    default String getDefaultSchema() {
        return getSchema();
    }

    /**
     * The user the session logs in as: the User connection property.
     */
    default String getUser() {
        return getProperty("user");
    }

    /**
     * The connection string of the session, which its cache options are read from.
     */
    default String getVersionString() {
        return getConnectionString();
    }

    /** Same as getVersionString. */
    default String getConnectionString() {
        return getVersionString();
    }

    List<String> getCatalogNames();

    default SchemaDescriptor[] getSchemaSpecs(String catalog) throws Exception {
        return getSchemas(catalog);
    }

    /** Same as getSchemaSpecs. */
    default SchemaDescriptor[] getSchemas(String catalog) throws Exception {
        return getSchemaSpecs(catalog);
    }

    default TableInfo2[] getTableInfos(String catalog, String schema, String table) throws Exception {
        return getTables(catalog, schema, table);
    }

    /** Same as getTableInfos. */
    default TableInfo2[] getTables(String catalog, String schema, String table) throws Exception {
        return getTableInfos(catalog, schema, table);
    }

    TableInfo2[] getViews(String catalog, String schema, String view) throws Exception;

    default ColumnInfo2[] getColumnInfos(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table);
    }

    /** Same as getColumnInfos. */
    @Override
    default ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
        return getColumnInfos(catalog, schema, table);
    }

    /** Same as getColumnInfos. */
    default ColumnInfo2[] getTableColumns(String catalog, String schema, String table) throws Exception {
        return getColumnInfos(catalog, schema, table);
    }

    default LookupSpec[] getProcedureInfos(String catalog, String schema, String procedure) throws Exception {
        return getProcedures(catalog, schema, procedure);
    }

    /** Same as getProcedureInfos. */
    default LookupSpec[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return getProcedureInfos(catalog, schema, procedure);
    }

    default ProcedureParamInfo[] getProcedureColumnInfos(String catalog, String schema, String procedure) throws Exception {
        return getProcedureParameters(catalog, schema, procedure);
    }

    /** Same as getProcedureColumnInfos. */
    default ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        return getProcedureColumnInfos(catalog, schema, procedure);
    }

    /**
     * Splits a script into its statements.
     */
    List<String> splitQuery(String query);

    /**
     * The column lists of the tables a statement names, by lower-case table name.
     */
    default Hashtable buildRowIndex(StatementNode statement) throws Exception {
        return getSubqueryColumns(statement);
    }

    /** Same as buildRowIndex. */
    default Hashtable getSubqueryColumns(StatementNode statement) throws Exception {
        return buildRowIndex(statement);
    }

    QueryRunner openSession() throws Exception;

    int getMaxRows();

    /**
     * The connection that runs the session's queries.
     */
    ConnectionFacade getTransaction();

    /**
     * The connection that holds the session's open cursors.
     */
    ConnectionFacade getCursorState();

    ConnectionContext4 createChannel(boolean createConnection) throws Exception;

    default CacheConnector getServerInfo() {
        return getCacheConnector();
    }

    /** Same as getServerInfo. */
    default CacheConnector getCacheConnector() {
        return getServerInfo();
    }

    default ConfigReader getTransactionState() {
        return getConfigReader();
    }

    /** Same as getTransactionState. */
    default ConfigReader getConfigReader() {
        return getTransactionState();
    }

    /**
     * The normalization options of the session's statements.
     */
    default NormalizationOptionSet getPacketReader() {
        return getNormalizationOptions();
    }

    /** Same as getPacketReader. */
    default NormalizationOptionSet getNormalizationOptions() {
        return getPacketReader();
    }

    default ExpressionRewriter2 getPacketWriter() {
        return getExpressionRewriter();
    }

    /** Same as getPacketWriter. */
    default ExpressionRewriter2 getExpressionRewriter() {
        return getPacketWriter();
    }

    /**
     * Converts values read from the source.
     */
    default ValueConverter2 getReader() {
        return getServerFormatter();
    }

    /** Same as getReader. */
    default ValueConverter2 getServerFormatter() {
        return getReader();
    }

    /**
     * Converts values written to the source.
     */
    default ValueConverter2 getWriter() {
        return getClientFormatter();
    }

    /** Same as getWriter. */
    default ValueConverter2 getClientFormatter() {
        return getWriter();
    }

    /**
     * The formats parameter values are written in.
     */
    default DateTimeFormat getCodec() {
        return getDateTimeFormat();
    }

    /** Same as getCodec. */
    default DateTimeFormat getDateTimeFormat() {
        return getCodec();
    }

    /** Same as getCodec. */
    default DateTimeFormat getParameterStyle() {
        return getCodec();
    }

    /**
     * Converts values to the text the connection gives its clients; same as getWriter.
     */
    default ValueConverter2 getValueConverter() {
        return getWriter();
    }

    /**
     * The context the session's formulas are evaluated in: its settings, converters and functions.
     */
    EvaluationContext getRowDecoder();

    CDataConnection getDialect();

    ExecutionResult getAuthenticator();

    /** Same as getAuthenticator. */
    default ExecutionResult getExecutionResult() {
        return getAuthenticator();
    }

    /**
     * Whether the source supports a feature, by name.
     */
    default boolean isSupported(String feature) {
        return hasCapability(feature);
    }

    /** Same as isSupported. */
    default boolean hasCapability(String feature) {
        return isSupported(feature);
    }

    /**
     * An extension of the session of the given type, or null.
     */
    default Object adapt(Class type) {
        return getExtension(type);
    }

    /** Same as adapt. */
    default Object getExtension(Class type) {
        return adapt(type);
    }

    /**
     * The listener told of errors: the session itself when it listens, else none.
     */
    default ErrorListener getErrorListener() {
        return (this instanceof ErrorListener) ? (ErrorListener) this : null;
    }

    /** Same as registerFunction. */
    default void addFunction(Invocable function) {
        registerFunction(function);
    }

    /**
     * The timeout of the session's requests, in seconds: the Timeout connection property, 15 when
     * it is not set or is not a number.
     */
    default int getTimeout() {
        return getIntProperty("timeout", 15);
    }

    /**
     * Whether names are given in upper case: the UpperCaseIdentifiers connection property, false
     * when it is not set.
     */
    default boolean isUpperCaseNames() {
        return getBooleanProperty("uppercaseidentifiers", false);
    }

    /**
     * Whether the source runs the query given to a table-valued function such as NativeQuery:
     * the "tablefunctions" feature.
     */
    default boolean supportsTableFunctions() {
        return isSupported("tablefunctions");
    }

    /**
     * The cache of query results, shared by the sessions with the same connection string.
     */
    default QueryCache getQueryCache() throws Exception {
        return QueryCache.getInstance(getConnectionString());
    }
}
