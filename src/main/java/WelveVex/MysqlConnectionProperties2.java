package WelveVex;

/**
 * Connection property table of the "informatica" edition. That edition connects through this JDBC
 * driver, so it hands on to the JDBC edition's table, MySqlConnectionProperties6.
 */
class MysqlConnectionProperties2 implements ConnectionPropertyProvider {

  @Override
  public String[] getPropertyDefinitions() {
    return new MySqlConnectionProperties6().getPropertyDefinitions();
  }
}
