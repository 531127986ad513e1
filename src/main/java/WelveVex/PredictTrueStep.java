/*
 * Normalization step that rewrites the WHERE and HAVING predicates of each SELECT with a
 * PredicateRewriter. It recurses into both sides of composite sources, and it collects errors in a
 * shared list instead of throwing them.
 */
package WelveVex;

import java.util.List;

final class PredictTrueStep extends NormalizationStep {

	private List<Exception> errors;

	public PredictTrueStep(Criteria options, List<Exception> errors) {
		super(NormalizationKind.PredictTrue, options);
		this.errors = errors;
	}

	@Override
	protected void visit(
			StatementNode source) {
		// Collecting the exception lets the normalization pass keep going after a rewrite fails.
		try {
			rewriteNode((Query) source);
		} catch (Exception ex) {
			errors.add(ex);
		}
	}

	@Override
	protected boolean accepts(StatementNode source) {
		return isCandidate(source);
	}

	private static Query rewriteNode(
			Query source) throws Exception {
		if (source instanceof CompositeSource) {
			rewriteNode(((CompositeSource) source).getLeft());
			rewriteNode(((CompositeSource) source).getRight());
		} else {
			SelectQuery sel = (SelectQuery) source;
			// One rewriter serves both clauses: rewrite loads it and build yields the replacement
			// expression. A null clause is left untouched.
			PredicateRewriter pred = new PredicateRewriter();

			AbstractExpression search = sel.getWhereClause();

			if (search != null) {
				pred.rewrite(search);
				sel.setWhereClause((AbstractExpression) pred.build());
			}

			search = sel.getHavingClause();

			if (search != null) {
				pred.rewrite(search);
				sel.setHavingClause((AbstractExpression) pred.build());
			}

			source = sel;
		}

		return source;
	}
}
