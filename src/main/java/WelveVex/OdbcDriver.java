/*
 * Dialect that names the JDBC-ODBC bridge class as its default driver.
 */
package WelveVex;

class OdbcDriver extends JdbcOdbcDialect {

	public static final String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_NAME;
	}

	@Override
	protected DatabaseDialect getSharedDialect() {
		// Each call returns a new dialect instance rather than a cached one.
		return new OdbcDriver();
	}
}
