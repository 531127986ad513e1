/*
 * Holds an optional JDBC Statement that is handed in through setStatement; nextSequence cancels it
 * when one is set and does nothing otherwise.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.Statement;

public class CancelableStatement extends PreparedQuery
{
  private Statement statement;

  public CancelableStatement(ConnectionProperties connection, DataMetadata meta)
  {
    super(connection, meta);
  }

  public void setStatement(Statement statement) {
    this.statement = statement;
  }

  public void nextSequence() throws SQLException {
    if (this.statement != null) this.statement.cancel();
  }
}
