/*
 * Implements the SQL ACOS function over a single float argument. It checks the argument count,
 * parses the argument as a float, returns null for values outside [-1, 1], and otherwise returns
 * the arc cosine in radians as a decimal string.
 */
package WelveVex;

/**
 * Returns the arc cosine, the angle in radians whose cosine is the specified float expression
 */
public class AcosFunction2 extends FormatterBase implements Function2 {
    @Override
    public String getInfo() {
        return "<rsb:info title='ACOS ( float_expression )' desc='Returns the arc cosine, the angle in radians whose cosine is the specified float expression.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression that specifies the cosine of the angle to be returned. Values outside the range from -1 to 1 return null.' req=true /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String format3(String[] parameters) throws DatabaseException {
        // Any count other than exactly one argument is an error, so ACOS() and ACOS(a, b) both
        // fail here.
        if (parameters.length != 1) {
            throw ErrorFactory.formatError("ACOS", "You must set one parameter.", new Object[0]);
        }
        float[] value = new float[1];
        if (!NumberUtil.tryParseFloat(parameters[0], value)) {
            NumberUtil.throwCastToFloatError("ACOS", parameters[0]);
        }
        // The domain check runs on the parsed float, so an input of 2 yields null and an input of
        // 1 yields "0.0".
        if (-1.0F > value[0] || value[0] > 1.0F) {
            return null;
        }
        // Math.acos widens the float to double, and string concatenation produces the text of that
        // double.
        return "" + Math.acos(value[0]);
    }
}
