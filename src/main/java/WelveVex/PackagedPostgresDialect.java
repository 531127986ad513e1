/*
 * A PostgresDialect that uses the packaged driver class in DRIVER_CLASS_NAME3 both as its initial
 * and its default driver, and returns a new instance of itself as the shared dialect.
 */
package WelveVex;

class PackagedPostgresDialect extends PostgresDialect {
    public static final String DRIVER_CLASS_NAME3 = "cdata.jdbc.postgresql.PostgreSQLDriver";

    public PackagedPostgresDialect() {
        super.setDriverClassName("cdata.jdbc.postgresql.PostgreSQLDriver");
    }

    @Override
    public String getDefaultDriverClassName() {
        return "cdata.jdbc.postgresql.PostgreSQLDriver";
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        return new PackagedPostgresDialect();
    }
}
