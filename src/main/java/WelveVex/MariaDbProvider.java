/*
 * Adapts the RealDbDataAccess base to MariaDB by building a MySqlDataContext in the constructor,
 * making it the parent and taking the query builder from it. createDriver ignores its arguments
 * and returns the dialect for the fixed driver class. buildConnectionString always throws a
 * DatabaseException.
 */
package WelveVex;

import java.util.HashMap;

/**
 * Always loads the MariaDB driver class and reports "MariaDB" as its provider name.
 */
public class MariaDbProvider extends RealDbDataAccess
{
  public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

  public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBConnection";
  private MySqlDataContext dataContext;

  public MariaDbProvider(ConnectionProperties configuration)
  {
    super(configuration);

    if (this.dataContext == null) {
      DatabaseDialect driver = null;
      try {
        // A failure here is rethrown unchecked, so construction fails instead of leaving
        // dataContext null for createQueryBuilder.
        driver = DatabaseDialect.forDriverClass("cdata.jdbc.mariadb.MariaDBDriver");
      } catch (Exception e) {
        throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
      }

      this.dataContext = new MySqlDataContext(configuration, "MariaDB", driver);

      setParent(this.dataContext);
    }
  }

  @Override
  public String getProviderName()
  {
    return "MariaDB";
  }

  @Override
  protected DatabaseDialect createDriver(String driverClass, String connectionString, HashMap<String, String> connectionProperties)
    throws Exception
  {
    return DatabaseDialect.forDriverClass("cdata.jdbc.mariadb.MariaDBDriver");
  }

  @Override
  protected QualifierStrippingDataAccess createQueryBuilder()
  {
    return this.dataContext.createQueryBuilder();
  }

  @Override
  protected String buildConnectionString(HashMap<String, String> connectionProperties)
    throws Exception
  {
    throw new DatabaseException("MariaDB", "The AcmeMariaDB could not invoked this method.");
  }

  public static boolean isMariaDbDriver(String driverClass)
  {
    // Null or empty returns false; any name containing "mariadb" in any case returns true,
    // including the fixed driver class name.
    return (!StringUtil2.isEmpty(driverClass)) && ((StringUtil2.containsIgnoreCase(driverClass, "mariadb")) || (StringUtil2.containsIgnoreCase(driverClass, "cdata.jdbc.mariadb.MariaDBDriver")));
  }
}
