/*
 * SQL SQRT function: format3 parses its first argument as a double and returns its square root as
 * a string.
 */
package WelveVex;

public class SqrtFunction2 extends FunctionBase implements Function2 {
	public SqrtFunction2() {
	}

	@Override
	public String getHelpText() {
		return "<rsb:info title=\'SQRT ( float_expression )\' desc=\'Returns the square root of the specified float value.\'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name=\'float_expression\' desc=\'The expression of type float.\' required=\'true\' /><output desc=\'The square root of the specified float expression.\' xs:type=\'double\'/></rsb:info>";
	}

	@Override
	public String format3(String[] args) throws DatabaseException {
		if (args.length < 1) {
			throw ErrorFactory.formatError("SQRT", "You must set one parameter.");
		}

		// The one-element array receives the parsed value; any arguments beyond the first are
		// ignored.
		double[] d = new double[1];
		if (!NumberUtil.tryParseDouble(args[0], d)) {
			NumberUtil.throwCastToNumberError("SQRT", args[0]);
		}

		// Uses Java's double text form, so "4" gives "2.0" and a negative input gives "NaN".
		return "" + Math.sqrt(d[0]);
	}
}
