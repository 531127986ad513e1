/*
 * A normalization step of kind ResolveObjectNames. For each accepted node, which must be a
 * candidate or a statement node, it runs a new TableRefResolver with the step's criteria,
 * collecting errors into the shared list.
 */
package WelveVex;

import java.util.List;

final class ResolveNamesTask 
	extends NormalizationStep 
{ 
	private List<Exception> exceptions; 

	public ResolveNamesTask(Criteria analyzer, List<Exception> exceptions) 
	{ 
		super(NormalizationKind.ResolveObjectNames, analyzer); 
		this.exceptions = exceptions; 
	} 

	@Override
	protected void visit(StatementNode node)
	{ 
		(new TableRefResolver(null, exceptions)).visitChained(node, criteria); 
	} 

	@Override
	protected boolean accepts(StatementNode node)
	{ 
		return ((isCandidate(node) || isStatementNode(node))); 
	} 
}
