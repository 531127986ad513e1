package WelveVex;

/**
 * Configures a dialect with the Oracle type and the default identifier generator. copy returns a
 * freshly built instance and clone delegates to it, so clones carry no state from the source.
 */
class OracleDialect2 extends DialectBase {
    @Override
    public String getDialectName() {
        return "Oracle";
    }

    public OracleDialect2() {
        super(new OracleDialectType());
        setGenerator(IdentifierQuoter.DEFAULT.createGenerator());
    }

    @Override
    public DialectBase copy() {
        return new OracleDialect2();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
