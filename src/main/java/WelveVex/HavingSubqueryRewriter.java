/*
 * Rewrites HAVING conditions by replacing nodes collected from them with entries of a map built by
 * buildAliasMap. rewriteHaving applies this to a given clause. buildResult wraps a single-table
 * SELECT as a derived table and moves the rewritten HAVING condition into the outer query's WHERE.
 * Both paths first call collectOutputs on the clause and the tracker's Having clauses, then
 * buildAliasMap, then rewriteExpr, in that order.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;

class HavingSubqueryRewriter
  extends SelectRewriter
{
  public HavingSubqueryRewriter(ClauseTracker qState)
  {
    super(qState);
  }
  
  private static AbstractExpression rewriteExpr(AbstractExpression expression, Hashtable<NamedNode, NamedNode> subqueries)
  {
    return (AbstractExpression)replaceAliases((AbstractTaggedValue)expression, subqueries);
  }
  
  public static AbstractExpression rewriteHaving(ClauseTracker queryInfo, AbstractExpression havingClause, TableReference firstTable, CloneableArrayList<NamedNode> tableRefs, CloneableArrayList<NamedNode> parameterRefs, Hashtable<String, String> renamedColumns, CloneableArrayList<NamedNode> selectItems)
    throws Exception
  {
    // A missing HAVING clause returns null without collecting anything.
    if (havingClause == null) {
      return null;
    }
    List havingClauses = queryInfo.getClauses(QueryClauseType.Having);
    
    CloneableArrayList<NamedNode> _subqueries = new CloneableArrayList();
    collectOutputs(havingClause, havingClauses, _subqueries, queryInfo, true);
    Hashtable<NamedNode, NamedNode> rewrittenSubqueries = buildAliasMap(queryInfo, _subqueries, firstTable, tableRefs, parameterRefs, renamedColumns, selectItems);
    
    return rewriteExpr(havingClause, rewrittenSubqueries);
  }
  
  @Override
  protected Query buildResult(ClauseTracker queryInfo)
    throws Exception
  {
    StatementNode q = queryInfo.getQuery();
    if (!(q instanceof SelectQuery)) {
      return null;
    }
    CloneableArrayList<TableReference> tableSources = ((SelectQuery)q).getTableSources();
    // Only a single table source without a join condition is handled; other shapes return null, so
    // no rewritten query is produced.
    if ((tableSources == null) || (tableSources.size() > 1) || (tableSources.get(0).hasCondition())) {
      return null;
    }
    // newQuery is cloned before origQuery is stripped, so it keeps HAVING, GROUP BY, LIMIT and
    // OFFSET but loses WHERE, tables and select items. origQuery keeps the rest and becomes the
    // inner query.
    SelectQuery origQuery = (SelectQuery)q.clone();
    SelectQuery newQuery = (SelectQuery)origQuery.clone();
    newQuery.setWhereClause((AbstractExpression)null);
    newQuery.setFirstTable((TableReference)null);
    newQuery.setSelectItems(new CloneableArrayList(), origQuery.isDistinct());
    newQuery.setTableSources(new CloneableArrayList());
    
    origQuery.setLimitValue((AbstractTaggedValue)null);
    origQuery.setOffsetValue((AbstractTaggedValue)null);
    origQuery.setGroupByItems(new CloneableArrayList());
    origQuery.setHavingClause((AbstractExpression)null);
    
    CloneableArrayList<NamedNode> tableRefs = origQuery.getTableRefs();
    CloneableArrayList<NamedNode> parameterRefs = new CloneableArrayList();
    // Each table alias becomes a parameter expression named after that alias, used as a table
    // reference of the outer query.
    for (NamedNode tableRef : tableRefs) {
      parameterRefs.add(new ParameterExpression(tableRef.getAlias(), tableRef.getAlias()));
    }
    newQuery.setTableRefs(parameterRefs);
    
    AbstractExpression having = newQuery.getHavingClause();
    List havingClauses = queryInfo.getClauses(QueryClauseType.Having);
    
    CloneableArrayList<NamedNode> _subqueries = new CloneableArrayList();
    collectOutputs(having, havingClauses, _subqueries, queryInfo, true);
    
    String alias = tableSources.get(0).getAlias();
    String table = tableSources.get(0).getTable();
    // The inner query is placed in the outer FROM under the original table name and alias.
    TableReference subqueryTable = new TableReference(origQuery, table, alias);
    newQuery.setFirstTable(subqueryTable);
    Hashtable<NamedNode, NamedNode> rewrittenSubqueries = buildAliasMap(queryInfo, _subqueries, subqueryTable, parameterRefs, tableRefs, null, new CloneableArrayList());
    
    origQuery.setTableRefs(tableRefs);
    
    // The rewritten condition becomes WHERE and HAVING is dropped, so the outer query filters the
    // rows of the inner one.
    newQuery.setWhereClause(rewriteExpr(having, rewrittenSubqueries));
    newQuery.setHavingClause((AbstractExpression)null);
    
    return newQuery;
  }
}
