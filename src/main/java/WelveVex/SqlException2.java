package WelveVex;

/**
 * Runtime exception carrying an error code.
 */
@SuppressWarnings("serial")
public class SqlException2 extends RuntimeException
{
  /** Some errors may not have an associated code (e.g., user generated). */
  public static final int UNKNOWN_CODE = -1;

  /**
   * Codes up to MAX_USER_CODE are user codes, and 700 is the default for exceptions that are not
   * SqlException2.
   */
  public static final int NO_ERROR = 0;

  public static final int MAX_USER_CODE = 699;

  public static final int DEFAULT_ERROR_CODE = 700;

  /** Diagnostics code associated */
  private int errorCode = NO_ERROR;



  /**
   * Formats a message from the cause.
   */
  public static String messageOf (Throwable cause)
  {
    return cause.getMessage();
  }


  /**
   * Computes display message, optionally trimmed of surrounding whitespace.
   */
  public static String trimmedMessage (Throwable cause, boolean inSql)
  {
    String message = messageOf (cause);
    // Trims only space, tab, CR and LF, and only when inSql is true. A message made entirely of
    // whitespace becomes "".
    if (message != null && inSql)
    {
      int first = 0;
      int last = message.length() - 1;
      while (first <= last
          && (message.charAt(first) == ' '
            || message.charAt (first) == '\t'
            || message.charAt (first) == '\r'
            || message.charAt (first) == '\n'))
      {
          ++first;
      }
      while (first <= last
          && (message.charAt(last) == ' '
            || message.charAt (last) == '\t'
            || message.charAt (last) == '\r'
            || message.charAt (last) == '\n'))
      {
          --last;
      }
      if (first > last) message = "";
      else message = message.substring(first, last + 1);
    }
    return message;
  }


  /**
   * Extracts the error code from a {@link SqlException2}.
   */
  public static int errorCodeOf (Throwable cause)
  {
    return codeFor (cause);
  }


/**
 * Returns the SQLError code of an exception
 */
  private static int codeFor(Throwable cause) {
      int code;
      if (cause instanceof SqlException2) {
          code = ((SqlException2)cause).getErrorCode();
      } else {
          code = DEFAULT_ERROR_CODE;
      }
      return code;
  }


  /**
   * Returns the SQL message of an exception
   */
  private static String messageFor (Throwable cause)
  {
    if (cause instanceof SqlException2)
    {
       return ((SqlException2) cause).getMessage();
    }
    return "System error: " + messageOf (cause);
  }


  /**
   * Conversion constructor.
   *
   * @param cause The exception that is the cause of this exception.
   * @param code the error code.
   * @param message the message.
   */
  public SqlException2(Throwable cause, int code, String message)
  {
    super (message, cause);
    errorCode = code;
  }


  /**
   * Constructor for top level exception message, without the cause.
   *
   * @param code the error code.
   * @param message the message.
   */
  public SqlException2(int code, String message)
  {
    this (null, code, message);
  }


  /**
   * Constructor for a top level exception message, without the cause.
   *
   * @param message is the message.
   */
  public SqlException2(String message)
  {
    this (NO_ERROR, message);
  }


  /**
   * Conversion constructor.
   *
   * @param cause The exception that is the cause of this exception.
   * @param message the message.
   */
  public SqlException2(Throwable cause, String message)
  {
    // The code is taken from the cause: it is copied from a SqlException2, and otherwise
    // DEFAULT_ERROR_CODE is used.
    this (cause, codeFor(cause), message);
  }


  /**
   * Conversion constructor.
   *
   * @param cause The exception that is the cause of this exception.
   */
  public SqlException2(Throwable cause)
  {
    // Non-SqlException2 causes get a "System error: " prefix.
    this (cause, messageFor(cause));
  }


  public int getErrorCode()
  {
    return errorCode;
  }
}
