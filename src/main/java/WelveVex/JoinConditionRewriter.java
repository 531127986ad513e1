/*
 * Rewrites a SELECT that has exactly one INNER join and a WHERE clause built only from AND. For
 * each comparison on a main-table column that the join condition links to another column, it ANDs
 * on the same comparison against that other column. Errors are logged at level 2, and the
 * statement still goes to the parent visitor.
 */
package WelveVex;

import java.util.Hashtable;

final class JoinConditionRewriter extends ChainedVisitor2 {

  public JoinConditionRewriter(ChainedVisitor2 parent) {
    super(parent);
  }

  @Override
  public ParsedStatement transform(ParsedStatement statement) {
    try {
      rewriteJoin(statement);
    }
    catch (Exception x) {
      if (this.context != null) {
        this.context.log(2, this.catalogName , StringUtil2.getErrorMessage(x));
      }
    }
    if (this.parent != null) {
      return this.parent.transform(statement);
    }
    return statement;
  }

  private ParsedStatement rewriteJoin(ParsedStatement statement)
      throws Exception {
    CloneableArrayList sources = statement.asSelect().getJoins();
    if (sources.size() != 1) {
      return statement;
    }
    if ( ( (JoinSpec) sources.get(0)).getJoinType() != JoinType.INNER) {
      return statement;
    }
    AbstractExpression predicate = statement.asSelect().getWhere();
    // Only a non-And logical node rejects the predicate; any non-logical node counts as simple.
    if (predicate == null || !isSimpleConjunction(predicate)) {
      return statement;
    }
    TableReference tableInfo = statement.asSelect().getTableInfo();
    AliasCollector collector = new AliasCollector(tableInfo);
    ( (JoinSpec) sources.get(0)).getCondition().accept(collector);
    // The map collected here pairs a column name with the ParameterExpression that each added
    // comparison uses.
    Hashtable joins = collector.getAliases();
    CloneableArrayList joinKeys = new CloneableArrayList<>();
    // Comparisons are gathered before any rewrite, so terms added in the loop are not visited
    // again.
    collectComparisons(predicate, joinKeys);
    AbstractExpression p = predicate;
    for (ComparisonCondition cmp : (CloneableArrayList<ComparisonCondition>) joinKeys) {
      p = addJoinPredicate(p, tableInfo.getTable(), cmp, joins);
    }
    ((SelectQuery) statement.asSelect()).setWhere(p);
    return statement;
  }

  private AbstractExpression addJoinPredicate(AbstractExpression predicate, String table, ComparisonCondition join, Hashtable<String, ParameterExpression> aliases) {
    if (join.getLeft() instanceof ParameterExpression && join.getRight().isConstructed()) {
      ParameterExpression ci = (ParameterExpression) join.getLeft();
      if (StringUtils2.areEqual(table, ci.getNamespaceName()) && aliases.containsKey(ci.getName())) {
        ParameterExpression cr = aliases.get(ci.getName());
        // Both sides are cloned, so the added term shares no nodes with the original comparison.
        ComparisonCondition expr = new ComparisonCondition( (NamedNode) cr.clone(), CompareOperator.EQUAL, (AbstractTaggedValue) join.getRight().clone());
        return new LogicalExpression(predicate, LogicalOperator.And, expr);
      }
    }
    return predicate;
  }

  private void collectComparisons(AbstractTaggedValue expression, CloneableArrayList<ComparisonCondition> result) {
    if (expression instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) expression;
      collectComparisons(l.getLeft(), result);
      collectComparisons(l.getRight(), result);
    }
    else if (expression instanceof ComparisonCondition) {
      result.add( (ComparisonCondition) expression);
    }
  }

  private boolean isSimpleConjunction(AbstractTaggedValue expression) {
    if (expression instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) expression;
      if (l.getOperator() != LogicalOperator.And) {
        return false;
      }
      else {
        return isSimpleConjunction(l.getLeft()) && isSimpleConjunction(l.getRight());
      }
    }
    return true;
  }

}
