/*
 * Implements MONTHNAME: converts the first argument to a DateTimeValue unless it already is one
 * and returns the English month name. It returns null when the argument is null, gives an empty
 * string, or cannot be read as a date.
 */
package WelveVex;

public class MonthNameFunction extends BaseFunction {
	public MonthNameFunction() {
		super("MONTHNAME", 12, 1, 1);
	}

	@Override
	public Object invoke(FunctionCallContext info, Object[] args) throws Exception {
		if (isNullValue(args[0])) {
			return null;
		}

		String value  = BaseObject.asStringOr(args[0], (String)null);
		if (value.length() <= 0) {
			return null;
		}

		DateTimeValue date = null;
		if (args[0] instanceof DateTimeValue) {
			date = (DateTimeValue)(args[0]);
		}
		else {
			date = BaseObject.asDateOr(args[0], (DateTimeValue)null);
		}

		if (date == null) {
			return null;
		}

		// getMonth is used as 1-based, so month 1 selects "January" at index 0.
		return monthNames[date.getMonth() - 1];
	}

	private static String[] monthNames = {
		"January", "February", "March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
}
