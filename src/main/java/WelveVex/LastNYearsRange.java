/*
 * Provides LAST_N_YEARS as a date bound. The value is 1 January at midnight of the year that lies
 * index years back, and the default is 1 January of the current year. The owner's writer formats
 * both.
 */
package WelveVex;

/**
* Implements support for the LAST_N_YEARS() function. 
*/
class LastNYearsRange extends FunctionBase4
{
	public LastNYearsRange(Connection2 writer)
	{
		super(writer);
	}

	@Override
	public String getName()
	{
		return "LAST_N_YEARS";
	}

	@Override
	public ValueExpression getValueType()
	{
		DateTimeValue dt = new DateTimeValue();
		dt.addYears(-1 * index);
		dt = new DateTimeValue(dt.getYear(), 1, 1, 0, 0, 0);

		return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dt));
	}

	@Override
	public ValueExpression getDefaultType()
	{
		DateTimeValue dt = new DateTimeValue();
		dt = new DateTimeValue(dt.getYear(), 1, 1, 0, 0, 0);

		return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dt));
	}
}
