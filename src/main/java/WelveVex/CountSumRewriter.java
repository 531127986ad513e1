/*
 * Rewrites a plain single-table SELECT whose output columns are all SUM or COUNT over a constant
 * 1, and whose HAVING clause compares such an aggregate with a constant. createPlan checks that
 * shape by running isSumOrCountOfConstant on each column and rewriteComparison on the HAVING
 * clause; both record qualifying aggregate calls in countingExpressions. The plan selects from a
 * derived table built on a clone of the query and filters with WHERE where the query had HAVING.
 * Any shape it cannot handle yields null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CountSumRewriter extends AbstractRowFactory 
{
	private static String sumName = "SUM";
    private static String countName = "COUNT";

	public CountSumRewriter(CdcReader requester, FunctionResolver parameter) 
	{
		super(requester, parameter);
	}
	
	private FunctionExpression newCountCall()
	{
        CloneableArrayList args = new CloneableArrayList();
        args.add(new WildcardSelectItem());
		return new FunctionExpression(countName, args);
	}
	
	private FunctionExpression countCall()
	{
		return newCountCall();
	}
	
	/**
	 * True when the expression carries a tag value of SQL type code 4; with requireFixedValue set,
	 * that value must also read as 1 through getInt(-1000).
	 */
	private boolean isConstantArgument(AbstractTaggedValue expr, boolean requireFixedValue) throws Exception
	{
		Value value = expr.getTagValue();
        if (value == null || value.getSqlType() != 4)
			return false;
		
		if (!requireFixedValue)
			return true;

		return value.getInt(-1000) == 1;
	}
	
	/**
	 * Receives every call that passes isSumOrCountOfConstant and whose function isAggregate
	 * accepts; it grows across calls, and createPlan only needs it to be non-empty.
	 */
	private List<FunctionExpression> countingExpressions = new ArrayList<>();
	
	private boolean isSumOrCountOfConstant(AbstractTaggedValue expr) throws Exception
	{
		FunctionInfo entry = findFunction(expr);
		if (entry == null )
			return false;
		
		if (StringUtils.equalsIgnoreCase(entry.getName(), countName) 
			|| StringUtils.equalsIgnoreCase(entry.getName(), sumName))
		{
            CloneableArrayList args = ((FunctionExpression)expr).getArgs();
            // Only a single-argument call qualifies, so a call with no arguments or with two
            // arguments returns false.
            if (args == null || args.size() != 1)
				return false;
			
            if ( isConstantArgument((AbstractTaggedValue)args.get(0), true))
			{
				if (isAggregate(entry))
					countingExpressions.add((FunctionExpression) expr);
				
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns the HAVING comparison with its aggregate side replaced by a parameter named after
	 * the COUNT call's alias, keeping the operator and the constant side; e.g. SUM(1) >= 10
	 * becomes alias >= 10. Either operand order is accepted, and null means there is nothing to
	 * rewrite.
	 */
	private ComparisonCondition rewriteComparison(AbstractExpression expr) throws Exception
	{
		if ( !(expr instanceof ComparisonCondition))
			return null;
		
		ComparisonCondition comp = (ComparisonCondition) expr;
			
		if (isSumOrCountOfConstant(comp.getLeft())
			&& isConstantArgument(comp.getRight(), false))
		{
			return new ComparisonCondition(new ParameterExpression(countCall().getAlias()), comp.getOperator(), comp.getRight());
		}
		else if (isSumOrCountOfConstant(comp.getRight())
			&& isConstantArgument(comp.getLeft(), false))
		{
            return new ComparisonCondition(comp.getLeft(), comp.getOperator(),new ParameterExpression(countCall().getAlias()));
		}
		return null;
	}
	
	// Moves the HAVING test into a WHERE test over a derived table that selects COUNT(*).
	@Override
	protected Query createPlan(CdcReader requester) throws Exception 
	{
		Query query = requester.getContext().getStatement().asSelect();
		
		if (!(query instanceof SelectQuery))
			return null;
		
		if (query.getGroupByColumns() != null && query.getGroupByColumns().size() > 0)
			return null;
		
		if (query.getOrderByColumns() != null && query.getOrderByColumns().size() > 0)
			return null;
				
		TableReference firstTable = query.getFirstTable();
		
		// Only a single named base table is rewritten; a join, a derived table, a table function
		// or a temporary table makes the method return null.
		if(firstTable.isJoin()
			|| firstTable.isDerived()
			|| firstTable.isTableFunction()
			|| firstTable.isTemporary() )
			return null;
		
		for(Iterator iter = query.getColumns().iterator(); iter.hasNext();)
		{
            NamedNode column = (NamedNode)iter.next();
			
			if (!isSumOrCountOfConstant(column))
				return null;
		}
		
		ComparisonCondition pred = rewriteComparison( ((SelectQuery)query).getHavingClause());
		if (pred == null)
			return null;
		
		if (countingExpressions.size() == 0)
			return null;
		
		// t becomes the inner query: its HAVING is dropped and its table refs are set to the
		// single COUNT(*) call.
		SelectQuery t = (SelectQuery) query.clone();
		
        // tt wraps t as a derived table under the first table's name and alias.
        TableReference tt = new TableReference(t, query.getFirstTable().getTable(), query.getFirstTable().getAlias());
		
        CloneableArrayList cols = new CloneableArrayList();
		for (Iterator iter = query.getColumns().iterator(); iter.hasNext();)
		{
            NamedNode column = (NamedNode)iter.next();
			// Each output column becomes a reference into tt to the COUNT alias and keeps its own
			// alias, so SELECT SUM(1) AS s yields s bound to the inner COUNT(*).
			cols.add(new ParameterExpression(tt, countCall().getAlias(), column.getAlias()));
		}

        // The outer query is a separate clone: pred replaces its HAVING as WHERE, and its first
        // table becomes tt.
        SelectQuery resultTree = (SelectQuery) query.clone();
        resultTree.setHavingClause(null);

        CloneableArrayList q = new CloneableArrayList();
		q.add(countCall());
		
		t.setHavingClause(null);
        t.setTableRefs(q);
		
        resultTree.setFirstTable(tt);
        resultTree.setWhereClause(pred);
        resultTree.setTableRefs(cols);
		
		return resultTree;	
	}
	

}
