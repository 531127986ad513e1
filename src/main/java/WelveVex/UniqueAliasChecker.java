package WelveVex;

import java.util.List;

/**
 * For each query node, runs DuplicateColumnRenamer and adds any problems to the shared errors
 * list.
 */
final class UniqueAliasChecker extends QueryRewriter2 {
	private List<Exception> errors;

	public UniqueAliasChecker(Criteria context, List<Exception> errors) {
		super(PropertyKey.UniqueAlias, context);
		this.errors = errors;
	}

	@Override
	protected void checkTable(ColumnInfoSet table) {
		DuplicateColumnRenamer renamer = new DuplicateColumnRenamer(null, errors);
		renamer.process((Query)table, criteria);
	}

	@Override
	protected boolean isApplicable(ColumnInfoSet table) {
		return this.isQueryNode(table);
	}
}
