/*
 * Rewrites a query's criteria so that only conditions on searchable columns of the given table
 * remain. Column references that fail the check become null in rewriteCall. rewriteCondition then
 * drops any comparison that lost a side and collapses a logical expression to the side that
 * survived.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Get the filter for flashback replication.
 */
class FlashbackFilterRewriter extends RewritingVisitor {

	private final Hashtable<String, ColumnInfoList> columnStats;
	private final TableReference table;

	public FlashbackFilterRewriter(Hashtable<String, ColumnInfoList> columnStats, TableReference table) {
		this.columnStats = columnStats;
		this.table = table;
	}

	@Override
	protected NamedNode rewriteCall(NamedNode call) throws Exception {
		// Only column references in the criteria clause are checked, and when the table has no
		// entry in columnStats the column is kept.
		if(QueryClause.CRITERIA.equals(this.clauseType)
			&& call instanceof ParameterExpression) {

			// check column information
			String key = StringUtil2.normalizeKey(table.getName());

			ColumnInfo2 column = null;
			if(columnStats.containsKey(key)) {
				column = columnStats.get(key).getColumn(
					call.getName());

				if(column == null || !column.isSearchable())
					return null;
			}
		}

		return super.rewriteCall(call);
	}

	@Override
	protected AbstractExpression rewriteCondition(AbstractExpression condition) throws Exception {
		if(condition instanceof LogicalExpression) {
			LogicalExpression op = (LogicalExpression) condition;
			AbstractTaggedValue left = rewriteValue(op.getLeft());
			AbstractTaggedValue right = rewriteValue(op.getRight());

			// Both sides came back as the same objects, so nothing was removed and the original
			// node can be reused.
			if(left == op.getLeft() && right == op.getRight()) {

				// if both conditions are comparisons
				if(left instanceof ComparisonCondition
					&& right instanceof ComparisonCondition) {

					ComparisonCondition leftItem = (ComparisonCondition) left;
					ComparisonCondition rightItem = (ComparisonCondition) right;

					// the left and right must be the column
					if(leftItem.getLeft() instanceof ParameterExpression
						&& rightItem.getLeft() instanceof ParameterExpression) {

						ParameterExpression leftColumn = (ParameterExpression) leftItem.getLeft();
						ParameterExpression rightColumn = (ParameterExpression) rightItem.getLeft();

						// check if they are matching to the same column
						if(StringUtil2.isSame(leftColumn.getName(), rightColumn.getName())) {

							// keep only the equality condition
							if(leftItem.getOperator() == CompareOperator.EQUAL)
								return leftItem;

							// When the left side is not an equality, the right side wins if it is
							// one; e.g. version > 3 AND version = 5 yields version = 5. With no
							// equality on either side, the whole op is kept.
							if(rightItem.getOperator() == CompareOperator.EQUAL)
								return rightItem;
						}
					}
				}

				return op;
			}

			// With both sides present but one rewritten, the expression is rebuilt with the same
			// operator. When one side was dropped, the other stands alone, so "A AND <dropped>"
			// becomes "A".
			if(left != null && right != null)
				return new LogicalExpression(left, op.getOperator(), right);

			if(left != null)
				return (AbstractExpression) left;

			else if(right != null)
				return (AbstractExpression) right;

			// Both sides were dropped, so the whole condition is removed from its parent.
			return null;

		} else if(condition instanceof ComparisonCondition) {

			ComparisonCondition cond = (ComparisonCondition) condition;
			AbstractTaggedValue left = rewriteValue(cond.getLeft());
			AbstractTaggedValue right = rewriteValue(cond.getRight());

			if(left == cond.getLeft() && right == cond.getRight())
				return cond;

			// A comparison cannot stand with one side missing, so it is dropped entirely.
			if(left != null && right != null)
				return new ComparisonCondition(left, cond.getOperator(), right);

			return null;
		}

		return super.rewriteCondition(condition);
	}
}
