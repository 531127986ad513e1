/*
 * Rewrites a plain single-table SELECT whose columns are all MIN or all MAX of one column into a
 * nested query. createPlan first checks the query shape and collects the MIN/MAX calls into
 * candidates through collectCandidate. It then builds an inner clone sorted on that column with
 * LIMIT 1, and wraps it in an outer SELECT that applies the same function to each inner alias.
 * runPlan only lets the rewrite execute when the pushdown analysis can handle the needed ordering.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class MinMaxRewriter extends AbstractRowFactory {
	
	private static String minName = "MIN";
	private static String maxName = "MAX";
	
	/**
	 * Filled by collectCandidate with the accepted MIN/MAX calls of the select list; createPlan
	 * reads it afterwards.
	 */
	private List<FunctionExpression> candidates;
	
	public MinMaxRewriter(CdcReader reader, FunctionResolver plan) {
		super(reader, plan);
		candidates = new ArrayList<FunctionExpression>();
	}
	
	/**
	 * Returns true for a MIN or MAX call (name matched case-insensitively) with exactly one
	 * ParameterExpression argument. Such a call is recorded unless isExcluded reports its
	 * function, but true is returned either way, so the column does not abort the rewrite;
	 * anything else returns false.
	 */
	private boolean collectCandidate(AbstractTaggedValue v) throws Exception{
		Invocable func = getFunction(v);
		if(func == null){
			return false;
		}
		if(StringUtils.equalsIgnoreCase(func.getName(), minName) ||
				StringUtils.equalsIgnoreCase(func.getName(), maxName)){
			FunctionExpression f = (FunctionExpression)v;
			CloneableArrayList args = f.getArguments();
			if(args != null && args.size() == 1 && args.get(0) instanceof ParameterExpression){
				if(!isExcluded(func)){
					candidates.add(f);
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected Query createPlan(CdcReader plan) throws Exception {	
		// Each check below returns null, meaning no rewrite. Only a SelectQuery with no GROUP BY,
		// HAVING or LIMIT over exactly one table that is not a join, subquery, table function or
		// temporary table goes on.
		Query q = plan.getStatement().asSelect();
		if(!(q instanceof SelectQuery)){
			return null;
		}
		if(q.getGroupByList() != null && q.getGroupByList().size()>0){
			return null;
		}
		if(q.getHavingList()!=null){
			return null;
		}
		SelectQuery sq = (SelectQuery)q;
		if(sq.getLimit() != null){
			return null;
		}
		CloneableArrayList als = sq.getTables();
		if(als == null || als.size() != 1){
			return null;
		}
		TableReference t = q.getTable();
		if(t.isJoin() || t.isSubQuery() || t.isTableFunction() || t.isTemporary()){
			return null;
		}
		// One column that is not a qualifying MIN/MAX call, e.g. SELECT MIN(a), b, rejects the
		// whole query.
		for(NamedNode n : q.getColumns()){
			if(!collectCandidate(n)){
				return null;
			}
		}
		
		// pe and firstFunc come from the first candidate; l collects, for each candidate, a
		// reference to its column under that call's alias.
		ParameterExpression pe = null;
		FunctionExpression firstFunc = null;
		CloneableArrayList l = null;
		for(FunctionExpression f : candidates){
			CloneableArrayList args = f.getArguments();
			if(args == null || args.size() > 1){
				return null;
			}
			AbstractTaggedValue arg = (AbstractTaggedValue)args.get(0);
			if(! (arg instanceof ParameterExpression)){
				return null;
			}
			ParameterExpression pe2 = (ParameterExpression)arg;
			if(pe == null){
				firstFunc = f;
				pe = pe2;
			}
			else{
				// every candidate must use the same function on the same column
				if(!StringUtils.equalsIgnoreCase(pe.getName(), pe2.getName()) ||
						!StringUtils.equalsIgnoreCase(firstFunc.getName(), f.getName())){
					return null;
				}
			}
			ParameterExpression name = new ParameterExpression((TableReference)t.clone(), pe2.getName(), f.getAlias());
			if(l == null){
				l = new CloneableArrayList();
			}
			l.add(name);
		}
		// No recorded candidates, for instance when every call was excluded, leaves nothing to
		// rewrite.
		if(pe == null){
			return null;
		}
		
		// Worked example: for MIN(x) AS a, MIN(x) AS b, l holds x AS a and x AS b. The clone gets
		// l through setTableRefs, a sort item on x through setGroupByItems and LIMIT 1. The outer
		// query gets MIN(a) and MIN(b) over that clone under the table's alias.
		boolean min = StringUtils.equalsIgnoreCase(firstFunc.getName(), minName);
		SelectQuery sq2 = (SelectQuery)q.clone();
		sq2.setTableRefs(l);
		
		pe = new ParameterExpression((TableReference)t.clone(), pe.getName());
		// Ascending for MIN and descending for MAX, so the single row kept by LIMIT 1 holds the
		// extreme value.
		ExpressionRef pe2 = new ExpressionRef(pe, min?SortOrder.Asc:SortOrder.Desc,true,false);
		CloneableArrayList sortItems = new CloneableArrayList();
		sortItems.add(pe2);
		sq2.setGroupByItems(sortItems);
		sq2.setLimit(new ValueExpression(ValueType.NUMBER,"1"));
		
		CloneableArrayList functions = new CloneableArrayList();
		// Each outer call names its column by the inner alias, so it reads the matching inner
		// column.
		for(NamedNode n : (CloneableArrayList<NamedNode>) l){
			CloneableArrayList al2 = new CloneableArrayList();
			al2.add(new ParameterExpression(n.getAlias()));
			functions.add(new FunctionExpression(min ? minName : maxName, al2));
		}
		
		TableReference t2 = new TableReference(sq2, t.getAlias());
		SelectQuery sq3 = new SelectQuery(q.getContext());
		sq3.setFirstTable(t2);
		sq3.setTableRefs(functions);
		
		return sq3;
	}
	
	@Override
	protected QueryPlan runPlan(ExecutionContext context, ExtendedConnection server, boolean dataOnly) throws Exception{
		// Asks the context how far the request can be pushed down. None returns null. Partial goes
		// on only if a ClauseTracker set up from that analysis reports canOrderBy. Any other level
		// goes straight to the base runPlan.
		DataMetadata s = server.getRequest();
		PushdownAnalysis os = context.executeQuery(s);
		switch(os.getSupportLevel()){
		case Partial:
			ClauseTracker pos = new ClauseTracker(s.getStatement().getNode(), context.getTransaction(), context.getStatistics());
			pos.setup(os, false);
			if(pos.canOrderBy()){
				break;
			}
			// falls through
		case None:
			return null;
		}
		
		return super.runPlan(context, server, dataOnly);
	}
}
