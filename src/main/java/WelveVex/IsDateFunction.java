/*
 * Implements ISDATE: a null first argument, or one that fails to parse, gives 0, and a successful
 * parse gives 1. The optional second argument, when non-empty, is used as the date pattern.
 */
package WelveVex;

public class IsDateFunction extends BaseFunction {
	public IsDateFunction() {
		super("ISDATE", 4, 1, 2);
	}

	@Override
	public Object invoke(FunctionCallContext info, Object[] args) throws Exception {
		checkArgumentCount(args);
		if (isNullValue(args[0])) {
			return 0;
		}

		String value = BaseObject.asStringOr(args[0], (String)null);
		String format = "";
		if (args.length > 1) {
			format = BaseObject.asStringOr(args[1], (String)null);
		}

		if (value == null || value.length() <= 0) {
			return "0";
		}

		int isValid;
		try {
			// A null or empty format falls back to default parsing, and any exception thrown while
			// parsing counts as not a date.
			if (format != null && format.length() > 0) {
				DateTimeValue.parseWithPattern(value, format);
			}
			else {
				DateTimeValue.parse(value);
			}
			isValid = 1;
		}
		catch (Exception ee) {
			isValid = 0;
		}
		return isValid;
	}
}
