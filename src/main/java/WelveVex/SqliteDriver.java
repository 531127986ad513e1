package WelveVex;

/**
 * SQLite dialect that reports org.sqlite.JDBC as its default driver class and returns a new
 * instance as its shared dialect.
 */
class SqliteDriver extends SqliteDialect2 {
	
	public static final String DRIVER_CLASS = "org.sqlite.JDBC";
	public SqliteDriver() {
		super();
	}
	
	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_CLASS;
	}  

	@Override
	protected DatabaseDialect getSharedDialect() {
		return new SqliteDriver();
	}
}
