package WelveVex;

import java.util.List;

/**
 * Normalization step for the SemiAntiJoinEXISTS kind: semi and anti joins written with IN are
 * written with EXISTS instead. "x IN (SELECT y FROM t WHERE c)" becomes
 * "EXISTS (SELECT y FROM t WHERE c AND y = x)", and NOT IN becomes NOT EXISTS. Only a subquery that
 * selects one item and neither groups nor limits its rows is rewritten; the new condition keeps
 * the node kind of the old one (a SubqueryNode gives a WrappedExpression).
 */
final class SemiAntiJoinExistsStep extends NormalizationStep
{
	private List<Exception> errors;

	public SemiAntiJoinExistsStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.SemiAntiJoinEXISTS, context);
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
		forEachSelect(query, select -> rewriteConditions(select, SemiAntiJoinExistsStep::rewriteCondition));
	}

	private static AbstractTaggedValue rewriteCondition(AbstractTaggedValue condition)
	{
		AbstractTaggedValue linked = rewriteOperands(condition, SemiAntiJoinExistsStep::rewriteCondition);
		if (linked != null)
			return linked;
		if (condition instanceof ComparisonCondition)
			return rewriteIn((ComparisonCondition) condition);
		return condition;
	}

	private static AbstractTaggedValue rewriteIn(ComparisonCondition comparison)
	{
		CompareOperator op = comparison.getOperator();
		if (op != CompareOperator.IN && op != CompareOperator.NOT_IN)
			return comparison;

		Query inner;
		if (comparison instanceof SubqueryNode)
			inner = ((SubqueryNode) comparison).getInner();
		else if (comparison.getRight() instanceof ValueWrapper)
			inner = ((ValueWrapper) comparison.getRight()).getValue();
		else
			return comparison;

		if (!(inner instanceof SelectQuery))
			return comparison;
		SelectQuery select = (SelectQuery) inner;
		rewriteQuery(select);
		if (select.getTableRefs().size() != 1 || select.hasRowLimit()
				|| (select.getSelectItems() != null && select.getSelectItems().size() > 0))
			return comparison;
		AbstractTaggedValue selected = expressionOf(select.getTableRefs().get(0));
		if (selected == null)
			return comparison;

		SelectQuery exists = (SelectQuery) select.clone();
		exists.addWhereCondition(new ComparisonCondition(selected, CompareOperator.EQUAL, comparison.getLeft()));

		AbstractTaggedValue result;
		if (comparison instanceof SubqueryNode)
		{
			result = new WrappedExpression(exists);
		}
		else
		{
			CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
			args.add(new ValueWrapper(exists));
			result = new ComparisonCondition(new FunctionExpression("EXISTS", args), CompareOperator.TRUE, null);
		}
		return op == CompareOperator.NOT_IN ? new NotExpression(result) : result;
	}

	/**
	 * The value a select item stands for, without its alias; null for a wildcard.
	 */
	private static AbstractTaggedValue expressionOf(NamedNode item)
	{
		if (item instanceof WildcardSelectItem)
			return null;
		if (item instanceof ParameterExpression)
			return new ParameterExpression(item.getNamespace(), item.getName());
		if (item instanceof FunctionExpression)
			return new FunctionExpression(item.getName(), ((FunctionExpression) item).getArgs());
		return item.getChild();
	}
}
