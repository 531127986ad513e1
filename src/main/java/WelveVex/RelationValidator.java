package WelveVex;

/**
 * Walks a query whose tables were collected. The columns that the query compares must belong to
 * those tables; each subquery in its conditions is checked with a TableRelationChecker: the
 * columns that the subquery compares must belong to the subquery's own tables or to the collected
 * tables of the query around it (the related tables).
 */
final class RelationValidator implements Visitor {
  private final CloneableArrayList<TableReference> tables;

  public RelationValidator(CloneableArrayList<TableReference> tables) {
    this.tables = tables;
  }

  @Override
  public void visit(TableReference table) throws DatabaseException {}

  @Override
  public void visit(StatementNode node) throws DatabaseException {}

  @Override
  public void visit(NamedNode namedNode) throws DatabaseException {}

  /**
   * A subquery stands as an EXISTS predicate, as a subquery condition, or as a side of a
   * comparison (x IN (SELECT ...), x = (SELECT ...), EXISTS (SELECT ...)).
   */
  @Override
  public void visit(AbstractExpression expression) throws Exception {
    if (expression instanceof WrappedExpression) {
      checkSubquery(((WrappedExpression)expression).getExpression());
    } else if (expression instanceof SubqueryNode) {
      checkSubquery(((SubqueryNode)expression).getInner());
    } else if (expression instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition)expression;
      new TableRelationChecker(this.tables, null).visit(expression);
      checkSubquery(subqueryOf(comparison.getLeft()));
      checkSubquery(subqueryOf(comparison.getRight()));
    }
  }

  /**
   * The subquery a side of a comparison stands for: (SELECT ...) itself, or EXISTS (SELECT ...),
   * which is parsed as a comparison whose left side is the EXISTS function; null for any other.
   */
  private static Query subqueryOf(AbstractTaggedValue operand) {
    if (operand instanceof ValueWrapper)
      return ((ValueWrapper)operand).getValue();
    if (operand instanceof FunctionExpression) {
      FunctionExpression function = (FunctionExpression)operand;
      if (StringUtil2.equalsIgnoreCase("EXISTS", function.getName()) && function.getArgs().size() == 1)
        return subqueryOf(function.getArgs().get(0));
    }
    return null;
  }

  private void checkSubquery(Query subquery) throws Exception {
    if (subquery == null)
      return;
    CloneableArrayList<TableReference> subqueryTables = new CloneableArrayList<TableReference>();
    subquery.accept(new TableCollector(subqueryTables, new NodeCopyFilter()));
    subquery.accept(new TableRelationChecker(subqueryTables, this.tables));
  }

  /**
   * Checks one compared column. A column without a table qualifier belongs to no table in
   * particular and passes; a qualified one must name a table of either list, by its alias or by
   * its name, compared without case.
   */
  public static void validate(NamedNode column, CloneableArrayList<TableReference> tables, CloneableArrayList<TableReference> relatedTables) throws DatabaseException {
    TableReference qualifier = column.getNamespace();
    if (qualifier == null || StringUtil2.isNullOrEmpty(qualifier.getTable()))
      return;
    if (contains(tables, qualifier) || contains(relatedTables, qualifier))
      return;
    throw new DatabaseException("SqlTableRelationChecker", "Unknown table '" + qualifier.getTable() + "' for the column '" + column.getName() + "'.");
  }

  private static boolean contains(CloneableArrayList<TableReference> list, TableReference qualifier) {
    if (list == null)
      return false;
    for (TableReference table : list) {
      if (StringUtil2.equalsIgnoreCase(qualifier.getTable(), table.getAlias()) || StringUtil2.equalsIgnoreCase(qualifier.getTable(), table.getTable()))
        return true;
    }
    return false;
  }
}
