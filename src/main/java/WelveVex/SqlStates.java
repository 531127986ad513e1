/*
 * Holds SQLSTATE codes as shared string constants: class 07 for dynamic SQL, 08 for connections,
 * 42 for syntax and access-rule errors.
 */
package WelveVex;

/**
 *  Defines the SQLSTATE error strings for common SQL errors.
 */
public final class SqlStates
{
  public static final String SQLSTATE_DYNAMIC_SQL_ERROR    = "07007";
  
  public static final String SQLSTATE_CONNECTION_FAILURE   = "08001";
  
  public static final String SQLSTATE_CONNECTION_REJECTED  = "08004";

  public static final String SQLSTATE_INSUFFICIENT_PRIVILEGE = "42501";
  
  public static final String SQLSTATE_AUTHORIZATION_ERROR    = "42506";
  
  public static final String SQLSTATE_SYNTAX_ERROR           = "42601";
}
