/*
 * Presents the INFORMATION_SCHEMA database to the hosted-database base class with fixed privilege
 * answers. Both grant methods have empty bodies, so they change nothing. hasPrivilegeMask tests
 * the requested bits against a constant mask, and hasPrivilege accepts only four listed
 * privileges. getExcludedTables returns an empty array, so no table is excluded.
 */
package WelveVex;

/**
 * A provider for the "information_schema" database.
 */
final class InformationSchemaProvider2 extends HostedDatabase {

	// privilege bits granted on the information_schema database
	private final int PRIVILEGE_MASK = 24;

    /**
     * Creates a new instance of this class
     */
   public  InformationSchemaProvider2() {
		super("INFORMATION_SCHEMA","ProviderBase","database="+"INFORMATION_SCHEMA");
	}

	public InformationSchemaProvider2(String schema) {
		super(schema,"ProviderBase","database="+"INFORMATION_SCHEMA");
	}

	@Override
	public void grantPrivilegeMask(String schemaName, int mask) throws Exception {

	}

	@Override
	public void grantPrivilege(String schemaName, MysqlPrivilege privilege) throws Exception {

	}

	@Override
	public boolean hasPrivilegeMask(final String schemaName, final int mask) throws Exception {
		// A request passes if it shares any bit with the mask (binary 11000). For example, a mask
		// of 8 gives 8 & 24 = 8 and returns true, while a mask of 4 gives 0 and returns false.
		final int maskedValue = PRIVILEGE_MASK & mask;
		return maskedValue > 0;
	}

	@Override
	public boolean hasPrivilege(final String schemaName, final MysqlPrivilege privilege) throws Exception {
		return privilege == MysqlPrivilege.Select_priv || privilege == MysqlPrivilege.Show_db_priv
				|| privilege == MysqlPrivilege.Show_view_priv || privilege == MysqlPrivilege.Execute_priv;
	}

	@Override
	public String[] getExcludedTables() {
		return new String[0];
	}

}
