/*
 * Holds one Query as a tagged value that reports itself as not constructed and has a null tag
 * value; clone wraps a clone of the Query.
 */
package WelveVex;

/**
 * Wraps a Query value.
 */
public final class ValueWrapper extends AbstractTaggedValue
{
	private final Query value;

	public ValueWrapper(Query value)
	{
		this.value = value;
	}

	public Query getValue()
	{
		return this.value;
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

	@Override
	public Object clone()
	{
		return new ValueWrapper((Query)this.value.clone());
	}

	/**
	 * Copies nothing, since the wrapped Query is final and set only by the constructor.
	 */
	@Override
	protected void copyFrom(AbstractTaggedValue object)
	{
	}
}
