package WelveVex;

import java.util.List;

/**
 * Normalization step that pushes the NOT of each matching node's conditions down into the
 * predicates, through NotPushdownRewriter.
 */
final class CriteriaWithNotStep extends NormalizationStep
{
	private List<Exception> errors;

	public CriteriaWithNotStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.CriteriaWithNot, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode node)
	{
		ParsedStatement parsedStatement = new ParsedStatement(node);
		try
		{
			new NotPushdownRewriter().rewriteQuery(parsedStatement);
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
