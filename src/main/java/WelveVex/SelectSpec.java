/*
 * Represents one SELECT block: its table refs, table sources with their joins, select list, WHERE,
 * GROUP BY and HAVING, plus DISTINCT and FOR UPDATE flags. firstTable mirrors the first table
 * source, and joinList is rebuilt from it by ExpressionParser.collectJoins whenever the first
 * table or the source list changes through the constructors or setters, so these must stay in
 * step. visit walks the block for a Visitor, findTable resolves a name by alias first and by table
 * name second, and clone builds a new block and fills it through copyFrom.
 */
package WelveVex;

public class SelectSpec extends QueryBlock {

    /**
     * Null unless a constructor or setTableRefsList sets it; getTableRefs hides the null behind an
     * empty list.
     */
    private CloneableArrayList<NamedNode> tableRefs;
    private AbstractExpression havingClause;
    private AbstractExpression whereClause;
    /**
     * These lists start empty, so adding items works on blocks built with the constructors that
     * take only a dialect.
     */
    private CloneableArrayList<ExpressionRef> groupByItems = new CloneableArrayList<ExpressionRef>();
    private CloneableArrayList<AbstractTaggedValue> selectItems = new CloneableArrayList<AbstractTaggedValue>();
    private CloneableArrayList<TableReference> tableSources = new CloneableArrayList<TableReference>();
    /**
     * Within this class it is filled only by collectJoins from the first table source, and it is
     * rebuilt when that source changes.
     */
    private CloneableArrayList<JoinSpec> joinList = new CloneableArrayList<JoinSpec>();
    private boolean isForUpdate = false;
    private boolean distinct = false;

    public SelectSpec(DialectType dialect) {
        super(dialect);
    }

    /**
     * pos goes into the inherited position field; the block starts with no tables and no clauses.
     */
    public SelectSpec(DialectType dialect, int pos) {
        super(dialect);
        this.position = pos;
    }

    public SelectSpec(
            CloneableArrayList<NamedNode> tableRefs,
            AbstractExpression havingClause,
            AbstractExpression whereClause,
            CloneableArrayList<ExpressionRef> groupByItems,
            CloneableArrayList<AbstractTaggedValue> selectItems,
            boolean distinct,
            CloneableArrayList<TableReference> tableSources,
            CloneableArrayList<ValueExpression> windows,
            boolean isForUpdate,
            AbstractTaggedValue parentCondition,
            AbstractTaggedValue pivot,
            boolean jsonColumn,
            DialectType dialect) {
        super(dialect);

        this.tableRefs = tableRefs;
        this.havingClause = havingClause;
        this.whereClause = whereClause;
        this.groupByItems = groupByItems;
        this.selectItems = selectItems;
        this.distinct = distinct;
        this.tableSources = tableSources;
        // Window definitions are kept in the inherited children field.
        this.children = windows;
        // get(0) needs a list that is not empty; an empty list throws IndexOutOfBoundsException
        // here.
        this.firstTable = tableSources.get(0);
        this.isForUpdate = isForUpdate;

        this.parentCondition = parentCondition;
        this.pivot = pivot;
        this.jsonColumn = jsonColumn;

        // The joins are collected last, once firstTable is known.
        ExpressionParser.collectJoins(this.joinList, firstTable);
    }

    public SelectSpec(
            CloneableArrayList<NamedNode> tableRefs,
            AbstractExpression havingClause,
            AbstractExpression whereClause,
            CloneableArrayList<ExpressionRef> groupByItems,
            CloneableArrayList<AbstractTaggedValue> selectItems,
            boolean distinct,
            TableReference firstTable,
            CloneableArrayList<ValueExpression> windows,
            boolean isForUpdate,
            AbstractTaggedValue parentCondition,
            AbstractTaggedValue pivot,
            boolean jsonColumn,
            DialectType dialect) {

        super(dialect);
        this.tableRefs = tableRefs;
        this.havingClause = havingClause;
        this.whereClause = whereClause;
        this.groupByItems = groupByItems;
        this.selectItems = selectItems;
        this.distinct = distinct;
        this.firstTable = firstTable;
        // The single first table becomes the only entry of the empty default tableSources list.
        this.tableSources.add(firstTable);
        this.children = windows;
        this.isForUpdate = isForUpdate;

        this.parentCondition = parentCondition;
        this.pivot = pivot;
        this.jsonColumn = jsonColumn;

        ExpressionParser.collectJoins(this.joinList, this.firstTable);
    }

