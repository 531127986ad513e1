package WelveVex;

/**
 * Evaluates AND and OR over two conditions. The right side is evaluated only when the left does
 * not decide the result; a NULL side counts as false.
 */
class LogicalFormula extends StreamHandlerAdapter
{
  private final StreamHandler left;
  private final LogicalOperator operator;
  private final StreamHandler right;

  public LogicalFormula(StreamHandler left, LogicalOperator operator, StreamHandler right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    boolean a = isTrue(context, left.execute(context, row));
    if (operator == LogicalOperator.Or)
    {
      return a || isTrue(context, right.execute(context, row));
    }
    return a && isTrue(context, right.execute(context, row));
  }

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    return ConversionInfo.BOOLEAN;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    return left.isDeterministic() && right.isDeterministic();
  }

  static boolean isTrue(EvaluationContext context, Object value) throws Exception
  {
    return value != null && context.getConverter().convert(value, false);
  }
}
