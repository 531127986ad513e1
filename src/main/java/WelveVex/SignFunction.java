/*
 * Implements the SqlMath SIGN function. describe returns its markup description, and format3
 * parses the single argument as a double and returns 1, 0 or -1 as a string.
 */
package WelveVex;

public class SignFunction extends FunctionBase implements Function2
{

	public SignFunction()
	{
	}

  @Override
  public String describe()
  {
    StringBuilder functionDesc = new StringBuilder();
    functionDesc.append("<rsb:info title='SIGN ( numeric_expression )'");
    functionDesc.append(" desc='Returns the positive sign (1), 0, or negative sign (-1) of the specified expression.'>");
    functionDesc.append("<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />");
    functionDesc.append("<input");
    functionDesc.append(" name='numeric_expression'");
    functionDesc.append(" desc='The expression of an indeterminate data type except for the bit data type.'");
    functionDesc.append(" required='true'");
    functionDesc.append(" />");
    functionDesc.append("<output desc='The positive sign (1) , 0, or negative sign (-1).' xs:type='int'/>");
    functionDesc.append("</rsb:info>");

    return functionDesc.toString();
  }

	/*******************************************
	** SqlMath:SIGN
	*******************************************/
	@Override
	public String format3(String[] args) throws DatabaseException
	{
    // Any argument count other than one is rejected before parsing.
    if (args.length != 1)
    {
      throw ErrorFactory.formatError("SIGN", "You must set one parameter.", new Object[0]);
    }

    // One-element array that tryParseDouble fills with the parsed value.
    double[] value = new double[1];

    if (!NumberUtil.tryParseDouble(args[0], value))
      NumberUtil.throwCastToNumberError("SIGN", args[0]);

		// Negative zero compares equal to 0, so -0.0 returns 0. Likewise -2.5 returns -1 and 3
		// returns 1.
		if (value[0] == 0)
    {
      return "0";
    }
    else if (value[0] < 0)
    {
      return "-1";
    }
    else
    {
      return "1";
    }
	}
}
