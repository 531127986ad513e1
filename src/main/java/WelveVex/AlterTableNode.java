/*
 * Represents an ALTER TABLE statement that holds one target table and one alteration action. The
 * parsing constructor reads TABLE, an optional existence flag and the table name. It then asks the
 * dialect for a custom action and falls back to parseAlterAction, which dispatches on ADD, DROP,
 * ALTER or RENAME and builds the matching expression object. The table lives in the inherited
 * parent and identifier fields, which setTable, getTableName and getTableRef share. The action
 * lives in definition, which every setter overwrites, and cloning copies the base statement fields
 * before the action through the copyFrom chain.
 */
package WelveVex;

public class AlterTableNode extends StatementNode
{
    private boolean ifExists = false;
    private AbstractColumnExpression definition;

    /**
     * Builds an empty node with no table or action; clone relies on it and fills the fields
     * afterwards through copyFrom.
     */
    public AlterTableNode(DialectType procedure)
    {
        super(procedure);
    }

    /**
     * Builds a node from parts with no dialect; the table stays unset until setTable is called.
     */
    public AlterTableNode(boolean ifExists, AbstractColumnExpression definition)
    {
        super(null);
        this.ifExists = ifExists;
        this.definition = definition;
    }

    public AlterTableNode(TokenStream stream, DialectType procedure)
        throws Exception
    {
        super(procedure);

        // TABLE must be the next token; nothing before it is read here.
        stream.expect("TABLE");

        this.ifExists = ExpressionParser.parseFlag(stream);

        TableReference table = ExpressionParser.parseTableName(stream, context);
        // The parent reference repeats the table name as its alias, so a name a.b.t gives a parent
        // of (a, b, t, t) and an identifier of t.
        this.identifier = table.getTable();
        this.parent = new TableReference(
            table.getCatalog(), table.getSchema(),
            this.identifier, this.identifier);

        // A dialect may supply its own action parser; the generic parser below runs when there is
        // no dialect or when the dialect yields null.
        if( procedure != null )
            this.definition = (AbstractColumnExpression) procedure.getProcedure(stream);

        if( null == this.definition )
            this.definition = this.parseAlterAction(stream);
    }

    @Override
    public void visit(Visitor visitor)
        throws Exception
    {
    }

    public boolean isIfExists()
    {
        return this.ifExists;
    }

    public AbstractColumnExpression getDefinition()
    {
        return this.definition;
    }

    public void setDefinition(AbstractColumnExpression definition)
    {
        this.definition = definition;
    }

    /**
     * Returns the same action object as getDefinition.
     */
    public AbstractColumnExpression getAlteration()
    {
        return this.definition;
    }

    /**
     * The statement holds one action; an action added replaces the one before.
     */
    public void addOperation(AbstractColumnExpression operation)
    {
        this.definition = operation;
    }

    /**
     * Like addOperation, these setters replace whatever action was held before.
     */
    public void setAlterColumn(AlterColumnStatement action)
    {
        this.definition = action;
    }

    public void setRename(RenameColumnAction action)
    {
        this.definition = action;
    }

    /**
     * The table altered, kept in parent and identifier.
     */
    public void setTable(TableReference table)
    {
        this.parent = table;
        this.identifier = table == null ? null : table.getTable();
    }

    /**
     * Both accessors return the inherited parent reference that setTable and the parsing
     * constructor fill.
     */
    public TableReference getTableName()
    {
        return getParent();
    }

    public TableReference getTableRef()
    {
        return getParent();
    }

