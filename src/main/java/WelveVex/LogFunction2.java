/*
 * Implements a LOG function that returns the natural logarithm of the first argument, or its
 * logarithm in the base given by an optional second argument.
 */
package WelveVex;

public class LogFunction2 extends FunctionBase implements Function2 {
    @Override
    public String getInfo() {
        return
            "<rsb:info title='LOG ( float_expression [, base ] )' desc='Returns the natural logarithm of the specified float expression.'>" +
                "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />" +
                "<input name='float_expression' desc='The float expression.' required='true' />" +
                "<input name='base' desc='The optional integer argument that sets the base for the logarithm.'/>" +
                "<output desc='The natural logarithm.' xs:type='double'/>" +
                "</rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length < 1)
            throw ErrorFactory.formatError("LOG",
                "At least one parameter is required.");

        double val;

        // The one-element array receives the parsed value and is reused for the base, so val must
        // be read out before the second parse.
        double[] num = new double[1];
        if (!NumberUtil.tryParseDouble(args[0], num)) {
            NumberUtil.throwCastToNumberError("LOG", args[0]);
        }
        val = num[0];

        double baseNum = Math.E;
        if (args.length > 1 && !NumberUtil.tryParseDouble(args[1], num)) {
            NumberUtil.throwCastToNumberError("LOG", args[1]);
        }
        if (args.length > 1) {
            baseNum = num[0];
        }

        // Change of base: LOG(100, 10) gives 4.605.../2.302... = 2.0, while a base of 1 divides by
        // zero and gives Infinity or NaN instead of an error.
        double result = Math.log(val)/Math.log(baseNum);
        return result + "";
    }
}
