package WelveVex;

/**
 * Rewrites the bare value predicates of a condition (a column or a function used as a condition,
 * which the parser reads as "value TRUE" or "value FALSE") into explicit comparisons with a boolean
 * constant, so that a source that cannot evaluate a value as a condition still gets a comparison.
 * rewrite takes the condition and build hands back the rewritten one; AND, OR and NOT are
 * descended into, every other condition is kept as it is.
 */
final class PredicateRewriter
{
	private AbstractTaggedValue result;

	public PredicateRewriter()
	{
	}

	/**
	 * Rewrites the condition; the result is kept for build.
	 */
	public void rewrite(AbstractTaggedValue condition) throws Exception
	{
		result = rewriteNode(condition);
	}

	/**
	 * The condition as the last rewrite left it.
	 */
	public AbstractTaggedValue build()
	{
		return result;
	}

	private static AbstractTaggedValue rewriteNode(AbstractTaggedValue node) throws Exception
	{
		if (node instanceof LogicalExpression)
		{
			LogicalExpression link = (LogicalExpression) node;
			AbstractTaggedValue left = rewriteNode(link.getLeft());
			AbstractTaggedValue right = rewriteNode(link.getRight());
			// Unchanged sides keep the node's identity.
			if (left == link.getLeft() && right == link.getRight())
				return node;
			return new LogicalExpression(left, link.getOperator(), right);
		}
		if (node instanceof NotExpression)
		{
			AbstractTaggedValue wrapped = ((NotExpression) node).getWrapped();
			AbstractTaggedValue newWrapped = rewriteNode(wrapped);
			return newWrapped == wrapped ? node : new NotExpression(newWrapped);
		}
		if (node instanceof ComparisonCondition)
		{
			ComparisonCondition cmp = (ComparisonCondition) node;
			CompareOperator op = cmp.getOperator();
			// Only a predicate over a single value is made explicit; a constant, an EXISTS or a
			// value with a right operand stays.
			if ((op == CompareOperator.TRUE || op == CompareOperator.FALSE) && cmp.getRight() == null
					&& cmp.getLeft() != null && !cmp.getLeft().isConstructed() && !isExists(cmp.getLeft()))
			{
				Value flag = (op == CompareOperator.TRUE) ? Value.trueValue() : Value.falseValue();
				return new ComparisonCondition(cmp.getLeft(), CompareOperator.EQUAL, new ValueExpression(flag));
			}
		}
		return node;
	}

	private static boolean isExists(AbstractTaggedValue value)
	{
		return value instanceof FunctionExpression
				&& "EXISTS".equalsIgnoreCase(((FunctionExpression) value).getName());
	}
}
