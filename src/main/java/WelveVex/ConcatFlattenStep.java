/*
 * A ConcatFlatten normalization step: each node the base's isCandidate check accepts is visited by
 * a new ExpressionRewriter, as a Query, with the step's criteria and the shared exception list.
 */
package WelveVex;

import java.util.List;

final class ConcatFlattenStep extends NormalizationStep {
    private List<Exception> exceptions;

    public ConcatFlattenStep(Criteria flags, List<Exception> list) {
        super(NormalizationKind.ConcatFlatten, flags);
        this.exceptions = list;
    }

    @Override
    protected void visit(StatementNode node) {
        new ExpressionRewriter(null, this.exceptions).visitChained((Query)node, this.criteria);
    }

    @Override
    protected boolean accepts(StatementNode node) {
        return this.isCandidate(node);
    }
}
