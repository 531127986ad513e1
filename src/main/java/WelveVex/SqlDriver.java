/*
 * SQL Server dialect that sets its driver class name on construction. Its shared dialect is a
 * fresh instance of itself.
 */
package WelveVex;

class SqlDriver extends SqlServerDialectBase {
	/**
	 * The driver name.
	 */
	public static final String DRIVER_NAME = "cdata.jdbc.sql.SQLDriver";

	public SqlDriver() {
		super.setDriverClassName(DRIVER_NAME);
	}

	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_NAME;
	}

	@Override
	protected DatabaseDialect getSharedDialect() {
		return new SqlDriver();
	}
}
