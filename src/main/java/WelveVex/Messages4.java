/*
 * Holds fixed English texts for error and status messages, plus small builders that put a caller's
 * name, number or SQL text into a sentence. Each builder returns a new String and throws nothing.
 * Most builders first turn a null text argument into an empty string, so the quotes still close
 * around nothing. The int builders need no such step, since Java concatenation prints any int in
 * decimal.
 */
package WelveVex;

class Messages4 {
    /**
     * These fields are public static but not final, so they are not compile-time constants:
     * callers read the current value at run time instead of having it copied into their own class,
     * and an assignment anywhere in the package changes the text for every later reader.
     */
    public static String EMPTY_VARIABLE_NAME = "The variable name cannot be empty.";
    public static String UNKNOWN_COMMAND = "Unknown command.";
    public static String CONNECTION_NOT_OPEN = "The connection is not open.";
    public static String EMPTY_DATABASE_NAME = "The database name cannot be empty.";
    public static String EMPTY_CONNECTION_STRING = "The connection string cannot be empty.";
    public static String EMPTY_PROVIDER_PREFIX = "The provider prefix cannot be empty.";
    public static String NULL_CONNECTION = "The connection cannot be null.";
    public static String NULL_PROPERTY_BAG = "The property bag cannot be null.";
    public static String NULL_SQL_TEXT = "The SQL text cannot be null.";
    public static String NULL_PROCEDURE_NAME = "The procedure name cannot be null.";
    public static String NULL_FUNCTION_NAME = "The function name cannot be null.";
    public static String NULL_PARAMETERS = "The parameters cannot be null.";
    public static String NULL_SCHEMA_DATABASE = "The schema database cannot be null.";
    public static String NO_DATABASE_SELECTED = "No database selected.";
    public static String DATABASE_CHANGED = "Database Changed.";
    public static String NO_PREPARED_STATEMENT = "No prepared SQL statement.";
    /**
     * The embedded CRLF pairs split the message across lines, so a client that shows it line by
     * line displays the SET and CALL example as two separate lines after the "For example," line.
     */
    public static String UNNAMED_PROCEDURE_PARAMETERS = "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)";
    public static String INVALID_PARAMETER_TYPE = "The type of the parameters specified is not valid.";
    public static String INVALID_PARAMETER_COUNT = "The number of parameters specified is not valid.";
    public static String HANDSHAKE_REQUIRED = "Handshake is necessary for communication.";
    public static String COLUMN_INDEX_NOT_SUPPORTED = "The column index is not supported from nonquery result.";
    public static String STATEMENT_NOT_PREPARED = "The statement is not prepared.";
    public static String NO_CURRENT_ROW = "No current row.";
    public static String INVALID_ROW_PACKET = "Invalid row packet.";
    public static String INVALID_COLUMN_COUNT = "Invalid column count.";
    public static String INVALID_PACKET_HEADER = "Invalid packet header.";
    public static String INVALID_PACKET_SIZE = "Invalid packet size.";
    public static String INVALID_HANDSHAKE_AUTH_PACKET = "Invalid handshake authentication packet.";
    public static String UNSUPPORTED_PROTOCOL_VERSION = "The protocol version must greater than 4.1.";
    public static String UNSUPPORTED_PROTOCOL = "The driver supports only version 10 of the protocol.";
    public static String INVALID_AUTH_SWITCH_PACKET = "Invalid authentication switch request packet";
    public static String EOF_PACKET_EXPECTED = "Expect an EOF packet.";
    public static String INVALID_RESPONSE_PACKET = "Invalid response packet from server.";
    public static String NO_RESPONSE_PACKET = "No expected response packet from server.";
    public static String HANDSHAKE_PACKET_ERROR = "Error creating handshake initialization packet.";
    public static String EOF_PACKET_ERROR = "Error creating EOF packet.";
    public static String FIELD_PACKET_ERROR = "Error creating field packet.";
    public static String DATA_PACKET_ERROR = "Error creating data packet.";
    public static String RESULT_HEADER_PACKET_ERROR = "Error creating result set header packet.";
    public static String CANNOT_LIST_FIELDS = "Cannot list fields for table";
    public static String OPERATION_TIMED_OUT = "The operation timed out.";
    public static String EMPTY_STATEMENT = "Empty statement.";
    public static String SYNTAX_ERROR = "Syntax error.";
    public static String PRIMARY_KEY_ONLY_CRITERIA = "The primary key must be the only criteria of SQL statement.";
    public static String MISSING_LIKE_OR_WHERE = "LIKE or WHERE clause is missing.";
    public static String MISSING_FROM = "FROM clause is missing.";
    public static String PARAMETER_COUNT_MISMATCH = "The input parameter counts do not match.";
    public static String NO_ROUTINE_DEFINITION = "No 'PROCEDURE' or 'FUNCTION' defines.";
    public static String NULL_DATA_PACKET = "The data packet cannot be null.";
    public static String STREAM_READ_ERROR = "Cannot read bytes from the stream.";
    public static String STREAM_WRITE_ERROR = "Cannot write bytes to the stream.";
    public static String NO_PARSER_OR_STATEMENT = "No parser or statement.";
    public static String STREAM_MODE_EXPECTED = "The stream mode is expected.";

