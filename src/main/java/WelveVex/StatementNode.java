package WelveVex;

/**
 * A statement whose attributes are the columns it reads or writes, such as a select, an update or
 * a call: an AbstractNode under the name its callers use.
 */
public abstract class StatementNode extends AbstractNode
{
	protected StatementNode(SqlDialect dialect)
	{
		super(dialect);
	}

	protected void copyFrom(StatementNode source)
	{
		super.copyFrom(source);
	}

	/**
	 * The columns of the statement: its attributes.
	 */
	public CloneableArrayList<NamedNode> getColumns()
	{
		return getAttributes();
	}

	/**
	 * The condition of the statement: its value node.
	 */
	public AbstractExpression getCriteria()
	{
		return getValueNode();
	}

	public AbstractExpression getCondition()
	{
		return getCriteria();
	}

	public AbstractExpression getWhere()
	{
		return getCriteria();
	}

	public CloneableArrayList<NamedNode> getSelectList()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getTableRefs()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getColumnItems()
	{
		return getColumns();
	}

	public CloneableArrayList<NamedNode> getItems()
	{
		return getColumns();
	}

	/**
	 * Replaces the columns of the statement: its attributes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setItems(CloneableArrayList items)
	{
		setAttributes(items);
	}

	/**
	 * Sets the table the statement works on: its parent.
	 */
	public void setTable(TableReference table)
	{
		this.parent = table;
	}

	/**
	 * Sets the condition of the statement: its value node.
	 */
	public void setWhere(AbstractExpression condition)
	{
		setValueNode(condition);
	}

	public void setCriteria(AbstractExpression condition)
	{
		setValueNode(condition);
	}

	/**
	 * ANDs the condition onto the condition of the statement, or makes it the condition when
	 * there is none.
	 */
	public void addCondition(AbstractExpression condition)
	{
		AbstractExpression criteria = getCriteria();
		setCriteria(criteria == null ? condition : new LogicalExpression(criteria, LogicalOperator.And, condition));
	}

	/**
	 * The values the statement takes: its children.
	 */
	public CloneableArrayList<ValueExpression> getParameters()
	{
		return getChildren();
	}

	/**
	 * The column of the statement with that name, in the table with that name or alias when one
	 * is given, or null.
	 */
	public NamedNode findColumn(String table, String name)
	{
		return findAttribute(table, name);
	}

	/**
	 * The alias of the table known by that name or alias, or the name itself when no table of the
	 * statement has it.
	 */
	public String resolveAlias(String name)
	{
		TableReference table = findTable(name);
		return table != null && table.getAlias() != null ? table.getAlias() : name;
	}

	public TableReference resolveTable(String name)
	{
		return findTable(name);
	}

	public TableReference tableNamed(String name)
	{
		return findTable(name);
	}

	/**
	 * The table the statement reads or writes: its parent.
	 */
	public TableReference getFirstTable()
	{
		return getParent();
	}

	public TableReference getTargetTable()
	{
		return getFirstTable();
	}

	public TableReference getTableInfo()
	{
		return getFirstTable();
	}

	/**
	 * Whether the columns of the statement are told apart by their table, as in "orders.id": it
	 * joins its table with others.
	 */
	public boolean usesTablePrefix()
	{
		TableReference table = getFirstTable();
		return table != null && table.isJoin();
	}

	/**
	 * The table of the statement known by that name or alias, or null.
	 */
	public TableReference findTable(String name)
	{
		TableReference table = findNode(name);
		if (table == null || table instanceof TableReference)
			return table;
		return new TableReference(table);
	}
}
