/*
 * Parses a FROM list of catalog patterns into extraNames after the base statement parse.
 */
package WelveVex;

final class FromClause extends TablePrivilegeStatement
{
    public FromClause()
    {
    }

    public FromClause(TokenStream p) throws Exception
    {
        super(p);
        p.expect("FROM");
        CatalogPatterns cp = new CatalogPatterns(p);
        // one entry per comma-separated item
        while(true)
        {
            cp.parse();
            extraNames.add(cp.getCatalog());
            // Stops before the first token after an item that is not a comma, leaving that token
            // unread.
            if(!p.peek().matches(","))
                return;
            p.advance();
        }
    }

    @Override
    public Object clone()
    {
        FromClause clone = new FromClause();
        // The copy shares these field objects with the original.
        clone.extraNames = extraNames;
        clone.names = names;
        clone.versionColumn = versionColumn;
        clone.columnInfo = columnInfo;
        return clone;
    }

}
