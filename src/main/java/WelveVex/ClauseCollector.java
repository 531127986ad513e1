/*
 * Walks a parsed SELECT statement and records, by clause type, the parts its checks reject, while
 * grading the whole query as Complete, Partial or None. The constructor does all the work through
 * collectClauses, which tests tables with isPushableJoin and the WHERE tree with
 * isPushableCondition, then records results through addClause and updateState. getParameterMap and
 * getCompleteness expose the outcome; the other interface members return null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ClauseCollector implements PushdownAnalysis {
	/**
	 * Starts at Complete and is changed only through updateState, so it never moves back up toward
	 * Complete.
	 */
	private Completeness state = Completeness.Complete;

	/**
	 * Maps each clause type to the objects recorded for it; a type can be present with an empty
	 * list.
	 */
	Hashtable<QueryClauseType, List<Object>> clauses = new Hashtable<>();

	public ClauseCollector(DataMetadata m) {
		this.collectClauses(m);
	}

	@Override
	public Completeness getCompleteness() {
		return this.state;
	}

	@Override
	public DataMetadata getStatement() {
		return null;
	}

	@Override
	public List<Object> getPendingBatches() {
		return null;
	}

	@Override
	public Hashtable<Object, Object> getProperties() {
		return null;
	}

	@Override
	public Hashtable<QueryClauseType, List<Object>> getParameterMap() {
		return this.clauses;
	}

	/**
	 * Only SELECT payloads are examined; anything else leaves the state Complete and the map
	 * empty.
	 */
	private void collectClauses(DataMetadata m) {
		ParsedStatement ps = m.getPayload();
		if (m == null || ps.asSelect() == null) {
			return;
		}

		Query q = ps.asSelect();
		// A SelectQuery has every table source checked, while other Query kinds are checked only
		// through their first table.
		if (q instanceof SelectQuery) {
			for (TableReference t : ((SelectQuery) q).getTableSources()) {
				if (!this.isPushableJoin(t)) {
					this.updateState(Completeness.None);
					this.addClause(t, QueryClauseType.SubSelect);
				}
			}
		}
		else if (!this.isPushableJoin(q.getFirstTable())) {
			this.updateState(Completeness.None);
			this.addClause(q.getFirstTable(), QueryClauseType.SubSelect);
		}

		// Record each join clause.
		for (JoinSpec join : q.getJoins()) {
			// Any join at all, whatever its content, lowers the state to None.
			this.updateState(Completeness.None);
			this.addClause(join, QueryClauseType.Join);
		}

		// Capture the where clause.
		if (q.getWhere() != null && !this.isPushableCondition(q.getWhere())) {
			// A false result means the whole condition was rejected, so only the Where key is
			// registered; an AND tree with one rejected side has already recorded that side inside
			// isPushableCondition.
			this.updateState(Completeness.Partial);
			this.addClause(null, QueryClauseType.Where);
		}

		// Get a grouping.
		if (q.getGroupBy() != null) {
			for (AbstractTaggedValue exp : q.getGroupBy()) {
				this.updateState(Completeness.Partial);
				this.addClause(exp, QueryClauseType.Grouping);
			}
		}

		// Get a having.
		if (q instanceof SelectQuery && ((SelectQuery) q).getHaving() != null) {
			this.updateState(Completeness.Partial);
			this.addClause(null, QueryClauseType.Having);
		}

		// Get an order by.
		if (q.getOrderBy() != null) {
			for (ExpressionRef o : q.getOrderBy()) {
				this.updateState(Completeness.Partial);
				this.addClause(o, QueryClauseType.OrderBy);
			}
		}

		// Get limit and offset keywords.
		if (q.getLimit() != null) {
			this.updateState(Completeness.Partial);
			this.addClause(q.getLimit(), QueryClauseType.Limit);
		}

		if (q.getOffset() != null) {
			this.updateState(Completeness.Partial);
			this.addClause(q.getOffset(), QueryClauseType.Offset);
		}
	}

	/**
	 * A table reference is rejected when it has nested content or a source; a plain table passes.
	 */
	private boolean isPushableJoin(TableReference t) {
		if (t.hasNested()) {
			return false;
		}
		if (t.hasSource()) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects a logical node whose operator is not And, and a comparison other than EQUAL, LIKE or
	 * the raw text "PREDICT TRUE"; other expression types pass. For an AND with exactly one
	 * rejected side, that side is stored under Where, the state becomes Partial and true is
	 * returned, so false propagates only when both sides fail.
	 */
	private boolean isPushableCondition(AbstractExpression p) {
		if (p instanceof LogicalExpression) {
			LogicalExpression cc = (LogicalExpression) p;
			if (LogicalOperator.And != cc.getOperator()) {
				return false;
			}

			boolean left = true;
			boolean right = true;

			AbstractTaggedValue l = cc.getLeft();
			if (l instanceof AbstractExpression) {
				left = this.isPushableCondition((AbstractExpression) l);
			}
			AbstractTaggedValue r = cc.getRight();
			if (r instanceof AbstractExpression) {
				right = this.isPushableCondition((AbstractExpression) r);
			}

			if (!left && !right) {
				return false;
			}
			else if (!left) {
				this.addClause(l, QueryClauseType.Where);
				this.updateState(Completeness.Partial);
			}
			else if (!right) {
				this.addClause(r, QueryClauseType.Where);
				this.updateState(Completeness.Partial);
			}
		}
		else if (p instanceof ComparisonCondition) {
			ComparisonCondition cmp = (ComparisonCondition) p;
			if (CompareOperator.EQUAL != cmp.getComparison()
				&& CompareOperator.LIKE != cmp.getComparison()
				&& !"PREDICT TRUE".equals(cmp.getRawText())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Orders the grades None below Partial below Complete and never raises them: after a join has
	 * set None, a later ORDER BY's Partial request is ignored and the result stays None.
	 */
	private void updateState(Completeness m) {
		if (m == Completeness.Partial && this.state == Completeness.None) {
			return;
		}
		else if (m == Completeness.Complete && (this.state == Completeness.None || this.state == Completeness.Partial)) {
			return;
		}
		this.state = m;
	}

	/**
	 * Creates the list for a clause type on first use.
	 */
	private void addClause(Object o, QueryClauseType q) {
		List<Object> values = null;
		if (!this.clauses.containsKey(q)) {
			values = new ArrayList<>();
			this.clauses.put(q, values);
		}
		else {
			values = this.clauses.get(q);
		}

		// A null object still registers the clause type with an empty list, which is how Where and
		// Having get marked without a payload.
		if (o != null) {
			values.add(o);
		}
	}
}
