/*
 * Parses a table reference from a token stream into a NamePattern; getResolved returns null until
 * resolve runs.
 */
package WelveVex;

final class NameResolver {
    private final TokenStream source;
    private NamePattern resolved;
    
    public NameResolver(TokenStream source) {
        this.source = source;
    }
    
    public void resolve() throws Exception {
        TableReference resolved = ExpressionParser.parse(source);
        // Without a schema, the table becomes the first part and * the second; with a schema, the
        // pattern is schema then table.
        if (resolved.getSchema() == null)
            this.resolved = new NamePattern(resolved.getTable(), "*");
        else
            this.resolved = new NamePattern(resolved.getSchema(), resolved
                    .getTable());
    }
    
    public NamePattern getResolved() {
        return resolved;
    }
}
