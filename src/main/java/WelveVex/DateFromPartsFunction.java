/*
 * Implements DATEFROMPARTS: it builds a DateTimeValue from year, month and day arguments, and
 * returns null as soon as any one of the three is null.
 */
package WelveVex;

public class DateFromPartsFunction extends BaseFunction
{ 
	public DateFromPartsFunction()
	{
		super("DATEFROMPARTS", 91, 3, 3);
	}

	@Override
	public Object invoke(FunctionCallContext cc, Object[] arguments) throws Exception
	{
		checkArgumentCount(arguments);

		if (isNullValue(arguments[0]) || isNullValue(arguments[1]) || (isNullValue(arguments[2])))
			return null;

		// Each part goes through registry.toInt with 0 as the fallback value, so each part reaches
		// DateTimeValue as an int.
		int year = registry.toInt(arguments[0], 0);
		int month = registry.toInt(arguments[1], 0);
		int day = registry.toInt(arguments[2], 0);
		
		return new DateTimeValue(year, month, day);
	}
}
