/*
 * Visitor that rewrites each attribute of a Query through ExpressionUtils.transform with a
 * ConcatFlattener. It writes changed attributes back into the list and stores the list on the
 * node.
 */
package WelveVex;

import java.util.List;

final class ExpressionRewriter extends ChainedVisitor {
    private final ConcatFlattener replacements;

    public ExpressionRewriter(ChainedVisitor parent, List<Exception> errors) {
        super(parent, errors);
        this.replacements = new ConcatFlattener();
    }

    @Override
    public void visit(StatementNode node, Criteria options) throws Exception {
        // Nodes that are not Query are skipped; composite sources are visited on both
        // sides recursively.
        if (!(node instanceof Query)) {
            return;
        } else if (node instanceof CompositeSource) {
            visit(((CompositeSource) node).getLeft(), options);
            visit(((CompositeSource) node).getRight(), options);
        } else {
            CloneableArrayList attrs = node.getAttributes();
            for (int i = 0; i < attrs.size(); i++) {
                NamedNode oldExpr = node.getAttributes().get(i);
                NamedNode newExpr = (NamedNode) ExpressionUtils.transform(oldExpr, null, replacements);
                // Only attributes that transform returned as a different object are replaced, so
                // unchanged ones keep their identity.
                if (oldExpr != newExpr) {
                    attrs.set(i, newExpr);
                }
            }
            // The list is set back even when nothing changed.
            node.setAttributes(attrs);
        }
    }
}
