package WelveVex;

/**
 * Connection property table of the JDBC driver's own edition ("jdbc"). It hands on to the table of
 * MysqlConnectionProperties4: that table's visible properties are the same 78 that
 * DriverConstants.getPropertyMetadata describes for this driver, with the same display names,
 * descriptions and defaults.
 */
class MySqlConnectionProperties6 implements ConnectionPropertyProvider {

  @Override
  public String[] getPropertyDefinitions() {
    return new MysqlConnectionProperties4().getPropertyDefinitions();
  }
}
