/*
 * Message catalogue for data access errors and log text. Each public String constant serves as a
 * default-bundle key and holds an English message with {0}-style placeholders. The constructor
 * maps every such key to the text that resolve returns. format and createException pass a key to
 * MessageFormatter with the shared INSTANCE as resolver. The SQLException helpers wrap errors for
 * JDBC callers.
 */
package WelveVex;

import java.util.Hashtable;

public class SqlErrors implements StringResolver {

    /**
     * Callers see the text from the constructor's put entry rather than this value, because
     * resolve looks the value up as a key; a wording change has to be made in both places.
     */
    public static final String CONNECTION_NOT_OPEN            = "The '{0}' connection is not opened";
    public static final String DATA_CONNECTION_REQUIRED       = "The IDataConnection must be set.";
    public static final String CONNECTION_OPEN_FAILED         = "The '{0}' connection open failed: {1}";
    public static final String DATA_TYPE_NOT_SUPPORTED        = "The '{0}' data type is not supported.";
    public static final String QUERY_EMPTY                    = "The query string is empty.";
    public static final String MERGE_NOT_SUPPORTED                    = "The merge operation is not supported in {0} data base.";
    public static final String DROP_TABLE_NOT_SUPPORTED                    = "The drop table operation is not supported in {0} data base.";
    public static final String CREATE_TEMP_TABLE_NOT_SUPPORTED                    = "The create temp table operation is not supported in {0} data base.";
    public static final String OPERATION_NOT_SUPPORTED  = "'{0}' operation is not supported in '{1}' database.";
    public static final String TEMP_TABLE_CREATE_FAILED = "Failed to create the temp table '{0}'. Error message: [{1}].";
    /**
     * Three placeholders in order: temp table, target table, error message;
     * format(TEMP_TABLE_MERGE_FAILED, a, b, e) fills them in that order.
     */
    public static final String TEMP_TABLE_MERGE_FAILED  = "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].";
    public static final String DROP_TABLE_EXECUTED      = "Executed query: DROP TABLE [{0}].";
    public static final String DROP_TABLE_FAILED        = "Failed to drop table [{0}]. Error message: [{1}].";
    /**
     * Placeholders in order: value, column, type.
     */
    public static final String VALUE_NOT_SUITABLE       = "The value [{0}] for column [{1}] is not suitable for type: [{2}].";
    public static final String PREPARED_PARAMETERS      = "Prepared Parameters: {0}.";
    public static final String PARAMETER_DESCRIPTION    = "[Parameter Column:{0}, DataType:{1}, Value:{2}]";
    public static final String TRANSACTION_STARTED      = "Started transaction";
    public static final String TRANSACTION_ENDED        = "Ended transaction";
    public static final String MERGE_EXECUTING          = "Executing merge from [{0}] to [{1}]";
    public static final String BATCH_NOT_SUPPORTED      = "Cache server or cache driver does not support batch operations. Using single statements.";
    public static final String COLUMN_NAME_MISMATCH     = "Column name '{0}' does not match the name '{1}' found in the cache.";
    public static final String COLUMN_TYPE_MISMATCH     = "Column {0} datatype '{1}' does not match the datatype found in the cache.";
    public static final String COLUMN_SIZE_MISMATCH     = "Column {0} size ({1}) does not match the column size found in the cache ({2}).";
    public static final String DDL_TYPE_NOT_SUPPORTED   = "The data type {0} is not supported in DDL statement.";


    public static final String DATE_OUT_OF_RANGE = "Data time [{0}] does not fall within the expected range.";
    public static final String PROVIDER_ACCESS_DROP_NOT_SUPPORTED = "Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.";
    
    public static final String SYSTEM_TABLE_NOT_SUPPORTED = "The '{0}' system table does not support.";
    public static final String METADATA_QUERY_NOT_SUPPORTED = "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.";
    
    /**
     * Every static helper resolves through this one instance, built when the class loads.
     */
    public static SqlErrors INSTANCE = new SqlErrors();

    /**
     * Filled only in the constructor and read only by resolve afterwards; a constant added without
     * a put entry resolves to its own text.
     */
    private Hashtable<String, String> localizedMessages = null;

