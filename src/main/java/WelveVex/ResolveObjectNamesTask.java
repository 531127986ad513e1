/*
 * Normalization step of kind ResolveObjectNames: for each node that isCandidate accepts, a new
 * ObjectNameResolver walks the node with the step's criteria and the shared exception list.
 */
package WelveVex;

import java.util.List;

final class ResolveObjectNamesTask extends NormalizationStep
{
    private List<Exception> exceptions;
    
    public ResolveObjectNamesTask(final Criteria names, final List<Exception> exp)
    {
        super(NormalizationKind.ResolveObjectNames, names);
        this.exceptions = exp;
    }
    
    @Override
    protected void visit(final StatementNode node)
    {
        new ObjectNameResolver(null, this.exceptions).visitChained(node, this.criteria);
    }
    
    @Override
    protected boolean accepts(final StatementNode node)
    {
        return this.isCandidate(node);
    }
}
