/*
 * Rewrites the table clauses of a statement, passing every select that reaches rewriteSelect to a
 * StatementExecutor2 before the inherited rewriting runs.
 */
package WelveVex;

final class TableVisitor extends RewritingVisitor 
{
	private StatementExecutor2 listener ;
	
	//---------------------------------------------------------------------------
	// Construction
	//---------------------------------------------------------------------------
	public TableVisitor(StatementExecutor2 listener)
	{
		this.listener = listener;
	}


	//---------------------------------------------------------------------------
	// Rewriting
	//---------------------------------------------------------------------------
	public void rewriteModifyStatement(StatementNode statement) throws Exception 
	{
		// Set first so the table clause type is in place before either rewrite path below runs.
		clauseType = QueryClause.TABLE;
		
		if ( statement instanceof SelectQuery )
			rewriteList( ( (SelectQuery) statement).getTableSources() );
		
		else if ( statement.getParent() != null )
		{
			// Statements that are neither a SelectQuery nor parented are left unchanged.
			rewriteSelect(statement.getParent());
		}
	}
	
	public void processNode(FunctionExpression node) throws Exception
	{
		rewriteCall( (NamedNode) node );
	}

	@Override
	protected TableReference rewriteSelect(TableReference select) throws Exception
	{
		// The listener gets a null first argument and is called before the inherited rewrite, so
		// it sees the select as it was before rewriting.
		listener.execute(null, select);
		return super.rewriteSelect(select);
	}
}
