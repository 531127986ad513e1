package WelveVex;

final class NodeVisitorAdapter extends ExpressionTransformer
{
	private StatementExecutor2 visitor;

	public NodeVisitorAdapter(StatementExecutor2 visitor)
	{
		super();
		this.visitor = visitor;
	}

	public void visit(FunctionCall node) throws Exception
	{
		rewriteCall((ColumnItem) node);
	}

	/**
	 * Each ColumnRef name is reported to the executor before the base rewrite runs.
	 */
	@Override
	protected ColumnItem rewriteCall(ColumnItem item) throws Exception
	{
		if (item instanceof ColumnRef)
			visitor.execute(null, ((ColumnRef) item).getName());

		return (super.rewriteCall(item));
	}
}
