/*
 * Parses an UPDATE statement from a token stream into a target table, a list of assigned columns
 * and either a subquery or a WHERE clause with optional LIMIT and FROM parts. A parenthesised
 * column list selects the "(cols) = (SELECT ...)" form; otherwise a "col = value" list is read.
 * Several accessors are aliases over the same fields. clone rebuilds an instance through the
 * dialect-only constructor and copyFrom.
 */
package WelveVex;

public class UpdateStatement2 extends  StatementNode
{
    /**
     * Set only by the parenthesised form; null otherwise.
     */
    private Query selectQuery;
    /**
     * Null until parsed; holds bare column names in the parenthesised form and
     * ParameterExpressions carrying assigned values in the SET-list form.
     */
    private CloneableArrayList<NamedNode> columns;
    private AbstractExpression whereClause;
    /**
     * Starts empty and is replaced only when a FROM clause is parsed; copyFrom clones it without a
     * null check, so it must stay non-null.
     */
    private CloneableArrayList<TableReference> fromTables = new CloneableArrayList<TableReference>();
    private EntryHolder limitClause;
    /**
     * The parsing constructor never fills this list; it changes only through the setter or
     * copyFrom.
     */
    private CloneableArrayList<ExpressionRef> orderByClause = new CloneableArrayList<ExpressionRef>();

    /**
     * Leaves all clause fields at their defaults; clone relies on it before copyFrom fills them.
     */
    public UpdateStatement2(SqlDialect dialectProvider)
    {
        super(dialectProvider);
    }

    public EntryHolder getLimitClause() {
        return limitClause;
    }

    public void setLimitClause(EntryHolder limitClause) {
        this.limitClause = limitClause;
    }

    /** The ORDER BY items that order the rows the UPDATE changes; empty when it has none. */
    public CloneableArrayList<ExpressionRef> getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(CloneableArrayList<ExpressionRef> orderByClause) {
        this.orderByClause = orderByClause;
    }

    public UpdateStatement2(TokenStream cc, SqlDialect dp) throws Exception
    {
        super(dp);
        // The first token is consumed without a check, so the stream must start at the statement's
        // opening keyword.
        cc.next();

        parseTableName(cc);
        Token token = cc.peek();
        // SET is optional: "UPDATE t (a, b) = (SELECT x, y FROM s)" parses the same with or
        // without it.
        if (token.matchesText("SET"))
        {
            cc.next();
            token = cc.peek();
        }
        // This branch reads no LIMIT, FROM or WHERE and does not call parseStatementEnd.
        if (token.matchesText("("))
        {
            cc.next();

            columns = ExpressionParser.parseColumnNames(cc, this);

            cc.expect(Token.CLOSE_PAREN.text);
            token = cc.peek();
            if (token.matchesText("="))
                cc.next();
            // When no query follows, selectQuery stays null and columns holds only the names.
            if (ExpressionParser.isQueryStart(cc))
            {
                selectQuery = ExpressionParser.parseQuery(cc, dp);
                // Columns pair by position, so "(a, b) = (SELECT x FROM s)" fails here with 2
                // against 1.
                if (selectQuery.getColumns().size() != columns.size())
                    throw cc.error(ErrorFactory.format("SQL column count does not match."));
                for (int i = 0; i < columns.size(); ++i)
                {
                    // A "*" on either side would break the one-to-one pairing by position, so it
                    // is rejected.
                    if (columns.get(i).getName().equals("*") || selectQuery.getColumns().get(i).getName().equals("*"))
                    {
                        throw ErrorFactory.formatError("QueryException", "Column name '*' cannot be used for UPDATE-SELECT query.", new Object[0]);
                    }
                }
            }
        }
        else
        {
            // The order of parsing fixes the accepted syntax: assignments, then LIMIT, then FROM,
            // then WHERE, then the statement end.
            parseColumnList(cc);
            limitClause = ExpressionParser.parseLimitClause(cc, this);
            token = cc.peek();
            if(token.matchesText("FROM")) {
                cc.next();
                // A temporary query is used only to reuse FROM parsing; just its table names are
                // kept.
                SelectQuery selectQuery = new SelectQuery(null);
                ExpressionParser.parseFromClause(dp, selectQuery, cc);

                fromTables = selectQuery.getTableNames();
            }
            whereClause = ExpressionParser.parseWhereClause(cc, this);

            ExpressionParser.parseStatementEnd(this, cc);
        }
    }

    @Override
    public void visit( Visitor visitor) throws Exception
    {
        // Visits the statement, then the target table, then each column, then the WHERE
        // expression.
        visitor.visit(this);
        visitor.visit(parent);
        for(NamedNode node : columns)
        {
            visitor.visit(node);
        }
        visitor.visit(whereClause);
    }

