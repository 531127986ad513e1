/*
 * Oracle dialect that names the classic Oracle JDBC driver class and returns fresh instances of
 * itself.
 */
package WelveVex;

class OracleJdbcDriver extends OracleDialect {
	public static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect getSharedDialect() {
		return new OracleJdbcDriver();
	}
}
