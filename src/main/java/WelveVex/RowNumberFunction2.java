/*
 * Function registered as _ROW_NUMBER_; it is never cached and invoke always returns -1, whatever
 * the arguments.
 */
package WelveVex;

public class RowNumberFunction2 extends BaseFunction {

  public static final String ROW_NUMBER_NAME = "_ROW_NUMBER_";

  public RowNumberFunction2() {
    super(ROW_NUMBER_NAME, 4, 0, 1);
  }

  @Override
  public boolean isCacheable() {
    return false;
  }

  @Override
  public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
    return -1;
  }
}
