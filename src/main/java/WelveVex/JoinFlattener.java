package WelveVex;

import java.util.List;

/**
 * A visitor that moves equality conditions between tables from the value node
 * of a query into its inner joins.
 */
public class JoinFlattener extends ChainedVisitor {
	/**
	 * Creates a new <code>JoinFlattener</code> instance.
	 *
	 * @param parent the parent visitor.
	 * @param errors a collection to append errors to.
	 */
	public JoinFlattener(final ChainedVisitor parent, final List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(final StatementNode source, final Criteria criteria) throws Exception {
		// A composite source is only a container, so both sides are flattened independently with
		// the same criteria and nothing else is rewritten at this level.
		if (source instanceof CompositeSource) {
			visit(((CompositeSource) source).getLeft(), criteria);
			visit(((CompositeSource) source).getRight(), criteria);

			return;
		}

		// Anything that is not composite is assumed to be a select query; another node type fails
		// here with a ClassCastException.
		SelectQuery cursor = (SelectQuery) source;

		if (cursor.getFirstTable() == null) {
			return;
		}

		// Errors for the query are collected before any rewriting, so they refer to the query as
		// it was written.
		cursor.visit(new ErrorCollectingVisitor3(this, errors, criteria));

		// only inner and natural joins of tables without a parent can be flattened
		boolean flattenable = true;
		CloneableArrayList joins = cursor.getJoins();
		CloneableArrayList tables = new CloneableArrayList();

		// copy of the first table
		TableReference top = cursor.getFirstTable();
		// Copies are made without the two join-related arguments, so the new join chain is built
		// from bare tables and the original join objects stay untouched.
		tables.add(new TableReference(top.getCatalog(), top.getSchema(), top.getTable(), top.getAlias(), null, null, top.getNested(), top.getSource(), top.getTypeInfo(), top.getSettings()));

		CloneableArrayList existing = new CloneableArrayList();

		for (JoinSpec t : (CloneableArrayList<JoinSpec>) joins) {
			// One outer join, or one table that already belongs to another tree, disqualifies the
			// whole query, because moving conditions past it could change which rows survive.
			if (((t.getJoinType() != JoinType.INNER) && (t.getJoinType() != JoinType.NATURAL)) || t.getTable().hasParent()) {
				flattenable = false;

				break;
			}

			// copy of the joined table
			TableReference table = t.getTable();
			tables.add(new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), null, null, table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings()));
			// Holds the existing join condition per joined table; index i matches tables.get(i +
			// 1).
			existing.add(t.getCondition());
		}

		if (!flattenable) {
			return;
		}

		CloneableArrayList values = new CloneableArrayList();
		CloneableArrayList others = new CloneableArrayList();

		// split the value node into equalities and other conditions
		ExpressionUtils.collectEqualities(source.getValueNode(), values, others);

		// With one table there is nothing to join, and with no equalities there is nothing to
		// move, so the query is left as it is.
		if ((tables.size() < 2) || (values.size() == 0)) {
			return;
		}

		TableReference table = (TableReference) tables.get(0);

		for (int i = 0; i < (tables.size() - 1); i++) {
			AbstractExpression x = (AbstractExpression) existing.get(i);
			// Searches tables 0..i for a condition linking to table i + 1, so each condition lands
			// on the first join where both of its tables are available; with three tables A, B, C
			// a condition A = C is attached to the join of C.
			ComparisonCondition existingCondition = findMatchingCondition(values, 0, i, i + 1, tables);
			AbstractExpression combined = (AbstractExpression) ExpressionUtils.conjoin(x, existingCondition);
			// The chain is built left-deep: each step wraps the previous result as the left side
			// of a new inner join.
			table = ExpressionUtils.addJoinCondition(table, (TableReference) tables.get(i + 1), JoinType.INNER, false, false, combined);
		}

		AbstractExpression updater = null;

		// the conditions that were not moved are combined with AND
		others.addAll(values);

		for (AbstractExpression condition : (CloneableArrayList<AbstractExpression>) others) {
			if (updater == null) {
				updater = condition;
			} else {
				// With conditions c1, c2, c3 this yields ((c1 AND c2) AND c3); if none remain the
				// value node becomes null.
				updater = new LogicalExpression(updater, LogicalOperator.And, condition);
			}
		}

		// re-write query
		source.setParent(table);
		source.setValueNode(updater);
	}

	/**
	 * Finds and removes a condition between the target table and one of the
	 * tables in the given index range.
	 *
	 * @param values a list of comparison conditions.
	 * @param from   the lowest index into the list of tables
	 * @param to     the highest index into the list of tables
	 * @param target the index of the other table of the condition
	 * @param tables a list of <code>TableName</code> tables.
	 *
	 * @return the first matching condition from the values list, or <code>null</code>.
	 */
	private ComparisonCondition findMatchingCondition(final CloneableArrayList<ComparisonCondition> values, final int from, final int to, final int target, final CloneableArrayList<TableReference> tables) {
		TableReference X = tables.get(target);

		// Both bounds are inclusive; the lower index wins when several tables qualify.
		for (int i = from; i <= to; i++) {
			TableReference A = tables.get(i);
			ComparisonCondition c = removeMatchingCondition(values, A, X);

			if (c != null) {
				return c;
			}
		}

		return null;
	}

	/**
	 * Extracts a condition which involves the two supplied tables from a list of conditions.
	 *
	 * @param values a list of conditions.
	 * @param A      a table.
	 * @param X      a table.
	 *
	 * @return the comparison condition, or <code>null</code>.
	 */
	private ComparisonCondition removeMatchingCondition(final CloneableArrayList<ComparisonCondition> values, final TableReference A, final TableReference X) {
		int index = -1;

		for (int i = 0; i < values.size(); i++) {
			// Every condition in the list is expected to compare two column references; another
			// operand type causes a ClassCastException.
			TableReference left = ((ParameterExpression) values.get(i).getLeft()).getNamespace();
			TableReference right = ((ParameterExpression) values.get(i).getRight()).getNamespace();

			// Tables are matched by alias only, in either operand order, so an equality between
			// two columns of the same alias is matched only when A and X share that alias.
			if (StringUtil2.sameString(left.getAlias(), A.getAlias()) && StringUtil2.sameString(right.getAlias(), X.getAlias())) {
				index = i;

				break;
			} else if (StringUtil2.sameString(left.getAlias(), X.getAlias()) && StringUtil2.sameString(right.getAlias(), A.getAlias())) {
				index = i;

				break;
			}
		}

		ComparisonCondition r = null;

		if (index != -1) {
			r = values.get(index);
			// Removal is what keeps a condition from being attached to two joins and from
			// reappearing in the rest of the value node.
			values.remove(index);
		}

		return r;
	}
}
