/*
 * Implements a CEILING formatter that parses its first argument as a double and returns that
 * value's ceiling as text, with getDocumentation describing the function's input and output.
 */
package WelveVex;

public class CeilingFormatter2 extends FormatterBase implements ConfigResolver {
    @Override
    public String getDocumentation() {
        return "<rsb:info title='CEILING ( numeric_expression )' desc='Returns the smallest integer greater than or equal to the specified numeric expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' /><output desc='The smallest integer greater than or equal to the specified numeric expression.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length < 1) throw ErrorFactory.formatError("CEILING", "At least one parameter is required.");
        double d;
        double[] numbers = new double[1];
        // tryParseDouble reports its result through the one-element array, and a failed parse goes
        // to throwCastToNumberError instead of using numbers[0].
        if (!NumberUtil.tryParseDouble(args[0], numbers)) NumberUtil.throwCastToNumberError("CEILING", args[0]);
        d = numbers[0];
        // Arguments after the first are ignored, and concatenating an empty string turns the
        // numeric result into its text form.
        return NumberUtil.ceiling(d) + "";
    }
}
