package WelveVex;

/**
 * Negates a boolean expression.
 *
 */

public final class NotExpression
	extends AbstractExpression
{

	private final AbstractTaggedValue wrapped;

	/**
	 * Instantiates a new negation of the given value.
	 *
	 * @param wrapped the value to negate
	 */

	public NotExpression(AbstractTaggedValue wrapped)
	{
		this.wrapped = wrapped;
	}

	/**
	 * Always reports the expression as constant.
	 *
	 * @return true
	 */
	@Override
	public boolean isConstant()
	{
		return true;
	}

	/**
	 * Binds the wrapped expression, if it is one.
	 */
	@Override
	public void bind()
		throws Exception
	{
		if (wrapped instanceof AbstractExpression)
		{
			((AbstractExpression)wrapped).bind();
		}
	}

	/**
	 * Returns the negated boolean value, or a null value if the wrapped value
	 * is not constructed or not boolean.
	 */
	@Override
	public Value evaluate()
	{
		// An unconstructed wrapped value or a non-boolean result gives a null value, not FALSE.
		if (wrapped.isConstructed())
		{
			Value val = wrapped.evaluate();
			if (ValueType.BOOLEAN == val.getKind())
			{
				boolean newVal;
				try
				{
					newVal = val.getBoolean(false);
				}
				catch (Exception e)
				{
					// A boolean that cannot be read counts as false, so the negation returns TRUE.
					newVal = false;
				}
				if (newVal)
				{
					return new Value(ValueType.BOOLEAN,
						"FALSE");
				}
				return new Value(ValueType.BOOLEAN,
					"TRUE");
			}
		}
		return Value.nullValue();
	}

	/**
	 * Passes the visitor to the wrapped expression, if it is one.
	 *
	 * @param visitor the visitor
	 * @throws Exception the exception
	 */
	@Override
	public void visit(Visitor visitor)
		throws Exception
	{
		if (wrapped instanceof AbstractExpression)
		{
			((AbstractExpression)wrapped).visit(visitor);
		}
	}

	@Override
	public boolean isConstructed()
	{
		return wrapped.isConstructed();
	}

	/**
	 * The constant value of the negation: the value evaluate gives.
	 */
	@Override
	public Value getTagValue()
	{
		// Re-evaluated on each call, so the result follows the wrapped value's current state.
		return evaluate();
	}

	public AbstractTaggedValue getWrapped()
	{
		return wrapped;
	}

	@Override
	public Object clone()
	{
		// Wrapped values that are not expressions are shared between the original and the clone.
		AbstractTaggedValue clonedWrapped = getWrapped();
		// If the wrapped value is an expression, we need to clone so that
		// definitions do not cross contaminate each other.
		if (clonedWrapped instanceof AbstractExpression)
		{
			clonedWrapped = (AbstractTaggedValue) ((AbstractExpression)clonedWrapped)
				.clone();
		}
		return new NotExpression(clonedWrapped);
	}

}
