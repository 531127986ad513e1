/*
 * Holds a named statement node that is either built from a name directly or parsed from tokens,
 * and clones itself by copying base state then the name.
 */
package WelveVex;

public class MemoryQueryStatement extends StatementNode
{
	private String name;

	public MemoryQueryStatement(String name, DialectType dialect)
	{
		super(dialect);
		this.name = name;
	}

	public MemoryQueryStatement(TokenStream tokens, DialectType dialect) throws Exception
	{
		super(dialect);

		// The stream must start at the keyword: the next token becomes the name, and the remaining
		// tokens are parsed as arguments.
		tokens.next(); // skip the first token

		this.name = tokens.next().text; // read name;

		ExpressionParser.parse(this, tokens); // parse args
	}

	private MemoryQueryStatement(DialectType dialect)
	{
		super(dialect);
	}

	public String getName()
	{
		return name;
	}

	@Override
	public void visit(Visitor visitor) throws Exception
	{
	}

	@Override
	public Object clone()
	{
		// The private constructor leaves name unset until copyFrom fills it.
		MemoryQueryStatement clone = new MemoryQueryStatement(null);
		clone.copyFrom(this);
		return clone;
	}

	@Override
	protected void copyFrom(StatementNode src)
	{
		super.copyFrom(src);
		this.name = ((MemoryQueryStatement) src).name;
	}
}
