package WelveVex;

/**
 * An item of a select list or an argument with a name and an optional alias: a column, a
 * function call or a named literal.
 */
public abstract class NamedNode extends AbstractTaggedValue implements Visitor3
{
	private final String name;
	private final String alias;
	private ValueHolder2 metadata;

	protected NamedNode(String name, String alias)
	{
		this.name = name;
		this.alias = alias;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	/**
	 * The table that qualifies the name, or null when the item is unqualified.
	 */
	public TableReference getNamespace()
	{
		return null;
	}

	public String getNamespaceName()
	{
		TableReference namespace = getNamespace();
		if (namespace != null)
			return namespace.getTable();
		return null;
	}

	/**
	 * The quoted namespace, a dot and the name; the alias stands in when there is no name.
	 */
	public String getQualifiedName()
	{
		StringBuilder sb = new StringBuilder();
		TableReference namespace = getNamespace();
		if (namespace != null)
			sb.append(namespace.getQuoted());
		if (sb.length() > 0)
			sb.append(".");
		if (getName() != null)
			sb.append(getName());
		else if (getAlias() != null)
			sb.append(getAlias());
		return sb.toString();
	}

	/**
	 * The expression the item takes its value from, or null when it has none of its own.
	 */
	public AbstractTaggedValue getParent()
	{
		return null;
	}

	/**
	 * The expression this item wraps, or null.
	 */
	public AbstractTaggedValue getChild()
	{
		return null;
	}

	public boolean isWildcard()
	{
		return false;
	}

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Without a parent the item evaluates to SQL NULL.
	 */
	@Override
	public Value evaluate()
	{
		AbstractTaggedValue parent = getParent();
		if (parent != null)
			return parent.getTagValue();
		return Value.nullValue();
	}

	/**
	 * True only when both name and alias are set and differ.
	 */
	public boolean hasAlias()
	{
		return getName() != null && getAlias() != null && !getName().equals(getAlias());
	}

	public ValueHolder2 getMetadata()
	{
		return metadata;
	}

	public void setMetadata(ValueHolder2 metadata)
	{
		this.metadata = metadata;
	}

	/**
	 * True when the given name refers to this item.
	 */
	public abstract boolean matches(String name);

	public void visit(Visitor visitor) throws Exception
	{
		visitor.visit(this);
	}

	/**
	 * Name and alias are set by the constructor; only the metadata is carried over.
	 */
	@Override
	protected void copyFrom(AbstractTaggedValue other)
	{
		if (other instanceof NamedNode)
			metadata = ((NamedNode) other).metadata;
	}

	public TableReference getTable()
	{
		return getNamespace();
	}

	public TableReference getSource()
	{
		return getNamespace();
	}

	public TableReference getTableRef()
	{
		return getNamespace();
	}

	public boolean isAliased()
	{
		return hasAlias();
	}

	/**
	 * For an assignment such as "col = expr", the assigned expression.
	 */
	public AbstractTaggedValue getValue()
	{
		return getParent();
	}

	public AbstractTaggedValue getAssignedValue()
	{
		return getParent();
	}

	public AbstractTaggedValue getExpression()
	{
		return getParent();
	}

	/**
	 * The value of the assigned expression.
	 */
	public Value getLiteral()
	{
		return evaluate();
	}

	public boolean isNullValue()
	{
		AbstractTaggedValue value = getParent();
		return value != null && value.isConstructed() && value.getTagValue().getKind() == ValueType.NULL;
	}

	public boolean isValueLiteral()
	{
		return getParent() instanceof ValueExpression;
	}
}
