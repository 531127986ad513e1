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
    public abstract void visit(ColumnInfoSet node, Criteria c) throws Exception;

    /**
     * Visits this node, then hands it on to the parent, so every visitor in the chain sees each
     * node.
     */
    public void visitChained(final ColumnInfoSet node, final Criteria c) {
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
