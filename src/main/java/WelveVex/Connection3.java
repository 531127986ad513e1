package WelveVex;

/**
 * A connection to a data source as the engine sees it: its metadata (catalogs, tables,
 * procedures, columns, keys, privileges), prepared statements and their execution, and the
 * transaction and connection lifecycle. A connection may sit on a parent it forwards to.
 */
public interface Connection3 {
    /**
     * The connection this one forwards to, or null for the bottom one.
     */
    Connection3 getParent3() throws Exception;

    int getFetchSize() throws Exception;

    boolean isClosed() throws Exception;

    Catalog[] getCatalogs2() throws Exception;

    Schema[] getTables2(String catalog) throws Exception;

    ResultRow[] getProcedures2(String catalog, String schema, String procedure, String[] types) throws Exception;

    ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception;

    PrimaryKey[] getIndexes3(String catalog, String schema, String table) throws Exception;

    ForeignKey[] getForeignKeys2(String catalog, String schema, String table, int direction) throws Exception;

    KeyInfo[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception;

    ProcedureInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception;

    ColumnDescriptor[] getColumnPrivileges(String catalog, String schema, String table) throws Exception;

    /**
     * Prepares a statement for execution.
     */
    CdcReader prepareQuery(Binding binding) throws Exception;

    /**
     * Runs a prepared statement that gives no rows, and reports what it did.
     */
    ResultMetadata executeQuery(CdcReader command) throws Exception;

    /**
     * Runs a prepared statement with its parameters and gives its rows; maxRows 0 means all.
     */
    ResultSet2 executeStatement(CdcReader command, ParamList params, int maxRows) throws Exception;

    /**
     * Same as prepareQuery.
     */
    default CdcReader prepare(Binding binding) throws Exception {
        return prepareQuery(binding);
    }

    /**
     * Same as executeStatement.
     */
    default ResultSet2 execute(CdcReader command, ParamList params, int maxRows) throws Exception {
        return executeStatement(command, params, maxRows);
    }

    /**
     * Frees what a prepared statement holds.
     */
    void release(CdcReader command) throws Exception;

    void begin() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void flush() throws Exception;

    void open() throws Exception;

    void disconnect() throws Exception;

    void close() throws Exception;

    void setTimeout(int seconds) throws Exception;
}
