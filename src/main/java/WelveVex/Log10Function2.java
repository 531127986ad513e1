package WelveVex;

/**
 * <p>Implements the standard LOG10 formatter.
 *
 */
public class Log10Function2 extends FormatterBase implements Function2 {
    @Override
    public String getDocumentation() { return "<rsb:info title='LOG10 ( float_expression )' desc='Returns the base-10 logarithm of the specified float expression.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The expression of type float.' required='true' /><output desc='The base 10 logarithm of the specified float expression.' xs:type='double'/></rsb:info>"; }
    @Override
    public String format3(String[] args) throws DatabaseException {
        // Only a call with no arguments is rejected; any arguments after the first are ignored.
        if (args.length < 1) {
            throw ErrorFactory.formatError("LOG10", "You must set one parameter.", new Object[0]);
        }
        double[] dval = new double[1];
        if (!NumberUtil.tryParseDouble(args[0], dval))
            NumberUtil.throwCastToNumberError("LOG10", args[0]);

        // Math.log10 gives -Infinity for 0 and NaN for negative numbers, which this returns as
        // "-Infinity" and "NaN".
        return "" + Math.log10(dval[0]);
    }
}
