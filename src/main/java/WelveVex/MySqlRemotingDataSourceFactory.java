/*
 * Checks that the driver path and connection string are given, opens a pooled connection for the
 * connection string, and wraps it with both strings in a MetaDataAdapter.
 */
package WelveVex;

public class MySqlRemotingDataSourceFactory implements ScriptResolver {
  @Override
  public ColumnStore resolve(String name, String connectorPath, String connStr, String initParamSql) throws Exception {
    if (StringUtil2.isEmpty(connectorPath))
      throw new DatabaseException("MySqlRemotingDSFactory", "The driver can't be empty."); 
    if (StringUtil2.isEmpty(connStr))
      throw new DatabaseException("MySqlRemotingDSFactory", "The connection string can't be empty."); 
    try {
      ProviderConnection config = (ProviderConnection)PooledSessionFactory.getInstance().connect("MySql Remoting JDBC", connStr);
      config.open();
      return new MetaDataAdapter(config, connectorPath, connStr);
    } catch (Exception e) {
      // Any failure, including one from open, is rethrown carrying only its message, without the
      // original exception as cause.
      throw new DatabaseException("MySqlRemotingDSFactory", ErrorCodeException.messageOf(e));
    } 
  }
}
