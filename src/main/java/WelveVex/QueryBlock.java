package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A query node of a statement: what it selects, the table it reads first and the joins after it,
 * its WHERE and GROUP BY, and its paging (LIMIT and OFFSET). SelectSpec holds a single SELECT;
 * composite nodes hold other query nodes.
 */
public abstract class QueryBlock extends StatementNode {
    protected TableReference firstTable;
    protected AbstractTaggedValue parentCondition;
    protected AbstractTaggedValue pivot;
    protected boolean jsonColumn;
    /** The row limit, or -1 for none. */
    protected int limit = -1;
    /** The rows skipped before the first one, or -1 for none. */
    protected int offset = -1;

    private CloneableArrayList<NamedNode> tableRefs = new CloneableArrayList<NamedNode>();
    private CloneableArrayList<AbstractTaggedValue> selectItems = new CloneableArrayList<AbstractTaggedValue>();
    private CloneableArrayList<ExpressionRef> groupByItems = new CloneableArrayList<ExpressionRef>();
    private CloneableArrayList<JoinSpec> joins = new CloneableArrayList<JoinSpec>();
    private CloneableArrayList<ExpressionRef> expressions;
    private CloneableArrayList columns;
    private AbstractExpression whereClause;
    private boolean forUpdate;
    private boolean distinct;

    protected QueryBlock(DialectType dialect) {
        super(dialect);
    }

    /**
     * Hands the node to the visitor.
     */
    public void accept(Visitor visitor) throws Exception {
        visit(visitor);
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The table the query reads first, or null when it reads none.
     */
    public TableReference getFirstTable() {
        return firstTable;
    }

    /**
     * Sets the table the query reads first; the identifier of the node becomes its name.
     */
    public void setFirstTable(TableReference value) {
        this.firstTable = value;
        this.identifier = (value != null) ? value.getTable() : null;
    }

    /** Same as getFirstTable. */
    public TableReference getTableInfo() {
        return getFirstTable();
    }

    /** Same as getFirstTable. */
    public TableReference getMeta() {
        return getFirstTable();
    }

    /** Same as setFirstTable. */
    public void setSource(TableReference source) {
        setFirstTable(source);
    }

    /**
     * Makes the named table the table the query reads first.
     */
    public void setTable(TableName table) {
        setFirstTable((table == null || table instanceof TableReference) ? (TableReference) table : new TableReference(table));
    }

    /**
     * Replaces the select list.
     */
    public void setColumns(CloneableArrayList<?> items) {
        if (items == null) {
            this.columns = null;
            return;
        }
        this.columns = new CloneableArrayList();
        this.columns.addAll(items);
    }

    /**
     * The select list: the one set with setColumns, else the node's attributes.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CloneableArrayList<NamedNode> getColumns() {
        return (columns != null) ? (CloneableArrayList<NamedNode>) columns : super.getColumns();
    }

    public CloneableArrayList<NamedNode> getTableRefs() {
        return tableRefs;
    }

    public void setTableRefsList(CloneableArrayList<NamedNode> tableRefs) {
        this.tableRefs = tableRefs;
    }

    public CloneableArrayList<AbstractTaggedValue> getSelectItems() {
        return selectItems;
    }

    public CloneableArrayList<ExpressionRef> getGroupByItems() {
        return groupByItems;
    }

    public void setGroupByItems(CloneableArrayList<ExpressionRef> value) {
        this.groupByItems = value;
    }

    /**
     * The joins that follow the first table.
     */
    public CloneableArrayList<JoinSpec> getJoins() {
        return joins;
    }

    public AbstractExpression getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(AbstractExpression value) {
        this.whereClause = value;
    }

    /**
     * Adds a condition to the WHERE clause with AND.
     */
    public abstract void addWhereCondition(AbstractExpression condition);

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean value) {
        this.forUpdate = value;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Whether the query reads a table or selects something.
     */
    public boolean isValid() {
        return getFirstTable() != null || (getSelectItems() != null && getSelectItems().size() > 0);
    }

    public CloneableArrayList<ExpressionRef> getExpressions() {
        return expressions;
    }

    public void setExpressions(CloneableArrayList<ExpressionRef> list) {
        this.expressions = list;
    }

    /**
     * The placeholders of the values the query takes from an outer query.
     */
    public List<ValueExpression> getPlaceholders() {
        List<ValueExpression> result = new ArrayList<ValueExpression>();
        if (getChildren() != null) {
            for (ValueExpression child : getChildren()) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Takes over the query parts of another query node.
     */
    @Override
    protected void copyFrom(StatementNode source) {
        super.copyFrom(source);
        if (source instanceof QueryBlock) {
            QueryBlock other = (QueryBlock) source;
            this.firstTable = other.firstTable;
            this.parentCondition = other.parentCondition;
            this.pivot = other.pivot;
            this.jsonColumn = other.jsonColumn;
            this.limit = other.limit;
            this.offset = other.offset;
            this.tableRefs = other.tableRefs;
            this.selectItems = other.selectItems;
            this.groupByItems = other.groupByItems;
            this.joins = other.joins;
            this.expressions = other.expressions;
            this.columns = other.columns;
            this.whereClause = other.whereClause;
            this.forUpdate = other.forUpdate;
            this.distinct = other.distinct;
        }
    }
}
