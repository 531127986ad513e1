package WelveVex;

// Executes command expressions.
public interface QueryRunner
{
  /**
   * Both methods return the resulting connection state.
   */
  ConnectionState2 query(DataMetadata expr) throws Exception;
  ConnectionState2 update(DataMetadata expr) throws Exception;
  ConnectionProperties getState();
  void setState(ConnectionProperties state);
}
