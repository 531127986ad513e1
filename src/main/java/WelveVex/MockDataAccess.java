package WelveVex;

/**
 * Data access through a mock JDBC driver, one whose class name holds "mock": it works as the
 * standard SQL data access does, under its own provider name.
 */
public class MockDataAccess extends TempTableMetaData {

	private MockDataAccess(ConnectionProperties props) {
		super(props);
	}

	/**
	 * True when the driver class name contains "mock", ignoring case; null or empty names give
	 * false.
	 */
	public static boolean isMockConnection(String driverClass) {
		return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, "mock");
	}

	/**
	 * The data access for the connection properties.
	 */
	public static MockDataAccess forConnection(ConnectionProperties props) {
		return new MockDataAccess(props);
	}

	@Override
	public String getProviderName() {
		return "Mock";
	}
}
