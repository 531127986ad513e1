package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The node of the Grouping level: the source runs the tables, joins and WHERE but not the
 * grouping. The query without GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET is read as a derived
 * table that returns the values the aggregates and groups are computed from, and an outer query
 * groups, filters, sorts and limits its rows.
 */
class GroupingNode extends ClauseTrackerAdapter
{
	/**
	 * Seed for the alias of the derived table that wraps the inner query.
	 */
	private static final String GROUP_ALIAS_SEED = "gq";

	public GroupingNode(ClauseTracker tracker)
	{
		super(tracker);
	}

	/**
	 * The outer query, or null when the query cannot be split: a wildcard select list or no value
	 * left for the inner query to return.
	 */
	@Override
	protected Query buildResult(ClauseTracker tracker) throws Exception
	{
		StatementNode q = tracker.getQuery();
		if (!(q instanceof SelectQuery))
			return null;

		// The query is cloned so that the tracker's query is left unchanged.
		SelectQuery inner = (SelectQuery) q.clone();
		if (inner.hasWildcard())
			return null;

		CloneableArrayList<NamedNode> items = inner.getTableRefs();
		CloneableArrayList<AbstractTaggedValue> groups = inner.getSelectItems();
		AbstractExpression having = inner.getHavingClause();
		CloneableArrayList<ExpressionRef> orderBy = inner.getOrderBy();

		// Every aggregate is computed outside, over the rows of the derived table, so only its
		// arguments are read from the inner query.
		List<Object> grouped = new ArrayList<Object>();
		List<Object> clauses = tracker.getClauses(QueryClauseType.Grouping);
		if (clauses != null)
			grouped.addAll(clauses);
		for (NamedNode item : items)
			collectAggregates(item, grouped);
		collectAggregates(having, grouped);
		if (orderBy != null)
		{
			for (ExpressionRef item : orderBy)
				collectAggregates(item.getExpression(), grouped);
		}

		CloneableArrayList<NamedNode> outputs = new CloneableArrayList<NamedNode>();
		for (NamedNode item : items)
			collectValues(item, grouped, outputs, tracker, inner);
		if (groups != null)
		{
			for (AbstractTaggedValue item : groups)
				collectValues(item, grouped, outputs, tracker, inner);
		}
		collectValues(having, grouped, outputs, tracker, inner);
		if (orderBy != null)
		{
			for (ExpressionRef item : orderBy)
				collectValues(item.getExpression(), grouped, outputs, tracker, inner);
		}

		String alias = uniqueName(GROUP_ALIAS_SEED);
		TableReference tableName = new TableReference(inner, alias);
		CloneableArrayList<NamedNode> innerItems = new CloneableArrayList<NamedNode>();
		Hashtable<NamedNode, NamedNode> aliases = buildAliasMap(tracker, outputs, tableName,
				new CloneableArrayList<NamedNode>(), innerItems, null, null);
		if (innerItems.size() == 0)
			return null;

		CloneableArrayList<NamedNode> outerItems = outerItems(items, aliases);
		if (outerItems == null)
			return null;

		CloneableArrayList<AbstractTaggedValue> outerGroups = new CloneableArrayList<AbstractTaggedValue>();
		if (groups != null)
		{
			for (AbstractTaggedValue item : groups)
				outerGroups.add(replaceAliases(item, aliases));
		}
		CloneableArrayList<ExpressionRef> outerOrder = new CloneableArrayList<ExpressionRef>();
		if (orderBy != null)
		{
			for (ExpressionRef item : orderBy)
				outerOrder.add(new ExpressionRef(replaceAliases(item.getExpression(), aliases), item.getMeta(),
						item.isOuter(), item.isNegated()));
		}

		SelectQuery mainQuery = new SelectQuery(inner.getDialect());
		mainQuery.setTableRefs(outerItems);
		mainQuery.setFirstTable(tableName);
		mainQuery.setSelectItems(outerGroups, inner.isDistinct());
		if (having != null)
			mainQuery.setHavingClause((AbstractExpression) replaceAliases(having, aliases));
		mainQuery.setOrderBy(outerOrder);
		mainQuery.setLimit(inner.getLimit());
		mainQuery.setOffset(inner.getOffset());

		inner.setTableRefs(innerItems);
		inner.setSelectItems(new CloneableArrayList<AbstractTaggedValue>(), false);
		inner.setHavingClause((AbstractExpression) null);
		inner.setOrderBy(new CloneableArrayList<ExpressionRef>());
		inner.setLimit((AbstractTaggedValue) null);
		inner.setOffset((AbstractTaggedValue) null);
		return mainQuery;
	}

	/**
	 * Adds each aggregate call found in the expression; the arguments of an aggregate are not
	 * searched further.
	 */
	private static void collectAggregates(AbstractTaggedValue expression, List<Object> aggregates)
	{
		if (expression instanceof FunctionExpression)
		{
			FunctionExpression function = (FunctionExpression) expression;
			if (ColumnResolver.isAggregateFunction(function.getFunctionName()))
			{
				aggregates.add(function);
				return;
			}
			for (Object arg : function.getArgs())
				collectAggregates((AbstractTaggedValue) arg, aggregates);
		}
		else if (expression instanceof LogicalExpression)
		{
			collectAggregates(((LogicalExpression) expression).getLeft(), aggregates);
			collectAggregates(((LogicalExpression) expression).getRight(), aggregates);
		}
		else if (expression instanceof ComparisonCondition)
		{
			collectAggregates(((ComparisonCondition) expression).getLeft(), aggregates);
			collectAggregates(((ComparisonCondition) expression).getRight(), aggregates);
		}
		else if (expression instanceof NotExpression)
		{
			collectAggregates(((NotExpression) expression).getWrapped(), aggregates);
		}
		else if (expression instanceof TypeArray)
		{
			for (AbstractTaggedValue element : ((TypeArray) expression).getElements())
				collectAggregates(element, aggregates);
		}
	}
}
