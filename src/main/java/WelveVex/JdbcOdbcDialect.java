package WelveVex;

/**
 * A database reached through the JDBC-ODBC bridge. Statements keep to the SQL grammar of ODBC,
 * which has no LIMIT or OFFSET clause; long text and binary values use the ODBC type names. The
 * subclass names the bridge driver.
 */
abstract class JdbcOdbcDialect extends DatabaseDialect {

    protected JdbcOdbcDialect() {
    }

    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public boolean supportsOffset() {
        return false;
    }

    @Override
    public String getTextTypeName() {
        return "LONGVARCHAR";
    }

    /** The type of a binary value. */
    @Override
    public String getSchemaName() {
        return "LONGVARBINARY";
    }
}
