package WelveVex;

/**
 * Provides access to Firebird data through the Jaybird driver (org.firebirdsql.jdbc.FBDriver).
 * Firebird folds unquoted identifiers to upper case, so names are upper-cased unless the settings
 * say how they are stored.
 */
public class FirebirdProvider extends TempTableMetaData {
	public static final String DRIVER_CLASS_NAME = "org.firebirdsql.jdbc.FBDriver";

	public FirebirdProvider(ConnectionProperties props) {
		super(props);
	}

	/**
	 * True when the driver class name contains "firebird", ignoring case; null or empty names
	 * give false.
	 */
	public static boolean isFirebirdUrl(String driverClass) {
		return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, "firebird");
	}

	@Override
	public String getProviderName() {
		return "Firebird";
	}

	@Override
	public SqlSyntax createIdentifierCase() throws Exception {
		SqlSyntax info = super.createIdentifierCase();
		if (StringUtils2.isEmpty(this.getConnectionSetting("storeslowercaseidentifiers"))
				&& StringUtils2.isEmpty(this.getConnectionSetting("storesuppercaseidentifiers"))) {
			info.setStoresUpperCaseIdentifiers(true);
		}
		return info;
	}
}
