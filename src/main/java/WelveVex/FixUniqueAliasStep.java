package WelveVex;

import java.util.List;

/**
 * For each query node, gives the select items whose names repeat a name of their own through
 * DuplicateColumnRenamer; problems go to the shared errors list.
 */
final class FixUniqueAliasStep extends NormalizationStep {
	private List<Exception> errors;

	public FixUniqueAliasStep(Criteria context, List<Exception> errors) {
		super(NormalizationKind.FixUniqueAlias, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode table) {
		DuplicateColumnRenamer renamer = new DuplicateColumnRenamer(null, errors);
		renamer.visitChained((Query)table, criteria);
	}

	@Override
	protected boolean accepts(StatementNode table) {
		return this.isCandidate(table);
	}
}
