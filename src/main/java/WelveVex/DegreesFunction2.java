/*
 * SQL DEGREES formatter. It requires exactly one parameter, parses it as a double and returns the
 * converted value as a string. getDescription supplies the rsb:info metadata for the input and the
 * double output.
 */
package WelveVex;

/**
 * DEGREES function: converts an angle in radians to degrees.
 */
public class DegreesFunction2 extends FormatterBase implements ConfigResolver {

	@Override
	public String getDescription() {
		return "<rsb:info title='DEGREES ( numeric_expression )' desc='Returns the angle in degrees for " +
				"the angle specified in radians.'>" +
				"<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />" +
				"<input name='numeric_expression' desc='The angle in radians, an expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
				"<output desc='The angle in degrees for the angle specified in radians.' xs:type='double'/>" +
				"</rsb:info>";
	}

	@Override
	public String format3(String[] parameters) throws DatabaseException {
		// Any count other than one, including zero, is a format error naming DEGREES.
		if(parameters.length != 1) {
			throw ErrorFactory.formatError("DEGREES",  "You must set one parameter.");
		}
		
		// A one-element array serves as the out parameter that tryParseDouble fills.
		double[] dbl = new double[1];
		if(!NumberUtil.tryParseDouble(parameters[0], dbl)) {
			NumberUtil.throwCastToNumberError("DEGREES", parameters[0]);
		}
		
		// Concatenating with an empty string uses Java's default double text, so a whole result
		// prints as 180.0.
		return "" + NumberUtil.toDegrees(dbl[0]); 
	}

}
