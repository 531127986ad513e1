package WelveVex;

final class NodeVisitorAdapter extends RewritingVisitor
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
	 * The table that qualifies each ParameterExpression is reported to the executor before the
	 * base rewrite runs; an unqualified one has none to report.
	 */
	@Override
	protected NamedNode rewriteCall(NamedNode item) throws Exception
	{
		if (item instanceof ParameterExpression && item.getNamespace() != null)
			visitor.execute(null, ((ParameterExpression) item).getNamespace());

		return (super.rewriteCall(item));
	}
}
