package WelveVex;

/**
 * A SQL dialect as the parser and the SQL builders see it: the hooks of SqlDialect, plus the
 * forms that take the token streams, expressions and column lists of the statement tree. As in
 * SqlDialect, every hook returns null unless a dialect overrides it, and null means "not
 * handled": the caller then uses the standard syntax.
 */
public abstract class DialectType extends SqlDialect {

    /**
     * The identifier quoting of the dialect, or null for the default quoting.
     */
    @Override
    public IdentifierQuoter getDefaultParser() {
        return null;
    }

    public AlterTableAction getProcedure(TokenStream tokens) throws Exception {
        return null;
    }

    public ColumnInfo2 getView(TokenStream tokens) throws Exception {
        return null;
    }

    public String formatView(ColumnSpec column) throws Exception {
        return null;
    }

    public String formatTable(AbstractTaggedValue expression) throws Exception {
        return null;
    }

    public String formatJoin(AbstractTaggedValue left, AbstractTaggedValue right) throws Exception {
        return null;
    }
}
