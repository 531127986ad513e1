package WelveVex;

/**
 * The MEDIAN aggregate; its result column takes the type of its argument.
 */
class DefaultFunctionDescriptor extends AggregateFunction
{
	public DefaultFunctionDescriptor()
	{
		super(MEDIAN_NAME);
	}
}