    @Override
    public void visit(Visitor visitor) throws Exception {

        // Visit order: this block, its table refs, then either its sources or its siblings, then
        // HAVING, then WHERE.
        visitor.visit(this);

        for (NamedNode tableRef : getTableRefs()) {
            tableRef.visit(visitor);
        }

        // tableSources are visited only when siblings is null or empty; otherwise the siblings are
        // visited in their place.
        if (this.siblings == null || this.siblings.size() == 0) {
            for (TableReference source : tableSources) {
                source.visit(visitor);
            }
        }

        if (this.siblings != null) {
            for (TableReference join : this.siblings) {
                join.visit(visitor);
            }
        }

        if (this.havingClause != null) {
            this.havingClause.visit(visitor);
        }

        if (this.whereClause != null) {
            this.whereClause.visit(visitor);
        }
    }

    @Override
    public CloneableArrayList<NamedNode> getTableRefs() {
        // A null field returns a new empty list, so anything added to that list is lost; use
        // setTableRefsList to store refs.
        if (this.tableRefs == null) {
            return new CloneableArrayList<NamedNode>();
        }
        return this.tableRefs;
    }

    @Override
    public AbstractExpression getWhereClause() {
        return whereClause;
    }

    @Override
    public void setWhereClause(AbstractExpression value) {
        this.whereClause = value;
    }

    @Override
    public boolean isForUpdate() {
        return isForUpdate;
    }

    @Override
    public void setForUpdate(boolean value) {
        this.isForUpdate = value;
    }

    @Override
    public TableReference getFirstTable() {
        // Prefers the first entry of tableSources and falls back to the field only when the list
        // is null or empty.
        if (this.tableSources != null && this.tableSources.size() > 0) {
            return this.tableSources.get(0);
        }

        return firstTable;
    }

    @Override
    public CloneableArrayList<AbstractTaggedValue> getSelectItems() {
        return this.selectItems;
    }

    @Override
    public boolean isDistinct() {
        return this.distinct;
    }

    @Override
    public void setGroupByItems(CloneableArrayList<ExpressionRef> value) {
        this.groupByItems = value;
    }

    @Override
    public CloneableArrayList<ExpressionRef> getGroupByItems() {
        return this.groupByItems;
    }

    @Override
    public void addWhereCondition(AbstractExpression condition) {
        // Each added condition is ANDed onto the current clause, e.g. WHERE a, then adding b and
        // then c, gives (a AND b) AND c.
        if (whereClause == null) {
            this.whereClause = condition;
        } else {
            this.whereClause = new LogicalExpression(this.whereClause, LogicalOperator.And, condition);
        }
    }

    public CloneableArrayList<TableReference> getTableSources() {
        return this.tableSources;
    }

    /**
     * Replacing the list also updates firstTable, identifier and joinList from its first entry,
     * and an empty list clears them; a null list throws NullPointerException at size().
     */
    public void setTableSources(CloneableArrayList<TableReference> tableSources) {
        this.tableSources = tableSources;
        if (this.tableSources.size() > 0) {
            this.firstTable = this.tableSources.get(0);
            this.identifier = (this.firstTable != null ? this.firstTable.getTable() : null);
        } else {
            this.firstTable = null;
            this.identifier = null;
        }
        // The list is cleared before collecting, so joins from the previous first table are not
        // kept.
        this.joinList.clear();
        ExpressionParser.collectJoins(this.joinList, firstTable);
    }

    @Override
    public void setFirstTable(TableReference value) {
        // Slot 0 is replaced rather than inserted before, so the other sources keep their
        // positions.
        if (this.tableSources.size() == 0) {
            this.tableSources.add(value);
        } else {
            this.tableSources.set(0, value);
        }

        this.firstTable = value;
        this.identifier = (value != null ? value.getTable() : null);
        this.joinList.clear();
        ExpressionParser.collectJoins(this.joinList, this.firstTable);
    }

    public AbstractExpression getHavingClauseValue() {
        return this.havingClause;
    }

    @Override
    public void setTableRefsList(CloneableArrayList<NamedNode> tableRefs) {
        this.tableRefs = tableRefs;
    }

    public void setHavingClause(AbstractExpression value) {
        this.havingClause = value;
    }

    public void setSelectItems(CloneableArrayList<AbstractTaggedValue> selectItems, boolean isDistinct) {
        this.distinct = isDistinct;
        this.selectItems = selectItems;
    }

