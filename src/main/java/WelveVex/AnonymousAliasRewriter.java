/*
 * Renames subquery aliases in a query tree by giving them the ANONYMOUSALIAS__ prefix. A composite
 * source is split and each side is handled recursively. A plain select is first visited with an
 * ErrorCollectingVisitor3. Then its first table and each table along its join chain are replaced
 * where needed, and the join conditions are rebuilt so the chain points at the new references.
 */
package WelveVex;

import java.util.List;

/**
 * 对带有别名的子查询使用ANONYMOUSALIAS__前缀来<br>
 * 修改原来的别名<br>
 */
final class AnonymousAliasRewriter extends ChainedVisitor {
	private static final String ALIAS_PREFIX = "ANONYMOUSALIAS__";

	public AnonymousAliasRewriter(ChainedVisitor root, List<Exception> errors) {
		super(root, errors);
	}

	@Override
	public void visit(StatementNode node, Criteria p) throws Exception {
		// Statements other than queries are left untouched.
		if (!(node instanceof Query)) {
			return;
		}
		if (node instanceof CompositeSource) {
			visit(((CompositeSource) node).getLeft(), p);
			visit(((CompositeSource) node).getRight(), p);
			return;
		}

		node.visit(
				new ErrorCollectingVisitor3(this, errors, p));
		// Any Query that is not a CompositeSource is treated as a SelectQuery here.
		SelectQuery sel = (SelectQuery) node;

		if (sel.getFirstTable() == null) {
			return;
		}
		TableReference current = aliasIfNeeded(sel.getFirstTable());
		TableReference newTable;

		// 沿着连接链检查每个被连接的表
		for (JoinSpec cond = current.getCondition(); cond != null; cond = newTable.getCondition()) {
			TableReference next = cond.getTable();
			newTable = aliasIfNeeded(next);
			// aliasIfNeeded returns its argument unchanged when no prefix is added, so this
			// identity check skips rebuilding joins that need no change.
			if (next != newTable) {
				current = ExpressionUtils.replaceJoinCondition(current, cond,
						new JoinSpec(cond.getJoinType(), newTable, cond.getOnExpression(),
								cond.getUsingList(), cond.getJoinHint()));
			}
		}
		sel.setFirstTable(current);
	}

	//为子查询的别名添加前缀
	private TableReference aliasIfNeeded(TableReference current) {
		// For a nested table the new reference keeps the table, condition and nested query, with
		// the alias prefixed. For example, alias "t" becomes "ANONYMOUSALIAS__t".
		if ((current.hasNested())
				&& (!ExpressionParser.isEmpty(current.getAlias()))) {
			current = new TableReference(
					null, null, current.getTable(), "ANONYMOUSALIAS__" + current.getAlias(), current.getCondition(), 
							null, current.getNested(), null, null, null);
		}
		// This test runs on the reference produced above, if one was built.
		if ((current.hasParent())
				&& (!ExpressionParser.isEmpty(current.getAlias()))) {
			current = new TableReference(
					null, null, current.getTable(), "ANONYMOUSALIAS__" + current.getAlias(), 
							current.getCondition(), current.getParent(), null, null, null, null);
		}

		return current;
	}
}
