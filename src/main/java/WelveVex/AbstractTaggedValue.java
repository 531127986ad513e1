package WelveVex;

/**
 * Base of every SQL value expression in a parsed statement. A constructed expression has a value
 * known without a row (a literal or a folded constant); its value is given by getTagValue.
 */
public abstract class AbstractTaggedValue implements Convertible
{
	/**
	 * True when the value is known at parse time, so getTagValue gives it.
	 */
	public abstract boolean isConstructed();

	/**
	 * The constant value of the expression, or the null value when it has none.
	 */
	public abstract Value getTagValue();

	/**
	 * The value of the expression; for a node without rows this is its constant value.
	 */
	public Value evaluate()
	{
		return getTagValue();
	}

	/**
	 * Constant expressions need no row to be evaluated.
	 */
	public boolean isConstant()
	{
		return isConstructed();
	}

	public boolean isAggregate()
	{
		return false;
	}

	@Override
	public abstract Object clone();

	/**
	 * Copies the state this class keeps from another node of the same kind.
	 */
	protected void copyFrom(AbstractTaggedValue other)
	{
	}
}
