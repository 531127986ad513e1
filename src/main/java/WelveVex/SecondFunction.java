/*
 * SECOND function: null for a null argument, otherwise the argument is converted to a date-time
 * value and its seconds are returned.
 */
package WelveVex;

public class SecondFunction extends BaseFunction {

	public SecondFunction()
	{
		super("SECOND", 4, 1, 1);
	}

	public Object invoke(FunctionCallContext values2, Object[] args) throws Exception {
		checkArgumentCount(args);
		
		if (isNullValue(args[0]))
			return null;
		
		return BaseObject.convertTo(args[0], new DateTimeValue()).getSecond();
	}
}
