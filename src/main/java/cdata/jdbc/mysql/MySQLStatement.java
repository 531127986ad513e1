package cdata.jdbc.mysql;

import WelveVex.BaseStatement;
import WelveVex.BaseConnection;

import java.sql.SQLException;
import java.sql.Statement;

/**
 *
 * A JDBC Statement interface for issuing SQL queries to the MySQL server
 *
 */
public class MySQLStatement extends BaseStatement implements Statement {

  /**
   * MySQLStatement constructor.
   *
   * @param connection Connection instance for this statement
   * @param resultsetType type of results
   * @param resultsetConcurrency control how the underlying result set can be updated
   * @param sessionID database session id for this statement
   * @throws SQLException
   */
  public MySQLStatement(BaseConnection connection, int resultsetType, int resultsetConcurrency, int sessionID) throws SQLException {
    // Every MySQLStatement passes the same fixed value 2 as the second argument to BaseStatement.
    // The caller's result set type, concurrency and session id are passed through unchanged, and
    // any SQLException from the superclass propagates.
    super(connection, 2, resultsetType, resultsetConcurrency, sessionID);
  } 

}
