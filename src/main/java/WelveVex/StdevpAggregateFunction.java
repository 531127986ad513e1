/*
 * Passes DEFAULT_KIND to the average aggregate constructor and adds nothing else.
 */
package WelveVex;

class StdevpAggregateFunction extends AvgAggregateFunction
{
	public StdevpAggregateFunction()
	{
		super(DEFAULT_KIND);
	}
}
