package WelveVex;

import java.util.List;

/**
 * A rule to convert a nested join select statement to an equivalent but single
 * statement.
 */
final class NormalizeNestedJoinRule extends NormalizationStep {
	private List<Exception> errors = null;

	private static final String NORMALIZE_NESTED_JOIN = "normalizeNestedJoin";

	/**
	 * Creates a new instance of the <code>NormalizeNestedJoinRule</code> class.
	 */
	public NormalizeNestedJoinRule(Criteria expr, List<Exception> errors) {
		super(NormalizationKind.NestedJoin, expr);
		this.errors = errors;
	}

	/** Normalizes the nested joins of the given statement. */
	@Override
	protected void visit(final StatementNode node) {
		// A new visitor is created on each call, and it reports problems into the shared error
		// list given to the constructor.
		new NormalizingVisitor2(null, this.errors).visitChained((SelectStatement) node, this.criteria);
	}

	/** Determines whether this rule applies to the given statement. */
	@Override
	protected boolean accepts(final StatementNode node) {
		// Defers entirely to the inherited candidate check.
		return isCandidate(node);
	}
}
