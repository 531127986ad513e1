package WelveVex;

import java.util.List;

final class RewriteChain extends QueryRewriter4 {

	private final List<RowFilter> rewriters;

	public RewriteChain(List<RowFilter> rewriters) {
		this.rewriters = rewriters;
	}

	@Override
	protected AbstractTaggedValue rewriteValue(final AbstractTaggedValue value) throws Exception
	{
		if (value instanceof FunctionExpression) {
			for (RowFilter rewriter : rewriters) {
				if (rewriter instanceof AbstractDnsHandler) {
					final AbstractDnsHandler dnsRewriter = (AbstractDnsHandler) rewriter;
					RewriteContext context = new RewriteContext();
					context.clauseType = clauseType;
					if (dnsRewriter.canRewrite((NamedNode) value, context)) {
						return dnsRewriter.rewrite((NamedNode) value, context);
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
		for (RowFilter rewriter : rewriters) {
			if (rewriter instanceof AbstractDnsHandler) {
				final AbstractDnsHandler dnsRewriter = (AbstractDnsHandler) rewriter;
				RewriteContext context = new RewriteContext();
				context.clauseType = clauseType;
				if (dnsRewriter.canRewrite(newValue, context)) {
					return (NamedNode) dnsRewriter.rewrite(newValue, context);
				}
			} else if (rewriter.accepts(newValue)) {
				newValue = (NamedNode) rewriter.build(newValue);
			}
		}
		return super.rewriteCall(newValue);
	}

}
