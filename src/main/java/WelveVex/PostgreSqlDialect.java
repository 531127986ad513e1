/*
 * Parses and prints PostgreSQL-specific SQL for the shared dialect framework. getCatalog turns a
 * COPY ... FROM 'file' statement into a CopyStatement. getProcedure parses the ADD, ALTER, DROP
 * and RENAME clauses of ALTER TABLE into action objects, and formatProcedure, formatView and
 * formatViewList print such actions and column definitions back as SQL text. Identifier quoting in
 * every formatter goes through the one STANDARD SqlSyntax held in quoter. Most input these
 * overrides do not recognise goes to the DialectType superclass, but getCatalog returns null for
 * anything other than COPY, and getProcedure rewinds and returns null for an unsupported ALTER
 * form.
 */
package WelveVex;

import java.util.Iterator;

/**
 * Implements a dialect for PostgreSQL.
 */
public class PostgreSqlDialect extends DialectType {
    /**
     * Shared by all formatters and by formatTable's generator, so every identifier this dialect
     * prints is quoted the same way.
     */
    private static final SqlSyntax quoter = SqlSyntax.STANDARD;

    @Override
    public StatementNode getCatalog(TokenStream cursor) throws Exception {
        // COPY table_name [ ( column_name [, ...] ) ]
        // FROM 'filename'
        // [ WITH ] options
        Token first = cursor.peek();
        // Only a statement whose first token is the identifier COPY is handled here; for anything
        // else the cursor is left untouched and null is returned.
        if (first.type == TokenType.Identifier && first.matchesText("COPY")) {
            cursor.next();
            TableReference table = ExpressionParser.parseTableName(cursor, this);
            if (StringUtil2.isNullOrEmpty(table.getTable())) {
                throw cursor.createError(ErrorFactory.format("Expected table name but statement ended prematurely."));
            }
            // Rebuilds the reference from only its catalog, schema and table parts of the parsed
            // name.
            table = new TableReference(table.getCatalog(), table.getSchema(), table.getTable());
            CloneableArrayList columns = new CloneableArrayList();
            if (cursor.peek().matchesText("(")) {
                cursor.next();
                // Each pass consumes one column token and skips a leading comma, so (a, b) yields
                // two ParameterExpressions; the loop ends when the next token is ")", which is
                // consumed after the loop.
                do {
                    Token columnToken = cursor.next();
                    if (columnToken.matchesText(","))
                        columnToken = cursor.next();
                    String columnName = columnToken.quoted
                            ? columnToken.qualifier + columnToken.text + columnToken.alias
                            : columnToken.text;
                    columns.add(new ParameterExpression(table, columnName));
                } while (!cursor.peek().matchesText(")"));
                cursor.next();
            } else
                columns.add(new WildcardSelectItem(table));
            cursor.expect("FROM");
            // Only a quoted file name is read; STDIN and other sources are refused here.
            if (cursor.peek().type != TokenType.Str)
                throw cursor.syntaxError("Syntax error near [" + cursor.peek().text + "]. Expected a quoted file name.");
            // The position is taken from the cursor before the string token is consumed, so the
            // scan below starts at or before the opening quote.
            String sql = cursor.getSql();
            int pos = cursor.getPosition();
            StringBuilder filename = new StringBuilder();
            // The filename is read straight from the raw SQL text, not from tokens: skip to the
            // first quote, then copy up to the next quote. Embedded '' escapes are not recognised.
            while (sql.charAt(pos) != '\'') {
                pos++;
            }
            pos++;
            while (sql.charAt(pos) != '\'') {
                filename.append(sql.charAt(pos));
                pos++;
            }
            pos++;
            // Moves the cursor just past the closing quote so token reading resumes after the file
            // name.
            cursor.setPosition(pos);
            if (cursor.peek().matchesText("WITH")) {
                cursor.next();
            }
            // Everything after an optional WITH (or directly after the file name) is kept verbatim
            // as the options text, e.g. "CSV HEADER".
            String with = sql.substring(cursor.getPosition());
            // Drains the remaining tokens because the options were taken as raw text, leaving the
            // cursor at the end of the statement.
            while (!cursor.isAtEnd()) {
                cursor.next();
            }
            return new CopyStatement(table, columns, filename.toString(), with, this);
        }
        return null;
    }

    @Override
    public String formatExpression(Token token) throws Exception {
        // Quoted identifiers keep their text exactly; unquoted ones are passed through
        // normalizeIdentifier.
        if (token.quoted)
            return token.text;
        return StringUtil2.normalizeIdentifier(token.text);
    }

