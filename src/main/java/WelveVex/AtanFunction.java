package WelveVex;

public class AtanFunction extends FunctionBase implements Function2 {

    @Override
    public String getInfo() {
        return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String format3(String[] parameters) throws DatabaseException {
        if (parameters.length != 1) {
            throw ErrorFactory.formatError("ATAN", "You must set one parameter.");
        }

        // The one-element array is filled by tryParseDouble; if parsing fails,
        // throwCastToNumberError reports the text that could not be cast.
        double[] v = new double[1];
        if (!NumberUtil.tryParseDouble(parameters[0], v)) {
            NumberUtil.throwCastToNumberError("ATAN", parameters[0]);
        }

        // For input 1, Math.atan gives 0.7853981633974483, which Double.toString returns
        // unchanged.
        return Double.toString(Math.atan(v[0]));
    }
}
