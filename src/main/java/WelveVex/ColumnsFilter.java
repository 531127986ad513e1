/*
 * Rewrites the top-level select list, dropping literal columns unless constants are kept or the
 * statement has no table, and adds a replacement column when the list would end up empty.
 */
package WelveVex;

/**
 * Removes constant columns from the select list; if nothing remains, a single key column or a constant column is added.
 */
final class ColumnsFilter extends RewritingVisitor {
    private ConnectionProperties config;
    private ParsedStatement statement;
    private boolean keepConstants;
    private boolean noTable;

    public ColumnsFilter(ParsedStatement statement, boolean keepConstants, ConnectionProperties config) {
        this.statement = statement;
        this.keepConstants = keepConstants;
        this.config = config;
        // noTable is set when the statement node has no parent table or the table name is empty,
        // and literals are then kept.
        if (statement.getNode() != null && (statement.getNode().getParent() == null || ColumnCollector3.isEmptyName(statement.getNode().getParent().getTable()))) {
            this.noTable = true;
        }
    }

    @Override
    protected <T> CloneableArrayList<T> rewriteList(CloneableArrayList<T> args) throws Exception {
        // Only the COLUMNS clause at the outermost context is rewritten; lists in other clauses or
        // nested contexts pass through unchanged.
        if (clauseType != QueryClause.COLUMNS || ((!this.contextStack.empty()) && this.contextStack.peek().context != QueryClause.NONE)) {
            return args;
        }

        CloneableArrayList<T> newList = new CloneableArrayList<>();
        boolean removed = false;
        for (T item : args) {
            if ((item instanceof LiteralNode) && (!keepConstants) && !this.noTable) {
                removed = true;
            } else {
                newList.add(item);
            }
        }

        // The original list comes back when nothing was dropped, unless it was empty to begin
        // with, in which case a replacement column is still added.
        if ((!removed) && args.size() != 0) {
            return args;
        }

        if (newList.size() > 0) {
            return newList;
        }

        // Fallback order: a constant COLUMN0 of 1 without config, an empty list without a table,
        // then the first key column or else the first column of a simple table, else the nested
        // select's first item by alias. For example, SELECT 1, 2 FROM t with key column id becomes
        // SELECT id FROM t.
        TableReference tableName = statement.getNode().getParent();
        if (config == null) {
            // Add a constant column.
            newList.add((T) new LiteralNode("COLUMN0", new ValueExpression(ValueType.NUMBER, "1")));
            return newList;
        }

        if (null == tableName) {
            return newList;
        }

        if (tableName.isSimple()) {
            // Prefer a key column, then the first column.
            ColumnInfo2[] columns = config.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
            NamedNode column = null;
            int i = 0;
            while (i < columns.length) {
                if (columns[i].isKey()) {
                    column = new ParameterExpression(tableName, columns[i].getColumnName(), columns[i].getColumnName());
                    break;
                }
                i++;
            }
            if (column == null) {
                if (columns.length > 0) {
                    column = new ParameterExpression(tableName, columns[0].getColumnName(), columns[0].getColumnName());
                } else {
                    // Add a constant column.
                    column = new LiteralNode("COLUMN0", new ValueExpression(ValueType.NUMBER, "1"));
                }
            }

            newList.add((T) column);
            return newList;
        }

        CloneableArrayList<NamedNode> selectList = tableName.getNested().getSelectList();

        if (selectList != null && selectList.size() > 0) {
            // Use the first column of the nested select.
            NamedNode c = selectList.get(0);
            newList.add((T) new ParameterExpression(tableName, c.getAlias()));
        }

        return newList;
    }
}
