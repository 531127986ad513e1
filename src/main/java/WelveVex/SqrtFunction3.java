/*
 * SQL SQRT function: null argument gives null; otherwise the argument as a double (0.0 fallback)
 * is square-rooted and passed through finiteOrNull.
 */
package WelveVex;

public class SqrtFunction3
  extends BaseFunction
{
  public SqrtFunction3()
  {
    super("SQRT", 8, 1, 1);
  }
  
  @Override
  public Object invoke(FunctionCallContext ns1, Object[] javaArgsNative)
    throws Exception
  {
    checkArgumentCount(javaArgsNative);
    if (isNullValue(javaArgsNative[0])) {
      return null;
    }
    return finiteOrNull(Math.sqrt(BaseObject.toDouble(javaArgsNative[0], 0.0D)));
  }
}
