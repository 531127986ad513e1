/*
 * SIN script function: returns null when isNullValue holds for the argument, otherwise the sine in
 * radians of the argument converted to double.
 */
package WelveVex;

public class SinFunction
  extends BaseFunction {
  public SinFunction() {
    super("SIN", 8, 1, 1);
  }

  @Override
  public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
    checkArgumentCount(args);
    if (isNullValue(args[0])) {
      return null;
    }
    return Math.sin(registry.convertToDouble(args[0], 0.0D));
  }
}
