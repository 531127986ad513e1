/*
 * SQL error built with SQLSTATE 42506 and a fixed first argument of 2; toSQLException turns it
 * into a non-transient JDBC exception with the same message, state and cause.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class SchemaNotFoundException extends SqlError
{
 public SchemaNotFoundException(String code,String message)
 {
  super(2,"42506",code,message,null);
 }

 public SchemaNotFoundException(String code,String message,Throwable cause)
 {
  super(2,"42506",code,message,cause);
 }

 @Override
 public SQLException toSQLException()
 {
  return new SQLNonTransientException(getMessage(),getSqlState(),getCause());
 }
}
