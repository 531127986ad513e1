/*
 * Computes the cotangent of an angle given in radians as cos divided by sin and returns the double
 * as text.
 */
package WelveVex;

public class CotFunction extends FunctionBase implements Function2{


	
	@Override
	public String getInfo() {
		String info = "<rsb:info title='COT ( float_expression )' " +
				"desc='Returns the trigonometric cotangent of the angle in radians specified by float_expression.'>" +
				"<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
		 		"<input name='float_expression' desc='The float expression of the angle in radians.' required='true' />" +
		 		"<output desc='Returns the trigonometric cotangent of the angle in radians.' xs:type='double'/></rsb:info>";
		return info;
	}

	@Override
	public String compute(String[] values) throws DatabaseException {
		
		// Only the first value is used; any extra values are ignored.
		if (values.length < 1)
			throw ErrorFactory.formatError("COT", "You must set one parameter.", new Object[0]);
		
		double[] arr = new double[1];
		if (!NumberUtil.tryParseDouble(values[0], arr))
			NumberUtil.reportInvalidNumber("COT", values[0]);

			// This is plain double division, so an angle of 0 gives cos(0)/sin(0) = 1/0.0 and
			// returns the text "Infinity" rather than an error.
			return Math.cos(arr[0]) / Math.sin(arr[0]) + "";
		
	}

}
