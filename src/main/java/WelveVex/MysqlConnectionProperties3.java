package WelveVex;

/**
 * Connection property table of the "py" and "php" editions. Like the "go" edition they are
 * language libraries, so they hand on to the go edition's table, MySqlConnectionProperties5.
 */
class MysqlConnectionProperties3 implements ConnectionPropertyProvider {

  @Override
  public String[] getPropertyDefinitions() {
    return new MySqlConnectionProperties5().getPropertyDefinitions();
  }
}
