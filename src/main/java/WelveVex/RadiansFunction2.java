/*
 * Implements the SQL function RADIANS. It parses the first argument as a double and converts
 * degrees to radians, returning the result as a string.
 */
package WelveVex;

public class RadiansFunction2 extends FormatterBase implements Function2
{
    @Override
    public String getInfo() {
        return "<rsb:info title='RADIANS ( float_expression )' desc='Returns the angle in radians of the angle in degrees.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The degrees of the angle as a float expression.' required='true' /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String format3(final String[] args) throws DatabaseException {
        // Arguments after the first are ignored.
        if (args.length < 1) {
            throw ErrorFactory.formatError("RADIANS", "You must set one parameter.", new Object[0]);
        }
        // One-element array used as an out parameter for the parsed value.
        final double[] degrees = new double[1];
        if (!NumberUtil.tryParseDouble(args[0], degrees)) {
            NumberUtil.throwCastToNumberError("RADIANS", args[0]);
        }
        return "" + NumberUtil.toRadians(degrees[0]);
    }
}
