/*
 * Pairs an error code with a SQLSTATE string and a description, and defines shared instances with
 * empty descriptions. withDescription builds a new instance instead of changing one, so the shared
 * ones keep their empty text.
 */
package WelveVex;

/**
 * Captures a specific MySQL error that occurred by combining
 * the MySQL error number and SQLSTATE code, which uniquely 
 * identify such errors.
 */
public class SqlErrorCode
{
    public static final int NO_ERROR_CODE = -1;

    public static SqlErrorCode GENERAL_ERROR =            new SqlErrorCode(1003, "HY000", "");
    public static SqlErrorCode OUT_OF_MEMORY =            new SqlErrorCode(1037, "HY001", "");
    public static SqlErrorCode COMMUNICATION_FAILURE =    new SqlErrorCode(1043, "08S01", "");
    public static SqlErrorCode SYNTAX_ERROR =             new SqlErrorCode(1064, "42000", "");
    public static SqlErrorCode COMMAND_NOT_ALLOWED =      new SqlErrorCode(1148, "42000", "");
    public static SqlErrorCode UNKNOWN_COMMAND =          new SqlErrorCode(1047, "08S01", "");
    public static SqlErrorCode NOT_IMPLEMENTED =          new SqlErrorCode(1314, "0A000", "");
    public static SqlErrorCode ACCESS_DENIED =            new SqlErrorCode(1045, "28000", "");
    public static SqlErrorCode CANNOT_CONNECT =           new SqlErrorCode(2001, "42000", "");
    public static SqlErrorCode OPERATION_NOT_ALLOWED =    new SqlErrorCode(1149, "42000", "");

    private int errorCode;
    private String sqlState;
    private String description;

    public SqlErrorCode(int errorCode, String sqlState, String description)
    {
        this.errorCode = errorCode;
        this.sqlState = sqlState;
        this.description = description;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getSqlState()
    {
        return this.sqlState;
    }

    public String getDescription()
    {
        return this.description;
    }

    public SqlErrorCode withDescription(String description)
    {
        // Example: SYNTAX_ERROR.withDescription(msg) keeps code 1064 and state 42000, carries msg,
        // and leaves SYNTAX_ERROR unchanged.
        return new SqlErrorCode(errorCode, sqlState, description);
    }
    
    /**
     * Returns the message of the given exception.
     */
    public static String messageOf(Exception ex)
    {
        // Returns null when the exception has no message; a null exception throws
        // NullPointerException.
        return ex.getMessage();
    }
    
}
