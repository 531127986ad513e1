package WelveVex;

import java.util.Hashtable;

/**
 * Types the literals a query compares its columns with: a literal compared with a column of a
 * table in the column lists takes the kind of value that column holds, so the comparison is made
 * between values of one kind.
 */
class ColumnTypeApplier extends RewritingVisitor {
    private SessionContext session;
    private Hashtable<String, ColumnInfoList> columnLists;

    /**
     * @param columnLists the columns of each table, keyed by table name.
     */
    public ColumnTypeApplier(SessionContext session, Hashtable<String, ColumnInfoList> columnLists) {
        this.session = session;
        this.columnLists = columnLists;
    }

    /**
     * Types the literals of the statement; true when any condition changed.
     */
    public boolean apply(ParsedStatement query) throws Exception {
        if (columnLists == null || columnLists.isEmpty()) {
            return false;
        }
        return rewriteQuery(query);
    }

    @Override
    protected AbstractExpression rewriteCondition(AbstractExpression value) throws Exception {
        if (value instanceof ComparisonCondition) {
            ComparisonCondition condition = (ComparisonCondition) value;
            AbstractTaggedValue left = condition.getLeft();
            AbstractTaggedValue right = condition.getRight();
            if (left instanceof ParameterExpression && right instanceof ValueExpression) {
                right = typeLiteral((ParameterExpression) left, (ValueExpression) right);
            } else if (left instanceof ValueExpression && right instanceof ParameterExpression) {
                left = typeLiteral((ParameterExpression) right, (ValueExpression) left);
            }
            // A new condition is built only when an operand changed.
            if (left != condition.getLeft() || right != condition.getRight()) {
                return new ComparisonCondition(left, condition.getOperator(), condition.getQualifier(), right);
            }
            return value;
        }
        return super.rewriteCondition(value);
    }

    /**
     * The literal as a value of the kind the column holds; the literal itself when it is a
     * parameter or NULL, when the column is not known, or when it already has that kind.
     */
    private AbstractTaggedValue typeLiteral(ParameterExpression column, ValueExpression literal) throws Exception {
        if (literal.hasName()) {
            return literal;
        }
        Value value = literal.getTagValue();
        if (value == null || value.getKind() == ValueType.NULL) {
            return literal;
        }
        ColumnInfoList columns = findColumns(column);
        if (columns == null || !columns.hasColumn(column.getName(), null)) {
            return literal;
        }
        ValueType kind = CryptoUtils.toDataType(columns.getDataType(column.getName()));
        if (kind == ValueType.UNKNOWN || kind == value.getKind()) {
            return literal;
        }
        return new ValueExpression(kind, value.getString((String) null));
    }

    /**
     * The columns of the table the column reads: the table of its alias, or the first table of
     * the query when it has none.
     */
    private ColumnInfoList findColumns(ParameterExpression column) {
        if (!(currentNode instanceof Query)) {
            return null;
        }
        Query select = (Query) currentNode;
        TableReference table = (column.getNamespace() == null) ? select.getFirstTable()
                : select.findTable(column.getNamespace().getName());
        if (table == null || table.getTable() == null) {
            return null;
        }
        ColumnInfoList columns = columnLists.get(table.getTable());
        if (columns == null) {
            for (String name : columnLists.keySet()) {
                if (StringUtils2.equalsIgnoreCase(name, table.getTable())) {
                    return columnLists.get(name);
                }
            }
        }
        return columns;
    }
}
