package WelveVex;

/**
 * A function call in a statement: its name, its arguments, an optional alias and, for window and
 * table functions, the metadata of its result.
 */
public class FunctionExpression extends NamedNode
{
	private static final String USER_FUNCTION_PREFIX = "fn ";

	private final CloneableArrayList<AbstractTaggedValue> args;
	private final boolean aliased;
	private final ResultBundle resultMeta;

	public FunctionExpression(String name, CloneableArrayList<? extends AbstractTaggedValue> args)
	{
		this(name, name, args, false, null);
	}

	public FunctionExpression(String name, String alias, CloneableArrayList<? extends AbstractTaggedValue> args)
	{
		this(name, alias, args, true, null);
	}

	public FunctionExpression(String name, CloneableArrayList<? extends AbstractTaggedValue> args, ResultBundle resultMeta)
	{
		this(name, name, args, false, resultMeta);
	}

	public FunctionExpression(String name, String alias, CloneableArrayList<? extends AbstractTaggedValue> args, ResultBundle resultMeta)
	{
		this(name, alias, args, true, resultMeta);
	}

	/**
	 * aliased is what hasAlias returns: the forms without an alias pass false, those with one true.
	 * The list of arguments is kept, not copied.
	 */
	@SuppressWarnings("unchecked")
	public FunctionExpression(String name, String alias, CloneableArrayList<? extends AbstractTaggedValue> args, boolean aliased,
			ResultBundle resultMeta)
	{
		super(name, alias);
		this.args = (args == null) ? new CloneableArrayList<AbstractTaggedValue>() : (CloneableArrayList<AbstractTaggedValue>) args;
		this.aliased = aliased;
		this.resultMeta = resultMeta;
	}

	public CloneableArrayList<AbstractTaggedValue> getArgs()
	{
		return args;
	}

	public String getFunctionName()
	{
		return getName();
	}

	public ResultBundle getResultMeta()
	{
		return resultMeta;
	}

	/**
	 * A function written in the {fn NAME(...)} escape keeps the "fn " prefix in its name.
	 */
	public boolean isUserFunction()
	{
		String name = getName();
		return name != null && name.regionMatches(true, 0, USER_FUNCTION_PREFIX, 0, USER_FUNCTION_PREFIX.length());
	}

	@Override
	public boolean hasAlias()
	{
		return aliased;
	}

	/**
	 * A function is never referred to by its name, only by its alias.
	 */
	@Override
	public boolean matches(String name)
	{
		return false;
	}

	/**
	 * A call has no value before it runs.
	 */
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

	/**
	 * The arguments are cloned, so the copy can be rewritten without touching this call.
	 */
	@Override
	public Object clone()
	{
		CloneableArrayList<AbstractTaggedValue> copy = new CloneableArrayList<AbstractTaggedValue>();
		for (AbstractTaggedValue arg : args)
			copy.add(arg == null ? null : (AbstractTaggedValue) arg.clone());
		FunctionExpression result = new FunctionExpression(getName(), getAlias(), copy, aliased, resultMeta);
		result.copyFrom(this);
		return result;
	}

	public CloneableArrayList<AbstractTaggedValue> getArguments()
	{
		return args;
	}

	public CloneableArrayList<AbstractTaggedValue> getParameters()
	{
		return args;
	}
}
