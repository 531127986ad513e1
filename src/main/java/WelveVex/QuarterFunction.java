/*
 * Evaluates the one-argument QUARTER function, turning the month of a date-time argument into
 * quarter 1 to 4; a null argument returns null.
 */
package WelveVex;

public class QuarterFunction extends BaseFunction
{
  public QuarterFunction()
  {
    super("QUARTER", 4, 1, 1);
  }

  @Override
  public Object invoke(FunctionCallContext ctx, Object[] evaluatedArgs)
    throws Exception
  {
    checkArgumentCount(evaluatedArgs);
    if (isNullValue(evaluatedArgs[0])) {
      return null;
    }
    DateTimeValue dt = BaseObject.coerce(evaluatedArgs[0], new DateTimeValue());

    int month = dt.getMonth();
    // The month is taken as 1 to 12: 5 fails the first test and passes the second, giving 2.
    // Values below 1 or above 12 raise the same function error.
    if (month > 0)
    {
      if (month <= 3) {
        return Integer.valueOf(1);
      }
      if (month <= 6) {
        return Integer.valueOf(2);
      }
      if (month <= 9) {
        return Integer.valueOf(3);
      }
      if (month <= 12) {
        return Integer.valueOf(4);
      }
      throw ErrorFactory4.newError("Function", ErrorFactory4.format("Month is not a valid value."));
    }
    throw ErrorFactory4.newError("Function", ErrorFactory4.format("Month is not a valid value."));
  }
}
