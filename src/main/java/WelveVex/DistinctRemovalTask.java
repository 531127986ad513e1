/*
 * A normalization step of kind RemoveDistinctIfColumnUnique that accepts whatever isCandidate
 * accepts. On visit it walks the node with a fresh ReferenceFilter built from the step's criteria.
 * Any exception from the walk is appended to the caller-supplied errors list instead of
 * propagating, so visit itself returns normally.
 */
package WelveVex;

import java.util.List;

final class DistinctRemovalTask extends NormalizationStep
{
    private List<Exception> errors = null;
    
    public DistinctRemovalTask(Criteria criteria, List<Exception> errors)
    {
        super(NormalizationKind.RemoveDistinctIfColumnUnique, criteria);
        this.errors = errors;
    }
    
    @Override
    protected boolean accepts(StatementNode node)
    {
        return isCandidate(node);
    }
    
    @Override
    protected void visit(StatementNode node)
    {
        ReferenceFilter filter = new ReferenceFilter(criteria);
        try
        {
            node.visit(filter);
        }
        catch (Exception ex)
        {
            errors.add(ex);
        }
    }
    
}
