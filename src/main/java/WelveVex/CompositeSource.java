/*
 * Represents two queries combined by a SetOperator descriptor, with the left query giving the
 * result's shape. The constructor and setRight add each side's value expressions to the inherited
 * children list. Table lookups, columns, joins and metadata are delegated to the left query, and
 * visitors walk the left side and then the right. Offset and limit come from the combined query
 * itself, not from either side.
 */
package WelveVex;

public class CompositeSource extends Query
{
	public CompositeSource(Query left, SqlDialect dialect)
	{
		super(dialect);
		this.left = left;

		if(this.left != null && this.left.getValues() != null)
		{
			for(ValueExpression ve : this.left.getValues())
				children.add(ve);
		}
	}

	/**
	 * The rows the combined result skips: its offset, 0 without one.
	 */
	public int getLowerBound() throws Exception
	{
		AbstractTaggedValue offset = getOffset();
		return offset == null ? 0 : offset.evaluate().getInt(0);
	}

	/**
	 * The rows the combined result returns at most: its limit, 0 without one.
	 */
	public int getUpperBound() throws Exception
	{
		AbstractTaggedValue limit = getLimit();
		return limit == null ? 0 : limit.evaluate().getInt(0);
	}

	public void accept(Visitor visitor) throws Exception
	{
		if(left != null)
			left.accept(visitor);

		if(right != null)
			right.accept(visitor);
	}

	/**
	 * Needs a non-null left query, because lookup, getJoins and getMeta all dereference it
	 * directly.
	 */
	public TableReference lookup(String name)
	{
		return left.lookup(name);
	}

	public CloneableArrayList<NamedNode> getColumns()
	{
		return getLeft().getColumns();
	}

	public CloneableArrayList<JoinSpec> getJoins()
	{
		return left.getJoins();
	}

	public TableReference getMeta()
	{
		return left.getMeta();
	}

	public void setJoins(CloneableArrayList<NamedNode> joins)
	{
		getLeft().setJoins(joins);
	}

	public void setEntries(CloneableArrayList<ExpressionRef> entries)
	{
		this.entries = entries;
	}

	public CloneableArrayList<ExpressionRef> getEntries()
	{
		// When entries was set to null, a new empty list is returned each time, so items added to
		// it are not kept.
		if(entries == null)
			return new CloneableArrayList<ExpressionRef>();
		
		return entries;
	}

	public Object clone()
	{
		// The copy starts with no left query, so the constructor adds no children. copyFrom then
		// fills in the fields from this instance.
		CompositeSource qs = new CompositeSource(null, null);
		qs.copyFrom(this);
		return qs;
	}

	protected void copyFrom(StatementNode src)
	{
		super.copyFrom(src);

		CompositeSource other = (CompositeSource) src;
		// Entries and both sides are cloned, so the copy can be changed without affecting the
		// original. The descriptor object is shared.
		this.entries = (other.entries == null) ? null : (CloneableArrayList<ExpressionRef>) other.entries.clone();
		this.descriptor = other.descriptor;
		this.left = (other.left == null) ? null : (Query) other.left.clone();
		this.right = (other.right == null) ? null : (Query) other.right.clone();
	}

	public SetOperator getDescriptor()
	{
		return descriptor;
	}

	public void setDescriptor(SetOperator value)
	{
		descriptor = value;
	}

	public void setRight(Query right)
	{
		this.right = right;

		// Values are appended, not replaced, so each call adds the new right query's values to
		// children.
		if(this.right != null && this.right.getValues() != null)
		{
			for(ValueExpression ve : this.right.getValues())
				children.add(ve);
		}
	}

	public Query getLeft()
	{
		return left;
	}

	public Query getRight()
	{
		return right;
	}

	private CloneableArrayList<ExpressionRef> entries = new CloneableArrayList<ExpressionRef>();
	private SetOperator descriptor;

	private Query left, right;
}
