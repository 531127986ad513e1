package WelveVex;

import java.util.List;

final class ExpandAsteriskTask extends NormalizationStep
{
	private List<Exception> errors = null;

	public ExpandAsteriskTask(Criteria options, List<Exception> errors)
	{
		super(NormalizationKind.ExpandAsterisk, options);
		this.errors = errors;
	}

	/**
	 * Rewrites the statement with wildcard expansion; strict column checking is on and problems
	 * are added to the shared errors list.
	 */
	@Override
	protected void visit(StatementNode statement)
	{
		boolean allowStrictColumnCheck = true;
		WildcardColumnExpander expander = new WildcardColumnExpander(null, errors, allowStrictColumnCheck);
		SubqueryRewriter qr = new SubqueryRewriter(expander, errors);
		qr.visitChained((Query)statement, criteria);
	}

	/**
	 * Only runs when the configured option matches this statement.
	 */
	@Override
	protected boolean accepts(StatementNode statement)
	{
		return isCandidate(statement);
	}
}
