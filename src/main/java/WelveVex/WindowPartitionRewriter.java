/*
 * Rewrites a select whose list holds aggregate functions with result meta (a window) into joins.
 * Each such function becomes a grouped derived subquery joined by equality on its partition
 * columns, and the function in the select list is replaced by a column of that table. createPlan
 * returns null to decline when a window function is not an aggregate, has rows or metadata, or
 * partitions by a non-named expression. It also declines when an original source lacks a join
 * condition. It throws when the query has select items.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class WindowPartitionRewriter extends AbstractRowFactory
{

	public WindowPartitionRewriter(CdcReader handle, FunctionResolver matcher)
	{
		super(handle, matcher);
	}

	@Override
	protected Query createPlan(CdcReader handle) throws Exception
	{
		Query query = handle.getContext().getStatement().asSelect();
		if(!(query instanceof SelectQuery))
			return null;

		// Collect the functions that have an OVER clause; give up if any of them is not an aggregate function.
		CloneableArrayList<NamedNode> columns = query.getTableRefs();

		// Stays null when no function has result meta, and createPlan then declines.
		List<FunctionExpression> windowFunctions = null;
		for(NamedNode column : columns)
		{
			if(column instanceof FunctionExpression)
			{
				FunctionExpression function = (FunctionExpression) column;
				if(function.getResultMeta() == null)
					continue;

				if(windowFunctions == null)
					windowFunctions = new ArrayList<FunctionExpression>();

				if(!ColumnResolver.isAggregateFunction(function.getName()))
					return null;

				windowFunctions.add(function);
			}
		}
		if(windowFunctions == null)
			return null;

		CloneableArrayList<AbstractTaggedValue> groupBy = query.getSelectItems();
		if(groupBy != null && groupBy.size() > 0)
			throw new Exception("Cannot use GROUP BY in a query containing OVER clause.");

		// Build joins for window functions
		SelectQuery rewritten = (SelectQuery) query.clone();
		CloneableArrayList<NamedNode> rewrittenColumns = rewritten.getTableRefs();
		List<TableReference> partitionTables = new ArrayList<TableReference>();
		List<AbstractExpression> joinConditions = new ArrayList<AbstractExpression>();

		for(FunctionExpression function : windowFunctions)
		{
			ResultBundle window = function.getResultMeta();
			CloneableArrayList<AbstractTaggedValue> partitionBy = window.getColumns();
			CloneableArrayList<ExpressionRef> orderBy = window.getRows();

			if(orderBy != null && orderBy.size() > 0)
				return null;
			if(window.getMetadata() != null)
				return null;

			String alias = function.getAlias();
			String partitionName = QueryPart.uniqueName(function.getName()) + "_partition";
			FunctionExpression partitionFunction = new FunctionExpression(function.getName(), alias, function.getArgs());
			CloneableArrayList<NamedNode> partitionColumns = new CloneableArrayList<NamedNode>();
			partitionColumns.add(partitionFunction);

			// Each partition subquery starts as a clone of the original query; its list is just
			// the function plus its partition columns, grouped by those columns, with an empty
			// order-by.
			SelectQuery partitionQuery = (SelectQuery) query.clone();
			partitionQuery.setTableRefs(partitionColumns);
			partitionQuery.setSelectItems(partitionBy, false);
			partitionQuery.setOrderBy(new CloneableArrayList<ExpressionRef>());

			TableReference partitionTable = new TableReference(partitionQuery, partitionName, partitionName);

			// Finds the function by identity in the original list and puts partitionName.alias at
			// the same position in the clone's list.
			for(int i = 0; i < columns.size(); i++)
			{
				if(columns.get(i) == function)
				{
					ParameterExpression reference = new ParameterExpression(partitionTable, alias);
					rewrittenColumns.remove(i);
					rewrittenColumns.add(i, reference);
					break;
				}
			}

			// Partitioning by a and b with partition table p gives a = p.a AND b = p.b, where the
			// right side uses each expression's alias; with no partition columns the condition
			// stays null.
			List<AbstractExpression> conditions = new ArrayList<AbstractExpression>();
			for(AbstractTaggedValue expression : partitionBy)
			{
				if(!(expression instanceof NamedNode))
					return null;
				NamedNode copy = (NamedNode) expression.clone();
				partitionColumns.add((NamedNode) expression.clone());
				conditions.add(new ComparisonCondition(copy, CompareOperator.EQUAL, new ParameterExpression(partitionTable, copy.getAlias())));
			}

			AbstractExpression condition = null;
			if(conditions.size() > 0)
			{
				condition = conditions.get(0);
				for(int i = 1; i < conditions.size(); i++)
					condition = new LogicalExpression(condition, LogicalOperator.And, conditions.get(i));
			}

			partitionTables.add(partitionTable);
			joinConditions.add(condition);
		}

		JoinSpec join = null;
		// Built from the last partition table backwards, so the first window function's table ends
		// up nearest the original sources; each link is an inner join.
		for(int i = partitionTables.size() - 1; i >= 0; i--)
		{
			TableReference table = JoinBuilder.buildJoin(partitionTables.get(i), join);
			AbstractExpression condition = joinConditions.get(i);
			join = new JoinSpec(JoinType.INNER, table, condition);
		}

		// Re-chain the original sources in front of the partition joins
		CloneableArrayList<TableReference> sources = rewritten.getTableSources();
		boolean singleSource = (sources.size() == 1);

		// The original sources are relinked ahead of the partition chain, each reusing the join
		// type and condition stored on the source before it.
		for(int i = sources.size() - 1; i >= 1; i--)
		{
			TableReference table = JoinBuilder.buildJoin(sources.get(i), join);
			JoinSpec previousJoin = sources.get(i - 1).getCondition();
			if(previousJoin == null)
				return null;
			join = new JoinSpec(previousJoin.getJoinType(), table, previousJoin.getCondition());
		}
		TableReference first = JoinBuilder.buildJoin(sources.get(0), join);
		rewritten.setTableRefs(rewrittenColumns);
		rewritten.setFirstTable(first);

		// setParameters is applied only when the query had exactly one source.
		if(singleSource)
			setParameters(first);

		return rewritten;
	}
}
