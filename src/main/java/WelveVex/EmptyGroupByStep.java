/*
 * Normalization step that picks candidate Query nodes with exactly one item and runs a chained
 * StatementVisitor2 over them, collecting problems in the caller-supplied error list.
 */
package WelveVex;

import java.util.List;

final class EmptyGroupByStep extends NormalizationStep
{
    private List<Exception> errors;

    public EmptyGroupByStep(Criteria options, List<Exception> errors)
    {
        // Hands NormalizationKind.EmptyGroupBy and the options to the base rewriter.
        super(NormalizationKind.EmptyGroupBy, options);
        this.errors = errors;
    }

    @Override
    protected void visit(StatementNode node)
    {
        StatementVisitor2 visitor = new StatementVisitor2(null, errors);
        visitor.visitChained(node, criteria);
    }

    @Override
    protected boolean accepts(StatementNode node)
    {
        // A null item list, or any item count other than one, rejects the node.
        return (isCandidate(node)
                && ((Query)node).getItems() != null
                && ((Query)node).getItems().size() == 1);
    }
}
