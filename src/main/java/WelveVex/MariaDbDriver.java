/*
 * MySQL dialect variant that reports the MariaDB JDBC driver class and returns a new instance of
 * itself as its shared dialect.
 */
package WelveVex;

class MariaDbDriver extends MySqlDialect {
    public static final String DRIVER_CLASS_NAME = "org.mariadb.jdbc.Driver";

    @Override
    public String getDefaultDriverClassName() {
        return DRIVER_CLASS_NAME;
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        return new MariaDbDriver();
    }
}
