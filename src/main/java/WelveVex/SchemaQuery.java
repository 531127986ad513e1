/*
 * Runs a query, but for schema-only requests on connections without native support answers from
 * column metadata instead. executeQuery picks the path: the normal one goes through
 * executeInternal, which prepares and executes via the connection facade; the fallback builds a
 * ResultRowSource over the table's visible columns. preprocess binds parameter values first.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

class SchemaQuery extends CacheableQueryStatement {
    @Override
    protected void preprocess() throws Exception {
        bindValues();
    }

    @Override
    protected ResultSet2 executeQuery() throws Exception {
        // Native execution happens unless the flags ask for schema only and the connection cannot
        // run schema-only queries itself.
        if (!FlagUtils.isSchemaOnly(this.flags) || connection.getBoolean(ConnectorProperty.SupportSchemaOnlyQuery, false))
        return executeInternal();

        ParsedStatement query = this.query;

        TableReference tableName = query.getNode().getTargetTable();

        Hashtable columnCache = new Hashtable();

        if (tableName != null && tableName.getTable() != null) {
            // Case-insensitive, non-strict lookup that bypasses the column cache.
            ColumnLookupOptions options = new ColumnLookupOptions();
            options.caseSensitive = false;
            options.strict = false;
            options.useCache = false;
            options.verbose = false;

            ColumnInfo2[] columns = connection.fetchColumns(tableName.getCatalog(), 
                tableName.getSchema(), tableName.getTable(), options);

            CloneableArrayList tableRefs = new CloneableArrayList();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].isVisible())
                    tableRefs.add(new ParameterExpression(columns[i].getName()));
            }

            // With no visible column the original statement is kept and the cache stays empty.
            if (tableRefs.size() > 0) {
                SelectQuery selectQuery = new SelectQuery(null);
                selectQuery.setTableRefs(tableRefs);
                selectQuery.setFirstTable(tableName);
                query = new ParsedStatement(selectQuery);

                columnCache.put(tableName.getTable().toLowerCase(), new ColumnInfoList(columns));
            }
        }

        ResultRowSource resultRowSource = new ResultRowSource(this.connection, query.getNode(), new ArrayList());

        resultRowSource.initialize(columnCache);

        return resultRowSource;
    }

    @Override
    public void normalizeQuery(ParsedStatement query) throws Exception {
    }

    @Override
    protected ResultSet2 executeInternal() throws Exception {
        ConnectionFacade connectionFacade = getFactory();
        DataMetadata dataStatement = new DataMetadata(this.query, getMaxRows(), null, null);

        int prepareMode = getFlags();
        // The prepared statement is kept in the field, then run with the bound parameters and the
        // query flags.
        this.preparedStatement = connectionFacade.prepareQuery(dataStatement);
        return connectionFacade.executeStatement(this.preparedStatement, this.parameters, prepareMode);
    }
}
