package WelveVex;

/**
USAGE:       ABS ( numeric_expression )
ARGUMENTS:   numeric_expression
             An expression of an indeterminate numeric data type except for the bit data type.
DESCRIPTION: Returns the absolute (positive) value of the specified numeric expression.
 */
public class AbsFunction2 extends FunctionBase implements ConfigResolver
{
	@Override
	public String getInfo() {
        return "" +
        		"<rsb:info title='ABS ( numeric_expression )' " +
        		"desc='Returns the absolute (positive) value of the specified numeric expression.'>" +
        		"<ns prefix=SqlMath " +
                "       name=http://www.vendor.example/formatters/string />" +
                "<input name='numeric_expression' " +
                "desc='The expression of an indeterminate numeric data type except for the bit data type.' " +
                "required='true' />" +         
                "<output desc='The absolute (positive) value of the specified numeric expression.' " +
                "xs:type='double'/>" +
                "</rsb:info>";                
    }	
	
	@Override
	public String format3(String[] paramList)
	throws DatabaseException
	{
		if (paramList.length != 1) {
			throw ErrorFactory.formatError("ABS",
				"You must set one parameter.", new Object[0]);
		}
		double[] decose = new double[1];
		// The parsed number is returned through the one-element array.
		if (!NumberUtil.tryParse(paramList[0], decose)) {
			// This is expected to throw; if it returns instead, the absolute value of the array's
			// default 0 is formatted, giving "0.0".
			NumberUtil.invalidArgument("ABS", paramList[0]);
		}
		// The result is formatted as a Java double string, for example "-3" becomes "3.0".
		return "" + Math.abs(decose[0]);
	}
}
