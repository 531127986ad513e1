/*
 * Parses a DELETE statement into a target table reference, an optional WHERE condition or an
 * EXISTS subquery, and an optional clause held in exists. The parsing constructor reads the table,
 * then either a WHERE EXISTS subquery into table or a general WHERE condition plus trailing
 * clauses; clone copies every parsed part deeply through copyFrom.
 */
package WelveVex;

/**
 * Delete command:
 * 
 * <pre>
 * DELETE FROM [table]
 * [ WHERE search_conditions ]
 * </pre>
 *
 * OR:
 * 
 * <pre>
 * DELETE FROM [table]
 * [ WHERE EXISTS [ subquery ] ]
 * </pre>
 *
 */

public class DeleteStatement extends StatementNode {

    private Query table;

    private AbstractExpression where;
    private EntryHolder exists;

    @Override
    public void visit(Visitor visitor) throws Exception {
        visitor.visit(parent);
        visitor.visit(where);
    }

    public EntryHolder getExists() {
        return exists;
    }

    @Override
    public AbstractExpression getValueNode() {
        return where;
    }

    @Override
    public void setValueNode(AbstractExpression where) {
        this.where = where;
    }

    @Override
    public void clearValueNode(AbstractExpression where) {
        if (this.where == null) {
            this.where = where;

            return;
        }

        // A second condition is combined with the current one by AND, so repeated calls narrow the
        // filter, e.g. a = 1 then b = 2 gives a = 1 AND b = 2.
        this.where = new LogicalExpression(this.where, LogicalOperator.And, where);
    }

    public DeleteStatement(SqlDialect dialect) {
        super(dialect);
    }

    /**
     * Construct the delete statement.
     */
    public DeleteStatement(TokenStream cursor, SqlDialect dialect) throws Exception {
        super(dialect);

        cursor.expectKeyword("DELETE");

        parseTable(cursor);

        // The position is saved because the check below consumes up to two tokens; when they are
        // not WHERE followed by EXISTS, seek restores it so the WHERE parser sees those tokens
        // again.
        int pos = cursor.position();

        if (cursor.nextToken().isKeyword("WHERE") && (cursor.nextToken().isKeyword("EXISTS"))) {
            // In this form only the subquery is kept, in table; where stays unset.
            table = ExpressionParser.parseQuery(cursor, dialect);

        } else {
            cursor.seek(pos);

            where = ExpressionParser.parseWhere(cursor, this);

            ExpressionParser.parseTail(this, cursor);
        }
    }

    public Query getTable() {
        return table;
    }

    /**
     * The subquery of the WHERE EXISTS form, or null; same as getTable.
     */
    public Query getSelect() {
        return table;
    }

    /**
     * Sets the search condition; same as setValueNode.
     */
    public void setWhere(AbstractExpression where) {
        setValueNode(where);
    }

    public void setTable(Query table) {
        this.table = table;
    }

    public void setExists(EntryHolder exists) {
        this.exists = exists;
    }

    @Override
    public Object clone() {
        DeleteStatement cloned = new DeleteStatement(null);

        cloned.copyFrom(this);

        return cloned;
    }

    @Override
    protected void copyFrom(StatementNode node) {
        super.copyFrom(node);

        DeleteStatement o = (DeleteStatement) node;

        // Each part is cloned rather than shared, so editing the copy leaves the source unchanged;
        // null parts stay null.
        table = o.table == null ? null : (Query) o.table.clone();
        where = o.where == null ? null : (AbstractExpression) o.where.clone();
        exists = o.exists == null ? null : (EntryHolder) o.exists.clone();
    }

    /**
     * Process a table name.
     */
    private void parseTable(TokenStream cursor) throws Exception {
        // FROM is optional, so DELETE t and DELETE FROM t both parse.
        if (cursor.peek().isKeyword("FROM")) {
            cursor.skipKeyword("FROM");
        }

        TableReference tableName = ExpressionParser.parseName(cursor, context);

        if (StringUtils2.isNullOrEmpty(tableName.getTable())) {
            throw cursor.error(ErrorFactory.format("Expected table name but statement ended prematurely."));
        }

        identifier = tableName.getTable();

        parent = new TableReference(tableName.getCatalog(), tableName.getSchema(), identifier, identifier);

        exists = ExpressionParser.parseClause(cursor, this);
    }
}
