package WelveVex;

import java.util.List;

public abstract class ChainedVisitor implements NodeVisitor {
    protected final ChainedVisitor parent;
    protected final List<Exception> errors;

    protected ChainedVisitor(final ChainedVisitor parent, final List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    @Override
    public abstract void visit(StatementNode node, Criteria c) throws Exception;

    /**
     * The select that a visitor rewrites, after its nested nodes are visited; null for a node that
     * is not a query, and for a set operation, whose two sides are visited instead.
     */
    protected SelectQuery selectToVisit(final StatementNode node, final Criteria c) throws Exception {
        if (!(node instanceof Query)) {
            return null;
        }
        if (node instanceof CompositeSource) {
            visit(((CompositeSource) node).getLeft(), c);
            visit(((CompositeSource) node).getRight(), c);
            return null;
        }
        node.visit(new ErrorCollectingVisitor3(this, errors, c));
        return (SelectQuery) node;
    }

    /**
     * Visits this node, then hands it on to the parent, so every visitor in the chain sees each
     * node.
     */
    public void visitChained(final StatementNode node, final Criteria c) {
        Exception e = null;
        try {
            visit(node, c);
        } catch (final Exception ex) {
            e = ex;
            // Errors are collected in the shared list instead of being thrown.
            if (errors != null) {
                errors.add(ex);
            }
        } finally {
            // A fatal error stops the chain; a non-fatal error, or none, still lets the parent
            // visit.
            if (parent != null && !ExpressionUtil.isFatal(e)) {
                parent.visitChained(node, c);
            }
        }
    }
}
