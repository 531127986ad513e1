/*
 * Generates SQL column text for one dialect and parses a column definition back from tokens. Names
 * are escaped by formatQualifiedName and then wrapped by the shared NAME_FORMAT quoter, so every
 * output path quotes names the same way. formatView and formatProcedure both build their text
 * through columnDefinitionWithState, and an AlterState tells it whether to emit the ALTER form.
 * formatViewList and formatTable fall back to the DialectType behaviour when they have nothing of
 * their own to produce.
 */
package WelveVex;

public class ColumnSqlGenerator extends DialectType {
    private static final IdentifierQuoter NAME_FORMAT = new IdentifierQuoter("\"%s\"", "@{0}", true, false, true, true, false);

    @Override
    public String formatQualifiedName(String name, String openQuote, String closeQuote) {
        if (StringUtil2.isNullOrEmpty(name)) {
            return name;
        } else if (openQuote != null && 0 == openQuote.length() || closeQuote != null && 0 == closeQuote.length()) {
            return name;
        } else {
            if (null == openQuote || null == closeQuote) {
                openQuote = "\"";
                closeQuote = "\"";
            }

            openQuote.charAt(0);
            char c2 = closeQuote.charAt(0);
            StringBuilder sb = new StringBuilder();

            // Doubles every closing quote character inside the name
            for(int i = 0; i < name.length(); ++i) {
                char c = name.charAt(i);
                if (c == c2) {
                    sb.append(c);
                }

                sb.append(c);
            }

            return sb.toString();
        }
    }

    @Override
    public String formatProcedure(AlterTableAction ai) throws Exception {
        AbstractColumnExpression columnExpr = (AbstractColumnExpression)ai;
        if (AlterOperation.ALTER_COLUMN == columnExpr.getSource()) {
            StringBuilder buffer = new StringBuilder();
            AlterState state = new AlterState();
            state.action = AlterOperation.ALTER_COLUMN;
            buffer.append(" ALTER COLUMN");
            buffer.append(this.columnDefinitionWithState(columnExpr.getArguments().get(0), state));
            return buffer.toString();
        } else {
            return null;
        }
    }

    @Override
    public String formatView(ColumnInfo2 column) throws Exception {
        return this.columnDefinitionWithState(column, (AlterState)null);
    }

    /**
     * A null state gives a plain definition; an ALTER_COLUMN state inserts SET DATA TYPE between
     * name and type. column.extra must be non-null because equals is called on it.
     */
    private String columnDefinitionWithState(ColumnInfo2 column, AlterState state) throws Exception {
        String[] openAndCloseQuote = NAME_FORMAT.getQuotes();
        StringBuilder buffer = new StringBuilder();
        buffer.append(" ").append(NAME_FORMAT.quote(this.formatQualifiedName(column.name, openAndCloseQuote[0], openAndCloseQuote[1])));
        buffer.append(null != state && state.action == AlterOperation.ALTER_COLUMN ? " SET DATA TYPE" : "");
        buffer.append(" ").append(DataTypeUtils.formatType(column.dataType, column.precision, column.scale));
        // A primary key column always gets NOT NULL, even when nullable is true.
        if (!column.nullable || column.primaryKey) {
            buffer.append(" NOT NULL");
        }

        if (!column.extra.equals("")) {
            buffer.append(" ").append(column.extra);
        }

        // The default value is appended as given, without quoting.
        if (!StringUtil2.isNullOrEmpty(column.defaultValue)) {
            buffer.append(" DEFAULT ").append(column.defaultValue);
        }

        return buffer.toString();
    }

    @Override
    public ColumnInfo2 getView(TokenStream cursor) throws Exception {
        Token token = cursor.next();
        ColumnInfo2 column = new ColumnInfo2();
        column.name = DataTypeUtils.resolveColumnName(token, this);
        NameAndValues nameAndValues = DataTypeUtils.parseDataType(cursor, null);
        column.dataType = nameAndValues.getName();
        if (nameAndValues.getValues().length >= 1) {
            column.precision = nameAndValues.getValues()[0];
        }

        if (nameAndValues.getValues().length >= 2) {
            column.scale = nameAndValues.getValues()[1];
        }

        if (cursor.peek().matches("PRIMARY")) {
            cursor.next();
            cursor.expect("KEY");
            column.primaryKey = true;
        }

        if (cursor.peek().matches("NOT")) {
            cursor.next();
            cursor.expect("NULL");
            column.nullable = false;
        }

        return column;
    }

    @Override
    public String formatViewList(CloneableArrayList<ColumnInfo2> columns) throws Exception {
        String[] openAndCloseQuote = NAME_FORMAT.getQuotes();
        StringBuilder buffer = new StringBuilder();

        for (ColumnInfo2 column : columns) {
            if (column.primaryKey) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }

                buffer.append(NAME_FORMAT.quote(this.formatQualifiedName(column.name, openAndCloseQuote[0], openAndCloseQuote[1])));
            }
        }

        if (buffer.length() > 0) {
            buffer.insert(0, "PRIMARY KEY(");
            buffer.append(")");
            return buffer.toString();
        } else {
            return super.formatViewList(columns);
        }
    }

    @Override
    public String formatTable(AbstractTaggedValue ae) throws Exception {
        // Only a function named NEGATE, as matched by StringUtil2.sameText, is handled here; its
        // builder uses NAME_FORMAT so names inside the list are quoted as elsewhere.
        if (ae instanceof FunctionExpression) {
            FunctionExpression func = (FunctionExpression)ae;
            if (StringUtil2.sameText(func.getName(), "NEGATE")) {
                QueryBuilder builder = QueryBuilder.createFor(this);
                builder.setGenerator(NAME_FORMAT);
                return DataTypeUtils.formatNegatedList(func, builder);
            }
        }

        return super.formatTable(ae);
    }

    /**
     * A null AlterState means a plain column definition.
     */
    class AlterState {
        public AlterOperation action;
    }
}
