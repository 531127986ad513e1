/*
 * Function named CURRENT_TIMESTAMP: invoke checks the argument count through the base class, then
 * returns DateTimeValue.now().
 */
package WelveVex;

public class CurrentTimestampFunction extends BaseFunction
{
	public CurrentTimestampFunction()
	{
		super("CURRENT_TIMESTAMP", 93, 0, 0);
	}

	@Override
	public Object invoke(FunctionCallContext row, Object[] parameters) throws Exception
	{
		this.checkArgumentCount(parameters);
		return DateTimeValue.now();
	}
}
