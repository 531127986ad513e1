package WelveVex;

import java.util.List;

/**
 * Normalization step for the Distinct kind: SELECT DISTINCT a, b FROM t becomes SELECT a, b FROM t
 * GROUP BY a, b, for sources that group but do not know DISTINCT. A select that already groups,
 * that has a wildcard or that computes an aggregate is left as it is; both sides of a set
 * operation are rewritten on their own.
 */
final class DistinctStep extends NormalizationStep
{
	private static final String[] AGGREGATES = { "COUNT", "COUNT_BIG", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX",
			"STDEV", "STDEVP", "VAR", "VARP" };

	private List<Exception> errors;

	public DistinctStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.Distinct, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode node)
	{
		try
		{
			rewrite((Query) node);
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

	private static void rewrite(Query query)
	{
		if (query instanceof CompositeSource)
		{
			rewrite(((CompositeSource) query).getLeft());
			rewrite(((CompositeSource) query).getRight());
			return;
		}
		if (!(query instanceof SelectQuery))
			return;

		SelectQuery select = (SelectQuery) query;
		if (!select.isDistinct())
			return;
		if (select.getSelectItems() != null && select.getSelectItems().size() > 0)
			return;

		CloneableArrayList<AbstractTaggedValue> groupBy = new CloneableArrayList<AbstractTaggedValue>();
		for (NamedNode item : select.getTableRefs())
		{
			AbstractTaggedValue expression = groupingOf(item);
			// One item that cannot be grouped on keeps the DISTINCT as written.
			if (expression == null)
				return;
			groupBy.add(expression);
		}
		if (groupBy.size() == 0)
			return;

		select.setSelectItems(groupBy, false);
	}

	/**
	 * The expression a select item is grouped on, without its alias; null for a wildcard or an
	 * item holding an aggregate.
	 */
	private static AbstractTaggedValue groupingOf(NamedNode item)
	{
		if (item instanceof WildcardSelectItem)
			return null;
		if (hasAggregate(item))
			return null;
		if (item instanceof ParameterExpression)
			return new ParameterExpression(item.getNamespace(), item.getName());
		if (item instanceof FunctionExpression)
			return new FunctionExpression(item.getName(), ((FunctionExpression) item).getArgs());
		if (item.getChild() != null)
			return item.getChild();
		return null;
	}

	private static boolean hasAggregate(AbstractTaggedValue value)
	{
		if (value instanceof FunctionExpression)
		{
			FunctionExpression function = (FunctionExpression) value;
			for (String name : AGGREGATES)
			{
				if (StringUtils2.equalsIgnoreCase(name, function.getName()))
					return true;
			}
			for (AbstractTaggedValue arg : function.getArgs())
			{
				if (hasAggregate(arg))
					return true;
			}
			return false;
		}
		if (value instanceof BinaryExpression2)
			return hasAggregate(((BinaryExpression2) value).getLeft()) || hasAggregate(((BinaryExpression2) value).getRight());
		if (value instanceof NamedNode && ((NamedNode) value).getChild() != null)
			return hasAggregate(((NamedNode) value).getChild());
		return false;
	}
}
