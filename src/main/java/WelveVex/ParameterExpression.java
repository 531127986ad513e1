/*
 * Models a parameter node that can carry a table-reference namespace, an alias, a default value
 * expression and an extra alias2 string. Every constructor ends in the six-argument one, which
 * gives name and alias to the base class and keeps the rest in final fields. The default value
 * drives getParent, isWildcard, isVisible and getPlaceholderName. getTagValue returns
 * Value.nullValue() and isConstructed returns false, whatever the fields hold.
 */
package WelveVex;

public class ParameterExpression extends NamedNode
	implements Visitor3
{
	
	public ParameterExpression(String parameterName)
	{
		this(null, parameterName, parameterName, null, false);
	}

	public ParameterExpression(String parameterName, String alias)
	{
		this(null, parameterName, alias, null, true);
	}

	public ParameterExpression(String parameterName, AbstractTaggedValue defaultValue)
	{
		this(null, parameterName, parameterName, defaultValue, false);
	}

	public ParameterExpression(String parameterName, String alias, AbstractTaggedValue defaultValue)
	{
		this(null, parameterName, alias, defaultValue, true);
	}

	public ParameterExpression(TableReference namespace, String parameterName)
	{
		this(namespace, parameterName, parameterName, null, false);
	}

	public ParameterExpression(TableReference namespace, String parameterName, String alias)
	{
		this(namespace, parameterName, alias, null, true);
	}

	public ParameterExpression(TableReference namespace, String parameterName, String alias, AbstractTaggedValue defaultValue)
	{
		this(namespace, parameterName, alias, defaultValue, true);
	}

	public ParameterExpression(TableReference namespace, String parameterName, AbstractTaggedValue defaultValue)
	{
		this(namespace, parameterName, parameterName, defaultValue, false);
	}

	/**
	 * Overloads that take an explicit alias pass aliasFlag true. The others pass the parameter
	 * name as the alias and false. The value argument, which becomes alias2, is null on every path
	 * except the six-argument constructor.
	 */
	public ParameterExpression(TableReference namespace, String parameterName, String alias, AbstractTaggedValue defaultValue, boolean aliasFlag)
	{
		this(namespace, parameterName, alias, defaultValue, aliasFlag, null);
	}

	public ParameterExpression(TableReference namespace, String parameterName, String alias, AbstractTaggedValue defaultValue, boolean aliasFlag, String value)
	{
		super(parameterName, alias);

		this.name = namespace;
		this.defaultValue = defaultValue;
		// The alias flag is stored in the field named nullable, and hasAlias returns it unchanged.
		this.nullable = aliasFlag;
		this.alias2 = value;
	}

	@Override
	public AbstractTaggedValue getParent()
	{
		return this.defaultValue;
	}
	
	@Override
	public boolean isWildcard()
	{
		return ExpressionParser.isNamedParameter(this.defaultValue);
	}

	/**
	 * True only when a default value exists and its tag value is of kind NULL. A missing default,
	 * or any exception thrown while reading its tag value, gives false instead of propagating.
	 */
	@Override
	public boolean isVisible()
	{
		try
		{
			AbstractTaggedValue value = this.getParent();
			if (value == null)
				return false;
			
			return (value.getTagValue().getKind() == ValueType.NULL);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public Object clone()
	{
		// alias2 is passed here, since copyFrom cannot set the final field.
		ParameterExpression copy = new ParameterExpression(this.name, this.getName(), this.getAlias(), this.defaultValue, nullable, this.alias2);
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * Compares case-insensitively with the parameter name only, never the alias. A null or empty
	 * argument does not match, even when the parameter name itself is empty.
	 */
	@Override
	public boolean matches(String name)
	{
		if (!StringUtil2.isNullOrEmpty(name))
			return name.equalsIgnoreCase(this.getName());

		return false;
	}

	@Override
	public boolean isConstructed()
	{
		return false;
	}

	@Override
	public Value getTagValue()
	{
		return Value.nullValue();
	}
	
	public String getPlaceholderName()
	{
		// The cast relies on isWildcard meaning that defaultValue is a ValueExpression.
		if (this.isWildcard())
			return ((ValueExpression)this.defaultValue).getName();
		else
			return null;
	}

	protected final TableReference name;
	private final AbstractTaggedValue defaultValue;
	private final boolean nullable;
	private final String alias2;

	@Override
	public TableReference getNamespace()
	{
		return name;
	}

	@Override
	public boolean hasAlias()
	{
		return nullable;
	}

	public String getAlias2()
	{
		return alias2;
	}
}
