/*
 * Normalization step that, for each statement it accepts, picks a JoinTreeRewriter by the step's
 * mode and runs it over the statement as a Query with the step's criteria. All rewriters report to
 * the error list given at construction.
 */
package WelveVex;

import java.util.List;

/**
 * Transforms implicit join syntax into an explicit join object.
 */
final class ImplicitJoinVisitor extends NormalizationStep
{
	private List<Exception> errors;

	public ImplicitJoinVisitor(NormalizationKind _visitorRun, Criteria _criteria, List<Exception> _errors)
	{
		super(_visitorRun, _criteria);
		errors = _errors;
	}

	@Override
	protected void visit(final StatementNode _candidate)
	{
		JoinTreeRewriter transformer = null;
		if (NormalizationKind.ImplicitCrossJoin == mode)
		{
			// Cross joins get no flattener, while natural, comma and inner joins each wrap a
			// JoinFlattener; any other mode does nothing.
			transformer = new JoinTreeRewriter(null, errors, JoinType.CROSS);
		}

		else if (NormalizationKind.ImplicitNaturalJoin == mode)
			transformer = new JoinTreeRewriter(new JoinFlattener(null, errors), errors, JoinType.NATURAL);

		else if (NormalizationKind.ImplicitCommaJoin == mode)
			transformer = new JoinTreeRewriter(new JoinFlattener(null, errors), errors, JoinType.COMMA);

		else if (NormalizationKind.ImplicitInnerJoin == mode)
			transformer = new JoinTreeRewriter(new JoinFlattener(null, errors), errors, JoinType.INNER);

		else
			return;

		// The candidate must be a Query or this cast fails.
		transformer.visitChained((Query) _candidate, criteria);
	}

	@Override
	protected boolean accepts(StatementNode _joinClause)
	{
		return isCandidate(_joinClause);
	}
}
