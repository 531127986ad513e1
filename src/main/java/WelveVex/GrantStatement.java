/*
 * Parses a GRANT statement: the superclass consumes the leading part, then this constructor reads
 * TO, one or more comma-separated catalog patterns, and an optional WITH clause of name/value
 * token pairs.
 */
package WelveVex;

final class GrantStatement extends TablePrivilegeStatement
{
    private CloneableArrayList<KeyValuePair3> options =
        new CloneableArrayList<KeyValuePair3>();

    public GrantStatement()
    {
    }

    public GrantStatement(TokenStream ts)
        throws Exception
    {
        super(ts);

        ts.expect("TO");
        
        CatalogPatterns p = new CatalogPatterns(ts);

        // Each parsed pattern's catalog is added to extraNames, and the loop ends at the first
        // token after a pattern that is not a comma.
        while(true)
        {
            p.parse();
            extraNames.add(p.getCatalog());
            
            if(!ts.peek().matchesText(","))
                break;
            
            ts.next();
        }
        
        if(!ts.peek().matchesText("WITH"))
            return;
        
        ts.next();
           
        // After WITH, tokens are read two at a time as name then value until the next token is
        // empty, so at least one pair is always read. For example, "WITH A 1 B 2" yields options
        // A=1 and B=2.
        while(true)
        {
            KeyValuePair3 kvp = new KeyValuePair3();
            kvp.name=ts.next().text;
            kvp.value=ts.next().text;
            options.add(kvp);
            
            if(ts.peek().isEmpty())
                break;
        }
    }
    
    /**
     * Creates a copy of this object.
     */
    @Override
    public Object clone()
    {
        // The list fields, including the options list, are shared by reference.
        GrantStatement newObj = new GrantStatement();
        newObj.options = options;
        newObj.extraNames = extraNames;
        newObj.versionColumn = versionColumn;
        newObj.names = names;
        newObj.columnInfo = columnInfo;
        return newObj;
    }
    
    public CloneableArrayList<KeyValuePair3> getOptions()
    {
        return options;
    }
}
