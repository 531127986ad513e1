package WelveVex;

/**
 * Connection property table of the "asteria" edition. That edition connects through this JDBC
 * driver, so it hands on to the JDBC edition's table, MySqlConnectionProperties6.
 */
class MySqlPropertyCatalog implements ConnectionPropertyProvider {

  @Override
  public String[] getPropertyDefinitions() {
    return new MySqlConnectionProperties6().getPropertyDefinitions();
  }
}
