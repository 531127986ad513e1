package WelveVex;

/**
 * Provides access to DB2 data through IBM's JDBC driver (com.ibm.db2.jcc). DB2 folds unquoted
 * identifiers to upper case, so names are upper-cased unless the settings say how they are stored.
 */
public class DB2DataProvider extends TempTableMetaData {
	public static final String DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";

	public DB2DataProvider(ConnectionProperties props) {
		super(props);
	}

	/**
	 * True when the driver class name contains DRIVER_CLASS_NAME, ignoring case; null or empty
	 * names give false.
	 */
	public static boolean acceptsUrl(String driverClass) {
		return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, DRIVER_CLASS_NAME);
	}

	@Override
	public String getProviderName() {
		return "DB2";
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