    /**
     * Each put uses the constant as key; all but CONNECTION_NOT_OPEN map to identical text, and
     * that entry capitalizes Connection.
     */
    protected SqlErrors() {
        localizedMessages = new Hashtable<String, String>();
        localizedMessages.put(CONNECTION_NOT_OPEN, "The '{0}' Connection is not opened");
        localizedMessages.put(DATA_CONNECTION_REQUIRED, "The IDataConnection must be set.");
        localizedMessages.put(CONNECTION_OPEN_FAILED, "The '{0}' connection open failed: {1}");
        localizedMessages.put(DATA_TYPE_NOT_SUPPORTED, "The '{0}' data type is not supported.");
        localizedMessages.put(QUERY_EMPTY, "The query string is empty.");
        localizedMessages.put(MERGE_NOT_SUPPORTED, "The merge operation is not supported in {0} data base.");
        localizedMessages.put(DROP_TABLE_NOT_SUPPORTED, "The drop table operation is not supported in {0} data base.");
        localizedMessages.put(CREATE_TEMP_TABLE_NOT_SUPPORTED, "The create temp table operation is not supported in {0} data base.");
        localizedMessages.put(OPERATION_NOT_SUPPORTED, "'{0}' operation is not supported in '{1}' database.");
        localizedMessages.put(TEMP_TABLE_CREATE_FAILED, "Failed to create the temp table '{0}'. Error message: [{1}].");
        localizedMessages.put(TEMP_TABLE_MERGE_FAILED, "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].");
        localizedMessages.put(DROP_TABLE_EXECUTED, "Executed query: DROP TABLE [{0}].");
        localizedMessages.put(DROP_TABLE_FAILED, "Failed to drop table [{0}]. Error message: [{1}].");
        localizedMessages.put(VALUE_NOT_SUITABLE, "The value [{0}] for column [{1}] is not suitable for type: [{2}].");
        localizedMessages.put(PREPARED_PARAMETERS, "Prepared Parameters: {0}.");
        localizedMessages.put(PARAMETER_DESCRIPTION, "[Parameter Column:{0}, DataType:{1}, Value:{2}]");
        localizedMessages.put(TRANSACTION_STARTED, "Started transaction");
        localizedMessages.put(TRANSACTION_ENDED, "Ended transaction");
        localizedMessages.put(MERGE_EXECUTING, "Executing merge from [{0}] to [{1}]");
        localizedMessages.put(BATCH_NOT_SUPPORTED, "Cache server or cache driver does not support batch operations. Using single statements.");
        localizedMessages.put(COLUMN_NAME_MISMATCH, "Column name '{0}' does not match the name '{1}' found in the cache.");
        localizedMessages.put(COLUMN_TYPE_MISMATCH, "Column {0} datatype '{1}' does not match the datatype found in the cache.");
        localizedMessages.put(COLUMN_SIZE_MISMATCH, "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
        localizedMessages.put(DATE_OUT_OF_RANGE, "Data time [{0}] does not fall within the expected range.");
        localizedMessages.put(DDL_TYPE_NOT_SUPPORTED, "The data type {0} is not supported in DDL statement.");
        localizedMessages.put(PROVIDER_ACCESS_DROP_NOT_SUPPORTED, "Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.");
        localizedMessages.put(SYSTEM_TABLE_NOT_SUPPORTED, "The '{0}' system table does not support.");
        localizedMessages.put(METADATA_QUERY_NOT_SUPPORTED, "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.");
    }

    @Override
    public String resolve(String bundle, String text) {
        String message = text;
        // Only the default bundle is looked up; any other bundle, a key with no entry, or a blank
        // entry gives back the text unchanged. For example, resolve(DEFAULT_BUNDLE,
        // CONNECTION_NOT_OPEN) returns the entry with the capital C.
        if (bundle.equals(MessageFormatter.DEFAULT_BUNDLE)) {
            String localizedMsg = localizedMessages.get(text);
            if (!StringUtils2.isBlank(localizedMsg)) { message = localizedMsg; }
        }
        return message;
    }


    /**
     * MessageFormatter resolves the key through INSTANCE and fills the placeholders from
     * formatParams.
     */
    public static String format(String key, Object... formatParams) {
        return MessageFormatter.format(INSTANCE, key, formatParams);
    }

    /**
     * Alias of format with the same arguments and result.
     */
    public static String formatMessage(String key, Object... formatParams) {
        return format(key, formatParams);
    }

    /**
     * The error's code is the qualifier with "DataAccess" appended, e.g. "Sql" gives
     * "SqlDataAccess".
     */
    public static DatabaseException createException(String qualifier, String key, Object... formatParams) {
        // The bundle name is built by getBundleName; a null qualifier gives nullDataAccess through
        // string concatenation.
        return MessageFormatter.createException(INSTANCE, getBundleName(qualifier), key, formatParams);
    }

    /**
     * Alias of createException with the same arguments and result.
     */
    public static DatabaseException create(String qualifier, String key, Object... formatParams) {
        return createException(qualifier, key, formatParams);
    }

    /**
     * An SQLException with the message, for the JDBC classes.
     */
    public static java.sql.SQLException createSqlException(String message) {
        return new java.sql.SQLException(message);
    }

    /**
     * The error as an SQLException: an SQLException as it is, a DatabaseException with its SQL
     * state, any other error with its message; the error is kept as the cause. No error gives null.
     */
    public static java.sql.SQLException toSqlException(Exception ex) {
        if (ex == null) {
            return null;
        }
        if (ex instanceof java.sql.SQLException) {
            return (java.sql.SQLException)ex;
        }
        // A null message falls back to the class name, so the result always has text: an
        // IllegalStateException with no message becomes an SQLException whose message is
        // java.lang.IllegalStateException.
        String message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();
        if (ex instanceof DatabaseException) {
            return new java.sql.SQLException(message, ((DatabaseException)ex).getSqlState(), ex);
        }
        return new java.sql.SQLException(message, ex);
    }

    private static String getBundleName(String base) {
        // Plain suffix concatenation with no separator.
        return base + "DataAccess";
    }
}
