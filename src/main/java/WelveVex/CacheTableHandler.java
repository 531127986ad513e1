/*
 * Statement that runs a query over a cache channel. initialize refuses the operation when the
 * finished flag is set and permission 128 is missing. preprocess makes sure a parameter list
 * exists, lets ParameterizingTransformer rewrite the query, rebuilds the query in the Sqlite
 * dialect when anything changed, and computes queryKey before the base preprocessing runs.
 * executeQuery opens a channel, first caches the schema of the keyed table for INSERT queries,
 * then prepares and executes the query, and logs and wraps any failure.
 */
package WelveVex;

class CacheTableHandler extends BaseStatement2 {

    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // The check applies only when finished is set, and the error names the CACHE operation.
        if (finished && !connection.hasPermission(128)) {
            throw Messages3.create("CacheTableStatement",
                    "The provider does not allow the \"{0}\" operation.",
                    new Object[]{"CACHE"});
        }
    }

    @Override
    protected void preprocess() throws Exception {
        if (parameters == null) {
            parameters = new ParamList();
        }

        // apply reports whether it changed the query. Only then is the query re-parsed from the
        // converted node.
        if (new ParameterizingTransformer(connection, parameters)
                .apply(query)) {
            query = ParsedStatement.parse(
                    QueryBuilder.create("Sqlite")
                    .convert(query.getNode()));
        }

        // The key is computed after any rewrite, so it reflects the query that will actually run.
        queryKey = computeKey();

        super.preprocess();
    }

    @Override
    protected ResultSet2 executeQuery() throws Exception {
        ConnectionFacade channel = connection.createChannel(false);

        // Only INSERT queries cache the target table's schema first, using queryKey as the table.
        if (query.asInsert() != null) {
            cacheSchemaOnly(channel, queryKey);
        }

        try {
            preparedStatement = channel
                    .prepareQuery(new DataMetadata(query, maxRows, null, null));
            return channel.executeStatement(preparedStatement, parameters, flags);
        } catch (Exception ex) {
            // Both the SQL that ran and the failure message are logged before the wrapped
            // exception is thrown.
            connection.logEvent(
                    "Executed query: " + query.getSql() + ". ", 0, "EXEC", "Orignl");
            connection.logEvent(
                    "Cache failed: " + StringUtils2.getMessage(ex) + ".", 0, "META", "Cache ");
            throw ErrorCodes.wrapException(ex);
        }
    }

    private void cacheSchemaOnly(ConnectionFacade channel, TableReference table) throws Exception {
        // Does nothing when the table does not exist. The finally block closes the reader and the
        // statement even when execute throws.
        if (TableUtil.tableExists(channel, table)) {
            String sql = "CACHE SCHEMA ONLY SELECT * FROM [" + table.getTable() + "]";
            ResultSet2 dataReader = null;
            BaseStatement2 schemaCommand = new QueryStatementFactory().createStatement(connection, 1, sql);
            try {
                dataReader = schemaCommand.execute((ParamList) null);
                dataReader.close();
            } finally {
                if (dataReader != null) {
                    dataReader.close();
                }
                if (schemaCommand != null) {
                    schemaCommand.close();
                }
            }
        }
    }
}
