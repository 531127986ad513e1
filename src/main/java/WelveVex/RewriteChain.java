/*
 * Applies a list of RowFilter rewriters while walking an expression tree, letting context-aware
 * rules claim function expressions and calls before the base visitor continues.
 */
package WelveVex;

import java.util.List;

final class RewriteChain extends RewritingVisitor {

	private final List<RowFilter> rewriters;

	public RewriteChain(List<RowFilter> rewriters) {
		this.rewriters = rewriters;
	}

	@Override
	protected AbstractTaggedValue rewriteValue(final AbstractTaggedValue value) throws Exception
	{
		// The first ContextRewriteRule that handles the function, in a fresh context carrying the
		// current clauseType, supplies the replacement; the cast requires the value to be a
		// NamedNode.
		if (value instanceof FunctionExpression) {
			for (RowFilter rewriter : rewriters) {
				if (rewriter instanceof ContextRewriteRule) {
					final ContextRewriteRule contextRule = (ContextRewriteRule) rewriter;
					QueryContext context = new QueryContext();
					context.clauseType = clauseType;
					if (contextRule.handlesInContext((NamedNode) value, context)) {
						return contextRule.getContextExpression((NamedNode) value, context);
					}
				}
			}
		}
		return super.rewriteValue(value);
	}

	@Override
	protected NamedNode rewriteCall(NamedNode value) throws Exception
	{
		NamedNode newValue = value;
		// Plain filters chain, with each accepting filter rewriting the previous one's output. A
		// handling ContextRewriteRule instead returns at once and skips the base rewriteCall.
		for (RowFilter rewriter : rewriters) {
			if (rewriter instanceof ContextRewriteRule) {
				final ContextRewriteRule contextRule = (ContextRewriteRule) rewriter;
				QueryContext context = new QueryContext();
				context.clauseType = clauseType;
				if (contextRule.handlesInContext(newValue, context)) {
					return (NamedNode) contextRule.getContextExpression(newValue, context);
				}
			} else if (rewriter.accepts(newValue)) {
				newValue = (NamedNode) rewriter.build(newValue);
			}
		}
		return super.rewriteCall(newValue);
	}

}
