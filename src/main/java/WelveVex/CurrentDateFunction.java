package WelveVex;

/**
 * CURRENT_DATE takes no arguments and gives today's date, without a time of day.
 */
public class CurrentDateFunction extends BaseFunction
{
	public CurrentDateFunction()
	{
		// 91 is java.sql.Types.DATE
		super("CURRENT_DATE", 91, 0, 0);
	}

	@Override
	public Object invoke(FunctionCallContext row, Object[] parameters) throws Exception
	{
		this.checkArgumentCount(parameters);
		DateTimeValue now = DateTimeValue.now();
		return ValueConverter2.newDate(now.getYear(), now.getMonth(), now.getDay());
	}
}
