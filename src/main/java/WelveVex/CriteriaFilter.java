/*
 * Rewrites query expressions so that criteria on fields the table's mapping does not allow in a
 * WHERE clause are removed. When skipUnmatched is set, rewriteCall turns such parameter references
 * into null. rewriteCondition then drops the comparisons, and the logical branches, that lost an
 * operand.
 */
package WelveVex;

import java.util.Hashtable;

public class CriteriaFilter extends RewritingVisitor {
  /**
   * Keyed by normalized table name; a table missing from this map is left untouched.
   */
  private final Hashtable<String,ColumnInfoList> fieldMappings;
  private final boolean skipUnmatched;
  private final TableReference nameResolver;

  public CriteriaFilter (Hashtable<String,ColumnInfoList> fieldMappings, TableReference nameResolver, boolean skipUnmatched) {
    super();
    this.fieldMappings = fieldMappings;
    this.skipUnmatched = skipUnmatched;
    this.nameResolver = nameResolver;
  }

  @Override
  protected NamedNode rewriteCall(NamedNode oExpr) throws Exception {
    // Only parameters in the criteria clause are checked. A field is valid if isValid is true or
    // its IsValidInWhere attribute parses as true (default false); an unknown column is invalid.
    if (QueryClause.CRITERIA == this.clauseType && oExpr instanceof ParameterExpression) {
      String table = StringUtil2.normalizeIdentifier(nameResolver.getTable());
      if (fieldMappings.containsKey(table)) {
        ColumnInfoList columns = fieldMappings.get(table);
        ColumnInfo2 field = columns.getColumn(oExpr.getName());
        boolean isValidField;
        if (field == null) {
          isValidField = false;
        } else {
          isValidField = field.isValid() || StringUtil2.parseBoolean(field.getAttribute("IsValidInWhere"), false);
        }
        if (!isValidField && skipUnmatched) {
          return null;
        }
      }
    }
    return super.rewriteCall(oExpr);
  }

  @Override
  protected AbstractExpression rewriteCondition(AbstractExpression oExpr) throws Exception {
    // Unchanged operands return the original node. E.g. in "a = 1 AND b = 2" with b dropped, the
    // result is just "a = 1", while the same with OR becomes null.
    if (oExpr instanceof LogicalExpression) {
      LogicalExpression comp = (LogicalExpression)oExpr;
      AbstractTaggedValue left = rewriteValue(comp.getLeft());
      AbstractTaggedValue right = rewriteValue(comp.getRight());

      if (left == comp.getLeft() && right == comp.getRight()) {
        return comp;
      } else if (left != null && right != null) {
        return new LogicalExpression(left, comp.getOperator(), right);
      } else if (LogicalOperator.Or == comp.getOperator()) {
        // An OR that loses a side is dropped whole; the side left alone would match fewer rows.
        return null;
      } else if (left != null) {
        return (AbstractExpression)left;
      } else if (right != null) {
        return (AbstractExpression)right;
      } else {
        return null;
      }
    } else if (oExpr instanceof ComparisonCondition) {
      // A comparison that lost either operand is removed entirely.
      ComparisonCondition comp = (ComparisonCondition)oExpr;
      AbstractTaggedValue left = rewriteValue(comp.getLeft());
      AbstractTaggedValue right = rewriteValue(comp.getRight());

      if (left == comp.getLeft() && right == comp.getRight()) {
        return comp;
      } else if (left != null && right != null) {
        return new ComparisonCondition(left, comp.getOperator(), right);
      } else {
        return null;
      }
    } else {
      return super.rewriteCondition(oExpr);
    }
  }

}
