package WelveVex;

/**
 * An expression given under a name, as an option of a statement ("Name = expression").
 */
public class NamedExpression2
{
	private String name;
	private AbstractTaggedValue expression;

	public NamedExpression2(String name, AbstractTaggedValue expression)
	{
		this.name = name;
		this.expression = expression;
	}

	public String getName()
	{
		return name;
	}

	public AbstractTaggedValue getExpression()
	{
		return expression;
	}

}
