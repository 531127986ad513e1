/*
 * Keeps the ConfigSource passed to setConnection and reports fixed names: one key name, TABLE, and
 * one value name, VIEW, each in a new array on every call.
 */
package WelveVex;

public class DefaultTableTypes implements ConnectionExtension, ColumnNames {
  private ConfigSource connection;

  @Override
  public void setConnection(ConfigSource connection) {
    this.connection = connection;
  }

  @Override
  public ConfigSource getConnection() {
    return connection;
  }

  @Override
  public String[] getKeyNames() {
    return new String[] {"TABLE"};
  }

  @Override
  public String[] getValueNames() {
    return new String[] {"VIEW"};
  }
}
