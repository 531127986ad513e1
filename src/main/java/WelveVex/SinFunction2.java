/*
 * Formatter for SIN that returns the sine of a single numeric text input as a string. getInfo
 * describes its one input, an angle in radians, and its double output.
 */
package WelveVex;

public class SinFunction2 extends FormatterBase implements Function2 {

    @Override
    public String getInfo() {
        return "<rsb:info title='SIN ( float_expression )' desc='Returns the trigonometric sine of the angle in radians.'><ns prefix=SqlMath"
                + "        name=http://www.formatter-schema.example/formatters/string /><input name='float_expression' desc='The float"
                + " expression specifying the angle in radians.' required='true' /><output desc='The trigonometric sine.' "
                + "xs:type='double'/></rsb:info>";
    }

    @Override
    public String format3(String[] inputs)
            throws DatabaseException {
        // Exactly one input is accepted.
        if (inputs.length != 1) {
            throw ErrorFactory.formatError("SIN", "You must set one parameter.", new Object[0]);
        }

        double[] val = new double[1];
        // The parsed value is returned through the one-element array. Text that does not parse is
        // reported as a cast-to-number error for SIN.
        if (!NumberUtil.tryParseDouble(inputs[0],val)) {
            NumberUtil.throwCastToNumberError("SIN", inputs[0]);
        }

        // The string concatenation uses Java's double formatting, so "0" gives "0.0" and "1" gives
        // "0.8414709848078965".
        return "" + Math.sin(val[0]);
    }
}
