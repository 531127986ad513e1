/*
 * LTRIM script function: converts its first argument to a string and returns it through
 * StringUtil2.trimLeading.
 */
package WelveVex;

public class LtrimFunction extends BaseFunction {
  public LtrimFunction() {
    super("LTRIM", 12, 1, 1);
  }

  @Override
  public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
    checkArgumentCount(args);
    return StringUtil2.trimLeading(registry.convertToString(args[0], (String) null));
  }
}
