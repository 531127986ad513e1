/*
 * Implements YEAR: returns null when the first argument is a null value, otherwise converts it
 * through the registry to a DateTimeValue and returns its year.
 */
package WelveVex;

public class YearFunction2 extends Function
{
  public YearFunction2()
  {
    super("YEAR", 4, 1, 1);
  }

  @Override
  public Object invoke(FunctionCallContext context, Object[] parameters)
    throws Exception
  {
    // check args
    checkArgumentCount(parameters);
    // handle null
    if (isNullValue(parameters[0]))
      return null;
    // apply and return
    return registry.convert(parameters[0], new DateTimeValue()).getYear();
  }
}
