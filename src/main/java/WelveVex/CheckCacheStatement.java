/*
 * Represents a CHECKCACHE statement for one table, either built directly from a table reference or
 * parsed from tokens. Parsing reads the table name and then, in any order, AGAINST with a table or
 * parenthesised subquery, WITH REPAIR, SKIP DELETED or SKIP MODIFIED, and START or END with a
 * bound expression. Bound expressions pass through validateStatement before they are stored, and
 * getCheckedTable chooses between the AGAINST source and the statement's own table.
 */
package WelveVex;

public class CheckCacheStatement extends StatementNode
{
    private boolean repair;
    private boolean hasAgainst;
    private boolean skipDeleted;
    private boolean skipModified;
    /**
     * START and END bounds; null when the clause is absent, and a repeated clause overwrites the
     * earlier one.
     */
    private AbstractTaggedValue start;
    private AbstractTaggedValue end;
    /**
     * AGAINST source: a table that is its own alias, or a derived table wrapping a subquery with
     * no alias.
     */
    private TableReference againstColumn;
    
    /**
     * Programmatic form: every option starts off, and the table name also becomes the statement
     * identifier.
     */
    public CheckCacheStatement(final SqlDialect dialect, final TableReference parent) {
        super(dialect);
        this.repair = false;
        this.hasAgainst = false;
        this.skipDeleted = false;
        this.skipModified = false;
        super.parent = parent;
        super.identifier = parent.getTable();
    }
    
    public void setStart(final AbstractTaggedValue start) {
        this.start = start;
    }
    
    public void setEnd(final AbstractTaggedValue end) {
        this.end = end;
    }
    
    public void setAgainstColumn(final TableReference againstColumn) {
        this.againstColumn = againstColumn;
    }
    
    public void setRepair(final boolean repair) {
        this.repair = repair;
    }
    
    public void setSkipDeleted(final boolean skipDeleted) {
        this.skipDeleted = skipDeleted;
    }
    
    public void setSkipModified(final boolean skipModified) {
        this.skipModified = skipModified;
    }
    
    /**
     * Parsing form: all options start off and are then set from the tokens that parseOptions
     * consumes.
     */
    public CheckCacheStatement(final TokenStream cursor, final SqlDialect dialect) throws Exception {
        super(dialect);
        this.repair = false;
        this.hasAgainst = false;
        this.skipDeleted = false;
        this.skipModified = false;
        this.parseOptions(cursor);
    }
    
    public boolean isRepair() {
        return this.repair;
    }
    
    public boolean isSkipDeleted() {
        return this.skipDeleted;
    }
    
    public boolean isSkipModified() {
        return this.skipModified;
    }
    
    public AbstractTaggedValue getStart() {
        return this.start;
    }
    
    public AbstractTaggedValue getEnd() {
        return this.end;
    }
    
    public TableReference getAgainstColumn() {
        return this.againstColumn;
    }
    
    public TableReference getCheckedTable() {
        // Without AGAINST the statement's own table is checked; an AGAINST subquery resolves to
        // its query's parent table, and an AGAINST table is used as is.
        return (this.againstColumn != null) ? (this.againstColumn.hasNested() ? this.againstColumn.getNested().getParent() : this.againstColumn) : this.parent;
    }
    
    public String getKeyword() {
        return "CHECKCACHE ";
    }
    
