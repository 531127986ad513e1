/*
 * Zero-argument function that returns the current date, without its time of day, moved back one
 * month.
 */
package WelveVex;

public class LastMonthFunction extends BaseFunction {
	public LastMonthFunction() {
		super("LAST_MONTH", 93, 0, 0); //$NON-NLS-1$
	}

	@Override
	public Object invoke(FunctionCallContext n, Object[] args)
			throws Exception {
		checkArgumentCount(args);

		DateTimeValue t = DateTimeValue.now();
		// Rebuilding the value from year, month and day alone drops the time part of now.
		DateTimeValue v = new DateTimeValue(t.getYear(), t.getMonth(), t.getDay());
		
		v.addMonths(-1);
		
		return v;
	}
}
