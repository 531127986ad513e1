package WelveVex;

/**
 * Provides access to SQL Server data through Microsoft's JDBC driver. The SQL Server handling
 * (change data capture, change tracking) is that of SqlServerProvider.
 */
public class SqlServerDataAccess extends SqlServerProvider {
  /**
   * Matched case-insensitively as a substring by isSqlServerDriver.
   */
  public static final String DRIVER_CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  public SqlServerDataAccess(ConnectionProperties config) {
    super(config);
  }

  /**
   * Returns false for a null or empty class name; otherwise true when the name contains
   * DRIVER_CLASS_NAME in any letter case.
   */
  public static boolean isSqlServerDriver(String driverClass) {
    return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, DRIVER_CLASS_NAME);
  }

  @Override
  public String getProviderName() {
    return "SQLServer";
  }
}
