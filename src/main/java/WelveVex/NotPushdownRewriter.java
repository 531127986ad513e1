package WelveVex;

/**
 * Rewrite conditions with NOT pushed down into the expression.
 */
public class NotPushdownRewriter extends RewritingVisitor {

  @Override
  protected AbstractExpression rewriteCondition(AbstractExpression condition) throws Exception {
    return rewriteFilter(condition);
  }

  /**
   * Analyze a predicate, moving top-level NOT logic down into the expression.
   * @param pred1 the predicate or null.
   */
  private static AbstractExpression rewriteFilter(AbstractExpression pred1) throws Exception {
    // Only AND/OR links are descended into. A parenthesized predicate is rewritten as its
    // negation, so a NotExpression here stands for NOT.
    AbstractExpression newPred = pred1;
    if (pred1 instanceof LogicalExpression) {
      LogicalExpression link = (LogicalExpression)pred1;
      AbstractTaggedValue left = link.getLeft();
      AbstractTaggedValue right = link.getRight();
      if (left instanceof AbstractExpression) {
        left = rewriteFilter((AbstractExpression)left);
      }
      if (right instanceof AbstractExpression) {
        right = rewriteFilter((AbstractExpression)right);
      }
      // A new node is always built for a logical expression, even when neither side changed.
      newPred = new LogicalExpression(left, link.getOperator(), right);
    }
    else if (pred1 instanceof NotExpression) {
      AbstractTaggedValue wrapped = ((NotExpression)pred1).getWrapped();
      if (wrapped instanceof AbstractExpression) {
        newPred = negate((AbstractExpression)wrapped);
      }
    }
    return newPred;
  }

  /**
   * Rewrite a predicate to its negation.
   * @param what the predicate to negate.
   */
  private static AbstractExpression negate(AbstractExpression what) throws Exception {
    AbstractExpression newPred = what;
    // Subqueries and wrapped expressions cannot be inverted, so they stay wrapped as a negation.
    if (what instanceof SubqueryNode) {
      newPred = new NotExpression(what);
    }
    else if (what instanceof WrappedExpression) {
      newPred = new NotExpression(what);
    }
    else if (what instanceof LogicalExpression) {
      // AND: !(a AND b) -> (!a) OR (!b)
      // OR: !(a OR b) -> (!a) AND (!b)
      LogicalExpression inner = (LogicalExpression)what;
      AbstractTaggedValue leftSide = inner.getLeft();
      AbstractTaggedValue rightSide = inner.getRight();
      LogicalOperator op = inner.getOperator();
      LogicalOperator changedOp;
      if (op == LogicalOperator.And) {
        changedOp = LogicalOperator.Or;
      }
      else {
        changedOp = LogicalOperator.And;
      }
      // Each side is wrapped, meaning negated, and the result is passed through rewriteFilter
      // again, so the negations are pushed further down.
      newPred = rewriteFilter(new LogicalExpression(new NotExpression(leftSide), changedOp, new NotExpression(rightSide)));
    }
    else if (what instanceof NotExpression) {
      // A double negation cancels: the inner predicate is rewritten without being negated.
      newPred = rewriteFilter((AbstractExpression)((NotExpression)what).getWrapped());
    }
    else if (what instanceof ComparisonCondition) {
      // Change operation to negation.
      ComparisonCondition comp = (ComparisonCondition)what;
      CompareOperator op = comp.getOperator();
      switch (op) {
        case EQUAL:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.NOT_EQUAL, comp.getRight());
          break;
        case BIGGER_EQUAL:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.SMALLER, comp.getRight());
          break;
        case BIGGER:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.SMALLER_EQUAL, comp.getRight());
          break;
        case SMALLER_EQUAL:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.BIGGER, comp.getRight());
          break;
        case SMALLER:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.BIGGER_EQUAL, comp.getRight());
          break;
        case NOT_EQUAL:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.EQUAL, comp.getRight());
          break;
        case IS_NOT:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.IS, comp.getRight());
          break;
        case NOT_IN:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.IN, comp.getRight());
          break;
        case IN:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.NOT_IN, comp.getRight());
          break;
        case IS:
          newPred = new ComparisonCondition(comp.getLeft(), CompareOperator.IS_NOT, comp.getRight());
          break;
        case LIKE:
        // LIKE, FALSE, TRUE and CONTAINS have no inverse operator here, so they stay wrapped as a
        // negation.
        case FALSE:
        case TRUE:
        case CONTAINS:
          newPred = new NotExpression(comp);
          break;
        case CUSTOM:
          // A custom operator is rebuilt from the operator it supplies, and stays wrapped as a
          // negation.
          newPred = new NotExpression(new ComparisonCondition(comp.getLeft(), comp.getOperator(), comp.getRawText(), comp.getRight()));
          break;
      }
    }
    return newPred;
  }
}
