/*
 * Represents a stored procedure call, keeping the procedure name in the inherited parent and
 * identifier fields and the arguments as a list of parameter expressions. The parsing constructor
 * skips the first token, reads the name and then the arguments. Values given without a name are
 * also pushed into the inherited children list. getAttributes returns the argument list when one
 * exists and otherwise falls back to the base statement.
 */
package WelveVex;

public class CallStatement extends StatementNode
{
    private CloneableArrayList<NamedNode> arguments;

    // Parses a new stored procedure call statement from a token stream.
    public CallStatement(TokenStream stream, DialectType procedure)
        throws Exception
    {
        super(procedure);
        // The first token is consumed unchecked before the procedure name is read.
        stream.next();

        this.parseName(stream);
        this.parseArguments(stream);
    }

    // Creates a new stored procedure call statement.
    public CallStatement(
            TableReference name, CloneableArrayList<NamedNode> arguments,
            DialectType procedure)
    {
        super(procedure);
        this.arguments = arguments;
        // The name is stored as given, without the alias copy that parseName adds.
        this.parent = name;
        this.identifier = name.getTable();
    }

    public CallStatement(DialectType procedure)
    {
        super(procedure);
    }

    /**
     * Names the procedure the statement calls, given as [catalog.][schema.]name.
     */
    public void setProcedureName(String name)
        throws Exception
    {
        // The string is tokenized and parsed on its own, outside any statement context; the result
        // replaces both parent and identifier.
        TableReference table = ExpressionParser.parseTableName(new TokenStream(name));
        this.parent = table;
        this.identifier = table.getTable();
    }

    @Override
    public void visit(Visitor visitor)
        throws Exception
    {
        // Only the procedure name is visited; the arguments are not passed to the visitor.
        this.parent.visit(visitor);
    }

    @Override
    public CloneableArrayList<NamedNode> getAttributes()
    {
        if( this.arguments != null )
            return this.arguments;
        else
            return super.getAttributes();
    }

    @Override
    public Object clone()
    {
        // A null dialect yields a bare node that copyFrom fills.
        CallStatement result = new CallStatement(null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(StatementNode source)
    {
        super.copyFrom(source);

        CallStatement other = (CallStatement) source;
        // The argument list goes through its own clone method instead of being assigned; a null
        // list stays null.
        this.arguments = other.arguments == null ?
            null : ((CloneableArrayList<NamedNode>) other.arguments.clone());
    }

    private void parseName(TokenStream stream)
        throws Exception
    {
        TableReference table = ExpressionParser.parseTableName(
            stream, this.context);
        // A blank table part means no name was found, which is reported as a premature end of the
        // statement.
        if( StringUtils2.isBlank(table.getTable()) )
            throw stream.newError(ErrorFactory.format(
                "Expected stored procedure name but statement ended prematurely."));
        this.identifier = table.getTable();

        // The parent reference repeats the name as its alias, so a name p is held as both table
        // and alias.
        this.parent = new TableReference(
            table.getCatalog(), table.getSchema(),
            this.identifier, this.identifier);
    }

    // Parses the call statement arguments.
    private void parseArguments(TokenStream stream)
        throws Exception
    {
        // There are no parameters...
        if( stream.atEnd() )
            return;
        // Skip an empty token.
        else if( stream.peek().isEmpty() )
        {
            stream.next();
            return;
        }

        // The list is created only when a token remains, so a call with no arguments leaves
        // arguments null and getAttributes falls back to the base class.
        this.arguments = new CloneableArrayList<NamedNode>();

        while( !stream.atEnd() )
        {
            // Is there a name tied to this argument?
            AbstractTaggedValue name = null;
            AbstractTaggedValue value = null;

            Token token = stream.peek();

            // Is this an explicit positional marker?
            if( token.type == TokenType.Parameter &&
                token.matchesText("?") )
            {
                // The marker is parsed as the argument's name.
                name = ExpressionParser.parseExpression(stream, this);
            }
            else if( token.type == TokenType.Parameter ||
                token.type == TokenType.Identifier )
            {
                // A bare parameter or identifier is taken as a tentative name; the token that
                // follows decides whether it really is one.
                name = new ValueExpression(token.text);
                stream.next();
            }

            // And what is the value?
            token = stream.peek();

            // Named value.
            if( token.matchesText("=") )
            {
                // After '=', the value is typed from its token: parameter tokens are parsed as
                // expressions, numbers, nulls and booleans become typed values, and any other
                // token becomes a string.
                stream.next();
                token = stream.peek();
                if( token.isParameter() )
                    value = ExpressionParser.parseExpression(stream, this);
                else if( token.type == TokenType.Number )
                {
                    value = new ValueExpression(ValueType.NUMBER, token.text);
                    stream.next();
                }
                else if( token.type == TokenType.Null )
                {
                    value = new ValueExpression(Value.nullValue());
                    stream.next();
                }
                else if( token.type == TokenType.Bool )
                {
                    value = new ValueExpression(ValueType.BOOLEAN, token.text);
                    stream.next();
                }
                else
                {
                    value = new ValueExpression(ValueType.STRING, token.text);
                    stream.next();
                }
            }
            // Or, no name value and we need to flush the current value.
            else if( name == null )
            {
                // With no name, the current token is itself the value; it is typed the same way
                // and also added to children.
                if( token.type == TokenType.Number )
                    value = new ValueExpression(ValueType.NUMBER, token.text);
                else if( token.type == TokenType.Bool )
                    value = new ValueExpression(ValueType.BOOLEAN, token.text);
                else if( token.type == TokenType.Null )
                    value = new ValueExpression(Value.nullValue());
                else
                    value = new ValueExpression(ValueType.STRING, token.text);

                this.children.add((ValueExpression) value);
                stream.next();
            }
            // Or, we're onto the value already.
            else
            {
                // Unless the following token is a question mark, the name is
                // also recorded as a positional value.
                if( !stream.lookAhead().matchesText("?") )
                    this.children.add((ValueExpression) name);
                // No '=' followed, so the tentative name was a positional value; it moves into
                // value and the parameter is left unnamed.
                value = name;
                name = null;
            }

            // Flush the resolved parameter.
            ParameterExpression parameter = new ParameterExpression(
                name == null ? null : ((ValueExpression) name).getName(), value);
            // Each pass adds exactly one parameter; the loop stops at the first token after a
            // value that is not a comma and leaves that token in the stream.
            this.arguments.add(parameter);

            // Continue while the arguments are separated by commas.
            if( stream.peek().matchesText(",") )
                stream.next();
            else
                break;
        }
    }
}
