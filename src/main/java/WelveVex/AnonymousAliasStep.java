package WelveVex;

import java.util.List;

/**
 * Normalization step for AnonymousAlias: gives the aliased subqueries of each query the anonymous
 * alias prefix, with AnonymousAliasRewriter.
 */
final class AnonymousAliasStep extends NormalizationStep
{
	private List<Exception> errors;

	public AnonymousAliasStep(Criteria criteria, List<Exception> errors)
	{
		super(NormalizationKind.AnonymousAlias, criteria);
		this.errors = errors;
	}

	/**
	 * Problems are added to the shared errors list instead of being thrown.
	 */
	@Override
	protected void visit(StatementNode node)
	{
		new AnonymousAliasRewriter(null, errors).visitChained(node, criteria);
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}
}
