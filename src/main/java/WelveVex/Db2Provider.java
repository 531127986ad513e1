package WelveVex;

/**
 * Provides access to DB2 data through the DB2 driver (cdata.jdbc.db2.DB2Driver), and to DB2 for i
 * through the AS400 driver (com.ibm.as400.access.AS400JDBCDriver). Both fold unquoted identifiers
 * to upper case, so names are upper-cased unless the settings say how they are stored.
 */
public class Db2Provider extends TempTableMetaData {
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.db2.DB2Driver";

	public static final String AS400_DRIVER_CLASS_NAME = "com.ibm.as400.access.AS400JDBCDriver";

	private boolean as400;

	public Db2Provider(ConnectionProperties props) {
		this(props, false);
	}

	public Db2Provider(ConnectionProperties props, boolean as400) {
		super(props);
		this.as400 = as400;
	}

	/**
	 * True when the driver class name contains DRIVER_CLASS_NAME, ignoring case; null or empty
	 * names give false.
	 */
	public static boolean isDb2Url(String driverClass) {
		return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, DRIVER_CLASS_NAME);
	}

	/**
	 * True when the driver class name contains AS400_DRIVER_CLASS_NAME, ignoring case; null or
	 * empty names give false.
	 */
	public static boolean isAs400Driver(String driverClass) {
		return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, AS400_DRIVER_CLASS_NAME);
	}

	@Override
	public String getProviderName() {
		return this.as400 ? "AS400" : "DB2";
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
