package WelveVex;

import java.util.List;

final class TableExprWithQueryVisitor extends NormalizationStep
{
	private List<Exception> errors;

	/**
	* Primary constructor.
	*
	* @param aContext The context in which this object is used.
	*/
	public TableExprWithQueryVisitor(Criteria aContext, List<Exception> aErrors)
	{
		super(NormalizationKind.TableExprWithQuery, aContext);
		this.errors = aErrors;
	}

	/**
	* Rewrites the subject query through the normalizing, wildcard expanding and subquery rewriting chain.
	*
	* @param aSubject The current subject under this node.
	*/
	@Override
	protected void visit(StatementNode aSubject)
	{
		// The chain runs rewriter, then expander, then normalizing; all add their problems to the
		// shared errors list instead of throwing.
		NormalizingVisitor normalizing = new NormalizingVisitor(null, this.errors);
		WildcardColumnExpander expander = new WildcardColumnExpander(normalizing, this.errors);
		SubqueryRewriter rewriter = new SubqueryRewriter(expander, this.errors);

		// Casts without a check, so accepts must only let Query nodes through.
		rewriter.visitChained((Query)aSubject, this.criteria);
	}	

	/**
	* Identifies the applicable subject nodes for visitation.
	*
	* @param node The current subject under this node.
	* @return true if the node applies, else false.
	*/
	@Override
	protected boolean accepts(StatementNode node)
	{
		return this.isCandidate(node);
	}
}
