package WelveVex;

import java.util.List;

/**
 * Special aggregate for handling COUNT(DISTINCT .)
 *
 */
final class CountDistinctStep extends NormalizationStep
{
	/**
	 * The list of exceptions
	 */
	private List<Exception> exceptions;
	
	/**
	 * Initializes a new instance of the CountDistinctStep class
	 * @param state
	 * @param exceptions
	 */
	public CountDistinctStep(Criteria state, List<Exception> exceptions)
	{
		super(NormalizationKind.Count_Distinct, state);
		this.exceptions = exceptions;
	}
	
	@Override
	protected void visit(StatementNode targetNode)
	{
		new CountDistinctRewriter(null, exceptions).visitChained((Query)targetNode, criteria);
	}
	
	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}
	
}
