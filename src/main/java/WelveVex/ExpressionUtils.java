/*
 * Static helpers for building and inspecting condition trees and join chains. Conditions are
 * joined with null-tolerant AND or another operator. In a join chain each TableReference links
 * through its JoinSpec to the next table, and the chain is extended or edited by rebuilding every
 * reference from the change back to the head, leaving the inputs untouched. transform walks a
 * condition tree top-down and applies a NodeRule, rebuilding only nodes whose children changed.
 * The remaining methods test whether join conditions are plain column equalities linking adjacent
 * tables, and split AND chains into equalities and other conditions.
 */
package WelveVex;

final class ExpressionUtils
{
 /**
  * A null side is dropped: with one null the other is returned as is, and with both null the
  * result is null.
  */
 public static AbstractTaggedValue conjoin(AbstractTaggedValue a, AbstractTaggedValue b)
 {
  if (a == null || b == null)
  {
   if (a != null)
    return a;
   return b;
  }
  return new LogicalExpression(a, LogicalOperator.And, b);
 }
 /**
  * Same null handling as conjoin, but joins with the given operator.
  */
 public static AbstractTaggedValue combine(AbstractTaggedValue a, AbstractTaggedValue b, LogicalOperator op)
 {
  if (a == null || b == null)
  {
   if (a != null)
    return a;
   return b;
  }
  return new LogicalExpression(a, op, b);
 }
 public static TableReference addJoinCondition(TableReference tableName, TableReference joinTable, JoinType joinType, boolean onExpression, boolean isInner, AbstractExpression joinCond)
 {
  // Walks down the chain recursively to the first table without a JoinSpec, hangs the new join
  // there, then rebuilds each table on the way back. Example: for A joined to B, adding C yields a
  // new A joined to a new B joined to C.
  if (tableName.getCondition() != null)
  {
   JoinSpec oldJoin = tableName.getCondition();
   TableReference newTable = addJoinCondition(oldJoin.getTable(), joinTable, joinType, onExpression, isInner, joinCond);
   JoinSpec js = new JoinSpec(oldJoin.getJoinType(), newTable, oldJoin.getCondition(), oldJoin.isStrict(), oldJoin.isNatural());
   tableName = new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), tableName.getAlias(), js, tableName.getParent(), tableName.getNested(), tableName.getSource(), tableName.getTypeInfo(), tableName.getSettings());
  }
  else
  {
   JoinSpec js = new JoinSpec(joinType, joinTable, joinCond, isInner, onExpression);
   tableName = new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), tableName.getAlias(), js, tableName.getParent(), tableName.getNested(), tableName.getSource(), tableName.getTypeInfo(), tableName.getSettings());
  }
  return tableName;
 }
 public static TableReference replaceJoinCondition(TableReference tableName, JoinSpec oldExp, JoinSpec newExp)
 {
  // A null table or a null old spec returns the input unchanged.
  if (null == tableName)
   return tableName;
  if (null == oldExp)
   return tableName;
  // Specs are compared with equals, and only the first match along the chain is replaced, since a
  // match returns at once without looking deeper.
  if (oldExp.equals(tableName.getCondition()))
   return new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), tableName.getAlias(), newExp, tableName.getParent(), tableName.getNested(),  tableName.getSource(), tableName.getTypeInfo(), tableName.getSettings());
  if (tableName.getCondition() != null)
  {
   JoinSpec expr = tableName.getCondition();
   TableReference middle = expr.getTable();
   TableReference translated = replaceJoinCondition(middle, oldExp, newExp);
   // Reference identity signals change: if nothing deeper matched, the same table comes back and
   // no copy is made.
   if (translated != middle)
    return new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), tableName.getAlias(), new JoinSpec(expr.getJoinType(), translated, expr.getCondition(), expr.isStrict(), expr.isNatural()), tableName.getParent(), tableName.getNested(), tableName.getSource(), tableName.getTypeInfo(), tableName.getSettings());
  }
  return tableName;
 }
 public static AbstractTaggedValue transform(AbstractTaggedValue expr,AbstractTaggedValue parent, NodeRule rewriter)
 {
  // A matching node is replaced by the rule's result, which is not walked further; its children
  // are never visited.
  if (rewriter.matches(expr, parent))
   return rewriter.rewrite(expr, parent);
  if (expr instanceof LogicalExpression)
  {
   LogicalExpression logical = (LogicalExpression)expr;
   AbstractTaggedValue left = logical.getLeft();
   AbstractTaggedValue right = logical.getRight();
   // Children get the current node as their parent, and the node is rebuilt only when a child
   // reference changed, so an untouched tree comes back as the same object.
   AbstractTaggedValue newleft = transform(left, expr, rewriter);
   AbstractTaggedValue newright = transform(right, expr, rewriter);
   if (newleft != logical.getLeft() || newright != logical.getRight())
    expr = new LogicalExpression(newleft, logical.getOperator(), newright);
  }
  else if (expr instanceof SubqueryNode)
  {
   SubqueryNode queryexpr = (SubqueryNode)expr;
   AbstractTaggedValue left = queryexpr.getLeft();
   AbstractTaggedValue newLeft = transform(left, expr, rewriter);
   if (newLeft != left)
    expr = new SubqueryNode(newLeft, queryexpr.getInner(), queryexpr.isOuter(), queryexpr.getOperator());
  }
  else if (expr instanceof WrappedExpression)
  {
   if (rewriter.matches(expr, parent))
    expr = rewriter.rewrite(expr, parent);
  }
  else if (expr instanceof NotExpression)
  {
   NotExpression notExpr = (NotExpression)expr;
   AbstractTaggedValue exp = notExpr.getWrapped();
   AbstractTaggedValue newExp = transform(exp, expr, rewriter);
   if (newExp != exp)
    expr = new NotExpression(newExp);
  }
  else if (expr instanceof ComparisonCondition)
  {
   ComparisonCondition aliasedCond = (ComparisonCondition)expr;
   AbstractTaggedValue left = transform(aliasedCond.getLeft(), expr, rewriter);
   AbstractTaggedValue right = transform(aliasedCond.getRight(), expr, rewriter);
   if (left != aliasedCond.getLeft() || right != aliasedCond.getRight())
    expr = new ComparisonCondition(left, aliasedCond.getOperator(), aliasedCond.getModifier(), right, aliasedCond.getHint());
  }
  else if (expr instanceof FunctionExpression)
  {
   FunctionExpression func = (FunctionExpression)expr;
   CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
   boolean bUpdate = false;
   for (AbstractTaggedValue arg : func.getArgs())
   {
    AbstractTaggedValue pvNew = transform(arg, func, rewriter);
    args.add(pvNew);
    if (pvNew != arg)
     bUpdate = true;
   }
   if (bUpdate)
    expr = new FunctionExpression(func.getName(), func.getAlias(), args, func.getResultMeta());
  }
  else if (expr instanceof ResolvedTypeRef)
  {
   ResolvedTypeRef rsv = (ResolvedTypeRef)expr;
   // The child must be a BinaryExpression2; the rebuilt reference keeps the alias.
   AbstractTaggedValue func = transformFunction((BinaryExpression2)rsv.getChild(), expr, rewriter);
   if (func != rsv.getChild())
    expr = new ResolvedTypeRef(rsv.getAlias(), (BinaryExpression2)func);
  }
  else if (expr instanceof BinaryExpression2)
   expr = transformFunction((BinaryExpression2)expr, parent, rewriter);
  else if(expr instanceof WildcardSelectItem){
  }else if(expr instanceof LiteralNode){
  }else if(expr instanceof FieldRef){
  }else{
  }
  return expr;
 }
 private static AbstractTaggedValue transformFunction(BinaryExpression2 misc, AbstractTaggedValue parent, NodeRule rewriter)
 {
  AbstractTaggedValue newleft;
  AbstractTaggedValue left = misc.getLeft();
  AbstractTaggedValue right = misc.getRight();
  // Both operands are transformed with this binary node as parent, and the operator is carried
  // over when rebuilding.
  newleft = transform(left, misc, rewriter);
  AbstractTaggedValue newright = transform(right, misc, rewriter);
  if (newleft != left || newright != right)
   misc = new BinaryExpression2(misc.getOperator(), newleft, newright);
  return misc;
 }
 public static boolean isConsistent(AbstractExpression expr, CloneableArrayList<TableReference> tables)
 {
  boolean isValid = true;
  // Checks each adjacent pair in order, (0,1), (1,2) and so on, stopping at the first failure;
  // fewer than two tables give true.
  for (int i = 0; i + 1 < tables.size(); i++)
  {
   isValid = checkPairMatch(expr, tables.get(i), tables.get(i + 1));
   if (!isValid)
    break;
  }
  return isValid;
 }
 public static boolean checkPairMatch(AbstractExpression conditionRoot, TableReference leftTable, TableReference rightTable)
 {
  boolean isMatch = false;
  if (conditionRoot instanceof LogicalExpression)
  {
   LogicalExpression logExpr = (LogicalExpression)conditionRoot;
   // Only an AND is searched, trying the left branch first and the right only if the left failed;
   // an OR or any other operator gives false.
   if (logExpr.getOperator() == LogicalOperator.And)
   {
    AbstractTaggedValue left = logExpr.getLeft();
    AbstractTaggedValue right = logExpr.getRight();
    if (left instanceof AbstractExpression && isEquiJoinOnly((AbstractExpression)left))
     isMatch = checkPairMatch((AbstractExpression)left, leftTable, rightTable);
    if (!isMatch)
     if (right instanceof AbstractExpression && isEquiJoinOnly((AbstractExpression)right))
      isMatch = checkPairMatch((AbstractExpression)right, leftTable, rightTable);
   }
  }
  else if (conditionRoot instanceof ComparisonCondition)
  {
   // If both tables are column-only, the equality must name their aliases. Otherwise each table
   // that is not column-only must report hasNested, and the equality's columns are not checked.
   if (isEquiJoinOnly(conditionRoot))
   {
    if (ColumnCollector3.isColumnOnly(leftTable) && ColumnCollector3.isColumnOnly(rightTable))
     isMatch = matchesColumns((ComparisonCondition)conditionRoot, leftTable.getAlias(), rightTable.getAlias());
    else if (ColumnCollector3.isColumnOnly(leftTable))
    {
     if (rightTable.hasNested())
      isMatch = true;
    }
    else
    {
     if (ColumnCollector3.isColumnOnly(rightTable))
     {
      if (leftTable.hasNested())
       isMatch = true;
     }
     else if (leftTable.hasNested() && rightTable.hasNested())
      isMatch = true;
    }
   }
  }
  // False for any node type other than these two, and for a comparison that is not a plain
  // equality.
  return isMatch;
 }
 public static boolean matchesColumns(ComparisonCondition comparison, String leftAlias, String rightAlias)
 {
  boolean isMatch = false;
  // Both sides are cast to NamedNode, so each must be one. Aliases match case-insensitively in
  // either orientation: with aliases t1 and t2, both t1.a = t2.b and t2.b = t1.a match, while a
  // side without a namespace never matches.
  NamedNode left = (NamedNode)comparison.getLeft();
  NamedNode right = (NamedNode)comparison.getRight();
  if (left.getNamespace() != null && StringUtils2.equalsIgnoreCase(leftAlias, left.getNamespace().getNamespaceName()) && right.getNamespace() != null && StringUtils2.equalsIgnoreCase(rightAlias, right.getNamespace().getNamespaceName()))
   isMatch = true;
  else if (left.getNamespace() != null && right.getNamespace() != null && StringUtils2.equalsIgnoreCase(leftAlias, right.getNamespace().getNamespaceName()) && StringUtils2.equalsIgnoreCase(rightAlias, left.getNamespace().getNamespaceName()))
   isMatch = true;
  return isMatch;
 }
 /**
  * Only an EQUAL comparison between two ParameterExpressions counts. An OR counts as true without
  * looking at its branches, and any other node type also returns true.
  */
 public static boolean isEquiJoinOnly(AbstractExpression root)
 {
  boolean isEqui = true;
  if (root instanceof ComparisonCondition)
  {
   ComparisonCondition comparison = (ComparisonCondition)root;
   AbstractTaggedValue left = comparison.getLeft();
   AbstractTaggedValue right = comparison.getRight();
   if (comparison.getOperator() != CompareOperator.EQUAL || !(left instanceof ParameterExpression) || !(right instanceof ParameterExpression))
    isEqui = false;
  }
  else if (root instanceof LogicalExpression)
  {
   LogicalExpression logExpr = (LogicalExpression)root;
   if (LogicalOperator.Or == logExpr.getOperator())
    isEqui = true;
   else
   {
    // Any operator other than OR needs both sides to qualify, and the right side is checked only
    // when the left did. For example, t1.a = t2.b AND t1.c > t2.d is false because of the
    // greater-than.
    isEqui = isEquiJoinOnly((AbstractExpression)logExpr.getLeft());
    if (isEqui)
     isEqui = isEquiJoinOnly((AbstractExpression)logExpr.getRight());
   }
  }
  return isEqui;
 }
 /**
  * Flattens AND chains into the two lists. Every condition that is not an equality, an OR or NOT
  * included, goes to others.
  */
 public static void collectEqualities(AbstractTaggedValue condition, CloneableArrayList<ComparisonCondition> equalities, CloneableArrayList<AbstractExpression> others)
 {
  // A value that is neither a logical expression nor an AbstractExpression lands in neither list,
  // and a null condition adds nothing.
  if (condition instanceof LogicalExpression)
  {
   LogicalExpression logExpr = (LogicalExpression)condition;
   if (logExpr.getOperator() == LogicalOperator.And)
   {
    // Left is collected before right, so both lists keep the conditions in their left-to-right
    // order.
    collectEqualities(logExpr.getLeft(), equalities, others);
    collectEqualities(logExpr.getRight(), equalities, others);
   }
   else
    others.add(logExpr);
  }
  else if (condition instanceof AbstractExpression && !(condition instanceof ComparisonCondition))
   others.add((AbstractExpression)condition);
  // Comparisons skipped the branches above, so each one is added exactly once here. It counts as
  // an equality only with the EQUAL operator and a ParameterExpression with a namespace on each
  // side; a comparison whose right column has no namespace goes to others.
  if (condition instanceof ComparisonCondition)
  {
   ComparisonCondition comparison = (ComparisonCondition)condition;
   if (!(comparison.getOperator() != CompareOperator.EQUAL || !(comparison.getLeft() instanceof ParameterExpression) || ((ParameterExpression)comparison.getLeft()).getNamespace() == null || !(comparison.getRight() instanceof ParameterExpression) || ((ParameterExpression)comparison.getRight()).getNamespace() == null))
    equalities.add((ComparisonCondition)condition);
   else
    others.add((ComparisonCondition)condition);
  }
 }
}
