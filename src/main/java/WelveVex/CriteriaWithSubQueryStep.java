package WelveVex;

import java.util.List;

/**
 * Normalization step for the CriteriaWithSubQuery kind: the conditions of WHERE and HAVING that
 * hold a subquery are given the node kinds the rewriters look for. A comparison whose right
 * operand is a subquery, "x IN (SELECT ...)" or "x = (SELECT ...)", becomes a SubqueryNode, and
 * "EXISTS (SELECT ...)" becomes a WrappedExpression. The subqueries themselves, and derived
 * tables, are normalized the same way.
 */
final class CriteriaWithSubQueryStep extends NormalizationStep
{
	private List<Exception> errors;

	public CriteriaWithSubQueryStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.CriteriaWithSubQuery, context);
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
		forEachSelect(query, select -> {
			for (TableReference table : select.getTableSources())
				rewriteTable(table);
			rewriteConditions(select, CriteriaWithSubQueryStep::rewriteCondition);
		});
	}

	/**
	 * Derived tables along the join chain of a table are normalized in place.
	 */
	private static void rewriteTable(TableReference table)
	{
		while (table != null)
		{
			if (table.hasNested())
				rewriteQuery(table.getNested());
			if (table.hasParent())
				rewriteTable(table.getParent());
			table = table.hasCondition() ? table.getCondition().getTable() : null;
		}
	}

	private static AbstractTaggedValue rewriteCondition(AbstractTaggedValue condition)
	{
		AbstractTaggedValue linked = rewriteOperands(condition, CriteriaWithSubQueryStep::rewriteCondition);
		if (linked != null)
			return linked;
		if (condition instanceof SubqueryNode)
		{
			rewriteQuery(((SubqueryNode) condition).getInner());
			return condition;
		}
		if (condition instanceof WrappedExpression)
		{
			rewriteQuery(((WrappedExpression) condition).getExpression());
			return condition;
		}
		if (condition instanceof ComparisonCondition)
		{
			ComparisonCondition comparison = (ComparisonCondition) condition;
			Query exists = existsQuery(comparison);
			if (exists != null)
			{
				rewriteQuery(exists);
				return new WrappedExpression(exists);
			}
			if (comparison.getLeft() != null && comparison.getRight() instanceof ValueWrapper)
			{
				Query inner = ((ValueWrapper) comparison.getRight()).getValue();
				rewriteQuery(inner);
				return new SubqueryNode(comparison.getLeft(), inner, false, comparison.getOperator());
			}
		}
		return condition;
	}

	/**
	 * The query of an "EXISTS (SELECT ...)" condition, or null for any other condition.
	 */
	static Query existsQuery(ComparisonCondition comparison)
	{
		if (comparison.getOperator() != CompareOperator.TRUE || comparison.getRight() != null)
			return null;
		if (!(comparison.getLeft() instanceof FunctionExpression))
			return null;
		FunctionExpression function = (FunctionExpression) comparison.getLeft();
		if (!StringUtils2.equalsIgnoreCase("EXISTS", function.getName()) || function.getArgs().size() != 1
				|| !(function.getArgs().get(0) instanceof ValueWrapper))
			return null;
		return ((ValueWrapper) function.getArgs().get(0)).getValue();
	}
}
