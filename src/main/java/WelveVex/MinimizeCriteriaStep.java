package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalization step for the MinimizeCriteria kind: the WHERE and HAVING conditions of each select
 * are cut down to what decides the result. In a chain of ANDs, or of ORs, an operand that repeats
 * an earlier one (the same SQL text) is dropped, as is a constant that cannot change the result
 * (TRUE under AND, FALSE under OR); a condition left with nothing under AND is removed. Both sides
 * of a set operation, derived tables and subqueries in the conditions are minimized the same way.
 */
final class MinimizeCriteriaStep extends NormalizationStep
{
	private List<Exception> errors;

	public MinimizeCriteriaStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.MinimizeCriteria, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode node)
	{
		try
		{
			rewriteQuery((Query) node, QueryBuilder.createDefault());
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

	private static void rewriteQuery(Query query, QueryBuilder builder) throws Exception
	{
		if (query instanceof CompositeSource)
		{
			rewriteQuery(((CompositeSource) query).getLeft(), builder);
			rewriteQuery(((CompositeSource) query).getRight(), builder);
			return;
		}
		if (!(query instanceof SelectQuery))
			return;

		SelectQuery select = (SelectQuery) query;
		for (TableReference table : select.getTableSources())
		{
			for (TableReference next = table; next != null; next = next.hasCondition() ? next.getCondition().getTable() : null)
			{
				if (next.hasNested())
					rewriteQuery(next.getNested(), builder);
			}
		}
		if (select.getWhereClause() != null)
			select.setWhereClause((AbstractExpression) minimize(select.getWhereClause(), builder));
		if (select.getHavingClause() != null)
			select.setHavingClause((AbstractExpression) minimize(select.getHavingClause(), builder));
	}

	/**
	 * The minimized condition; null when an AND chain keeps nothing, which is a condition that
	 * always holds.
	 */
	private static AbstractTaggedValue minimize(AbstractTaggedValue condition, QueryBuilder builder) throws Exception
	{
		if (condition instanceof NotExpression)
		{
			AbstractTaggedValue wrapped = ((NotExpression) condition).getWrapped();
			AbstractTaggedValue newWrapped = minimize(wrapped, builder);
			if (newWrapped == wrapped || newWrapped == null)
				return condition;
			return new NotExpression(newWrapped);
		}
		if (condition instanceof SubqueryNode)
			rewriteQuery(((SubqueryNode) condition).getInner(), builder);
		else if (condition instanceof WrappedExpression)
			rewriteQuery(((WrappedExpression) condition).getExpression(), builder);
		if (!(condition instanceof LogicalExpression))
			return condition;

		LogicalOperator op = ((LogicalExpression) condition).getOperator();
		ArrayList<AbstractTaggedValue> operands = new ArrayList<AbstractTaggedValue>();
		flatten(condition, op, operands);

		ArrayList<AbstractTaggedValue> kept = new ArrayList<AbstractTaggedValue>();
		ArrayList<String> texts = new ArrayList<String>();
		AbstractTaggedValue neutral = null;
		for (AbstractTaggedValue operand : operands)
		{
			AbstractTaggedValue part = minimize(operand, builder);
			if (part == null)
			{
				// An operand that always holds decides an OR and is dropped from an AND.
				if (op == LogicalOperator.And)
					continue;
				return null;
			}
			if (isConstant(part, op == LogicalOperator.And))
			{
				neutral = part;
				continue;
			}
			String text = part instanceof AbstractExpression ? builder.renderCondition((AbstractExpression) part)
					: builder.renderValue(part);
			if (texts.contains(text))
				continue;
			texts.add(text);
			kept.add(part);
		}

		if (kept.size() == 0)
			return op == LogicalOperator.And ? null : neutral;

		AbstractTaggedValue result = kept.get(0);
		for (int i = 1; i < kept.size(); i++)
			result = new LogicalExpression(result, op, kept.get(i));
		return result;
	}

	private static void flatten(AbstractTaggedValue condition, LogicalOperator op, ArrayList<AbstractTaggedValue> operands)
	{
		if (condition instanceof LogicalExpression && ((LogicalExpression) condition).getOperator() == op)
		{
			flatten(((LogicalExpression) condition).getLeft(), op, operands);
			flatten(((LogicalExpression) condition).getRight(), op, operands);
		}
		else
		{
			operands.add(condition);
		}
	}

	/**
	 * True for a constant condition whose value is the given one.
	 */
	private static boolean isConstant(AbstractTaggedValue condition, boolean value) throws Exception
	{
		if (!condition.isConstructed())
			return false;
		Value v = condition.getTagValue();
		return v != null && v.getKind() == ValueType.BOOLEAN && v.getBoolean(!value) == value;
	}
}
