package WelveVex;

/**
 * A SQL builder for one dialect: a QueryBuilder that collects the statements written to it and
 * gives their text (toSql, getSql), or renders a single statement at once (render, toSql with a
 * node). The quoting can be replaced under several names (setGenerator, setQuoter,
 * setIdentifierQuoter, setConnectionInfo), which all set the options of the builder.
 *
 * The builders of the named dialects come from the registry of QueryBuilder; any other dialect
 * gets a DialectBase over its parser dialect.
 */
public class DialectBase extends QueryBuilder {

    public DialectBase(SqlDialect typeMap) {
        super(typeMap);
    }

    /**
     * The builder of the default dialect.
     */
    public static DialectBase createDefault() throws Exception {
        return create(SQLITE);
    }

    public static DialectBase getDefault() throws Exception {
        return createDefault();
    }

    /**
     * The builder of the named dialect, or of the default dialect when the name is unknown.
     */
    public static DialectBase create(String dialect) throws Exception {
        return toDialect(QueryBuilder.create(dialect));
    }

    public static DialectBase create(SqlDialect typeMap) throws Exception {
        return createFor(typeMap);
    }

    /**
     * A builder over the given parser dialect, or over the default parser dialect when none is
     * given.
     */
    public static DialectBase createFor(SqlDialect typeMap) throws Exception {
        if (typeMap == null) {
            typeMap = ParsedStatement.getDefaultContext();
        }
        return new DialectBase(typeMap);
    }

    private static DialectBase toDialect(QueryBuilder builder) throws Exception {
        if (builder instanceof DialectBase) {
            return (DialectBase) builder;
        }
        DialectBase result = createFor(builder == null ? null : builder.getTypeMap());
        if (builder != null) {
            result.setOptions(builder.getOptions());
        }
        return result;
    }

    /**
     * A new builder of the same dialect, with nothing written to it.
     */
    public DialectBase copy() {
        return new DialectBase(getTypeMap());
    }

    @Override
    public QueryBuilder newInstance() {
        return copy();
    }

    // ------------------------------------------------------------------ quoting

    public void setGenerator(IdentifierQuoter quoter) {
        setOptions(quoter);
    }

    public void setQuoter(IdentifierQuoter quoter) {
        setOptions(quoter);
    }

    public void setIdentifierQuoter(IdentifierQuoter quoter) {
        setOptions(quoter);
    }

    public void setConnectionInfo(ConnectionInfo options) {
        setOptions(options);
    }

    // ------------------------------------------------------------------ writing statements

    /**
     * Writes a statement to the builder and gives the text written so far.
     */
    public String generate(ColumnInfoSet node) throws Exception {
        visitNode(node);
        return build();
    }

    public void write(ColumnInfoSet node) throws Exception {
        visitNode(node);
    }

    public void appendAlterTable(AlterTableNode node) throws Exception {
        visitNode(node);
    }

    public void appendSource(ColumnInfoSet node) throws Exception {
        visitNode(node);
    }

    /**
     * The text of the statements written to the builder.
     */
    public String toSql() throws Exception {
        return build();
    }

    public String getSql() throws Exception {
        return build();
    }

    // ------------------------------------------------------------------ rendering at once

    public String render(ColumnInfoSet node) throws Exception {
        return renderNode(node);
    }

    public String toSql(ColumnInfoSet node) throws Exception {
        return renderNode(node);
    }

    public String generateSql(ColumnInfoSet node) throws Exception {
        return renderNode(node);
    }

    public String formatExpression(AbstractTaggedValue expression) throws Exception {
        return renderValue(expression);
    }

    public String formatTable(AbstractTaggedValue expression) throws Exception {
        return renderValue(expression);
    }

    public String formatField(AbstractTaggedValue field) throws Exception {
        return renderValue(field);
    }

    /**
     * The statement as SQL text, as error messages show it.
     */
    public String describe(ColumnInfoSet node) throws Exception {
        return renderNode(node);
    }

    /**
     * The columns as a list for SQL text: each name quoted, after its quoted table when it has
     * one, separated by commas.
     */
    public String formatColumns(CloneableArrayList<NamedNode> columns) throws Exception {
        StringBuilder sql = new StringBuilder();
        ConnectionInfo options = getOptions();
        for (NamedNode column : columns) {
            if (sql.length() > 0) {
                sql.append(", ");
            }
            if (column.getNamespace() != null) {
                sql.append(renderTable(column.getNamespace())).append('.');
            }
            String name = column.getName() != null ? column.getName() : column.getAlias();
            sql.append(options != null ? options.quote(name) : name);
        }
        return sql.toString();
    }

    public String format(ColumnInfo table) throws Exception {
        return renderTable(table);
    }

    public String quoteTable(ColumnInfo table) throws Exception {
        return renderTable(table);
    }

    public String renderSource(EntrySet source) throws Exception {
        return renderEntrySet(source);
    }
}