    @Override
    public Object clone() {
        // The copy starts as a block with a null dialect and gets every other field through
        // copyFrom.
        SelectSpec result = new SelectSpec(null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(StatementNode val) {
        super.copyFrom(val);

        SelectSpec from = (SelectSpec) val;

        // Each list and clause is copied with its own clone method, so replacing or adding items
        // on the copy does not change this block's lists; how deep the elements are copied depends
        // on their clone methods.
        this.tableRefs = from.tableRefs == null ? null : ((CloneableArrayList<NamedNode>) from.tableRefs.clone());
        this.havingClause = from.havingClause == null ? null : (AbstractExpression) from.havingClause.clone();
        this.whereClause = from.whereClause == null ? null : (AbstractExpression) from.whereClause.clone();
        this.groupByItems = from.groupByItems == null ? null : (CloneableArrayList<ExpressionRef>) from.groupByItems.clone();
        this.selectItems = from.selectItems == null ? null : ((CloneableArrayList<AbstractTaggedValue>) from.selectItems.clone());
        this.tableSources = from.tableSources == null ? null : ((CloneableArrayList<TableReference>) from.tableSources.clone());
        // joinList is not copied; a new list is made and rebuilt with collectJoins from the copied
        // first source.
        this.joinList = from.joinList == null ? null : new CloneableArrayList<JoinSpec>();

        // With no sources, joinList stays empty, or stays null when the original's was null.
        if (this.tableSources != null && this.tableSources.size() > 0) {
            ExpressionParser.collectJoins(this.joinList, this.tableSources.get(0));
        }

        this.isForUpdate = from.isForUpdate;
        this.distinct = from.distinct;
    }

    @Override
    public TableReference findTable(String name) {
        TableReference refName = super.findTable(name);

        // The inherited result is returned at once only when name is empty; otherwise it is
        // dropped and the search below runs.
        if (StringUtil2.isEmpty(name) && refName != null) {
            return refName;
        }

        // Slot 0 holds an alias match, slot 1 a table-name match.
        TableReference[] result = new TableReference[2];

        // The first table is searched first, then the other sources, then the joins, each stage
        // only until an alias match is found. A table-name match is returned only if no alias
        // matches; e.g. with sources "orders o" and "o", asking for "o" returns the first source
        // through its alias.
        this.searchTable(this.getFirstTable(), name, result);

        if (result[0] == null && this.getTableSources() != null) {
            for (TableReference source : this.getTableSources()) {
                this.searchTable(source, name, result);

                if (result[0] != null) {
                    break;
                }
            }
        }

        if (result[0] == null && this.getJoins() != null) {
            for (JoinSpec join : this.getJoins()) {
                // A join is searched through the reference that getColumnInfo returns.
                this.searchTable(join.getColumnInfo(), name, result);

                if (result[0] != null) {
                    break;
                }
            }
        }

        if (result[0] != null) {
            return result[0];
        }

        return result[1];
    }

    /**
     * Walks a chain of references by following each condition's getColumnInfo. At every step an
     * alias match on the reference or on its parent ends the walk in slot 0. A table-name match on
     * the reference fills slot 1 only while it is empty, and a parent's table-name match replaces
     * slot 1 whenever it occurs.
     */
    private void searchTable(TableReference source, String name, TableReference[] result) {
        TableReference next = source;

        while (next != null) {
            if (StringUtil2.namesMatch(name, next.getAlias())) {
                result[0] = next;
                break;
            }

            if (result[1] == null && StringUtil2.namesMatch(name, next.getTable())) {
                result[1] = next;
            }

            if (next.getParent() != null) {
                TableReference parent = next.getParent();

                if (StringUtil2.namesMatch(name, parent.getAlias())) {
                    result[0] = next.getParent();
                    break;
                }

                if (StringUtil2.namesMatch(name, parent.getTable())) {
                    result[1] = next.getParent();
                }
            }

            // The chain ends at the first reference with no condition.
            if (next.hasCondition()) {
                next = next.getCondition().getColumnInfo();
            } else {
                next = null;
            }
        }
    }

    @Override
    public CloneableArrayList<JoinSpec> getJoins() {
        return this.joinList;
    }

    @Override
    public boolean isValid() {
        // Validity is decided entirely by ExpressionParser.isValid.
        return ExpressionParser.isValid(this);
    }

    /**
     * Appends without updating firstTable or joinList, unlike setTableSources and setFirstTable;
     * an entry added to an empty list still becomes what getFirstTable returns.
     */
    public void addTableSource(TableReference tableSource) {
        this.tableSources.add(tableSource);
    }
}
