/*
 * Declares factory methods that return the standard java.sql objects: plain, prepared and callable
 * statements, database and result-set metadata, result sets and parameter metadata. Each is built
 * either for a given BaseConnection or from result and parameter descriptions, and the
 * implementation chooses the concrete classes.
 */
package WelveVex;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Every method declares SQLException, so a failure while building any of these objects reaches
 * callers as the standard JDBC exception type.
 */
public interface StatementFactory {

  Statement createStatement(BaseConnection connection, int type, int result, int cursor) throws SQLException;

  PreparedStatement createPreparedStatement(String sql, BaseConnection connection, int type, int result, int cursor,
      int key)
      throws SQLException;

  CallableStatement createCallableStatement(String sql, BaseConnection connection, int type, int result, int cursor)
      throws SQLException;

  DatabaseMetaData createDatabaseMetaData(BaseConnection connection) throws SQLException;

  ResultSetMetaData createResultSetMetaData(BaseConnection connection, ColumnInfo2[] fields, StatementNode dbInfos)
      throws SQLException;

  ResultSet createResultSet(ResultSet2 cursor2, BaseConnection connection) throws SQLException;

  ResultSet createSPResultSet(ResultSet2 cursor2, BaseConnection connection) throws SQLException;

  ParameterMetaData createPreparedParameterMetaData(List<ColumnValue> parameters, ColumnInfoList queryStats)
      throws SQLException;

  ParameterMetaData createCallableParameterMetaData(CallableParameterInfo descr) throws SQLException;
}
