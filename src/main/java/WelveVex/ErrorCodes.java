/*
 * Maps numeric error codes to fixed English messages and wraps those messages in plain Exceptions.
 * The codes fall into bands by area: 1xx for command execution, 2xx for the connection, 3xx for
 * the data reader, 4xx for SQL and table schema rules, and 450 for offline mode.
 */
package WelveVex;

class ErrorCodes
{
  static final int ERR_CODE_100 = 100;
  static final int ERR_TIMEOUT = 101;

  static final int ERR_ALREADY_OPEN = 200;
  static final int ERR_CONNECTION_CLOSED = 201;
  static final int ERR_CODE_202 = 202;
  static final int ERR_CODE_203 = 203;
  static final int ERR_CODE_210 = 210;
  static final int ERR_CODE_220 = 220;
  static final int ERR_NO_CONNECTION = 240;

  static final int ERR_READER_CLOSED = 300;
  static final int ERR_NO_READ = 301;
  static final int ERR_PAST_LAST = 302;
  static final int ERR_CODE_311 = 311;
  static final int ERR_CODE_312 = 312;
  static final int ERR_CODE_313 = 313;
  static final int ERR_CODE_314 = 314;

  static final int ERR_CODE_400 = 400;
  static final int ERR_FUNCTION_UNRESOLVED = 401;
  static final int ERR_JOIN_UNSUPPORTED = 402;
  static final int ERR_ORDERBY_REQUIRED = 403;
  static final int ERR_RENAME_UNSUPPORTED = 404;
  static final int ERR_PRIMARY_KEY_REQUIRED = 405;
  static final int ERR_AUTOINC_NOT_KEY = 406;
  static final int ERR_MULTIPLE_AUTOINC = 407;
  static final int ERR_AUTOINC_NOT_INTEGER = 408;
  static final int ERR_MULTIPLE_PRIMARY_KEY = 409;

  static final int ERR_OFFLINE = 450;

  static final int ERR_CODE_500 = 500;

  /**
   * Returns the given exception unchanged; no wrapping takes place.
   */
  static Exception wrapException(Exception issue)
  {
    return issue;
  }

  /**
   * Only the message text goes into the exception, so the numeric code is not kept on it.
   */
  static Exception createException(int errorCode) {
    return new Exception(getMessage(errorCode));
  }

  /**
   * The detail follows a colon with no space, e.g. code 201 with detail x gives "Cannot execute a
   * command on a closed connection.:x".
   */
  static Exception createExceptionWithDetail(int errorCode, String detail) {
    return new Exception(getMessage(errorCode) + ":" + detail);
  }

  /**
   * Codes with no case of their own, such as 311 to 314 and 400, skip the switch and reach the
   * final return.
   */
  static String getMessage(int errorCode) {
    switch (errorCode)
    {
    case 240:
      return "You must specify a connection object before executing the command.";
    case 220:
      return "";
    case 210:
      return "";
    case 101:
      return "The command could not be executed within the specified timeout.";
    case 100:
      return "";
    case 200:
      return "The connection is already open.";
    case 201:
      return "Cannot execute a command on a closed connection.";
    case 202:
      return "";
    case 203:
      return "";

    case 300:
      return "Cannot read a closed data reader.";
    case 301:
      return "Cannot access values on result set without calling Read() at least once.";
    case 302:
      return "Cannot read past the last record in the result set.";

    case 401:
      return "Unable to resolve the function name.";
    case 402:
      return "Cannot execute the command. SQL join is not supported.";
    case 403:
      return "SQL Server requires OrderBy clause to be set when Limit is used.";
    case 404:
      return "The cache database selected does not support for renaming a table.";
    case 405:
      return "The primary key must be specified to make changes."; case 406:
      return "The auto-increment field must be a primary key."; case 407:
      return "The table can only have one auto-increment field."; case 408:
      return "The auto-increment field must be an integer."; case 409:
      return "The table can only have one primary key when there is a auto-increment field.";
    case 450:
      return "The specified command cannot be executed when offline.";
    // Case 500 has no statements, so it falls out of the switch to the same final return.
    case 500:
    }

    return "";
  }
}
