/*
 * Implements FDQUARTER: the first day of the quarter holding a date, by default now, optionally
 * moved by whole quarters.
 */
package WelveVex;

public class FirstDayOfQuarter extends BaseFunction
{
	public FirstDayOfQuarter()
	{
		super("FDQUARTER", 93, 1, 2);
	}

	@Override
	public Object invoke(FunctionCallContext table, Object[] args) throws Exception
	{
		checkArgumentCount(args);

		DateTimeValue date = BaseObject.toDateValue(args[0], DateTimeValue
				.now());
		if (args.length >= 2)
		{
			date.addMonths(3 * BaseObject.toIntValue(args[1], 0));
		}
		// Steps back to the quarter's first month: for August, (8 - 1) % 3 = 1, giving July.
		date.addMonths(-1 * ((date.getMonth() - 1) % 3));
		return new DateTimeValue(date.getYear(), date.getMonth(), 1);
	}
}
