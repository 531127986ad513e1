package WelveVex;

import java.sql.Types;
import java.util.List;

/**
 * A result over rows held in memory, shaped by the columns of a query node: each row is an Object[]
 * holding the node's columns in order. Computed columns (functions and literals) are described by
 * the reader factory; plain columns take the metadata of their table, or are VARCHAR when the table
 * does not list them.
 */
class ResultSet2Impl extends ResultSetBuilder.Rows {
    private final SessionContext context;
    private final StatementNode node;
    private ExpressionRewriter2 readerFactory;
    private ColumnInfo2[] described;

    public ResultSet2Impl(SessionContext context, StatementNode node, List<Object[]> rows) {
        super(new ColumnInfo2[0], rows, -1);
        this.context = context;
        this.node = node;
    }

    /**
     * The readers that describe computed columns; without one, the connection's readers are used.
     */
    public void setReaderFactory(ExpressionRewriter2 readerFactory) {
        this.readerFactory = readerFactory;
        this.described = null;
    }

    @Override
    public ColumnInfo2[] getColumns() {
        if (this.described == null) {
            try {
                this.described = describe();
            } catch (Exception ex) {
                throw new IllegalStateException(StringUtils2.errorMessage(ex), ex);
            }
        }
        return this.described;
    }

    @Override
    public int getColumnCount() {
        return getColumns().length;
    }

    private ColumnInfo2[] describe() throws Exception {
        CloneableArrayList<NamedNode> columns = this.node == null ? null : this.node.getAttributes();
        int count = columns == null ? 0 : columns.size();
        ColumnInfo2[] result = new ColumnInfo2[count];
        ExpressionRewriter2 readers = this.readerFactory != null ? this.readerFactory : this.context.getExpressionRewriter();
        ConnectionContext3 cursor = new ConnectionContext3(this.context, this.node, null);
        for (int i = 0; i < count; i++) {
            NamedNode column = columns.get(i);
            TableReference table = column.getTable();
            String tableName = table == null ? null : table.getTable();
            String label = column.getAlias() != null ? column.getAlias() : column.getName();
            if ((column instanceof FunctionExpression) || (column instanceof LiteralNode)) {
                StreamHandler reader = readers.transform(column);
                if (reader != null) {
                    ConversionInfo types = reader.prepare(cursor);
                    result[i] = new ColumnInfo2(tableName, tableName, label, label, types.dataType, types.columnSize);
                    continue;
                }
            }
            ColumnInfo2 meta = null;
            if ((table != null) && !StringUtils2.isNullOrEmpty(tableName)) {
                ColumnInfoList tableColumns = Converters.getColumnInfoList(this.context, table.getCatalog(), table.getSchema(), tableName);
                if ((tableColumns != null) && tableColumns.hasColumn(column.getName(), null)) {
                    meta = tableColumns.getColumn(column.getName());
                }
            }
            result[i] = meta != null ? meta : new ColumnInfo2(tableName, tableName, label, column.getName(), Types.VARCHAR, 2000);
        }
        return result;
    }
}
