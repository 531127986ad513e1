package WelveVex;

/**
 * A statement that adds rows to a table, such as INSERT or UPSERT; keyword names which one.
 *
 * <pre>
 * keyword [INTO] table [( column [, column ...] )]
 *     { VALUES ( value [, value ...] ) [, ( ... ) ...] | query }
 * </pre>
 *
 * The columns are the attributes of the statement. Each row of values is an array of
 * AbstractTaggedValue, one value a column. When the statement has a single row, each column also
 * carries its value, so a statement built from columns with assigned values (setValues) and a
 * parsed one read alike.
 */
public abstract class ModificationStatement extends StatementNode
{
    protected String keyword;
    private CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
    private CloneableArrayList<AbstractTaggedValue[]> rows = new CloneableArrayList<AbstractTaggedValue[]>();
    private Query select;

    protected ModificationStatement(SqlDialect dialect)
    {
        super(dialect);
    }

    protected ModificationStatement(TokenStream cursor, SqlDialect dialect) throws Exception
    {
        super(dialect);
        // Skips the statement keyword; INTO after it is optional.
        cursor.next();
        if (cursor.peek().matchesText("INTO"))
            cursor.next();

        TableReference table = ExpressionParser.parseTableName(cursor, context);
        if (table == null || StringUtils2.isNullOrEmpty(table.getTable()))
            throw cursor.error(ErrorFactory.format("Expected table name but statement ended prematurely."));
        identifier = table.getTable();
        parent = new TableReference(table.getCatalog(), table.getSchema(), identifier, identifier);

        if (cursor.peek().matchesText(Token.OPEN_PAREN.text))
        {
            cursor.next();
            columns = ExpressionParser.parseColumnNames(cursor, this);
            cursor.expect(Token.CLOSE_PAREN.text);
        }

        if (ExpressionParser.isQueryStart(cursor))
        {
            select = ExpressionParser.parseQuery(cursor, dialect);
        }
        else
        {
            cursor.expect("VALUES");
            for (;;)
            {
                cursor.expect(Token.OPEN_PAREN.text);
                CloneableArrayList values = ExpressionParser.parseExpressionList(cursor, this);
                cursor.expect(Token.CLOSE_PAREN.text);
                rows.add((AbstractTaggedValue[]) values.toArray(new AbstractTaggedValue[values.size()]));
                if (!cursor.peek().matchesText(","))
                    break;
                cursor.next();
            }
            if (rows.size() == 1)
                assignValues(rows.get(0));
        }
        ExpressionParser.parseStatementEnd(this, cursor);
    }

    /**
     * Gives each column the value at its place in the row.
     */
    private void assignValues(AbstractTaggedValue[] row)
    {
        CloneableArrayList<NamedNode> assigned = new CloneableArrayList<NamedNode>();
        for (int i = 0; i < columns.size(); i++)
        {
            NamedNode column = columns.get(i);
            AbstractTaggedValue value = i < row.length ? row[i] : null;
            assigned.add(new ParameterExpression(column.getNamespace(), column.getName(), value));
        }
        columns = assigned;
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        visitor.visit(parent);
        for (NamedNode column : columns)
        {
            visitor.visit(column);
        }
        if (select != null)
            visitor.visit(select);
    }

    public void setTable(TableReference table)
    {
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    public TableReference getTableInfo()
    {
        return getParent();
    }

    public TableReference getFirstTable()
    {
        return getParent();
    }

    @Override
    public CloneableArrayList<NamedNode> getAttributes()
    {
        return columns;
    }

    @Override
    public void setAttributes(CloneableArrayList<NamedNode> value)
    {
        columns = value == null ? new CloneableArrayList<NamedNode>() : value;
    }

    public void setColumns(CloneableArrayList value)
    {
        setAttributes(value);
    }

    /**
     * The columns written, in the order of the values of each row.
     */
    public CloneableArrayList<NamedNode> getColumnNames()
    {
        return columns;
    }

    /**
     * The rows of values, each an AbstractTaggedValue[]. Without rows of its own, a statement
     * whose columns carry values has one row of them; one that inserts a query has none.
     */
    public CloneableArrayList getValues()
    {
        if (rows.isEmpty() && select == null && !columns.isEmpty())
        {
            AbstractTaggedValue[] row = new AbstractTaggedValue[columns.size()];
            for (int i = 0; i < row.length; i++)
            {
                row[i] = columns.get(i).getExpression();
            }
            CloneableArrayList<AbstractTaggedValue[]> single = new CloneableArrayList<AbstractTaggedValue[]>();
            single.add(row);
            return single;
        }
        return rows;
    }

    /**
     * The columns with their assigned values: the statement writes one row of them.
     */
    public void setValues(CloneableArrayList values)
    {
        setAttributes(values);
        rows = new CloneableArrayList<AbstractTaggedValue[]>();
    }

    /**
     * Replaces the rows of values, each an AbstractTaggedValue[]; a single row also gives the
     * columns their values, as a parsed VALUES list does.
     */
    public void setValueRows(CloneableArrayList values)
    {
        rows = values;
        if (rows.size() == 1)
            assignValues(rows.get(0));
    }

    /**
     * The query whose rows are written, or null for a statement with VALUES.
     */
    public Query getSelect()
    {
        return select;
    }

    public Query getSelectQuery()
    {
        return select;
    }

    public Query getSource()
    {
        return select;
    }

    public void setSelect(Query select)
    {
        this.select = select;
    }

    @Override
    protected void copyFrom(StatementNode node)
    {
        super.copyFrom(node);
        ModificationStatement source = (ModificationStatement) node;
        this.keyword = source.keyword;
        this.columns = source.columns == null ? null : (CloneableArrayList<NamedNode>) source.columns.clone();
        this.rows = source.rows == null ? null : (CloneableArrayList<AbstractTaggedValue[]>) source.rows.clone();
        this.select = source.select == null ? null : (Query) source.select.clone();
    }
}
