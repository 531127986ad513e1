/*
 * Runs query and update expressions, each giving a PushdownAnalysis, and gets or sets connection
 * state.
 */
package WelveVex;

// Executes command expressions.
public interface QueryRunner
{
  PushdownAnalysis query(DataMetadata expr) throws Exception;
  PushdownAnalysis update(DataMetadata expr) throws Exception;
  ConnectionProperties getState();
  void setState(ConnectionProperties state);
}
