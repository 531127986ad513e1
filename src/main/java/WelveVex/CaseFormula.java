package WelveVex;

import java.util.List;

/**
 * Evaluates a CASE. A simple CASE compares its operand with each WHEN value for equality; a
 * searched CASE takes the first WHEN condition that is true. With no match the ELSE value is
 * given, or NULL when there is no ELSE. The result type is that of the first THEN.
 */
class CaseFormula extends StreamHandlerAdapter
{
  private final StreamHandler simpleExpr;
  private final List<CaseBranch> whenExprs;
  private final CaseBranch elseExpr;
  private ConversionInfo conversionInfo;

  public CaseFormula(FunctionExpression call, StreamHandler simpleExpr, List<CaseBranch> whenExprs, CaseBranch elseExpr)
  {
    this.simpleExpr = simpleExpr;
    this.whenExprs = whenExprs;
    this.elseExpr = elseExpr;
  }

  @Override
  public Object execute(EvaluationContext context, ResultSet2 row) throws Exception
  {
    Object operand = simpleExpr == null ? null : simpleExpr.execute(context, row);
    for (int i = 0; i < whenExprs.size(); i++)
    {
      CaseBranch branch = whenExprs.get(i);
      Object when = branch.when.execute(context, row);
      boolean match;
      if (simpleExpr != null)
      {
        // NULL never equals anything, not even NULL.
        match = operand != null && when != null && context.getMatcher().matches(operand, when, CompareOperator.EQUAL);
      }
      else
      {
        match = LogicalFormula.isTrue(context, when);
      }
      if (match)
      {
        return branch.then.execute(context, row);
      }
    }
    return elseExpr == null ? null : elseExpr.then.execute(context, row);
  }

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception
  {
    if (conversionInfo == null)
    {
      if (whenExprs.size() > 0)
      {
        conversionInfo = whenExprs.get(0).then.prepare(context);
      }
      else if (elseExpr != null)
      {
        conversionInfo = elseExpr.then.prepare(context);
      }
      else
      {
        throw Messages3.createError("Formula", "Invalid CASE clause.", new Object[]{});
      }
    }
    return conversionInfo;
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    if (simpleExpr != null && !simpleExpr.isDeterministic())
    {
      return false;
    }
    for (int i = 0; i < whenExprs.size(); i++)
    {
      CaseBranch branch = whenExprs.get(i);
      if (!branch.when.isDeterministic() || !branch.then.isDeterministic())
      {
        return false;
      }
    }
    return elseExpr == null || elseExpr.then.isDeterministic();
  }
}
