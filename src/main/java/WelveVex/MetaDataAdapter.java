/*
 * Exposes a ProviderConnection as a ColumnStore. Lifecycle calls and lookups of catalogs, schemas,
 * columns, procedures and foreign keys go straight to the connection. Table and view lookups use
 * the same flag setup and differ only in which side of getTableTypes they pass: key names for
 * tables, value names for views. Queries and updates each prepare through a new
 * QueryStatementFactory. executeProcedure fills in parameter values that are missing before it
 * runs.
 */
package WelveVex;

class MetaDataAdapter extends ColumnStore {
    private ProviderConnection connection;


    public MetaDataAdapter(ProviderConnection connection, String catalog, String schema) {
        super(catalog, schema);
        this.connection = connection;        
    }

    public void connect() throws Exception {
        connection.connect();
    }

    @Override
    public void open() throws Exception {
        connection.open();
    }

    @Override
    public void close() throws Exception {
        // The connection's close2 is called, not a method named close.
        connection.close2();
    }

    @Override
    public NameList[] getCatalogs() throws Exception {
        return connection.getCatalogs();
    }

    public Schema[] getSchemas(String database) throws Exception {
        return connection.getSchemas(database);
    }

    @Override
    public TableInfo2[] getTables(String schema, String table, String column) throws Exception {
        // expandSchemas follows the ExpandCatalogSchemas option and defaults to true. Browsable
        // schemas are always on.
        MetadataLookupOptions flags = new MetadataLookupOptions();
        flags.expandSchemas = connection.getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);        
        flags.useBrowsableSchemas = true;
        ColumnNames fields = connection.getTableTypes();
        return connection.queryTables(schema, table, column, fields.getKeyNames(), flags);
    }

    @Override
    public TableInfo2[] getViews(String schema, String table, String column) throws Exception {
        MetadataLookupOptions flags = new MetadataLookupOptions();
        flags.expandSchemas = connection.getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);        
        flags.useBrowsableSchemas = true;
        ColumnNames fields = connection.getTableTypes();         
        // Identical to getTables except for passing the value names.
        return connection.queryTables(schema, table, column, fields.getValueNames(), flags);
    }

    @Override
    public ColumnInfo2[] getColumns(String schema, String table, String column) throws Exception {
        return connection.getColumns(schema, table, column);
    }

    public ProcedureParamInfo[] getProcedureParameters(String schema, String table, String column) throws Exception {
        return connection.getProcedureParameters(schema, table, column);
    }

    public ProcedureInfo[] getProcedures(String schema, String param) throws Exception {
        return connection.getProcedureList(schema, param, null, false).toProcedureInfos();
    }

    @Override
    public ResultSet2 executeQuery(ParsedStatement stmt, ParamList parValues, int maxBlockSize) throws Exception {
        // maxBlockSize is not passed on to the prepared query.
        return new QueryStatementFactory().prepareQuery(connection, stmt).execute(parValues);
    }

    @Override
    public int executeUpdate(ParsedStatement stmt, ParamList values) throws Exception {
        // The result set is closed in the finally block even if getUpdateCount throws, so the
        // caller receives only the count.
        ResultSet2 rs = new QueryStatementFactory().prepareQuery(connection, stmt).execute(values);
        try {
            return rs.getUpdateCount();
        } finally {
            rs.close();
        }
    }

    public ResultSet2 executeProcedure(String procedure, ParamList values) throws Exception {
        // The procedure is resolved before any parameters are filled.
        BaseStatement2 stmt = connection.getTableResolver().resolve(connection, 4, procedure);        
        CallableParameterInfo params = null;
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                ColumnValue param = values.get(i);
                // Parameters without a value get one from the procedure's parameter info
                if (param.getValue() == null) {
                    // The parameter list is fetched at most once, and only when a null value is
                    // found. Defaults are taken by position, so values [1, null] ask only for
                    // getDefaultValue(1).
                    if (params == null) {
                        params = connection.getProcedureParameterList(null, null, procedure);
                    }
                    param.setValue(params.getDefaultValue(i));
                }
            }
        }
        return stmt.execute(values);
    }

    public ParsedStatement rewriteStatement(ParsedStatement stmt, ParamList values) throws Exception {
        // Returns the statement unchanged and ignores values.
        return stmt;
    }

    @Override
    public RowHandler3 getRowHandler() throws Exception {
        return null;
    }

    @Override
    public void registerInvocable(Invocable proc) {
        connection.registerInvocable(proc);
    }

    /**
     * The keys the connection reports, or finds from its column references.
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception {
        return connection.getForeignKeys(catalog, schema, table, type);
    }

}
