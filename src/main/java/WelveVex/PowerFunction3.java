package WelveVex;

/**
 * <p>Implements the standard PowerFunction formatter.
 *
 */
public class PowerFunction3 extends FormatterBase implements Function2 {
    @Override
    public String getDocumentation() { return "<rsb:info title='POWER ( float_expression , y )' desc='Returns the value of the specified expression raised to the specified power.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The float expression.' required='true' /><input name='y' desc='The power to raise float_expression to.' required='true' /><output desc='The value of the specified expression raised to the specified power.' xs:type='double'/></rsb:info>"; }

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length != 2) {
            throw ErrorFactory.formatError("POWER", "Two parameters are required.", new Object[0]);
        }
        double d2;
        double val;
        // One single-slot array serves as the out parameter for both parses; each result is copied
        // out before the array is reused.
        double[] dval = new double[1];
        if (!NumberUtil.tryParseDouble(args[0], dval))
            NumberUtil.throwCastToNumberError("POWER", args[0]);
        d2 = dval[0];
        if (!NumberUtil.tryParseDouble(args[1], dval))
            NumberUtil.throwCastToNumberError("POWER", args[1]);
        val = dval[0];

        // Math.pow rules apply, e.g. a negative base with a fractional exponent returns "NaN".
        return "" + Math.pow(d2, val);
    }
}