    /**
     * With a null name the result is "The database '' already exists.", keeping the quoted slot
     * present but empty.
     */
    public static String databaseExists(String name) {
        if (name == null) name = "";
        return "The database '" + name + "' already exists.";
    }

    /**
     * There is no null check here, so string concatenation puts the four letters null between the
     * quotes when name is null.
     */
    public static String privilegeExists(String name) {
        return "A privilege for the database '" + name + "' already exists.";
    }

    public static String unknownDatabase(String name) {
        if (name == null) name = "";
        return "Unknown database '" + name + "'";
    }

    public static String unknownProcedure(String name) {
        if (name == null) name = "";
        return "Unknown store procedure '" + name + "'";
    }

    public static String packetNotSupported(String name) {
        if (name == null) name = "";
        return "The packet '" + name + "' is not supported.";
    }

    /**
     * The command number is appended in decimal, e.g. cmd 3 gives "The command '3' is not
     * supported.".
     */
    public static String commandNotSupported(int cmd) {
        return "The command '" + cmd + "' is not supported.";
    }

    public static String functionNotSupported(String name) {
        if (name == null) name = "";
        return  "The function '" + name + "' is not supported.";
    }

    public static String statementNotSupported(String name) {
        if (name == null) name = "";
        return "The SQL statement '" + name + "' is not supported.";
    }

    public static String typeIdNotSupported(int id) {
        return "The data type '" + id + "' is not supported.";
    }

    /**
     * Like privilegeExists, a null name is not replaced and so prints as null inside the quotes.
     */
    public static String typeNameNotSupported(String name) {
        return "The data type '" + name + "' is not supported.";
    }

    public static String unrecognizedKeyword(String name) {
        if (name == null) name = "";
        return "Unrecognized keyword: '" + name + "'.";
    }

    public static String unrecognizedTypeName(String name) {
        if (name == null) name = "";
        return "Unrecognized type name: '" + name + "'.";
    }

    public static String variableNotFound(String name) {
        if (name == null) name = "";
        return "The variable '" + name + "' cannot be found.";
    }

    public static String tableNotFound(String name) {
        if (name == null) name = "";
        return "The table '" + name + "' cannot be found.";
    }

    /**
     * Each argument defaults to empty on its own. The column comes first in the sentence even
     * though table is the first parameter, so callers must pass table then column.
     */
    public static String columnNotFound(String table, String column) {
        if (table == null) table = "";
        if (column == null) column = "";
        return "The column ' " + column + "' cannot be found in table '" + table + "'.";
    }

    public static String parameterMissing(String param) {
        if (param == null) param = "";
        return "The parameter '" + param + "' is missed.";
    }

    public static String resultColumnNotFound(String name) {
        if (name == null) name = "";
        return "The column ' " + name + "' cannot be found in result.";
    }

    /**
     * The SQL text is placed between the quotes exactly as given, and the sentence names
     * ServerInfo.PRODUCT_VERSION as the manual to consult.
     */
    public static String syntaxError(String sql) {
        if (sql == null) sql = "";
        return "There is an error in the SQL syntax; check the manual that corresponds to your " +
            ServerInfo.PRODUCT_VERSION + " for the right syntax for SQL '" + sql + "'.";
    }

    /**
     * A negative index keeps its sign, e.g. -1 gives "The index '-1' is out of range.".
     */
    public static String indexOutOfRange(int index) {
        return "The index '" + index + "' is out of range.";
    }

    public static String operationDenied(String operation) {
        if (operation == null) operation = "";
        return "The operation '" + operation + "' is denied by server.";
    }

    /**
     * Builds the account in 'user'@'host' form. A null host becomes the wildcard %, and a null
     * user becomes empty. A non-null message is appended right after the closing period with no
     * space added, e.g. host "h", user "u", message " X" gives "Access denied for user 'u'@'h'.
     * X".
     */
    public static String accessDenied(String host, String user, String message) {
        StringBuilder buf = new StringBuilder();

        if (user == null) user = "";
        if (host == null) host = "%";

        buf.append("Access denied for user '").append(user).append("'@");
        buf.append("'").append(host).append("'.");
        if (message != null) buf.append(message);

        return buf.toString();
    }

    /**
     * The null check is written inline here but gives the same result as the other builders: a
     * null SQL yields "Failure executing the SQL statement ''.".
     */
    public static String executionFailure(String sql) {
        return "Failure executing the SQL statement '" + (sql == null ? "" : sql) + "'.";
    }
}