    private void parseOptions(final TokenStream cursor) throws Exception {
        // Discards one token before the table name is read.
        cursor.next();
        final TableReference table = ExpressionParser.parseTableName(cursor);
        // token holds the option keyword under test; each branch reads its arguments and then
        // advances token, so the next pass sees the following keyword.
        Token token = cursor.next();
        // The parsed table is rebuilt with its table name as its alias.
        super.parent = new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getTable());
        while (!cursor.isEnd()) {
            if (token.matchesText("AGAINST")) {
                this.hasAgainst = true;
                if (cursor.peek().equals(Token.OPEN_PAREN)) {
                    final Query query = ExpressionParser.parseSubquery(cursor, super.context);
                    this.againstColumn = new TableReference(query, null);
                }
                else {
                    final TableReference againstSource = ExpressionParser.parseTableName(cursor);
                    this.againstColumn = new TableReference(againstSource.getCatalog(), againstSource.getSchema(), againstSource.getTable(), againstSource.getTable());
                }
                token = cursor.next();
            }
            else if (token.matchesText("WITH")) {
                cursor.expect("REPAIR");
                this.repair = true;
                token = cursor.next();
            }
            else if (token.matchesText("SKIP")) {
                final Token nextToken = cursor.next();
                // SKIP accepts only DELETED or MODIFIED; any other word stops parsing with an
                // error naming it.
                if (nextToken.matchesText("DELETED")) {
                    this.skipDeleted = true;
                }
                else {
                    if (!nextToken.matchesText("MODIFIED")) {
                        throw cursor.error("Invalid token: " + nextToken.text);
                    }
                    this.skipModified = true;
                }
                token = cursor.next();
            }
            else if (token.matchesText("START")) {
                // The bound must be a date/time value or a function call; validateStatement raises
                // the error otherwise.
                final AbstractTaggedValue expr = ExpressionParser.parseExpression(cursor, this);
                this.validateStatement(cursor, expr);
                this.start = expr;
                token = cursor.next();
            }
            else {
                // Any keyword other than AGAINST, WITH, SKIP, START or END stops parsing with an
                // error naming it.
                if (!token.matchesText("END")) {
                    throw cursor.error("Invalid token: " + token.text);
                }
                final AbstractTaggedValue expr = ExpressionParser.parseExpression(cursor, this);
                this.validateStatement(cursor, expr);
                this.end = expr;
                token = cursor.next();
            }
        }
    }
    
    /**
     * Accepts a value whose text parses as a date/time, the parse result being discarded, or a
     * function call whose every argument is a literal, value or function; anything else fails with
     * an Invalid token error that quotes the expression text when it is constructed and is empty
     * otherwise.
     */
    private void validateStatement(final TokenStream cursor, final AbstractTaggedValue expr) throws Exception {
        if (expr instanceof ValueExpression) {
            DateTimeValue.parse(expr.getTagValue().getValue().toString());
        }
        else {
            if (!(expr instanceof FunctionExpression)) {
                final String text = expr.isConstructed() ? expr.getTagValue().getValue().toString() : "";
                throw cursor.error("Invalid token: " + text);
            }
            if ((FunctionExpression)expr != null) {
                for (final AbstractTaggedValue argument : ((FunctionExpression)expr).getArgs()) {
                    if (!(argument instanceof LiteralNode)) {
                        if (!(argument instanceof ValueExpression)) {
                            if (!(argument instanceof FunctionExpression)) {
                                final String text = expr.isConstructed() ? expr.getTagValue().getValue().toString() : "";
                                throw cursor.error("Invalid token: " + text);
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object clone() {
        // The copy starts from the table-based constructor with a null dialect, then takes the
        // option flags; start, end and againstColumn are the same objects, not copies, and base
        // state comes through copyFrom.
        final CheckCacheStatement copy = new CheckCacheStatement(null, super.parent);
        copy.setSkipDeleted(this.skipDeleted);
        copy.setRepair(this.repair);
        copy.setStart(this.start);
        copy.setEnd(this.end);
        copy.setAgainstColumn(this.againstColumn);
        copy.setSkipModified(this.skipModified);
        copy.copyFrom(this);
        return copy;
    }
    
    @Override
    protected void copyFrom(final StatementNode node) {
        // The node must be a CheckCacheStatement, or the cast throws; only base class state is
        // copied here.
        final CheckCacheStatement other = (CheckCacheStatement)node;
        super.copyFrom(node);
    }
    
    @Override
    public void visit(final Visitor visitor) throws Exception {
    }
}
