package WelveVex;

/**
 * One SELECT: its select list, table sources and joins, WHERE, GROUP BY, HAVING and ORDER BY,
 * with DISTINCT and the FOR UPDATE and shared lock flags. The join list is always rebuilt from
 * the first table source.
 */
public class SelectQuery extends Query
{
	private CloneableArrayList<NamedNode> tableRefs;
	private AbstractExpression havingClause;
	private AbstractExpression whereClause;
	private CloneableArrayList<AbstractTaggedValue> selectItems = new CloneableArrayList<AbstractTaggedValue>();
	private CloneableArrayList<TableReference> tableSources = new CloneableArrayList<TableReference>();
	private CloneableArrayList<JoinSpec> joinList = new CloneableArrayList<JoinSpec>();
	private boolean forUpdate = false;
	private boolean distinct = false;
	private boolean shared = false;

	public SelectQuery(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * tableRefs is the select list, selectItems the GROUP BY expressions and groupByItems the
	 * ORDER BY items; children are the parameters.
	 */
	public SelectQuery(CloneableArrayList<NamedNode> tableRefs, AbstractExpression havingClause,
			AbstractExpression whereClause, CloneableArrayList<ExpressionRef> groupByItems,
			CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct,
			CloneableArrayList<TableReference> tableSources, CloneableArrayList<ValueExpression> children,
			boolean forUpdate, AbstractTaggedValue limit, AbstractTaggedValue offset, boolean shared,
			SqlDialect dialect)
	{
		super(dialect);
		init(tableRefs, havingClause, whereClause, groupByItems, selectItems, distinct, children, forUpdate, limit,
				offset, shared);
		this.tableSources = (tableSources == null) ? new CloneableArrayList<TableReference>() : tableSources;
		this.parent = (tableSources != null && tableSources.size() > 0) ? tableSources.get(0) : null;
		collectJoins();
	}

	public SelectQuery(CloneableArrayList<NamedNode> tableRefs, AbstractExpression havingClause,
			AbstractExpression whereClause, CloneableArrayList<ExpressionRef> groupByItems,
			CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct, TableReference firstTable,
			CloneableArrayList<ValueExpression> children, boolean forUpdate, AbstractTaggedValue limit,
			AbstractTaggedValue offset, boolean shared, SqlDialect dialect)
	{
		super(dialect);
		init(tableRefs, havingClause, whereClause, groupByItems, selectItems, distinct, children, forUpdate, limit,
				offset, shared);
		// The single-table form also seeds tableSources, so getFirstTable and the parent agree.
		this.parent = firstTable;
		this.tableSources.add(firstTable);
		collectJoins();
	}

	private void init(CloneableArrayList<NamedNode> tableRefs, AbstractExpression havingClause,
			AbstractExpression whereClause, CloneableArrayList<ExpressionRef> groupByItems,
			CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct,
			CloneableArrayList<ValueExpression> children, boolean forUpdate, AbstractTaggedValue limit,
			AbstractTaggedValue offset, boolean shared)
	{
		this.tableRefs = tableRefs;
		this.havingClause = havingClause;
		this.whereClause = whereClause;
		this.orderBy = groupByItems;
		this.selectItems = selectItems;
		this.distinct = distinct;
		this.children = children;
		this.forUpdate = forUpdate;
		this.limit = limit;
		this.offset = offset;
		this.shared = shared;
	}

	/**
	 * Collects the joins of the first table's chain: each table's join leads to the next table.
	 */
	private void collectJoins()
	{
		if (joinList == null)
			return;
		joinList.clear();
		TableReference next = getFirstTable();
		while (next != null && next.hasCondition())
		{
			JoinSpec join = next.getCondition();
			joinList.add(join);
			next = join.getTable();
		}
	}

	/**
	 * The query is visited before its select list, tables and conditions.
	 */
	@Override
	public void accept(Visitor visitor) throws Exception
	{
		visitor.visit(this);

		for (NamedNode tableRef : getTableRefs())
			tableRef.visit(visitor);

		// The sibling list, when there is one, takes the place of the table sources.
		if (this.siblings == null || this.siblings.size() == 0)
		{
			for (TableReference source : tableSources)
				source.visit(visitor);
		}
		else
		{
			for (TableReference join : this.siblings)
				join.visit(visitor);
		}

		if (this.havingClause != null)
			this.havingClause.visit(visitor);

		if (this.whereClause != null)
			this.whereClause.visit(visitor);
	}

	/**
	 * Never null: with no select list a new empty list is returned, and additions to it are not
	 * kept.
	 */
	@Override
	public CloneableArrayList<NamedNode> getTableRefs()
	{
		if (this.tableRefs == null)
			return new CloneableArrayList<NamedNode>();
		return this.tableRefs;
	}

	public void setTableRefsList(CloneableArrayList<NamedNode> tableRefs)
	{
		this.tableRefs = tableRefs;
	}

	@Override
	public CloneableArrayList<NamedNode> getAttributes()
	{
		return getTableRefs();
	}

	@Override
	public CloneableArrayList<NamedNode> getColumns()
	{
		return getTableRefs();
	}

	@Override
	public void setJoins(CloneableArrayList<NamedNode> items)
	{
		this.tableRefs = items;
	}

	@Override
	public CloneableArrayList<JoinSpec> getJoins()
	{
		return this.joinList;
	}

	@Override
	public AbstractExpression getWhereClause()
	{
		return whereClause;
	}

	public void setWhereClause(AbstractExpression value)
	{
		this.whereClause = value;
	}

	/**
	 * The value node of a query is its WHERE condition, as for the other statements.
	 */
	@Override
	public AbstractExpression getValueNode()
	{
		return whereClause;
	}

	@Override
	public void setValueNode(AbstractExpression value)
	{
		this.whereClause = value;
	}

	/**
	 * Each extra condition is ANDed on top, so repeated calls build ((a AND b) AND c).
	 */
	public void addWhereCondition(AbstractExpression condition)
	{
		if (whereClause == null)
			this.whereClause = condition;
		else
			this.whereClause = new LogicalExpression(this.whereClause, LogicalOperator.And, condition);
	}

	@Override
	public AbstractExpression getHavingClause()
	{
		return havingClause;
	}

	public void setHavingClause(AbstractExpression value)
	{
		this.havingClause = value;
	}

	public boolean isForUpdate()
	{
		return forUpdate;
	}

	public void setForUpdate(boolean value)
	{
		this.forUpdate = value;
	}

	public boolean isShared()
	{
		return shared;
	}

	/**
	 * Marks a SELECT ... LOCK IN SHARE MODE.
	 */
	public void setShared(boolean value)
	{
		this.shared = value;
	}

	@Override
	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	/**
	 * The GROUP BY expressions.
	 */
	@Override
	public CloneableArrayList<AbstractTaggedValue> getSelectItems()
	{
		return this.selectItems;
	}

	public void setSelectItems(CloneableArrayList<AbstractTaggedValue> selectItems, boolean distinct)
	{
		this.distinct = distinct;
		this.selectItems = selectItems;
	}

	/**
	 * The items set with setSelectItems and their flag, under the names ReferenceFilter uses.
	 */
	public CloneableArrayList<AbstractTaggedValue> getSelectAllItems()
	{
		return getSelectItems();
	}

	public boolean isSelectAll()
	{
		return isDistinct();
	}

	public void setSelectAll(boolean value)
	{
		setDistinct(value);
	}

	@Override
	public CloneableArrayList<TableReference> getTableSources()
	{
		return this.tableSources;
	}

	/**
	 * An empty list clears the first table and the identifier; the joins are collected again.
	 */
	public void setTableSources(CloneableArrayList<TableReference> tableSources)
	{
		this.tableSources = tableSources;
		this.parent = tableSources.size() > 0 ? tableSources.get(0) : null;
		this.identifier = (this.parent != null) ? this.parent.getTable() : null;
		collectJoins();
	}

	/**
	 * Only the list is changed; the first table and the join list stay as they are.
	 */
	public void addTableSource(TableReference tableSource)
	{
		this.tableSources.add(tableSource);
	}

	/**
	 * Index 0 of the table sources wins over the parent field.
	 */
	@Override
	public TableReference getFirstTable()
	{
		if (this.tableSources != null && this.tableSources.size() > 0)
			return this.tableSources.get(0);
		return this.parent;
	}

	@Override
	public TableReference getMeta()
	{
		return getFirstTable();
	}

	/**
	 * Sets or replaces slot 0 of the table sources; the other sources stay in place.
	 */
	@Override
	public void setFirstTable(TableReference value)
	{
		if (this.tableSources.size() == 0)
			this.tableSources.add(value);
		else
			this.tableSources.set(0, value);
		this.parent = value;
		this.identifier = (value != null) ? value.getTable() : null;
		collectJoins();
	}

	@Override
	public void setParent(TableReference value)
	{
		setFirstTable(value);
	}

	@Override
	public Object clone()
	{
		SelectQuery result = new SelectQuery((SqlDialect) null);
		result.copyFrom(this);
		return result;
	}

	/**
	 * Every clause is cloned; the join list is rebuilt from the cloned first source so that it
	 * points at the cloned nodes.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(StatementNode source)
	{
		super.copyFrom(source);
		if (!(source instanceof SelectQuery))
			return;
		SelectQuery from = (SelectQuery) source;
		this.tableRefs = (from.tableRefs == null) ? null : (CloneableArrayList<NamedNode>) from.tableRefs.clone();
		this.havingClause = (from.havingClause == null) ? null : (AbstractExpression) from.havingClause.clone();
		this.whereClause = (from.whereClause == null) ? null : (AbstractExpression) from.whereClause.clone();
		this.selectItems = (from.selectItems == null) ? null
				: (CloneableArrayList<AbstractTaggedValue>) from.selectItems.clone();
		this.tableSources = (from.tableSources == null) ? null
				: (CloneableArrayList<TableReference>) from.tableSources.clone();
		if (this.tableSources != null && this.tableSources.size() > 0)
			this.parent = this.tableSources.get(0);
		this.joinList = (from.joinList == null) ? null : new CloneableArrayList<JoinSpec>();
		collectJoins();
		this.forUpdate = from.forUpdate;
		this.distinct = from.distinct;
		this.shared = from.shared;
	}

	/**
	 * An alias match wins over a table-name match, even one found earlier; the first table and
	 * its join chain are searched first, then the other sources.
	 */
	@Override
	public TableReference findTable(String name)
	{
		TableReference refName = super.findTable(name);
		if ((name == null || name.length() == 0) && refName != null)
			return refName;

		// Slot 0 holds an alias match, slot 1 a table-name match.
		TableReference[] result = new TableReference[2];
		searchTable(getFirstTable(), name, result);

		if (result[0] == null && getTableSources() != null)
		{
			for (TableReference source : getTableSources())
			{
				searchTable(source, name, result);
				if (result[0] != null)
					break;
			}
		}

		if (result[0] == null && this.joinList != null)
		{
			for (JoinSpec join : this.joinList)
			{
				searchTable(join.getTable(), name, result);
				if (result[0] != null)
					break;
			}
		}

		if (result[0] != null)
			return result[0];
		return result[1];
	}

	/**
	 * Walks one source and its join chain, checking each table and its direct parent.
	 */
	private void searchTable(TableReference source, String name, TableReference[] result)
	{
		TableReference next = source;
		while (next != null)
		{
			if (namesMatch(name, next.getAlias()))
			{
				result[0] = next;
				break;
			}
			if (result[1] == null && namesMatch(name, next.getTable()))
				result[1] = next;

			TableReference parentTable = next.getParent();
			if (parentTable != null)
			{
				if (namesMatch(name, parentTable.getAlias()))
				{
					result[0] = parentTable;
					break;
				}
				if (namesMatch(name, parentTable.getTable()))
					result[1] = parentTable;
			}

			next = next.hasCondition() ? next.getCondition().getTable() : null;
		}
	}

	/**
	 * Names match without regard to case; a null name matches nothing.
	 */
	private static boolean namesMatch(String name, String other)
	{
		return name != null && other != null && name.equalsIgnoreCase(other);
	}

	public AbstractExpression getHaving()
	{
		return havingClause;
	}

	public boolean getForUpdate()
	{
		return forUpdate;
	}

	public void setWhere(AbstractExpression value)
	{
		setWhereClause(value);
	}

	public void addWhere(AbstractExpression condition)
	{
		addWhereCondition(condition);
	}

	@Override
	public boolean getWithClause()
	{
		return shared;
	}
}
