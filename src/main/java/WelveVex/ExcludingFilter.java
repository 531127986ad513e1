/*
 * Rewrites a query so that criteria parameters whose names match an excluded name are dropped,
 * along with the comparisons that use them. A logical expression that loses one operand collapses
 * to the other.
 */
package WelveVex;

class ExcludingFilter extends RewritingVisitor {
  private String[] excluded;

  /**
   *  Creates a filter where the columns specified by the caller are replaced with null values.
   **/
  public ExcludingFilter(String[] excluded) {
    this.excluded = excluded;
  }

  protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
    // Only parameters in the criteria clause are dropped; any other value goes through the base
    // rewrite.
    if (clauseType == QueryClause.CRITERIA && value instanceof ParameterExpression) {
      String s = ((ParameterExpression)value).getName();
      for (String name : excluded) {
        if (StringUtil2.matchesName(name, s))
          return null;
      }
    }

    return super.rewriteValue(value);
  }

  protected AbstractExpression rewriteCondition(AbstractExpression condition) throws Exception {
    if (condition instanceof LogicalExpression) {
      LogicalExpression logical = (LogicalExpression)condition;
      AbstractTaggedValue left = rewriteValue(logical.getLeft());
      AbstractTaggedValue right = rewriteValue(logical.getRight());
      // If neither side changed, the original node is returned instead of a rebuilt one.
      if (left == logical.getLeft() && right == logical.getRight())
        return logical;
      else {
        // With one side gone, the surviving operand replaces the whole logical expression; with
        // both gone, null removes it.
        if (left != null && right != null)
          return new LogicalExpression(left, logical.getOperator(), right);
        else if (left != null)
          return (AbstractExpression)left;
        else if (right != null)
          return (AbstractExpression)right;
        else
          return null;
      }
    } else if (condition instanceof ComparisonCondition) {
      ComparisonCondition binary = (ComparisonCondition)condition;
      AbstractTaggedValue left = rewriteValue(binary.getLeft());
      AbstractTaggedValue right = rewriteValue(binary.getRight());
      // A comparison that loses either side, for example one against an excluded parameter, is
      // dropped as a whole.
      if (left == binary.getLeft() && right == binary.getRight())
        return binary;
      else
        return (left != null  && right != null ? new ComparisonCondition(left, binary.getOperator(), right) : null);
    } else
      return super.rewriteCondition(condition);
  }
}
