package WelveVex;

import java.util.Hashtable;

/**
 * Visits a join condition and keeps, for each equality between a column of the given table and a
 * column of another table, the other column under the name of the table's column. A condition on
 * the table's column then holds for the column it is joined with as well.
 */
final class AliasCollector implements Visitor {
  private final TableReference table;
  private final Hashtable<String, ParameterExpression> aliases = new Hashtable<String, ParameterExpression>();

  public AliasCollector(TableReference table) {
    this.table = table;
  }

  /**
   * The joined columns by the name of the table's column they equal.
   */
  public Hashtable<String, ParameterExpression> getAliases() {
    return aliases;
  }

  @Override
  public void visit(TableReference tableInfo) throws Exception {
  }

  @Override
  public void visit(StatementNode node) throws Exception {
  }

  @Override
  public void visit(NamedNode node) throws Exception {
  }

  @Override
  public void visit(AbstractExpression expression) throws Exception {
    if (expression instanceof LogicalExpression) {
      expression.visit(this);
      return;
    }
    if (!(expression instanceof ComparisonCondition) || expression instanceof SubqueryNode) {
      return;
    }
    ComparisonCondition comparison = (ComparisonCondition) expression;
    if (comparison.getOperator() != CompareOperator.EQUAL
        || !(comparison.getLeft() instanceof ParameterExpression)
        || !(comparison.getRight() instanceof ParameterExpression)) {
      return;
    }
    ParameterExpression left = (ParameterExpression) comparison.getLeft();
    ParameterExpression right = (ParameterExpression) comparison.getRight();
    // Only a link between this table and another one is kept; the first link of a column wins.
    if (isOfTable(left) && !isOfTable(right)) {
      if (!aliases.containsKey(left.getName())) {
        aliases.put(left.getName(), right);
      }
    }
    else if (isOfTable(right) && !isOfTable(left)) {
      if (!aliases.containsKey(right.getName())) {
        aliases.put(right.getName(), left);
      }
    }
  }

  private boolean isOfTable(ParameterExpression column) {
    return table != null && StringUtils2.equalsIgnoreCase(table.getTable(), column.getNamespaceName());
  }
}
