package WelveVex;

/**
 * Rewrite conditions with NOT pushed down into the expression.
 */
public class NotPushdownRewriter extends ExpressionTransformer {

  @Override
  protected Predicate rewriteCondition(Predicate condition) throws Exception {
    return rewriteFilter(condition);
  }

  /**
   * Analyze a predicate, moving top-level NOT logic down into the expression.
   * @param pred1 the predicate or null.
   */
  private static Predicate rewriteFilter(Predicate pred1) throws Exception {
    // Only AND/OR links are descended into. A parenthesized predicate is rewritten as its
    // negation, so a ParenExpression here stands for NOT.
    Predicate newPred = pred1;
    if (pred1 instanceof LogicalExpression) {
      LogicalExpression link = (LogicalExpression)pred1;
      Expression left = link.getLeft();
      Expression right = link.getRight();
      if (left instanceof Predicate) {
        left = rewriteFilter((Predicate)left);
      }
      if (right instanceof Predicate) {
        right = rewriteFilter((Predicate)right);
      }
      // A new node is always built for a logical expression, even when neither side changed.
      newPred = new LogicalExpression(left, link.getOperator(), right);
    }
    else if (pred1 instanceof ParenExpression) {
      Expression wrapped = ((ParenExpression)pred1).getWrapped();
      if (wrapped instanceof Predicate) {
        newPred = negate((Predicate)wrapped);
      }
    }
    return newPred;
  }

  /**
   * Rewrite a predicate to its negation.
   * @param what the predicate to negate.
   */
  private static Predicate negate(Predicate what) throws Exception {
    Predicate newPred = what;
    // Subqueries and wrapped expressions cannot be inverted, so they stay wrapped as a negation.
    if (what instanceof SubqueryNode) {
      newPred = new ParenExpression(what);
    }
    else if (what instanceof WrappedExpression) {
      newPred = new ParenExpression(what);
    }
    else if (what instanceof LogicalExpression) {
      // AND: !(a AND b) -> (!a) OR (!b)
      // OR: !(a OR b) -> (!a) AND (!b)
      LogicalExpression inner = (LogicalExpression)what;
      Expression leftSide = inner.getLeft();
      Expression rightSide = inner.getRight();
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
      newPred = rewriteFilter(new LogicalExpression(new ParenExpression(leftSide), changedOp, new ParenExpression(rightSide)));
    }
    else if (what instanceof ParenExpression) {
      // A double negation cancels: the inner predicate is rewritten without being negated.
      newPred = rewriteFilter((Predicate)((ParenExpression)what).getWrapped());
    }
    else if (what instanceof BinaryExpression) {
      // Change operation to negation.
      BinaryExpression comp = (BinaryExpression)what;
      CompareOperator op = comp.getOperator();
      switch (op) {
        case EQUAL:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.NOT_EQUAL, comp.getRight());
          break;
        case BIGGER_EQUAL:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.SMALLER, comp.getRight());
          break;
        case BIGGER:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.SMALLER_EQUAL, comp.getRight());
          break;
        case SMALLER_EQUAL:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.BIGGER, comp.getRight());
          break;
        case SMALLER:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.BIGGER_EQUAL, comp.getRight());
          break;
        case NOT_EQUAL:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.EQUAL, comp.getRight());
          break;
        case IS_NOT:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.IS, comp.getRight());
          break;
        case NOT_IN:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.IN, comp.getRight());
          break;
        case IN:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.NOT_IN, comp.getRight());
          break;
        case IS:
          newPred = new BinaryExpression(comp.getLeft(), CompareOperator.IS_NOT, comp.getRight());
          break;
        case LIKE:
        // LIKE and FALSE have no inverse operator here, so they stay wrapped as a negation.
        case FALSE:
          newPred = new ParenExpression(comp);
          break;
        case CUSTOM:
          // A custom operator is rebuilt from the operator it supplies; any operator with no case
          // leaves the predicate unchanged.
          newPred = new BinaryExpression(comp.getLeft(), comp.getCustomOperator(), comp.getRight());
          break;
      }
    }
    return newPred;
  }
}
