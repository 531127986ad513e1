/*
 * Implements GETDATE by checking the argument count, then delegating each call to a new
 * CurrentTimestampFunction and returning its result unchanged.
 */
package WelveVex;

public class GetDateFunction2 extends BaseFunction {
  public GetDateFunction2() {
    // 93 is java.sql.Types.TIMESTAMP
    super("GETDATE", 93, 0, 0);
  }

  @Override
  public Object invoke(FunctionCallContext context, Object[] scope)
    throws Exception {
    this.checkArgumentCount(scope);

    BaseFunction function = new CurrentTimestampFunction();
    return function.invoke(context, scope);
  }
}
