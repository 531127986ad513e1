package WelveVex;

class StdevpAggregateFunction extends ColumnInfoFunction
{
	public StdevpAggregateFunction()
	{
		// Uses DEFAULT_KIND and has no behaviour of its own.
		super(DEFAULT_KIND);
	}
}
