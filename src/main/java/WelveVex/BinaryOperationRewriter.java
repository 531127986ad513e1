package WelveVex;

/**
 * Rewrites every binary operation of a statement into EXPR(operatorSymbol, left, right) with
 * ExprWrappingRewriter: in the select list, in conditions and wherever else a value stands.
 */
final class BinaryOperationRewriter extends RewritingVisitor {

	@Override
	protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
		if (value instanceof BinaryExpression2)
			return wrap(value);
		return super.rewriteValue(value);
	}

	/**
	 * A computed select item becomes an EXPR call under the item's alias; function arguments are
	 * rewritten one by one by the base class.
	 */
	@Override
	protected NamedNode rewriteCall(NamedNode call) throws Exception {
		if (call instanceof ResolvedTypeRef)
			return (NamedNode) wrap(call);
		return super.rewriteCall(call);
	}

	private static AbstractTaggedValue wrap(AbstractTaggedValue value) throws Exception {
		ExprWrappingRewriter wrapper = new ExprWrappingRewriter();
		return wrapper.transformAndCheck(value) ? wrapper.getResult() : value;
	}
}
