package WelveVex;

/**
 * A statement that returns rows: a single SELECT or a set operation over two queries. The ORDER
 * BY items, LIMIT and OFFSET belong to the query as a whole; the first table is the parent table
 * of the node.
 */
public abstract class Query extends StatementNode
{
	protected CloneableArrayList<ExpressionRef> orderBy = new CloneableArrayList<ExpressionRef>();
	protected AbstractTaggedValue limit;
	protected AbstractTaggedValue offset;
	private CloneableArrayList<ExpressionRef> expressions;
	private boolean simple = true;
	private ProcessingState processingState;

	protected Query(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Hands the query and everything it holds to the visitor.
	 */
	public abstract void accept(Visitor visitor) throws Exception;

	@Override
	public void visit(Visitor visitor) throws Exception
	{
		accept(visitor);
	}

	/**
	 * The joins that follow the first table; a query without a join list of its own has none.
	 */
	public CloneableArrayList<JoinSpec> getJoins()
	{
		return new CloneableArrayList<JoinSpec>();
	}

	/**
	 * Replaces the select list, which getColumns returns: by default the node's attributes.
	 */
	public void setJoins(CloneableArrayList<NamedNode> items)
	{
		setAttributes(items);
	}

	public CloneableArrayList<ExpressionRef> getExpressions()
	{
		return expressions;
	}

	public void setExpressions(CloneableArrayList<ExpressionRef> list)
	{
		this.expressions = list;
	}

	/**
	 * The table the query reads first, or null when it reads none.
	 */
	public TableReference getMeta()
	{
		return getParent();
	}

	public TableReference getFirstTable()
	{
		return getMeta();
	}

	public TableReference getTableName()
	{
		return getMeta();
	}

	/**
	 * The table source named by the given alias or table name, or null.
	 */
	public TableReference findTable(String name)
	{
		return findNode(name);
	}

	public TableReference lookup(String name)
	{
		return findTable(name);
	}

	/**
	 * The parameters of the query.
	 */
	public CloneableArrayList<ValueExpression> getValues()
	{
		return getChildren();
	}

	public CloneableArrayList<ExpressionRef> getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(CloneableArrayList<ExpressionRef> orderBy)
	{
		this.orderBy = orderBy;
	}

	public AbstractTaggedValue getLimit()
	{
		return limit;
	}

	public void setLimit(AbstractTaggedValue limit)
	{
		this.limit = limit;
	}

	public AbstractTaggedValue getOffset()
	{
		return offset;
	}

	public void setOffset(AbstractTaggedValue offset)
	{
		this.offset = offset;
	}

	/**
	 * The row limit as a number: -1 without a limit or when it is not a constant.
	 */
	public int getLimitCount()
	{
		return toCount(limit);
	}

	/**
	 * The rows skipped as a number: -1 without an offset or when it is not a constant.
	 */
	public int getOffsetCount()
	{
		return toCount(offset);
	}

	private static int toCount(AbstractTaggedValue value)
	{
		if (value == null || !value.isConstant())
			return -1;
		try
		{
			return value.getTagValue().getInt(-1);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public boolean hasRowLimit()
	{
		return limit != null;
	}

	/**
	 * ORDER BY items, LIMIT and OFFSET are cloned, so the copy can be rewritten on its own.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void copyFrom(StatementNode source)
	{
		super.copyFrom(source);
		Query other = (Query) source;
		this.orderBy = (other.orderBy == null) ? null : (CloneableArrayList<ExpressionRef>) other.orderBy.clone();
		this.limit = (other.limit == null) ? null : (AbstractTaggedValue) other.limit.clone();
		this.offset = (other.offset == null) ? null : (AbstractTaggedValue) other.offset.clone();
		this.expressions = other.expressions;
		this.simple = other.simple;
		this.processingState = other.processingState;
	}

	/**
	 * The items of the select list, under the names the rewriters use.
	 */
	public CloneableArrayList<NamedNode> getSelectList()
	{
		return getColumns();
	}

	/**
	 * True when the select list asks for the identity of the last inserted row, with
	 * SCOPE_IDENTITY() or LAST_INSERT_ID().
	 */
	public boolean isLastResultQuery()
	{
		String fx = SystemFunctions.findIdentityFunction(this);
		return SystemFunctions.SCOPE_IDENTITY_FUNCTION.equalsIgnoreCase(fx)
				|| SystemFunctions.LAST_INSERT_ID_FUNCTION.equalsIgnoreCase(fx);
	}

	public CloneableArrayList<NamedNode> getTableRefs()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getItems()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getNamedNodes()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getSelectExprs()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getSelectExpressions()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getList()
	{
		return getColumns();
	}

	/**
	 * Replaces the select list; the items of any list are taken as named items.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setTableRefs(CloneableArrayList items)
	{
		setJoins((CloneableArrayList<NamedNode>) items);
	}

	@SuppressWarnings("rawtypes")
	public void setColumns(CloneableArrayList items)
	{
		setTableRefs(items);
	}

	@SuppressWarnings("rawtypes")
	public void setList(CloneableArrayList items)
	{
		setTableRefs(items);
	}

	/**
	 * True when the select list holds a "*" item.
	 */
	public boolean hasWildcard()
	{
		for (NamedNode item : getColumns())
		{
			if (item != null && item.isWildcard())
				return true;
		}
		return false;
	}

	/**
	 * A set operation has no WHERE of its own; a SELECT returns its condition.
	 */
	public AbstractExpression getWhereClause()
	{
		return null;
	}

	public AbstractExpression getWhere()
	{
		return getWhereClause();
	}

	public AbstractExpression getCondition()
	{
		return getWhereClause();
	}

	public AbstractExpression getHavingClause()
	{
		return null;
	}

	public AbstractExpression getHavingList()
	{
		return getHavingClause();
	}

	/**
	 * The GROUP BY expressions; a set operation has none.
	 */
	public CloneableArrayList<AbstractTaggedValue> getSelectItems()
	{
		return null;
	}

	public CloneableArrayList<AbstractTaggedValue> getGroupBy()
	{
		return getSelectItems();
	}

	public CloneableArrayList<AbstractTaggedValue> getGroupByColumns()
	{
		return getSelectItems();
	}

	public CloneableArrayList<AbstractTaggedValue> getGroupByExprs()
	{
		return getSelectItems();
	}

	public CloneableArrayList<AbstractTaggedValue> getGroupByList()
	{
		return getSelectItems();
	}

	public boolean isDistinct()
	{
		return false;
	}

	/**
	 * The ORDER BY items, under the names the rewriters use.
	 */
	public CloneableArrayList<ExpressionRef> getGroupByItems()
	{
		return orderBy;
	}

	public void setGroupByItems(CloneableArrayList<ExpressionRef> value)
	{
		this.orderBy = value;
	}

	public CloneableArrayList<ExpressionRef> getOrderByItems()
	{
		return orderBy;
	}

	public CloneableArrayList<ExpressionRef> getOrderByColumns()
	{
		return orderBy;
	}

	public CloneableArrayList<ExpressionRef> getFroms()
	{
		return orderBy;
	}

	public void setFroms(CloneableArrayList<ExpressionRef> value)
	{
		this.orderBy = value;
	}

	public AbstractTaggedValue getLimitExpr()
	{
		return limit;
	}

	public AbstractTaggedValue getRowCount()
	{
		return limit;
	}

	public AbstractTaggedValue getLimitValue()
	{
		return limit;
	}

	public AbstractTaggedValue getTop()
	{
		return limit;
	}

	public void setLimitValue(AbstractTaggedValue value)
	{
		this.limit = value;
	}

	public void setTop(AbstractTaggedValue value)
	{
		this.limit = value;
	}

	public AbstractTaggedValue getOffsetExpr()
	{
		return offset;
	}

	public AbstractTaggedValue getRowOffset()
	{
		return offset;
	}

	public void setOffsetValue(AbstractTaggedValue value)
	{
		this.offset = value;
	}

	/**
	 * The table sources of the FROM clause; a set operation answers with its first table.
	 */
	public CloneableArrayList<TableReference> getTableSources()
	{
		CloneableArrayList<TableReference> sources = new CloneableArrayList<TableReference>();
		if (getFirstTable() != null)
			sources.add(getFirstTable());
		return sources;
	}

	public CloneableArrayList<TableReference> getFromClause()
	{
		return getTableSources();
	}

	public CloneableArrayList<TableReference> getSources()
	{
		return getTableSources();
	}

	public CloneableArrayList<TableReference> getFromTables()
	{
		return getTableSources();
	}

	public CloneableArrayList<TableReference> getTables()
	{
		return getTableSources();
	}

	public TableReference getSource()
	{
		return getFirstTable();
	}

	public TableReference getTable()
	{
		return getFirstTable();
	}

	public TableReference getTargetTable()
	{
		return getFirstTable();
	}

	public void setFirstTable(TableReference table)
	{
		setParent(table);
	}

	public void setTable(TableReference table)
	{
		setFirstTable(table);
	}

	public void setSource(TableReference source)
	{
		setFirstTable(source);
	}

	public void setFrom(TableReference table)
	{
		setFirstTable(table);
	}

	public AbstractExpression getHaving()
	{
		return getHavingClause();
	}

	public void setOrderByItems(CloneableArrayList<ExpressionRef> value)
	{
		this.orderBy = value;
	}

	/**
	 * True when a table source is itself a query.
	 */
	public boolean hasDerivedTables()
	{
		for (TableReference source : getTableSources())
		{
			if (source != null && source.hasNested())
				return true;
		}
		return false;
	}

	/**
	 * The column references in the ON conditions of the joins, in join order.
	 */
	public CloneableArrayList<NamedNode> getJoinConditions()
	{
		CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
		for (JoinSpec join : getJoins())
		{
			if (join.hasCondition())
				collectColumns(join.getCondition(), columns);
		}
		return columns;
	}

	private static void collectColumns(AbstractTaggedValue value, CloneableArrayList<NamedNode> columns)
	{
		if (value instanceof NamedNode)
			columns.add((NamedNode) value);
		else if (value instanceof ComparisonCondition)
		{
			collectColumns(((ComparisonCondition) value).getLeft(), columns);
			collectColumns(((ComparisonCondition) value).getRight(), columns);
		}
		else if (value instanceof LogicalExpression)
		{
			collectColumns(((LogicalExpression) value).getLeft(), columns);
			collectColumns(((LogicalExpression) value).getRight(), columns);
		}
		else if (value instanceof NotExpression)
			collectColumns(((NotExpression) value).getWrapped(), columns);
	}

	public boolean hasJoins()
	{
		return getJoins() != null && getJoins().size() > 0;
	}

	/**
	 * The parameters of the query, under the names the rewriters use.
	 */
	public CloneableArrayList<ValueExpression> getPlaceholders()
	{
		return getChildren();
	}

	public CloneableArrayList<ValueExpression> getParameters()
	{
		return getChildren();
	}

	public void setPlaceholders(CloneableArrayList<ValueExpression> values)
	{
		setChildren(values);
	}

	public void addValue(ValueExpression value)
	{
		if (children == null)
			children = new CloneableArrayList<ValueExpression>();
		children.add(value);
	}

	public SqlDialect getComments()
	{
		return getContext();
	}

	public SqlDialect getDialect()
	{
		return getContext();
	}

	public void setRowCount(AbstractTaggedValue value)
	{
		this.limit = value;
	}

	public void setRowOffset(AbstractTaggedValue value)
	{
		this.offset = value;
	}

	public boolean getSelectModifier()
	{
		return isDistinct();
	}

	public CloneableArrayList<TableReference> getTableNames()
	{
		return getTableSources();
	}

	public TableReference getTableInfo()
	{
		return getFirstTable();
	}

	/**
	 * The shared-lock flag of a SELECT; a set operation takes no lock of its own.
	 */
	public boolean getWithClause()
	{
		return false;
	}

	/**
	 * The ORDER BY items; never null: with none a new empty list is returned, and additions to it
	 * are not kept.
	 */
	public CloneableArrayList<ExpressionRef> getEntries()
	{
		if (orderBy == null)
			return new CloneableArrayList<ExpressionRef>();
		return orderBy;
	}

	/**
	 * The row limit as a number, or -1 when there is no LIMIT or its value is not known before the
	 * query runs.
	 */
	public int getPageSize()
	{
		if (limit == null || !limit.isConstructed())
			return -1;
		try
		{
			return limit.getTagValue().getInt(-1);
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	/**
	 * A query is simple until it is marked otherwise, as when it is regenerated after a rewrite.
	 */
	public boolean isSimple()
	{
		return simple;
	}

	public void setSimple(boolean simple)
	{
		this.simple = simple;
	}

	/**
	 * True when some branch has a derived table, a nested join source, or a subquery in WHERE or
	 * HAVING, so the query must be rewritten against the columns of its tables.
	 */
	public boolean needsRewrite()
	{
		return QueryRewriter.needsRewrite(this);
	}

	/**
	 * The row range that takes the place of LIMIT and OFFSET for a dialect without them.
	 */
	public void setProcessingState(ProcessingState processingState)
	{
		this.processingState = processingState;
	}

	/**
	 * The FOR UPDATE flag of a SELECT; a set operation takes no lock of its own.
	 */
	public boolean isForUpdate()
	{
		return false;
	}

	/**
	 * The named items anywhere in the select list, WHERE and HAVING, function arguments and
	 * operands included, whose name or alias is the one given, without regard to case; a null
	 * criterion is not checked.
	 */
	public CloneableArrayList<NamedNode> findNodes(String name, String alias)
	{
		CloneableArrayList<NamedNode> found = new CloneableArrayList<NamedNode>();
		for (NamedNode item : getColumns())
			collectNodes(item, name, alias, found);
		collectNodes(getWhereClause(), name, alias, found);
		collectNodes(getHavingClause(), name, alias, found);
		return found;
	}

	private static void collectNodes(AbstractTaggedValue value, String name, String alias,
			CloneableArrayList<NamedNode> found)
	{
		if (value instanceof NamedNode)
		{
			NamedNode node = (NamedNode) value;
			if ((name != null && name.equalsIgnoreCase(node.getName()))
					|| (alias != null && alias.equalsIgnoreCase(node.getAlias())))
				found.add(node);
			if (node instanceof FunctionExpression)
			{
				for (AbstractTaggedValue arg : ((FunctionExpression) node).getArgs())
					collectNodes(arg, name, alias, found);
			}
			else
				collectNodes(node.getParent(), name, alias, found);
		}
		else if (value instanceof ComparisonCondition)
		{
			collectNodes(((ComparisonCondition) value).getLeft(), name, alias, found);
			collectNodes(((ComparisonCondition) value).getRight(), name, alias, found);
		}
		else if (value instanceof LogicalExpression)
		{
			collectNodes(((LogicalExpression) value).getLeft(), name, alias, found);
			collectNodes(((LogicalExpression) value).getRight(), name, alias, found);
		}
		else if (value instanceof NotExpression)
			collectNodes(((NotExpression) value).getWrapped(), name, alias, found);
		else if (value instanceof BinaryExpression2)
		{
			collectNodes(((BinaryExpression2) value).getLeft(), name, alias, found);
			collectNodes(((BinaryExpression2) value).getRight(), name, alias, found);
		}
	}
}
