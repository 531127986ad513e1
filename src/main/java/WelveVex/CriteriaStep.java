/*
 * Normalization step of kind Criteria: for each statement node that isCandidate accepts, it wraps
 * the node in a ParsedStatement and runs OperatorRewriter on it. Any exception goes into the
 * shared error list, so one bad node does not stop the rest.
 */
package WelveVex;

import java.util.List;

final class CriteriaStep extends NormalizationStep
{
	private List<Exception> errors;

	public CriteriaStep(Criteria context, List<Exception> error)
	{
		super(NormalizationKind.Criteria, context);
		this.errors = error;
	}

	@Override
	protected void visit(StatementNode node)
	{
		ParsedStatement parsedStatement = new ParsedStatement(node);
		try
		{
			new OperatorRewriter().rewriteQuery(parsedStatement);
		}
		catch (Exception e)
		{
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}
}
