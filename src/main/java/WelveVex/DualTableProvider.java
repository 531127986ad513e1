/*
 * Serves queries against the one-row DUAL table. preprocess binds the query, resolves the target
 * table and, when its name is DUAL, attaches the DUAL column layout and rewrites a select against
 * it. executeQuery builds a result from that layout with a single row entry and wraps it, together
 * with the select, in a ResultSetWrapper. The layout is read from JavaTypeMapper and held in a
 * static field guarded by a shared lock.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DualTableProvider extends BaseStatement2 {
    private static ColumnInfo2[] cache = null;
    protected static Object lock = new Object();
    protected TableReference targetTable;

    @Override
    protected void preprocess() throws Exception {
        super.preprocess();

        setQueryAndBind(query);
        targetTable = query.getNode().getTargetTable();
        // Any name other than DUAL, compared ignoring case, yields an empty metadata table.
        columnMetadata = getDualTables("", "", targetTable.getTableName(), null);
        if (!StringUtil2.isEmpty(targetTable.getTableName()) && query.asSelect() != null)
            setQueryAndBind(QueryRewriter.rewriteQueryWithTables(query, columnMetadata, this));
    }

    @Override
    protected ResultSet2 executeQuery() throws Exception {
        Query col = query.asSelect();
        // Columns are relabeled with the table alias when one is present; otherwise they keep the
        // table name from the layout.
        String alias = targetTable != null && targetTable.hasAlias() ? targetTable.getAlias() : null;
        QueryStats dualTable = loadDualTable(null, null, "dual");
        QueryStats rsetMetaData = new QueryStats();
        for (ColumnInfo2 column : dualTable.getColumns()) {
            rsetMetaData.addColumn(ColumnMetadata.fromColumnInfo(column.getOrdinal(),
                column.getSchemaName(),
                StringUtil2.isEmpty(alias) ? column.getTableName() : alias,
                column.getColumnName(),
                column.getColumnName(),
                column));
        }
        // The row list has a single element, null, so the result is built from one row entry.
        Vector list = new Vector<>();
        list.add(null);
        ResultSet2 result = new UpdateResult(connection, null).setRows(rsetMetaData.getColumns(), list).build();
        ConnectionContext3 context = new ConnectionContext3(connection, null, new ColumnInfo2[0]);
        context.setProperty(ConnectorProperty.SourceResolvesFunctions, "Disable");
        ResultSetWrapper rset = new ResultSetWrapper(connection, col, result);
        rset.setMetadataProvider(new ColumnArrayMetadata(result.getColumnSet()));
        rset.setCursor(context);
        rset.setUseAlias(false);
        rset.open();
        return rset;
    }

    protected Hashtable<String, ColumnInfoList> getDualTables(String cata,
        String schema,
        String tableName,
        ArrayList<ValueExpression> tableTypes) throws Exception {
        Hashtable<String, ColumnInfoList> metaData = new Hashtable<>();
        // The key is the lowercased name, so callers find it under "dual" whatever case the query
        // used.
        if (tableName.equalsIgnoreCase("DUAL"))
            metaData.put(tableName.toLowerCase(), loadDualTable(cata, schema, tableName.toLowerCase()));

        return metaData;
    }

    // The column layout is loaded once and shared by all instances.
    private QueryStats loadDualTable(String cata,
        String schema,
        String tableName) throws DatabaseException {
        // The null check runs inside the lock so concurrent first calls load the layout only once;
        // if describeTable returns null, a later call tries again.
        synchronized (lock) {
            if (cache == null)
                cache = JavaTypeMapper.describeTable(cata, schema, tableName);
        }
        return new QueryStats(cache);
    }

}
