package WelveVex;

import java.util.List;

/**
 * Normalization step for DummyTable: gives each select without a FROM the dummy table, with
 * SysDummyVisitor. The step looks up no metadata, so it is built without criteria.
 */
final class DummyTableStep extends NormalizationStep
{
	private List<Exception> errors;

	public DummyTableStep(List<Exception> errors)
	{
		super(NormalizationKind.DummyTable, null);
		this.errors = errors;
	}

	/**
	 * Problems are added to the shared errors list instead of being thrown.
	 */
	@Override
	protected void visit(StatementNode node)
	{
		new SysDummyVisitor(null, errors).visitChained(node, criteria);
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}
}
