/*
 * Converts its first argument with BaseObject.asString using an empty default, and returns empty
 * when no arguments arrive.
 */
package WelveVex;

public class ToStringFunction extends Function {
  public ToStringFunction() { super("TOSTRING", 12, 1, 1); }

  @Override
  public Object invoke(FunctionCallContext column, Object[] args)
      throws Exception {
    checkArgumentCount(args);
    return args != null && args.length > 0 ?
        BaseObject.asString(args[0], "") :
            "";
  }
}
