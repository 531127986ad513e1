/*
 * Normalization step that runs StringColumnFilter on each accepted statement node, wrapped in a
 * ParsedStatement.
 */
package WelveVex;

import java.util.List;

final class StrExprOrderByStep
    extends NormalizationStep {

    private List<Exception> errors;

    public StrExprOrderByStep(Criteria options, List<Exception> errors) {

        super(NormalizationKind.StrExprOrderBy, options);
        this.errors = errors;
    }

    @Override
    protected void visit(StatementNode node) {

        try {
            new StringColumnFilter().rewriteQuery(new ParsedStatement(node));
        } catch (Exception ex) {
            // A failed rewrite is recorded in the list passed to the constructor instead of
            // propagating to the caller.
            errors.add(ex);
        }
    }

    @Override
    protected boolean accepts(StatementNode node) {
        return isCandidate(node);
    }
}
