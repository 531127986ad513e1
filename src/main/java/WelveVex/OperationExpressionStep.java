package WelveVex;

import java.util.List;

/**
 * Rewrites the binary operations of each accepted node into EXPR calls and gathers failures in the
 * shared list instead of stopping at the first one.
 */
final class OperationExpressionStep extends NormalizationStep {
    private List<Exception> errors;

    public OperationExpressionStep(Criteria options, List<Exception> errors) {
        super(NormalizationKind.OperationExpression, options);
        this.errors = errors;
    }

    @Override
    protected void visit(StatementNode node) {
        try {
            new BinaryOperationRewriter().rewriteQuery(new ParsedStatement(node));
        } catch (Exception ex) {
            // The exception is recorded, not rethrown, so the walk goes on to the remaining nodes.
            errors.add(ex);
        }
    }

    @Override
    protected boolean accepts(StatementNode node) {
        return node instanceof Query || node instanceof UpdateStatement2;
    }
}
