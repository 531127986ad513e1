package WelveVex;

import java.util.List;

/**
 * Rewrite rule that runs RightJoinRewriter on nodes accepted by isCandidate. Unmatched items are
 * collected in the list passed in.
 */
final class RightJoinNode extends NormalizationStep {
    private List<Exception> unmatched;

    public RightJoinNode(Criteria criteria, List<Exception> unmatched) {
        super(NormalizationKind.RightJoin, criteria);
        this.unmatched = unmatched;
    }

    @Override
    protected void visit(StatementNode node) {
        // Assumes the node is a Query; any other node type throws ClassCastException.
        new RightJoinRewriter(null, unmatched).visitChained((Query) node, criteria);
    }

    @Override
    protected boolean accepts(StatementNode node) {
        return isCandidate(node);
    }
}