    @Override
    public Object clone()
    {
        // Passing a null dialect keeps the constructor from parsing anything; copyFrom then fills
        // the fields.
        AlterTableNode result = new AlterTableNode(null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(StatementNode source)
    {
        super.copyFrom(source);

        AlterTableNode other = (AlterTableNode) source;
        this.ifExists = other.ifExists;
        // The action is assigned by reference, so the clone and the source point at the same
        // expression object.
        this.definition = other.definition;
    }

    /**
     * Reads one alteration clause and returns its expression, consuming tokens as each keyword
     * matches. An unknown leading keyword, or an unknown word after DROP, raises a stream error
     * that names the token.
     */
    private AbstractColumnExpression parseAlterAction(TokenStream stream)
        throws Exception
    {
        AbstractColumnExpression def = null;
        boolean ifNotExists = false;
        boolean isColumn = false;

        CloneableArrayList columns = new CloneableArrayList();

        Token token = stream.peek();
        if( token.matchesText("ADD") )
        {
            stream.next();
            token = stream.peek();

            // COLUMN is optional; when present it is consumed and recorded in isColumn, and
            // parsing continues at the column definition.
            if( token.matchesText("COLUMN") )
            {
                stream.next();
                token = stream.peek();
                isColumn = true;
            }
            else if( token.matchesText("FOREIGN") )
            {
                // Handles FOREIGN KEY (local columns) REFERENCES name (foreign columns); both
                // column lists are parsed as expression lists between expected parentheses.
                stream.next();
                stream.expect("KEY");

                stream.expect(Token.OPEN_PAREN.text);
                CloneableArrayList localColumns =
                    ExpressionParser.parseExpressionList(stream, this);
                stream.expect(Token.CLOSE_PAREN.text);

                stream.expect("REFERENCES");

                TableReference table = ExpressionParser.parseName(stream, context);

                stream.expect(Token.OPEN_PAREN.text);
                CloneableArrayList foreignColumns =
                    ExpressionParser.parseExpressionList(stream, this);
                stream.expect(Token.CLOSE_PAREN.text);

                def = new AddForeignKeyChange(
                    localColumns, table, foreignColumns);
                return def;
            }
            else if( token.matchesText("CONSTRAINT") )
            {
                // A named constraint: the name is read first, then its body as a source
                // descriptor.
                stream.next();
                TableReference name = ExpressionParser.parseName(stream, context);
                SourceDescriptor source =
                    ExpressionParser.parseSourceDescriptor(stream, this);
                def = new AddConstraintCommand(name, source);
                return def;
            }
            else if( token.matchesText("PRIMARY")
                || token.matchesText("UNIQUE")
                || token.matchesText("CHECK") )
            {
                // An unnamed PRIMARY, UNIQUE or CHECK constraint; the keyword is left in the
                // stream for parseSourceDescriptor to read.
                SourceDescriptor source =
                    ExpressionParser.parseSourceDescriptor(stream, this);
                def = new AddConstraintCommand(source);
                return def;
            }

            // A parenthesized list adds several columns at once; otherwise exactly one column spec
            // is read, and only this single-column form accepts an IF NOT EXISTS prefix.
            if( token.equals(Token.OPEN_PAREN) )
                ExpressionParser.parseColumns(stream, columns, this.context);
            else
            {
                if( token.matchesText("IF") )
                {
                    stream.next();
                    stream.expect("NOT");
                    stream.expect("EXISTS");

                    ifNotExists = true;
                }

                ColumnInfo2 spec = null;
                // The context gets the first chance to parse the column; the generic spec parser
                // is used when the context is absent or yields nothing.
                if( this.context != null )
                    spec = this.context.parseColumn(stream);

                if( null == spec )
                    spec = ExpressionParser.parseColumnSpec(stream, context);

                columns.add(spec);
            }

            def = new AddColumnOperation(columns, isColumn, ifNotExists);
        }
        else if( token.matchesText("DROP") )
        {
            stream.next();
            // Unlike the ADD branch, this consumes the word after DROP with next, so COLUMN and
            // CONSTRAINT are already gone before their branches run.
            token = stream.next();
            if( token.matchesText("COLUMN") )
            {
                boolean ifExists = ExpressionParser.parseFlag(stream);

                CloneableArrayList<NamedNode> names;
                // Column names may be wrapped in parentheses or given bare; both forms are read as
                // an expression list.
                if( stream.peek().equals(Token.OPEN_PAREN) )
                {
                    stream.next();
                    names =
                        ExpressionParser.parseExpressionList(stream, this);
                    stream.expect(Token.CLOSE_PAREN.text);
                }
                else
                {
                    names =
                        ExpressionParser.parseExpressionList(stream, this);
                }

                // Each dropped column is reduced to a ColumnInfo2 that carries only its name.
                for( NamedNode item : names )
                {
                    ColumnInfo2 column = new ColumnInfo2(item.getName(), null);
                    columns.add(column);
                }

                def = new DropColumnCommand(columns, ifExists);
            }
            else if( token.matchesText("CONSTRAINT") )
            {
                TableReference name = ExpressionParser.parseName(stream, context);
                def = new DropConstraintCommand(name);
            }
            else
                throw stream.newError(ErrorFactory.format(
                    "Unrecognized keyword: {0}", new Object[] { token.text }));
        }
        else if( token.matchesText("ALTER") )
        {
            stream.next();
            stream.expect("COLUMN");

            // ALTER COLUMN takes one column spec and wraps it in a one-element list.
            ColumnInfo2 column = ExpressionParser.parseColumnSpec(
                stream, this.context);
            columns.add(column);

            def = new AlterColumnStatement(columns);
        }
        else if( token.matchesText("RENAME") )
        {
            stream.next();

            token = stream.peek();
            // RENAME COLUMN a TO b takes single raw tokens as the old and new names; any other
            // form is read as RENAME TO followed by a table name.
            if( token.matchesText("COLUMN") )
            {
                stream.expect("COLUMN");

                String from = stream.next().text;

                stream.expect("TO");

                String to = stream.next().text;
                def = new RenameColumnAction(
                    new ParameterExpression(from), new ParameterExpression(to));
            }
            else
            {
                stream.expect("TO");
                TableReference newTable = ExpressionParser.parseTableName(stream, this.context);
                // The new reference is rebuilt from catalog, schema and table, without an alias.
                def = new RenameTableOperation(new TableReference(
                    newTable.getCatalog(), newTable.getSchema(), newTable.getTable()));
            }
        }
        else
            throw stream.newError(ErrorFactory.format(
                "Unrecognized keyword: {0}", new Object[] { token.text }));

        return def;
    }
}