    @Override
    public String formatProcedure(AlterTableAction stmt) throws Exception {
        if (stmt instanceof AbstractColumnExpression) {
            AbstractColumnExpression at = (AbstractColumnExpression) stmt;
            CloneableArrayList columns = at.getArguments();
            AlterOperation action = at.getSource();
            // Every column action requires exactly one column definition; the returned fragment
            // starts with a space, e.g. " ADD COLUMN " followed by formatView's output.
            if (action == AlterOperation.ADD_COLUMN) {
                if (columns.size() != 1) {
                    throw new DatabaseException("PostgreSqlDialect", "Add column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ADD COLUMN");
                buffer.append(" " + formatView((ColumnInfo2) columns.get(0)));
                return buffer.toString();
            } else if (action == AlterOperation.ALTER_COLUMN) {
                if (columns.size() != 1) {
                    throw new DatabaseException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ALTER COLUMN");
                ColumnInfo2 column = (ColumnInfo2) columns.get(0);
                buffer.append(" " + quoter.quote(QuerySqlWriter.convert(column.name, quoter)));
                buffer.append(" SET DATA TYPE " + DataTypeUtils.formatType(column.dataType, column.precision, column.scale));
                return buffer.toString();
            } else if (action == AlterOperation.DROP_COLUMN) {
                if (columns.size() != 1) {
                    throw new DatabaseException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" DROP COLUMN");
                // getProcedure passes its IF EXISTS flag as the second DropColumnCommand argument,
                // and this flag is read back here to emit IF EXISTS.
                if (at.isOrdered())
                    buffer.append(" IF EXISTS");
                ColumnInfo2 column = (ColumnInfo2) columns.get(0);
                buffer.append(" " + quoter.quote(QuerySqlWriter.convert(column.name, quoter)));
                return buffer.toString();
            } else if (action == AlterOperation.RENAME_TABLE) {
                RenameTableOperation action2 = (RenameTableOperation) at;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME TO");
                // Only the table part of the new name is printed; any catalog or schema on it is
                // ignored.
                buffer.append(" " + quoter.quote(QuerySqlWriter.convert(action2.getNewName().getTable(), quoter)));
                return buffer.toString();
            } else if (action == AlterOperation.RENAME_COLUMN) {
                RenameColumnAction action3 = (RenameColumnAction) at;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME COLUMN");
                buffer.append(" " + quoter.quote(QuerySqlWriter.convert(action3.getColumn().getName(), quoter)));
                buffer.append(" TO " + quoter.quote(QuerySqlWriter.convert(action3.getTarget().getName(), quoter)));
                return buffer.toString();
            }
        }
        return super.formatProcedure(stmt);
    }

    @Override
    public AlterTableAction getProcedure(TokenStream cursor) throws Exception {
        Token token = cursor.peek();
        if (token.matchesText("ADD")) {
            CloneableArrayList actions2 = new CloneableArrayList();
            cursor.next();
            Token token2 = cursor.peek();
            // ADD CONSTRAINT takes an explicit constraint name first; ADD PRIMARY, UNIQUE or CHECK
            // parses an unnamed constraint; anything else is read as a column definition, with the
            // COLUMN keyword optional.
            if (token2.matchesText("CONSTRAINT")) {
                cursor.next();
                TableReference name = ExpressionParser.parseObjectName(cursor, this);
                return new AddConstraintCommand(name, ExpressionParser.parseConstraint(cursor, new AlterTableNode(this)));
            }
            if (token2.matchesText("PRIMARY") || token2.matchesText("UNIQUE") || token2.matchesText("CHECK"))
                return new AddConstraintCommand(ExpressionParser.parseConstraint(cursor, new AlterTableNode(this)));
            if (token2.matchesText("COLUMN")) cursor.next();
            actions2.add(getView(cursor));
            return new AddColumnOperation(actions2, false, false);
        } else if (token.matchesText("ALTER")) {
            // The mark lets unsupported ALTER forms rewind to the ALTER keyword so the caller sees
            // the input unconsumed.
            int mark = cursor.mark();
            cursor.next();
            Token token2 = cursor.next();
            if (token2.matchesText("COLUMN"))
                token2 = cursor.next();
            CloneableArrayList actions2 = new CloneableArrayList();
            ColumnInfo2 column = new ColumnInfo2();
            column.name = DataTypeUtils.resolveColumnName(token2, this);
            token2 = cursor.peek();
            if (token2.matchesText("SET")) {
                cursor.next();
                // Only SET DATA TYPE is supported; any other SET form, or ALTER without TYPE,
                // goes back to the ALTER keyword and returns null.
                if (!cursor.peek().matchesText("DATA")) {
                    cursor.reset(mark);
                    return null;
                }
                cursor.next();
                token2 = cursor.peek();
            }

            // Reached for both ALTER c TYPE t and ALTER c SET DATA TYPE t; e.g. ALTER COLUMN price
            // TYPE numeric(10,2) gives dataType numeric, precision 10 and scale 2.
            if (token2.matchesText("TYPE")) {
                cursor.next();
                NameAndValues resource = DataTypeUtils.parseDataType(cursor, null);
                column.dataType = resource.getName();
                // The first type argument is kept as precision and the second, as in
                // numeric(10,2), as scale.
                if (resource.getValues().length >= 1) {
                    column.precision = resource.getValues()[0];
                }
                if (resource.getValues().length >= 2) {
                    column.scale = resource.getValues()[1];
                }
                actions2.add(column);
                return new AlterColumnStatement(actions2);
            }
            cursor.reset(mark);
            return null;
        } else if (token.matchesText("DROP")) {
            cursor.next();
            Token token2 = cursor.next();
            if (token2.matchesText("COLUMN"))
                token2 = cursor.next();
            boolean ordered = false;
            // After IF, the next token must be EXISTS or expect fails; the column name then
            // follows it.
            if (token2.matchesText("IF")) {
                cursor.expect("EXISTS");
                token2 = cursor.next();
                ordered = true;
            }

            CloneableArrayList actions2 = new CloneableArrayList();
            ColumnInfo2 column = new ColumnInfo2();
            column.name = DataTypeUtils.resolveColumnName(token2, this);
            actions2.add(column);
            return new DropColumnCommand(actions2, ordered);
        } else if (token.matchesText("RENAME")) {
            cursor.next();
            // RENAME TO new renames the table; otherwise an optional COLUMN keyword is followed by
            // old TO new, which renames a column.
            if (cursor.peek().matchesText("TO")) {
                cursor.next();
                String newName = DataTypeUtils.resolveColumnName(cursor.next(), this);
                TableReference table = new TableReference(newName);
                return new RenameTableOperation(table);
            } else if (cursor.peek().matchesText("COLUMN"))
                cursor.next();
            ParameterExpression column = ExpressionParser.parseColumnReference(cursor, this);
            cursor.expect("TO");
            String newName = DataTypeUtils.resolveColumnName(cursor.next(), this);
            ParameterExpression newColumn = new ParameterExpression(newName);
            return new RenameColumnAction(column, newColumn);
        }
        return super.getProcedure(cursor);
    }

    @Override
    public String formatView(ColumnInfo2 column) throws Exception {
        StringBuilder buffer = new StringBuilder();
        buffer.append(quoter.quote(QuerySqlWriter.convert(column.name, quoter)));
        // A column with no autoIncrement text prints its formatted type; one with autoIncrement
        // maps integer to serial and bigint to bigserial, and any other type is rejected.
        if (StringUtil2.isNullOrEmpty(column.autoIncrement)) {
            buffer.append(" " + DataTypeUtils.formatType(column.dataType, column.precision, column.scale));
        } else if (StringUtil2.equalsIgnoreCase(column.dataType, "integer")) {
            buffer.append(" serial");
        } else if (StringUtil2.equalsIgnoreCase(column.dataType, "bigint")) {
            buffer.append(" bigserial");
        } else {
            throw new DatabaseException("PostgreSQLDialect", "The datatype \"" + column.dataType + "\" does not support auto increment.");
        }
        // The default is appended as raw text after the type, e.g. a quoted name, then " integer
        // DEFAULT 0".
        if (!StringUtil2.isNullOrEmpty(column.defaultValue)) {
            buffer.append(" DEFAULT " + column.defaultValue);
        }
        return buffer.toString();
    }


    @Override
    public String formatViewList(CloneableArrayList<ColumnInfo2> columns) throws Exception {
        StringBuilder primaryBuffer = new StringBuilder();
        Iterator iterator = columns.iterator();
        // Collects primary-key columns in list order; e.g. a (key), b, c (key) gives PRIMARY KEY(
        // with a and c quoted and joined by a comma and space.
        while (iterator.hasNext()) {
            ColumnInfo2 column = (ColumnInfo2) iterator.next();
            if (column.primaryKey) {
                if (primaryBuffer.length() > 0)
                    primaryBuffer.append(", ");
                primaryBuffer.append(quoter.quote(QuerySqlWriter.convert(column.name, quoter)));
            }
        }
        if (primaryBuffer.length() > 0) {
            primaryBuffer.insert(0, "PRIMARY KEY(");
            primaryBuffer.append(")");
            return primaryBuffer.toString();
        }
        // With no primary-key column, the superclass decides the output.
        return super.formatViewList(columns);
    }

    @Override
    public ColumnInfo2 getView(TokenStream cursor) throws Exception {
        // Column definitions are parsed by the shared DataTypeUtils routine with this dialect
        // passed in, and null as its second argument.
        return DataTypeUtils.parseColumnDefinition(cursor, null, this);
    }

    @Override
    public String formatTable(AbstractTaggedValue expression) throws Exception {
        if (expression instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression) expression;
            // NEGATE calls are printed through a DialectBase built for this dialect with a
            // STANDARD generator; every other expression goes to the superclass.
            if (StringUtil2.equalsIgnoreCase(function.getName(), "NEGATE")) {
                DialectBase dialect = DialectBase.createFor(this);
                dialect.setGenerator(quoter.createGenerator());
                return DataTypeUtils.formatNegatedList(function, dialect);
            }
        }
        return super.formatTable(expression);
    }
}
