package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalization step for the SemiAntiJoinIN kind: semi and anti joins written with EXISTS are
 * written with IN instead. "EXISTS (SELECT * FROM t WHERE t.y = o.x AND c)" becomes
 * "o.x IN (SELECT t.y FROM t WHERE c)", and NOT EXISTS becomes NOT IN. The subquery must link to
 * the outer query through an equality of one of its own columns with a column of another table,
 * and must neither group nor limit its rows; the new condition keeps the node kind of the old one
 * (a WrappedExpression gives a SubqueryNode).
 */
final class SemiAntiJoinInStep extends NormalizationStep
{
	private List<Exception> errors;

	public SemiAntiJoinInStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.SemiAntiJoinIN, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode node)
	{
		try
		{
			rewriteQuery((Query) node);
		}
		catch (Exception e)
		{
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}

	private static void rewriteQuery(Query query)
	{
		forEachSelect(query, select -> rewriteConditions(select, SemiAntiJoinInStep::rewriteCondition));
	}

	private static AbstractTaggedValue rewriteCondition(AbstractTaggedValue condition)
	{
		if (condition instanceof NotExpression)
		{
			// NOT EXISTS is an anti join: it becomes NOT IN.
			AbstractTaggedValue asIn = rewriteExists(((NotExpression) condition).getWrapped(), CompareOperator.NOT_IN);
			if (asIn != null)
				return asIn;
		}
		AbstractTaggedValue linked = rewriteOperands(condition, SemiAntiJoinInStep::rewriteCondition);
		if (linked != null)
			return linked;
		AbstractTaggedValue asIn = rewriteExists(condition, CompareOperator.IN);
		return asIn != null ? asIn : condition;
	}

	/**
	 * The IN condition that stands for the EXISTS condition, or null when the condition is not an
	 * EXISTS that can be rewritten.
	 */
	private static AbstractTaggedValue rewriteExists(AbstractTaggedValue condition, CompareOperator op)
	{
		Query inner = existsQuery(condition);
		if (!(inner instanceof SelectQuery))
			return null;
		SelectQuery select = (SelectQuery) inner;
		rewriteQuery(select);
		if (select.hasRowLimit() || (select.getSelectItems() != null && select.getSelectItems().size() > 0)
				|| select.getWhereClause() == null)
			return null;

		ArrayList<String> innerNames = new ArrayList<String>();
		for (TableReference table : select.getTableSources())
			collectNames(table, innerNames);

		ArrayList<AbstractTaggedValue> conjuncts = new ArrayList<AbstractTaggedValue>();
		collectConjuncts(select.getWhereClause(), conjuncts);

		for (int i = 0; i < conjuncts.size(); i++)
		{
			if (!(conjuncts.get(i) instanceof ComparisonCondition) || conjuncts.get(i) instanceof SubqueryNode)
				continue;
			ComparisonCondition link = (ComparisonCondition) conjuncts.get(i);
			if (link.getOperator() != CompareOperator.EQUAL)
				continue;

			AbstractTaggedValue innerSide = null;
			AbstractTaggedValue outerSide = null;
			if (isInnerColumn(link.getLeft(), innerNames) && isOuterColumn(link.getRight(), innerNames))
			{
				innerSide = link.getLeft();
				outerSide = link.getRight();
			}
			else if (isInnerColumn(link.getRight(), innerNames) && isOuterColumn(link.getLeft(), innerNames))
			{
				innerSide = link.getRight();
				outerSide = link.getLeft();
			}
			if (innerSide == null)
				continue;

			SelectQuery in = (SelectQuery) select.clone();
			CloneableArrayList<NamedNode> items = new CloneableArrayList<NamedNode>();
			items.add((NamedNode) innerSide);
			in.setTableRefs(items);
			AbstractExpression rest = null;
			for (int j = 0; j < conjuncts.size(); j++)
			{
				if (j == i)
					continue;
				AbstractExpression part = (AbstractExpression) conjuncts.get(j);
				rest = (rest == null) ? part : new LogicalExpression(rest, LogicalOperator.And, part);
			}
			in.setWhereClause(rest);

			if (condition instanceof WrappedExpression)
				return new SubqueryNode(outerSide, in, false, op);
			return new ComparisonCondition(outerSide, op, op == CompareOperator.IN ? "IN" : "NOT IN", new ValueWrapper(in));
		}
		return null;
	}

	/**
	 * The query of an EXISTS condition, in either of its node kinds, or null.
	 */
	private static Query existsQuery(AbstractTaggedValue condition)
	{
		if (condition instanceof WrappedExpression)
			return ((WrappedExpression) condition).getExpression();
		if (!(condition instanceof ComparisonCondition) || condition instanceof SubqueryNode)
			return null;
		return CriteriaWithSubQueryStep.existsQuery((ComparisonCondition) condition);
	}

	private static void collectConjuncts(AbstractTaggedValue condition, ArrayList<AbstractTaggedValue> conjuncts)
	{
		if (condition instanceof LogicalExpression && ((LogicalExpression) condition).getOperator() == LogicalOperator.And)
		{
			collectConjuncts(((LogicalExpression) condition).getLeft(), conjuncts);
			collectConjuncts(((LogicalExpression) condition).getRight(), conjuncts);
		}
		else
		{
			conjuncts.add(condition);
		}
	}

	/**
	 * The names and aliases of the tables along the join chain of a table, in lower case.
	 */
	private static void collectNames(TableReference table, ArrayList<String> names)
	{
		while (table != null)
		{
			if (table.getTable() != null)
				names.add(table.getTable().toLowerCase());
			if (table.getAlias() != null)
				names.add(table.getAlias().toLowerCase());
			if (table.hasParent())
				collectNames(table.getParent(), names);
			table = table.hasCondition() ? table.getCondition().getTable() : null;
		}
	}

	/**
	 * A column of the subquery's own tables: unqualified, or qualified by one of their names.
	 */
	private static boolean isInnerColumn(AbstractTaggedValue value, ArrayList<String> innerNames)
	{
		if (!(value instanceof ParameterExpression) || value instanceof WildcardSelectItem)
			return false;
		TableReference ref = ((ParameterExpression) value).getNamespace();
		return ref == null || ref.getTable() == null || innerNames.contains(ref.getTable().toLowerCase());
	}

	/**
	 * A column qualified by a table the subquery does not read, so it comes from the outer query.
	 */
	private static boolean isOuterColumn(AbstractTaggedValue value, ArrayList<String> innerNames)
	{
		if (!(value instanceof ParameterExpression) || value instanceof WildcardSelectItem)
			return false;
		TableReference ref = ((ParameterExpression) value).getNamespace();
		return ref != null && ref.getTable() != null && !innerNames.contains(ref.getTable().toLowerCase());
	}
}
