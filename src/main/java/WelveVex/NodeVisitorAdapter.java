package WelveVex;

final class NodeVisitorAdapter extends QueryRewriter4
{
	private StatementExecutor2 visitor;

	public NodeVisitorAdapter(StatementExecutor2 visitor)
	{
		super();
		this.visitor = visitor;
	}

	public void visit(FunctionExpression node) throws Exception
	{
		rewriteCall((NamedNode) node);
	}

	/**
	 * Each ParameterExpression name is reported to the executor before the base rewrite runs.
	 */
	@Override
	protected NamedNode rewriteCall(NamedNode item) throws Exception
	{
		if (item instanceof ParameterExpression)
			visitor.execute(null, ((ParameterExpression) item).getName());

		return (super.rewriteCall(item));
	}
}
