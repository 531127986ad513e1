package WelveVex;

/**
 * The join that links a table source to the next one in a FROM clause: the kind of join, the
 * joined table and the ON condition. The joined table carries the next join in turn, so a FROM
 * clause is a chain of tables and joins. A join written with USING (a, b) keeps those names too;
 * its condition compares the columns of that name on both sides.
 */
public class JoinSpec implements Convertible
{
	private final JoinType joinType;
	private final TableReference table;
	private final AbstractExpression condition;
	private final boolean strict;
	private final boolean natural;
	private String[] usingNames;

	public JoinSpec(JoinType joinType, TableReference table, AbstractExpression condition)
	{
		this(joinType, table, condition, false, false);
	}

	/**
	 * strict marks a join written with an explicit keyword, natural a NATURAL join.
	 */
	public JoinSpec(JoinType joinType, TableReference table, AbstractExpression condition, boolean strict, boolean natural)
	{
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
		this.strict = strict;
		this.natural = natural;
	}

	public JoinType getJoinType()
	{
		return joinType;
	}

	public TableReference getTable()
	{
		return table;
	}

	public AbstractExpression getCondition()
	{
		return condition;
	}

	public boolean isStrict()
	{
		return strict;
	}

	public boolean isNatural()
	{
		return natural || joinType == JoinType.NATURAL;
	}

	/**
	 * LEFT, RIGHT and FULL joins keep the rows that find no match.
	 */
	public boolean isOuter()
	{
		return joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
	}

	public boolean hasCondition()
	{
		return condition != null;
	}

	/**
	 * The table and the condition are cloned, so the copy shares no node with this join.
	 */
	@Override
	public Object clone()
	{
		JoinSpec copy = new JoinSpec(joinType, table == null ? null : (TableReference) table.clone(),
				condition == null ? null : (AbstractExpression) condition.clone(), strict, natural);
		copy.usingNames = usingNames == null ? null : usingNames.clone();
		return copy;
	}

	/**
	 * The column names of a USING (a, b) join, or null for a join written another way.
	 */
	public String[] getUsingNames()
	{
		return usingNames;
	}

	public void setUsingNames(String[] names)
	{
		this.usingNames = names;
	}

	public JoinType getType()
	{
		return joinType;
	}

	public JoinType getName()
	{
		return joinType;
	}

	public TableReference getJoinedColumn()
	{
		return table;
	}

	public TableReference getRightTable()
	{
		return table;
	}

	public TableReference getTableRef()
	{
		return table;
	}

	public TableReference getRootTable()
	{
		return table;
	}

	public AbstractExpression getOnCondition()
	{
		return condition;
	}

	public AbstractExpression getOnClause()
	{
		return condition;
	}

	public AbstractExpression getOnExpression()
	{
		return condition;
	}

	public AbstractExpression getJoinCondition()
	{
		return condition;
	}

	public AbstractExpression getExpression()
	{
		return condition;
	}

	public boolean getFlagA()
	{
		return strict;
	}

	public boolean getFlagB()
	{
		return natural;
	}

	public TableReference getTableName()
	{
		return table;
	}

	public TableReference getSource()
	{
		return table;
	}

	public TableReference getColumnInfo()
	{
		return table;
	}

	/**
	 * The first flag under the names the rewriters use when they rebuild a join: isStrict.
	 */
	public boolean getUsingColumns()
	{
		return strict;
	}

	public boolean getUsingList()
	{
		return strict;
	}

	public boolean getUsing()
	{
		return strict;
	}

	public boolean getColumns()
	{
		return strict;
	}

	public boolean getFlags()
	{
		return strict;
	}

	/**
	 * The second flag under the names the rewriters use when they rebuild a join: isNatural.
	 */
	public boolean getHints()
	{
		return natural;
	}

	public boolean getHint()
	{
		return natural;
	}

	public boolean getJoinHint()
	{
		return natural;
	}

	public boolean getAliasList()
	{
		return natural;
	}
}
