/*
 * Script function LAST_YEAR, taking no arguments: returns today's date, built from year, month and
 * day only, moved back one year.
 */
package WelveVex;

public class LastYearFunction extends Function
{
	public LastYearFunction()
	{
		super ("LAST_YEAR", 93, 0, 0);
	}

	@Override
	public Object invoke (FunctionCallContext ctx, Object[] args)
	throws Exception
	{
		checkArgumentCount (args);

		DateTimeValue now = DateTimeValue.now ();
		
		DateTimeValue lastYear = new DateTimeValue (now.getYear (), now.getMonth (),
			now.getDay ());
		
		lastYear.addYears (-1);
		
		return lastYear;
	}
}
