package WelveVex;

import java.util.List;

/**
 * Turns a leading RIGHT JOIN into a LEFT JOIN: A RIGHT JOIN B ON c becomes B LEFT JOIN A ON c, and
 * the joins that followed B follow A. A RIGHT JOIN further down the chain would need a nested join
 * and is left as it is.
 */
final class RightJoinRewriter extends ChainedVisitor {
	public RightJoinRewriter(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(StatementNode node, Criteria criteria) throws Exception {
		// Only queries are processed; for a composite query both sides are rewritten.
		SelectQuery sel = selectToVisit(node, criteria);
		if (sel == null) {
			return;
		}
		TableReference first = sel.getFirstTable();
		if (first == null || !first.hasCondition() || first.getCondition().getJoinType() != JoinType.RIGHT) {
			return;
		}

		JoinSpec join = first.getCondition();
		TableReference right = join.getTable();
		TableReference left = withCondition(first, right.getCondition());
		sel.setFirstTable(withCondition(right,
				new JoinSpec(JoinType.LEFT, left, join.getCondition(), join.isStrict(), join.isNatural())));
	}

	/**
	 * A copy of the table with the join that follows it replaced.
	 */
	private static TableReference withCondition(TableReference table, JoinSpec condition) {
		return new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), condition,
				table.getParent(), table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings());
	}
}
