/*
 * Parses a CREATE USER statement from the USER keyword onward: an optional IF NOT EXISTS, then a
 * user name with an optional host read through CatalogPatterns, then IDENTIFIED BY and a password
 * token. The parts are stored for the getters and for clone.
 */
package WelveVex;

final class CreateUserStatement
extends StatementNode {
    private String userName;
    private String password;
    private boolean ifNotExists = false;
    private String host;

    public CreateUserStatement(TokenStream cursor) throws Exception {
        super(null);
        cursor.expect("USER");
        Token tk = cursor.peek();
        if (tk.matchesText("IF")) {
            cursor.next();
            cursor.expect("NOT");
            cursor.expect("EXISTS");
            // Peeks at the token after EXISTS so the empty check below covers both forms.
            tk = cursor.peek();
            this.ifNotExists = true;
        }
        // An empty token here means the input ended before the user name, which is reported along
        // with the cursor position.
        if (tk.isEmpty()) {
            throw cursor.error(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{tk.text, cursor.getPosition()}));
        }
        CatalogPatterns tn = new CatalogPatterns(cursor);
        tn.parse();
        // CatalogPatterns splits the name: its catalog part becomes the user name and its schema
        // part becomes the host.
        this.userName = tn.getCatalog();
        this.host = tn.getSchemaPattern();
        cursor.expect("IDENTIFIED");
        cursor.expect("BY");
        // The password is the raw text of the next token, whatever kind of token it is.
        this.password = cursor.next().text;
    }

    public CreateUserStatement() {
        super(null);
    }

    public String getUserName() {
        return this.userName;
    }

    public String getHost() {
        return this.host;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isIfNotExists() {
        return this.ifNotExists;
    }

    @Override
    public void visit(Visitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        CreateUserStatement result = new CreateUserStatement();
        result.userName = this.userName;
        result.password = this.password;
        result.ifNotExists = this.ifNotExists;
        result.host = this.host;
        return result;
    }
}
