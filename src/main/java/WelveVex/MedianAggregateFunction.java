package WelveVex;

/**
 * The MEDIAN aggregate; its result column takes the type of its argument.
 */
class MedianAggregateFunction extends AggregateFunction
{
	public MedianAggregateFunction()
	{
		super(MEDIAN_NAME);
	}
}
