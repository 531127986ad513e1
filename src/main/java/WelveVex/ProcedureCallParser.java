/*
 * Parses a stored-procedure call from the token stream. The constructor skips one leading token,
 * reads a possibly qualified name, and reads a comma-separated argument list if an opening
 * parenthesis follows. The name is kept in identifier and as a TableReference in parent whose
 * alias equals the name, and visit passes the visitor only to that reference. Arguments that are
 * not named parameters must be ValueExpression nodes and are collected in children, while named
 * parameters are accepted but not stored.
 */
package WelveVex;

public class ProcedureCallParser extends StatementNode
{
	public ProcedureCallParser(TokenStream cr, SqlDialect dialect) throws Exception
	{
		super(dialect);

		cr.advance();
		this.parseProcedureName(cr);

		if (cr.peekToken().matchesText(Token.OPEN_PAREN.text))
		{
			cr.advance();
			this.parseParameters(cr);
		}
	}

	private ProcedureCallParser(DialectType dialectType)
	{
		super(dialectType);
	}

	private void parseProcedureName(TokenStream cr) throws Exception
	{
		TableReference procedureName = ExpressionParser.parseName(
				cr,
				this.context);
		// A name with an empty table part means the statement ended early, even if catalog or
		// schema parts were read.
		if (StringUtil2.isNullOrEmpty(procedureName.getTable()))
			throw cr.error(
					ErrorFactory
							.format("Expected stored procedure name but statement ended prematurely."));

		this.identifier = procedureName.getTable();
		this.parent = new TableReference(procedureName.getCatalog(), procedureName.getSchema(), 
				this.identifier, this.identifier);
	}

	private void parseParameters(TokenStream cr) throws Exception
	{
		// A null expression or a missing comma ends the loop. Either way the closing parenthesis
		// must follow, or expect fails.
		while (true)
		{
			AbstractTaggedValue nextValue = ExpressionParser.parseExpression(cr,	this);
			if (nextValue == null)
				break;

			if (!ExpressionParser.isNamedParameter(nextValue))
			{
				if (!(nextValue instanceof ValueExpression))
					throw cr.error(ErrorFactory.format(
							"Expected '?' but found: {0}.", new Object[] { cr.lastToken().text }));

				children.add((ValueExpression) nextValue);
			}

			if (!cr.peekToken().matchesText(","))
				break;

			cr.advance();
		}

		cr.expect(Token.CLOSE_PAREN.text);
	}

	@Override
	public void visit(Visitor visitor) throws Exception
	{
		parent.visit(visitor);
	}

	public String getProcedureName() {
		return identifier;
	}

	@Override
	public Object clone()
	{
		// The private constructor gets a null dialect type, and copyFrom supplies the rest of the
		// state.
		ProcedureCallParser copy = new ProcedureCallParser(null);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected void copyFrom(StatementNode right)
	{
		super.copyFrom(right);
	}
}
