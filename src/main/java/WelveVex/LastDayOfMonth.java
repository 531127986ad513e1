/*
 * Implements LDMONTH: the last day of the month holding a date, by default now, after an optional
 * shift by whole months.
 */
package WelveVex;

public class LastDayOfMonth extends BaseFunction
{
	public LastDayOfMonth()
	{
		super("LDMONTH", 93, 1, 2);
	}

	@Override
	public Object invoke(FunctionCallContext table, Object[] args) throws Exception
	{
		checkArgumentCount(args);

		DateTimeValue date = BaseObject.toDateValue(args[0], DateTimeValue
				.now());

		if (args.length >= 2)
		{
			date.addMonths(BaseObject.toIntValue(args[1], 0));
		}

		return new DateTimeValue(date.getYear(), date.getMonth(), date
				.getLastDayOfMonth());
	}
}
