/*
 * Implements DAYOFYEAR: a null argument gives null; otherwise the argument is converted to a
 * date-time value and its day of the year is returned.
 */
package WelveVex;

public class DayOfYearFunction extends Function
{
	public DayOfYearFunction()
	{
		super("DAYOFYEAR", 4, 1, 1);
	}
	
	@Override
	public Object invoke(FunctionCallContext context, Object[] args) throws Exception
	{
		checkArgumentCount(args);
		if (isNullValue(args[0])) return null;
		DateTimeValue value = BaseObject.convert(args[0], new DateTimeValue());
		return value.getDayOfYear();
	}	
}
