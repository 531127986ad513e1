package WelveVex;

import java.util.List;

/**
 * Normalization step for FunctionSubstitute and CoreFunctionSubstitute: runs the function calls of
 * each query and statement through the given handlers, with RewriteChain. The two steps differ
 * only in the handler list they are given.
 */
final class FunctionSubstituteStep extends NormalizationStep
{
	private List<Exception> errors;
	private List<RowFilter> handlers;

	public FunctionSubstituteStep(NormalizationKind kind, Criteria criteria, List<Exception> errors, List<RowFilter> handlers)
	{
		super(kind, criteria);
		this.errors = errors;
		this.handlers = handlers;
	}

	/**
	 * Failures are collected in the shared list so that the other nodes are still rewritten.
	 */
	@Override
	protected void visit(StatementNode node)
	{
		try
		{
			new RewriteChain(handlers).rewriteQuery(new ParsedStatement(node));
		}
		catch (Exception ex)
		{
			errors.add(ex);
		}
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node) || isStatementNode(node);
	}
}
