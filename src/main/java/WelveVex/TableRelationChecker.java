/*
 * Checks table relations in a query: check takes either a table's nested query or a SELECT * over
 * its parent, collects that query's tables, then runs a RelationValidator over it. As a Visitor,
 * this class acts only on comparisons whose two sides are both named nodes, validating each side
 * against the table lists it was built with.
 */
package WelveVex;

final class TableRelationChecker implements Visitor {
  private final CloneableArrayList<TableReference> tables;
  
  private final CloneableArrayList<TableReference> relatedTables;
  
  public TableRelationChecker(CloneableArrayList<TableReference> tables, CloneableArrayList<TableReference> relatedTables) {
    this.tables = tables;
    this.relatedTables = relatedTables;
  }
  
  @Override
  public void visit(TableReference table) throws DatabaseException {}
  
  @Override
  public void visit(StatementNode node) throws DatabaseException {}
  
  @Override
  public void visit(NamedNode namedNode) throws DatabaseException {}
  
  @Override
  public void visit(AbstractExpression expression) throws DatabaseException {
    if (expression instanceof ComparisonCondition) {
      ComparisonCondition comparisonCondition = (ComparisonCondition)expression;
      if (!(comparisonCondition.getLeft() instanceof NamedNode))
        return; 
      if (!(comparisonCondition.getRight() instanceof NamedNode))
        return; 
      NamedNode namedNode = (NamedNode)comparisonCondition.getLeft();
      NamedNode nameNode1 = (NamedNode)comparisonCondition.getRight();
      RelationValidator.validate(namedNode, this.tables, this.relatedTables);
      RelationValidator.validate(nameNode1, this.tables, this.relatedTables);
    } 
  }
  
  /**
   * A table with neither a nested query nor a parent passes without any check; the nested query
   * takes precedence when both are present.
   */
  public static void check(TableReference table) throws DatabaseException {
    if (table.hasNested()) {
      Query query = table.getNested();
      try {
        checkQuery(query);
      } catch (Exception exception) {
        // All failures, including checked exceptions, come out as DatabaseException with the
        // message of the cause.
        throw new DatabaseException("SqlTableRelationChecker", StringUtil.getMessage(exception));
      } 
    } else if (table.hasParent()) {
      TableReference tableName = table.getParent();
      try {
        CloneableArrayList selectItems = new CloneableArrayList<>();
        selectItems.add(new WildcardSelectItem());
        // Wraps the parent table in a wildcard select so the same collection and validation path
        // applies to it.
        checkQuery(new SelectQuery(selectItems, null, null, new CloneableArrayList<>(), new CloneableArrayList<AbstractTaggedValue>(), false, tableName, new CloneableArrayList<>(), false, null, null, false, null));
      } catch (Exception exception) {
        throw new DatabaseException("SqlTableRelationChecker", StringUtil.getMessage(exception));
      } 
    } 
  }
  
  /**
   * Collection must run first, because the validator is built from the filled list of tables the
   * query references.
   */
  private static void checkQuery(Query query) throws Exception {
    CloneableArrayList collectedTables = new CloneableArrayList<>();
    query.accept(new TableCollector(collectedTables, new NodeCopyFilter()));
    query.accept(new RelationValidator(collectedTables));
  }
}
