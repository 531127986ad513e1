/*
 * Formatter for FLOOR: it takes exactly one argument, parses it as a double and returns its floor
 * as text.
 */
package WelveVex;

public class FloorFunction
extends FormatterBase implements ConfigResolver {
    @Override
    public String describe() {
        return "<rsb:info title='FLOOR ( numeric_expression )' desc='Returns the largest integer less than or equal to the numeric expression.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' /><output desc='The largest integer less than or equal to the specified number.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length != 1) {
            throw ErrorFactory.formatError("FLOOR", "You must set one parameter.", new Object[0]);
        }
        // A one-element array serves as the out parameter of tryParseDouble; an argument that does
        // not parse raises the cast error.
        double[] d = new double[1];
        if (!NumberUtil.tryParseDouble(args[0], d)) {
            NumberUtil.throwCastToNumberError("FLOOR", args[0]);
        }
        // Example: "2.7" floors to 2.0 and "-2.3" to -3.0, and each is passed through
        // NumberUtil.toLong before being concatenated.
        return "" + NumberUtil.toLong(Math.floor(d[0]));
    }
}
