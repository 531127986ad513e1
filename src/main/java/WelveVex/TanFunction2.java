/*
 * Implements a TAN formatter function: getInfo describes it, and evaluate parses the first
 * argument as a double and returns its tangent as text.
 */
package WelveVex;

public class TanFunction2 extends FormatterBase implements Function2
{
	@Override
	public String getInfo() 
	{
		return "<rsb:info"
			+" title='TAN ( float_expression )'"
			+" desc='Returns the tangent of the input expression.'"
			+">"
			+ "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />"
		
			+"<input name='float_expression' desc='The expression of type float.' required='true' />"
			+"<output desc='The tangent of the input expression.' xs:type='double'/>"
			+"</rsb:info>";
	} 
	@Override
	public String evaluate(String[] args) throws DatabaseException 
	{ 
		if (args.length < 1)
			throw ErrorFactory.formatError("TAN", "You must set one parameter.");

		// This one-element array is the out-parameter that tryParseDouble fills. Only args[0] is
		// read, so any extra arguments are ignored.
		double[] arg = new double[1];
		if (!NumberUtil.tryParseDouble(args[0], arg))
			NumberUtil.throwCastToNumberError("TAN", args[0]);

		// The argument is taken in radians; for example, "0" gives "0.0".
		return "" + Math.tan(arg[0]); 
	}
}
