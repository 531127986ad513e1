package WelveVex;

/**
 * SQL ISNULL(check_expression, replacement_value): the first argument when it is not null,
 * otherwise the second. The result takes the type of the first argument.
 */
class IsNullFunction3 extends BaseFunction {
  public static final String ISNULL_NAME = "ISNULL";

  private boolean deterministic;

  public IsNullFunction3() {
    this(false);
  }

  public IsNullFunction3(boolean deterministic) {
    super(ISNULL_NAME, -99, 2, 2);
    this.deterministic = deterministic;
  }

  @Override
  public Object invoke(FunctionCallContext env, Object[] args) throws Exception {
    checkArgumentCount(args);
    return args[0] != null ? args[0] : args[1];
  }

  @Override
  public boolean isAggregate() {
    return deterministic;
  }
}
