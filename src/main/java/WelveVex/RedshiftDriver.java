package WelveVex;

/**
 * Postgres dialect that sets its driver class name in the constructor and returns a new instance
 * as its shared dialect.
 */
class RedshiftDriver extends PostgresDialect {
	public static final String DRIVER_CLASS = "cdata.jdbc.redshift.RedshiftDriver";

	public RedshiftDriver() {
		super.setDriverClassName(DRIVER_CLASS);
	}
	
	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_CLASS;
	}  

	@Override
	protected DatabaseDialect getSharedDialect() {
		return new RedshiftDriver();
	}
}
