/*
 * Implements Connection3 with no backing data: metadata calls return new empty arrays, query
 * preparation and execution return null, and lifecycle and transaction calls do nothing. Callers
 * can loop over metadata results without null checks but must check query results for null. No
 * state is kept, so the same answers come back before and after open or close.
 */
package WelveVex;

class NullDatabaseHandle implements Connection3 {
    @Override
    public Connection3 getParent3() throws Exception {
        // There is no parent connection, so null is returned.
        return null;
    }

    @Override
    public int getFetchSize() throws Exception {
        return 0;
    }

    @Override
    public boolean isClosed() throws Exception {
        // Always false, even after close(), because close keeps no state.
        return false;
    }

    @Override
    public NameList[] getCatalogs2() throws Exception {
        return new NameList[0];
    }

    @Override
    public SchemaDescriptor[] getTables2(String catalog) throws Exception {
        return new SchemaDescriptor[0];
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String procedurePattern, String[] types) throws Exception {
        return new TableInfo2[0];
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schemaPattern, String tablePattern) throws Exception {
        return new ColumnInfo2[0];
    }

    @Override
    public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int foreignType) throws Exception {
        // The foreignType argument is ignored, as are the filters of every metadata call here.
        return new ForeignKeyInfo[0];
    }

    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
        return new ImmutableCatalogEntry[0];
    }

    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        return new LookupSpec[0];
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
        return new ProcedureParamInfo[0];
    }

    @Override
    public CdcReader prepareQuery(Binding binding) throws Exception {
        // Null instead of a reader; executeQuery and executeStatement likewise return null
        // whatever they are passed.
        return null;
    }

    @Override
    public ResultMetadata executeQuery(CdcReader command) throws Exception {
        return null;
    }

    @Override
    public ResultSet2 executeStatement(CdcReader command, ParamList params, int timeout) throws Exception {
        return null;
    }

    /**
     * Transaction calls succeed silently, so a caller's begin, commit or rollback sequence
     * completes with nothing applied.
     */
    @Override
    public void begin() throws Exception {
    }

    @Override
    public void commit() throws Exception {
    }

    @Override
    public void rollback() throws Exception {
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
    }

    @Override
    public void flush() throws Exception {
    }

    @Override
    public void open() throws Exception {
    }

    @Override
    public void disconnect() throws Exception {
    }

    /**
     * The timeout is ignored.
     */
    @Override
    public void setTimeout(int milliseconds) throws Exception {
    }

    @Override
    public void release(CdcReader command) throws Exception {
    }
}
