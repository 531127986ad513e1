package WelveVex;

/**
 * The SQL dialect of Oracle as the parser and the SQL builders see it: names are quoted and
 * cased by its identifier quoter, which is the default quoting (double quotes) until one is set.
 * The other hooks of DialectType are left to the standard syntax.
 */
public class OracleDialectType extends DialectType {

    private IdentifierQuoter quoter = IdentifierQuoter.DEFAULT.createGenerator();

    /**
     * Quotes names with the given settings.
     */
    public void setIdentifierQuoter(SqlSyntax settings) {
        this.quoter = settings == null ? IdentifierQuoter.DEFAULT.createGenerator() : settings.createGenerator();
    }

    /**
     * Takes the case the database stores unquoted identifiers in (upper, lower or as written).
     */
    public void applyIdentifierCase(SqlSyntax identifierCase) {
        if (identifierCase != null) {
            quoter.setUpperCase(identifierCase.isUpperCase());
            quoter.setLowerCase(identifierCase.isLowerCase());
        }
    }

    @Override
    public IdentifierQuoter getDefaultParser() {
        return quoter;
    }
}
