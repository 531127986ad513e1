/*
 * SQL MONTH function: returns null for a null argument; otherwise converts the argument to a
 * date-time and returns its month.
 */
package WelveVex;

public class MonthFunction2
  extends BaseFunction
{
  public MonthFunction2()
  {
    super("MONTH", 4, 1, 1);
  }
  
  @Override
  public Object invoke(FunctionCallContext ns1, Object[] javaArgsNative)
    throws Exception
  {
    checkArgumentCount(javaArgsNative);
    if (isNullValue(javaArgsNative[0])) {
      return null;
    }
    return BaseObject.toDateTime(javaArgsNative[0], new DateTimeValue()).getMonth();
  }
}
