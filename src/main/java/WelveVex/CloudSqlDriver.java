/*
 * Specializes the MySQL dialect with a fixed driver class name, returning new instances of itself
 * as its shared dialect.
 */
package WelveVex;

class CloudSqlDriver
  extends MySqlDialect {
  public static final String DRIVER_CLASS_NAME = "com.google.cloud.sql.Driver";

  @Override
  public String getDefaultDriverClassName() {
    return "com.google.cloud.sql.Driver";
  }


  @Override
  protected DatabaseDialect getSharedDialect() {
    return new CloudSqlDriver();
  }
}
