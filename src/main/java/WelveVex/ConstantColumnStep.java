package WelveVex;

import java.util.List;

/**
 * Normalization step for ConstantColumn: a row-limited select of a single constant column loses its
 * DISTINCT and gets a constant WHERE, with RowLimitRewriter.
 */
final class ConstantColumnStep extends NormalizationStep
{
	private List<Exception> errors;

	public ConstantColumnStep(Criteria criteria, List<Exception> errors)
	{
		super(NormalizationKind.ConstantColumn, criteria);
		this.errors = errors;
	}

	/**
	 * Problems are added to the shared errors list instead of being thrown.
	 */
	@Override
	protected void visit(StatementNode node)
	{
		new RowLimitRewriter(null, errors).visitChained(node, criteria);
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}
}
