package WelveVex;

/**
 * Rule for ExpressionUtils.transform that turns a chain of "||" concatenations, a || b || c, into
 * one CONCAT(a, b, c) call. A select item keeps its alias on the new call.
 */
final class ConcatFlattener implements NodeRule
{
	@Override
	public boolean matches(AbstractTaggedValue node, AbstractTaggedValue parent)
	{
		if (node instanceof ResolvedTypeRef)
			return isConcat(((ResolvedTypeRef) node).getChild());
		return isConcat(node);
	}

	@Override
	public AbstractTaggedValue rewrite(AbstractTaggedValue node, AbstractTaggedValue parent)
	{
		String alias = null;
		BinaryExpression2 chain;
		if (node instanceof ResolvedTypeRef)
		{
			alias = ((ResolvedTypeRef) node).getAlias();
			chain = (BinaryExpression2) ((ResolvedTypeRef) node).getChild();
		}
		else
		{
			chain = (BinaryExpression2) node;
		}
		CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
		collect(chain, args);
		return new FunctionExpression("CONCAT", alias, args);
	}

	private static boolean isConcat(AbstractTaggedValue node)
	{
		return node instanceof BinaryExpression2 && ((BinaryExpression2) node).getOperator() == BinaryOperator.CONCAT;
	}

	/**
	 * Adds the operands of the chain left to right; an operand that is not itself a concatenation
	 * is flattened inside by the same rule.
	 */
	private void collect(AbstractTaggedValue node, CloneableArrayList<AbstractTaggedValue> args)
	{
		if (isConcat(node))
		{
			collect(((BinaryExpression2) node).getLeft(), args);
			collect(((BinaryExpression2) node).getRight(), args);
		}
		else
		{
			args.add(ExpressionUtils.transform(node, null, this));
		}
	}
}
