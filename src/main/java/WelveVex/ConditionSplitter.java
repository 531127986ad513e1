/*
 * Moves the non-equality parts of inner-join conditions out of a select query's join chain and
 * into its WHERE clause. visit walks union-like composite sources down to each SelectQuery, runs a
 * nested error-collecting visitor over it, and stops unless every join is INNER and the first
 * table carries a join condition. splitChain then rebuilds the chain with single-element arrays
 * used as in/out parameters, and splitCondition recursively strips non-equi predicates. The
 * segmentRegistry field lives across visits, so each split query adds one more registered table.
 */
package WelveVex;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class ConditionSplitter extends ChainedVisitor
{

  private TableRegistry segmentRegistry = new TableRegistry();
  
  public ConditionSplitter(ChainedVisitor chainedVisitor, List<Exception> exceptions)
  {
    super(chainedVisitor, exceptions);
  }
  
  @Override
  public void visit(StatementNode node, Criteria c) throws Exception
  {
    // Only Query nodes are handled; other statement nodes pass through unchanged.
    if (node instanceof Query)
    {
      Query query = (Query)node;
      if (query instanceof CompositeSource)
      {
        // A composite source is handled by splitting each side independently; the composite itself
        // is left as is.
        visit(((CompositeSource)query).getLeft(), c);
        visit(((CompositeSource)query).getRight(), c);
        return;
      }
      SelectQuery selectQuery = (SelectQuery)query;
      selectQuery.visit(new ErrorCollectingVisitor3(this, this.errors, c));
      CloneableArrayList tables = selectQuery.getTableRefs();
      final AbstractExpression where = selectQuery.getWhereClause();
      TableReference firstTable = selectQuery.getFirstTable();
      CloneableArrayList outerJoins = selectQuery.getJoins();
      boolean onlyInnerJoins = true;
      if (outerJoins != null)
      {
        Iterator joinsToCheck = outerJoins.iterator();
        while(joinsToCheck.hasNext())
        {
          JoinSpec nextInnerJoin = (JoinSpec)joinsToCheck.next();
          // A single non-INNER join anywhere in the list disables splitting for the whole query.
          if (JoinType.INNER == nextInnerJoin.getJoinType())
          {
            // continue scanning for outer joins
          }
          else
          {
            onlyInnerJoins = false;
            break;
          }
        }
      }
      if (!onlyInnerJoins)
      {
        // splitting conditions is limited to use of inner join only
        return;
      }
      JoinSpec condition = firstTable.getCondition();
      if (ClauseUtils.isEmpty(condition))
      {
        // no split necessary
        return;
      }
      
      // One-element arrays let splitChain hand back both a new first table and a new WHERE clause.
      TableReference tableChain[] = {firstTable};
      AbstractExpression whereChain[] = {where};
      splitChain(tableChain, whereChain);
      TableReference baseTableName = firstTable;
      // Registers a fresh reference under the base table's alias; the transform below uses the
      // registry to rewrite table references. Entries whose transform returns a different object
      // are replaced in place.
      TableReference newBaseTable = new TableReference(baseTableName.getAlias());
      segmentRegistry.register(newBaseTable);
      for(int i = 0; i < tables.size(); i++)
      {
        NamedNode nextTable = (NamedNode)tables.get(i);
        NamedNode replacedTable = (NamedNode)ExpressionUtils.transform(nextTable, null, segmentRegistry);
        if (replacedTable != nextTable)
        {
          tables.set(i, replacedTable);
        }
      }
      selectQuery.setTableRefs(tables);
      // Writes back the rebuilt chain and WHERE clause, which replace the query's originals.
      selectQuery.setWhereClause(whereChain[0]);
      selectQuery.setFirstTable(tableChain[0]);
    }
  }
  
  /*
   * Rebuilds the join chain, moving the parts of the join conditions that are
   * not equi-joins into the where clause
   */
  private static void splitChain(TableReference tableChain[], AbstractExpression whereChain[]) throws Exception
  {
    // The original WHERE clause is set aside and whereChain[0] is cleared, so splitCondition
    // collects only the extracted predicates there. They are ANDed back after the original at the
    // end.
    TableReference originalBaseTable = tableChain[0];
    TableReference resultBaseTable = tableChain[0];
    AbstractExpression row = whereChain[0];
    whereChain[0] = null;
    TableReference table = originalBaseTable;
    Vector<TableReference> splits = new Vector<TableReference>();
    JoinSpec condition = table.getCondition();
    // Walks the chain through each JoinSpec's right table. For A→B→C, splits becomes copies [A',
    // B]; C has no condition and is not copied.
    while(condition != null)
    {
      final AbstractExpression join = condition.getJoinCondition();
      if (!ExpressionUtils.isEquiJoinOnly(join))
      {
        AbstractExpression rows[] = {join};
        splitCondition(rows, whereChain);
        // The rebuilt JoinSpec keeps type, right table, using columns and hints, with only the
        // remaining equi-join part. That part is null if nothing remained.
        condition = new JoinSpec(condition.getJoinType(), condition.getRightTable(), rows[0], condition.getUsingColumns(), condition.getHints());
      }
      TableReference updatedTable = new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), 
        condition, table.getParent(), table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings());
      splits.add(updatedTable);
      table = condition.getRightTable();
      condition = table.getCondition();
    }
    if (splits.size() > 0)
    {
      resultBaseTable = splits.get(splits.size() - 1);
      // Relinks the copies from the end backwards so each copy's JoinSpec points at the next copy.
      // For [A', B'] this produces A''→B'→C, with C still the original object.
      for(int i = splits.size() - 1; i >= 1; i--)
      {
        TableReference endTable = resultBaseTable;
        TableReference startTable = splits.get(i-1);
        JoinSpec ic = startTable.getCondition();
        resultBaseTable = new TableReference(startTable.getCatalog(), startTable.getSchema(), startTable.getTable(), startTable.getAlias(), 
          new JoinSpec(ic.getJoinType(), endTable, ic.getJoinCondition(), ic.getUsingColumns(), ic.getHints()),
          startTable.getParent(), startTable.getNested(), startTable.getSource(), startTable.getTypeInfo(), startTable.getSettings());
      }
    }
      
    tableChain[0] = resultBaseTable;
    if (row != null)
    {
      if (whereChain[0] != null)
      {
        // The original WHERE comes first, then the moved join predicates.
        whereChain[0] = new LogicalExpression(row, LogicalOperator.And, whereChain[0]);
      }
      else
      {
        whereChain[0] = row;
      }
    }
  }
  
  private static void splitCondition(AbstractExpression joinParameter[], AbstractExpression whereParameter[]) throws Exception
  {
    final AbstractExpression join = joinParameter[0];
    AbstractExpression newRow = joinParameter[0];
    AbstractExpression additionalRow = whereParameter[0];
    AbstractExpression originalRow = whereParameter[0];
    
    // For AND/OR nodes, each side that is not purely equi-join is split recursively. The surviving
    // pieces are recombined with the node's own operator, or collapse to one side or null when the
    // other side vanished.
    if (join instanceof LogicalExpression)
    {
      LogicalExpression partition = (LogicalExpression)joinParameter[0];
      boolean leftSplit = false;
      boolean rightSplit = false;
      AbstractExpression left = (AbstractExpression)partition.getLeft();
      AbstractExpression leftParameter[] = {left};
      if (!ExpressionUtils.isEquiJoinOnly(left))
      {
        leftSplit = true;
        splitCondition(leftParameter, whereParameter);
      }
      AbstractExpression right = (AbstractExpression)partition.getRight();
      AbstractExpression rightParameter[] = {right};
      if (!ExpressionUtils.isEquiJoinOnly(right))
      {
        rightSplit = true;
        splitCondition(rightParameter, whereParameter);
      }
      if (leftSplit || rightSplit)
      {
        if (leftParameter[0] != null && rightParameter[0] != null)
        {
          newRow = new LogicalExpression(leftParameter[0], partition.getOperator(), rightParameter[0]);
          originalRow = whereParameter[0];
        }
        else if (leftParameter[0] != null)
        {
          newRow = leftParameter[0];
          originalRow = whereParameter[0];
        }
        else if (rightParameter[0] != null)
        {
          newRow = rightParameter[0];
          originalRow = whereParameter[0];
        }
        else
        {
          newRow = null;
          originalRow = whereParameter[0];
        }
      }
    }
    else if (join instanceof ComparisonCondition)
    {
      // A non-equi comparison is removed from the join (newRow becomes null) and ANDed onto the
      // collected WHERE predicates. Any other expression type stays in the join untouched.
      ComparisonCondition testCondition = (ComparisonCondition)join;
      if (!ExpressionUtils.isEquiJoinOnly(testCondition))
      {
        newRow = null;
        if (originalRow != null)
        {
          originalRow = new LogicalExpression(additionalRow, LogicalOperator.And, testCondition);
        }
        else
        {
          originalRow = testCondition;
        }
      }
    }
    
    joinParameter[0] = newRow;
    whereParameter[0] = originalRow;
  }

}
