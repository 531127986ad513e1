package WelveVex;

import java.util.List;

/**
 * A normalization step of kind UniqueAlias: for each statement that isCandidate accepts, it runs a
 * DuplicateColumnRenamer over it as a Query with this step's criteria, sharing the errors list
 * given at construction.
 */
final class UniqueAliasChecker extends NormalizationStep {
	private List<Exception> errors;

	public UniqueAliasChecker(Criteria context, List<Exception> errors) {
		super(NormalizationKind.UniqueAlias, context);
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
