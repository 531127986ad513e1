package WelveVex;

import java.util.List;

/**
 * This extends the {@link NormalizationStep} class to gather any errors that occur when
 * verifying exprs inside sub-queries.
 */
final class SubExprErrorCollector extends NormalizationStep {
    
    /**
     * The collection of errors.
     */
    private List<Exception> errors;
    
    /**
     * Initialize a new instance of this class.
     *
     * @param node used to initialize the base class.
     * @param errs the list that collects the errors.
     */
    public SubExprErrorCollector(Criteria node, List<Exception> errs) {
        // Only nodes the base class marks as targets are visited.
        super(NormalizationKind.WrapSubExpr, node);
        this.errors = errs;
    }
    
    /**
     * Visit a node, in this case an expression that is contained within a sub-query.
     * The purpose of visiting this node is to check for errors.
     * @param node the parse-tree node.
     */
    @Override protected void visit(StatementNode node) {
        // Each sub-expression is checked on its own, and its error is collected instead of thrown,
        // so one failure does not stop the others from being checked.
        try {
            new ColumnRewriter().rewriteQuery(new ParsedStatement(node));
        } catch (Exception ex) {
            this.errors.add(ex);
        }
    }
    
    /**
     * Test to see if a given ParseNode should be visited.
     * @param node test a parse-tree node.
     * @return {@code true} if the node should be visited; {@code false} otherwise.
     */
    @Override protected boolean accepts(StatementNode node) {
        return isCandidate(node);
    }
}
