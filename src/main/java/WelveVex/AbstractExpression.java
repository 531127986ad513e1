package WelveVex;

/**
 * Base of the conditions of a statement (WHERE, HAVING, ON): comparisons, logical combinations
 * and negations. A condition is walked by a Visitor and bound before it is evaluated.
 */
public abstract class AbstractExpression extends AbstractTaggedValue
{
	/**
	 * Hands this condition, and the conditions it holds, to the visitor.
	 */
	public abstract void visit(Visitor visitor) throws Exception;

	public void accept(Visitor visitor) throws Exception
	{
		visit(visitor);
	}

	/**
	 * Resolves what the condition refers to before it is evaluated; by default this is prepare.
	 */
	public void bind() throws Exception
	{
		prepare();
	}

	/**
	 * A plain condition has nothing to resolve; conditions over other conditions prepare those.
	 */
	public void prepare() throws Exception
	{
	}

	/**
	 * True when the condition refers to a column of an outer query.
	 */
	public boolean isCorrelated()
	{
		return false;
	}
}
