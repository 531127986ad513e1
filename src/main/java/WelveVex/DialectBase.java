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
}
