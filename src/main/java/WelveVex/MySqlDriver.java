/*
 * Names a fixed JDBC driver class for the MySQL dialect and returns a new instance of itself
 * whenever a shared dialect is requested.
 */
package WelveVex;

class MySqlDriver extends MySqlDialect {
  public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mysql.MySQLDriver";

  @Override
  public String getDefaultDriverClassName() {
    return DRIVER_CLASS_NAME;
  }

  @Override
  protected DatabaseDialect getSharedDialect() {
    return new MySqlDriver();
  }
}
