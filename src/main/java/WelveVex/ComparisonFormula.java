package WelveVex;

import java.util.List;

/**
 * Evaluates a comparison to a Boolean with the context's matcher. The right side is one evaluator,
 * or for IN and NOT IN a list whose values are compared as one array.
 */
class ComparisonFormula extends StreamHandlerAdapter
{
  private final StreamHandler left;
  private final CompareOperator operator;
  private final StreamHandler right;
  private final List<StreamHandler> rights;

  public ComparisonFormula(StreamHandler left, CompareOperator operator, StreamHandler right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
    this.rights = null;
  }

  public ComparisonFormula(StreamHandler left, CompareOperator operator, List<StreamHandler> rights)
  {
    this.left = left;
    this.operator = operator;
    this.right = null;
    this.rights = rights;
  }

  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    if (operator == CompareOperator.TRUE)
    {
      return Boolean.TRUE;
    }
    Object a = left.execute(context, row);
    Object b;
    if (rights != null)
    {
      Object[] values = new Object[rights.size()];
      for (int i = 0; i < values.length; i++)
      {
        values[i] = rights.get(i).execute(context, row);
      }
      b = values;
    }
    else
    {
      b = right == null ? null : right.execute(context, row);
    }
    return context.getMatcher().matches(a, b, operator) ? Boolean.TRUE : Boolean.FALSE;
  }

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    return ConversionInfo.BOOLEAN;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    if (!left.isDeterministic() || (right != null && !right.isDeterministic()))
    {
      return false;
    }
    if (rights != null)
    {
      for (int i = 0; i < rights.size(); i++)
      {
        if (!rights.get(i).isDeterministic())
        {
          return false;
        }
      }
    }
    return true;
  }
}
