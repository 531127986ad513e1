/*
 * Parses and holds a CREATE [LOCAL] VIEW statement. The parsing constructor walks the token cursor
 * through the optional LOCAL keyword, VIEW, the target name, an optional parenthesised column list
 * and AS, then hands the rest to the query parser. The result lives in three fields (local flag,
 * view columns, view query), which clone carries across through copyFrom. The parent and
 * identifier fields it sets come from the base class.
 */
package WelveVex;

/**
 * Represents a CREATE VIEW statement.
 */
public class CreateViewStatement extends StatementNode
{

    private boolean local = false;
    
    private CloneableArrayList<NamedNode> viewColumns = null;
    
    private Query viewQuery = null;

    /**
     * Parses a CREATE [LOCAL] VIEW statement.
     *
     * @param cursor cursor to parse
     * @param context dialect of the statement.
     */
    public CreateViewStatement(TokenStream cursor, SqlDialect context)
            throws Exception
    {
        super(context);
        parseCreateView(cursor);
    }

    public CreateViewStatement(SqlDialect context)
    {
        super(context);
    }

    public void setViewQuery(Query viewQuery) {
        this.viewQuery = viewQuery;
    }
    
    public void setLocal(boolean local) {
        this.local = local;
    }

    private void parseCreateView(TokenStream cursor)
            throws Exception
    {
        // Consume CREATE
        cursor.advance();

        // LOCAL is matched by the text of the next token; when it is absent the flag stays false
        // and the cursor does not move.
        if(cursor.peek().matchesText("LOCAL")) {
            // Consume LOCAL
            cursor.advance();
            local = true;
        }

        // Consume VIEW
        cursor.expect("VIEW");

        parent = ExpressionParser.parseTarget(cursor, context);
        // The identifier is the table part of the parsed target.
        identifier = parent.getTable();

        // View columns
        if (cursor.peek().equals(Token.OPEN_PAREN))
        {
            cursor.advance();
            viewColumns = ExpressionParser.parseColumnList(cursor, this);

            // Make sure we've got the ')' at the end
            cursor.expect(Token.CLOSE_PAREN.text);
        }

        cursor.expect("AS");

        // Parse the actual view query.
        viewQuery = ExpressionParser.parseQuery(cursor, context);
    }

    @Override
    public void visit(Visitor visitor)
            throws Exception
    {}

    @Override
    public Object clone()
    {
        CreateViewStatement copy = new CreateViewStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public CloneableArrayList<NamedNode> getAttributes() {
        return viewColumns;
    }
    
    public Query getViewQuery() {
        return viewQuery;
    }
    
    public boolean isLocal() {
        return local;
    }

    @Override
    protected void copyFrom(StatementNode src)
    {
        super.copyFrom(src);
        CreateViewStatement other = (CreateViewStatement)src;

        // The column list and query are shared by reference with the source rather than cloned, so
        // a change to either shows in both statements.
        this.viewColumns = other.getAttributes();
        this.local = other.isLocal();
        this.viewQuery = other.getViewQuery();
    }
    
}
