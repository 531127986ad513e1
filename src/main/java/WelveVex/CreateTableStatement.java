/*
 * Parses a CREATE TABLE statement from a token stream and holds its parts. These parts are the
 * modifier words between CREATE and TABLE, the IF NOT EXISTS flag, the table name, either column
 * definitions or an AS query, and an optional ON COMMIT ... ROWS option. The parsing constructor
 * reads tokens in a fixed order: modifiers, TABLE, name, body, commit clause. The table name is
 * kept both as the statement identifier and as the parent TableReference. clone builds an instance
 * with a null dialect, then copyFrom copies every field, cloning the column list and the query.
 */
package WelveVex;

public class CreateTableStatement extends StatementNode
{

    /**
     * Starts empty; parsing fills it in place through parseColumnDefinitions, or setColumns
     * replaces it.
     */
    private CloneableArrayList<ColumnInfo2> columns = new CloneableArrayList<ColumnInfo2>();
    private boolean ifNotExists = false;
    private Query asQuery = null;
    /**
     * The constructor joins modifier words with single spaces, so CREATE GLOBAL TEMPORARY TABLE
     * gives "GLOBAL TEMPORARY"; it stays "" when TABLE follows CREATE directly.
     */
    private String modifiers = "";
    /**
     * Stays null without an ON COMMIT clause; otherwise it holds the one token read between COMMIT
     * and ROWS, as written.
     */
    private String commitOption = null;

    public boolean isIfNotExists() {
        return this.ifNotExists;
    }

    public String getModifiers() {
        return modifiers;
    }

    public void setModifiers(String modifiers) {
        this.modifiers = modifiers;
    }

    public void setCommitOption(String commitOption) {
        this.commitOption = commitOption;
    }

    public String getCommitOption() {
        return this.commitOption;
    }

    @SuppressWarnings("rawtypes")
    public CloneableArrayList getColumns() {
        return columns;
    }

    /**
     * The name of the table to create.
     */
    public String getTableName() {
        return getIdentifier();
    }

    /**
     * Sets the table to create; its name is also the identifier of the statement.
     */
    public void setTable(TableReference table) {
        // A null table clears the identifier as well as the parent.
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    public Query getAsQuery() {
        return asQuery;
    }

    public void setColumns(CloneableArrayList<ColumnInfo2> columns) {
        this.columns = columns;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    @Override
    public void visit(Visitor v) throws Exception {

    }


    public CreateTableStatement(SqlDialect dialect) {
        super(dialect);
    }

    public CreateTableStatement(TokenStream cursor, SqlDialect dialect) throws Exception  {
        super(dialect);

        // Consumes the leading token of the statement without checking its text.
        cursor.next();
        // Words between CREATE and TABLE are collected as modifiers
        for(Token token = cursor.peek(); !token.matchesText("TABLE") && !token.isEmpty(); token = cursor.peek()) {
            if (this.modifiers != null && this.modifiers.length() != 0) {
                this.modifiers = this.modifiers + " " + token.text;
            } else {
                this.modifiers = token.text;
            }

            cursor.next();
        }

        cursor.expectKeyword("TABLE");
        this.parseTableName(cursor);
        // AS selects a query body and skips column parsing entirely; otherwise the column
        // definitions fill this.columns.
        if (cursor.peek().matchesText("AS")) {
            cursor.next();
            this.asQuery = ExpressionParser.parseQuery(cursor, dialect);
        } else {
            ExpressionParser.parseColumnDefinitions(cursor, this.columns, this.context);
        }

        if (cursor.peek().matchesText("ON")) {
            cursor.next();
            cursor.expectKeyword("COMMIT");
            // Whatever single token follows COMMIT is stored, and ROWS must come right after it.
            this.commitOption = cursor.next().text;
            cursor.expectKeyword("ROWS");
        }
    }

    private void parseTableName(TokenStream cursor) throws Exception {
        Token token = cursor.peek();
        // IF must be followed by NOT and EXISTS; only then is the flag set and the next token
        // taken as the start of the name.
        if (token.matchesText("IF")) {
            cursor.next();
            cursor.expectToken("NOT");
            cursor.expectToken("EXISTS");
            this.ifNotExists = true;
            token = cursor.peek();
        }

        // An empty token here means the input ended after TABLE or after IF NOT EXISTS.
        if (token.isEmpty()) {
            throw cursor.syntaxError(ErrorFactory.format("Expected table name but statement ended prematurely."));
        } else {
            TableReference tableName = ExpressionParser.parseQualifiedTableName(cursor, this.getContext());
            this.identifier = tableName.getTable();
            // The parent reference keeps the parsed catalog and schema, and the bare table name is
            // passed for both of its last two arguments.
            this.parent = new TableReference(tableName.getCatalog(), tableName.getSchema(), this.identifier, this.identifier);
        }
    }

    @Override
    public Object clone() {
        CreateTableStatement copy = new CreateTableStatement((SqlDialect)null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode node) {
        super.copyFrom(node);
        CreateTableStatement source = (CreateTableStatement)node;
        // The column list and the query go through their clone methods, while the strings and the
        // flag are shared; a null list or query stays null.
        this.columns = source.columns == null?null:(CloneableArrayList)source.columns.clone();
        this.ifNotExists = source.ifNotExists;
        this.modifiers = source.modifiers;
        // commitOption is copied as it is.
        this.commitOption = source.commitOption;
        this.asQuery = source.getAsQuery() == null?null:(Query)source.getAsQuery().clone();
    }
}