    @Override
    public CloneableArrayList<NamedNode> getAttributes()
    {
        // Falls back to the base attributes while no columns have been parsed or set.
        if (columns != null)
        {
            return columns;
        }
        return super.getAttributes();
    }

    @Override
    public void setAttributes(CloneableArrayList<NamedNode> value)
    {
        columns = value;
    }

    @Override
    public AbstractExpression getValueNode()
    {
        return whereClause;
    }

    @Override
    public void setValueNode(AbstractExpression value)
    {
        whereClause = value;
    }

    @Override
    public void clearValueNode(AbstractExpression value)
    {
        // A new condition is combined with AND onto an existing WHERE: "a = 1" plus "b = 2"
        // becomes "a = 1 AND b = 2".
        if (whereClause == null)
        {
            whereClause = value;
        }
        else
        {
            whereClause = new LogicalExpression(whereClause, LogicalOperator.And, value);
        }
    }
    public Query getSelectQuery()
    {
        return selectQuery;
    }

    /** Same as getSelectQuery: the subquery of the "(cols) = (SELECT ...)" form, or null. */
    public Query getSelect()
    {
        return selectQuery;
    }

    public CloneableArrayList<TableReference> getFromTables() {
        return fromTables;
    }

    public void setFromTables(CloneableArrayList<TableReference> fromTables) {
        this.fromTables = fromTables;
    }

    /** The tables of the FROM clause; empty when the UPDATE has none. */
    public CloneableArrayList<TableReference> getTables() {
        return fromTables;
    }

    /** The SET list: the assigned columns with their values. */
    public CloneableArrayList<NamedNode> getAssignments() {
        return getAttributes();
    }

    public void setAssignments(CloneableArrayList<NamedNode> value) {
        setAttributes(value);
    }

    /** The subquery of the "(cols) = (SELECT ...)" form, or null. */
    public Query getSource() {
        return selectQuery;
    }

    @Override
    public Object clone()
    {
        UpdateStatement2 res = new UpdateStatement2(null);
        res.copyFrom(this);
        return res;
    }

    @Override
    protected void copyFrom(StatementNode value)
    {
        super.copyFrom(value);
        UpdateStatement2 src = (UpdateStatement2) value;
        // Each part is copied through its own clone method rather than shared with the source.
        selectQuery = src.selectQuery == null ? null : (Query) src.selectQuery.clone();
        columns = src.columns == null ? null : (CloneableArrayList)src.columns.clone();
        whereClause = src.whereClause == null ? null : (AbstractExpression) src.whereClause.clone();

        fromTables = (CloneableArrayList<TableReference>) src.fromTables.clone();
        limitClause = (EntryHolder) (src.limitClause==null?null:src.limitClause.clone());
        orderByClause = src.orderByClause == null ? null : (CloneableArrayList<ExpressionRef>) src.orderByClause.clone();
    }

    @Override
    public void setTable(TableReference table)
    {
        // Keeps parent and identifier in step; a null table clears both.
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    private void parseTableName(TokenStream cc) throws Exception
    {
        // Parse the table name; it is missing if the statement ends prematurely.
        TableReference fullTable = ExpressionParser.parseTableName(cc, context);
        // An empty table name means the tokens ran out before a name appeared.
        if (StringUtils2.isNullOrEmpty(fullTable.getTable()))
            throw cc.error(ErrorFactory.format("Expected table name but statement ended prematurely."));

        identifier = fullTable.getTable();
        // The table name doubles as its alias.
        parent = new TableReference(fullTable.getCatalog(), fullTable.getSchema(), identifier, identifier);
    }

    private void parseColumnList(TokenStream cc) throws Exception
    {
        columns = new CloneableArrayList<NamedNode>();

        for( ; ; )
        {
            // Parse the column assignments, in the format of:
            //
            // ColumnName = value [, ColumnName = value]
            //
            // The left side of each comparison is read as a parameter
            // expression and kept together with the assigned value.
            ComparisonCondition condition = (ComparisonCondition) ExpressionParser.parseCondition(cc, this);
            // Each condition's left side must be a ParameterExpression, or the cast throws
            // ClassCastException.
            ParameterExpression parameter = (ParameterExpression)condition.getLeft();
            // The comparison operator is dropped: "a = 5" becomes a parameter named a that carries
            // 5 as its value.
            ParameterExpression assignment = new ParameterExpression(parameter.getNamespace(), parameter.getName(), condition.getRight());
            columns.add(assignment);

            Token token = cc.peek();
            // A comma continues the list; any other token ends it and is left for LIMIT, FROM or
            // WHERE parsing.
            if (token.matchesText(","))
                cc.next();
            else
                break;
        }
    }
}
