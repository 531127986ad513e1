package WelveVex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The base class for all real db classes.
 */
public abstract class BaseDatabase
        implements Connection3, ConnectionContext4, ExpressionEvaluator, RowHandler3 {

    /**
     * The constant used to indicate there is not any value.
     * */
    public static final int NO_VALUE = -1;

    /**
     * The boolean type code.
     * */
    public static final int BOOLEAN_TYPE = 16;

    /** Read Uncommitted. */
    public static final int ISOLATION_READ_UNCOMMITTED = 0x100;
    /** Read Committed. */
    public static final int ISOLATION_READ_COMMITTED = 0x1000;
    /** Repeatable Read. */
    public static final int ISOLATION_REPEATABLE_READ = 0x10000;
    /** Serializable. */
    public static final int ISOLATION_SERIALIZABLE = 0x100000;
    /** Snapshot. */
    public static final int ISOLATION_SNAPSHOT = 0x1000000;

    /** The internal supported `TypeCode` value for the unsigned byte. */
    public static final int UNSIGNED_TINYINT_TYPE = 994;

    /** The internal supported `TypeCode` value for the unsigned short. */
    public static final int UNSIGNED_SMALLINT_TYPE = 1005;

    /** The internal supported `TypeCode` value for the unsigned integer. */
    public static final int UNSIGNED_INTEGER_TYPE = 1004;

    /** The internal supported `TypeCode` value for the unsigned big integer. */
    public static final int UNSIGNED_BIGINT_TYPE = 995;

    /** The named value for the unsigned byte. */
    public static final String UNSIGNED_TINYINT_NAME = "UNSIGNED TINYINT";

    /** The named value for the unsigned short. */
    public static final String UNSIGNED_SMALLINT_NAME = "UNSIGNED SMALLINT";

    /** The named value for the unsigned integer. */
    public static final String UNSIGNED_INTEGER_NAME = "UNSIGNED INTEGER";

    /** The named value for the unsigned big integer. */
    public static final String UNSIGNED_BIGINT_NAME = "UNSIGNED BIGINT";

    /** The named value for the data source data types. */
    public static final String DATA_SOURCE_TYPE_NAME = "RealDbDataSourceDataType";

    /**
     * Bit mask flag.
     * */
    public static final int BIT_1 = 0x01;
    /**
     * Bit mask flag.
     * */
    public static final int BIT_2 = 0x02;
    /**
     * Bit mask flag.
     * */
    public static final int BIT_4 = 0x04;
    /**
     * Bit mask flag.
     * */
    public static final int BIT_8 = 0x08;
    /**
     * Bit mask flag.
     * */
    public static final int BIT_16 = 0x10;

    /**
     * Mode flag 1.
     * */
    public static final int MODE_1 = 0x01;
    /**
     * Mode flag 2.
     * */
    public static final int MODE_2 = 0x02;
    /**
     * Mode flag 4.
     * */
    public static final int MODE_4 = 0x04;

    protected static final String TO_UPPER_CASE = "ToUpper";
    protected static final String TO_LOWER_CASE = "ToLower";

    /** UTC time zone */
    protected final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
    /** UTC Calendar */
    protected final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * The read lock table.
     * */
    public static final int LOCK_READ = 1;
    /**
     * The write lock table.
     * */
    public static final int LOCK_WRITE = 2;
    /**
     * The exclusive lock table.
     * */
    public static final int LOCK_EXCLUSIVE = 4;

    /**
     * The IN parameter type.
     */
    public static final int PARAM_MODE_IN = 1;

    /**
     * The IN/OUT parameter type.
     */
    public static final int PARAM_MODE_INOUT = 2;

    /**
     * The RETURN parameter type.
     */
    public static final int PARAM_MODE_RETURN = 5;

    /**
     * Transfer mode 1.
     * */
    public static final int TRANSFER_MODE_1 = 1;
    /**
     * Transfer mode 2.
     * */
    public static final int TRANSFER_MODE_2 = 2;
    /**
     * Transfer mode 4.
     * */
    public static final int TRANSFER_MODE_4 = 4;

    /**
     * Check1.
     * */
    public static final int CHECK_MODE_1 = 1;
    /**
     * Check2.
     * */
    public static final int CHECK_MODE_2 = 2;

    /**
     * Low level tracing.
     */
    public static int VERBOSITY_LOW = 1;

    /**
     * Medium level tracing.
     */
    public static int VERBOSITY_MEDIUM = 2;

    /**
     * High level tracing.
     */
    public static int VERBOSITY_HIGH = 3;

    /**
     * The provider name
     *
     * @return the provider name
     */
    public abstract String getProviderName();

    /**
     * The capabilities of the connection. Created on first use.
     */
    protected QueryOptions capabilities = null;

    /**
     * The {@code IDataConnection} used to set connection string and properties
     */
    protected ConfigSource dataConnection = null;

    /**
     * Indicates if date times are stored as GMT.
     */
    protected boolean storeGmtDateTime;

    /**
     * Indicates the autocommit
     */
    protected boolean autoCommit = false;

    /**
     * The driver.
     */
    protected DatabaseDialect driver = null;

    /**
     * Prepares the SQL queries.
     */
    protected QualifierStrippingDataAccess queryBuilder = null;

    /** Store value as case sensitive. */
    protected boolean storeValueCaseSensitive;
    /** Use unicode strings. */
    protected boolean useUnicodeString = true;

    /**
     * The extra flags.
     * */
    protected int flags = 0;

    /**
     * The case converter for identifiers.
     */
    protected SqlSyntax identifierCase = null;

    /**
     * The max name length supported by the database.
     * */
    protected int maxNameLength = -1;

    /** The type informations. */
    private Vector typeInfos;

    /** Handles the table synchronization tasks */
    private ExpressionEvaluator transferHandler;

    /**
     * The connection used to access real db.
     */
    public Connection connection = null;

    /**
     * CommandTimeout
     */
    private int commandTimeout = 30;

    /**
     * The transaction isolation level.
     */
    private int isolationLevel = -1;

    /** Handles the batch commands. */
    private RowHandler3 batchManager;

    /** The custom logger object. */
    private Object customLogger;

    /** The method which must be called before connecting. */
    private MessageHandler connectionHook;

    /** The connection parameter's hash table. */
    private Hashtable properties = null;

    /**
     * This is a temporary field for logging statements.
     * */
    private StringBuilder logBuffer;

    /**
     * The server version used by this connection.
     */
    private DatabaseVersion serverVersion;

    /**
     * Tracks the connection.
     */
    protected boolean ownsConnection;

    /**
     * Tracks the transaction.
     */
    protected boolean ownsTransaction;

    /** The table affected by the last update command. */
    private TableReference lastResultSetTable;

    /** Stores the parent connection. */
    private BaseDatabase parent;

    /**
     * The data base connection that inherits the connection from the base connection.
     *
     * @return the data connection. could be null.
     */
    public ConfigSource getDataConnection() {
        // Every accessor that checks getParent2() first forwards to the parent and never reads
        // this instance's own state, so a child instance shares the connection, the settings and
        // the logging of its parent.
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getDataConnection();
        }
        return dataConnection;
    }

    /**
     * The max name length supported by the database.
     * */
    public int getMaxNameLength() {
        return maxNameLength;
    }

    /**
     * Converts time values to {@code java.sql.Time}; other values are returned as they are.
     */
    public Object convertValue(Object value, int dataType, int timeZoneOffset) throws Exception {
        final Object result;
        // A TimeValue4 always becomes a Time. A DateTimeValue becomes one only for TIME targets,
        // after it is moved to universal time, so its UTC hour is kept.
        if (value instanceof TimeValue4) {
            TimeValue4 date = (TimeValue4) value;
            result = new Time(date.getHour(), date.getMinute(), date.getSecond());
        } else if (dataType == Types.TIME && value instanceof DateTimeValue) {
            DateTimeValue date = ((DateTimeValue) value).toUniversal();
            result = new Time(date.getHours(), date.getMinutes(), date.getSeconds());
        } else {
            result = value;
        }
        return result;
    }

    protected BaseDatabase(ConfigSource dataConnection) {
        this.dataConnection = dataConnection;
    }

    /**
     * Reads the TABLE_CATALOG column
     *
     * @param reader The reader indicating the result set.
     * @return The catalog, if exists, or null.
     */
    protected String getTableCatalog(RowReader reader) throws Exception {
        return reader.getString("TABLE_CATALOG");
    }

    /**
     * The collected log text, or null if nothing is collected.
     */
    public String getLogText() {
        if (logBuffer == null) {
            return null;
        }
        return logBuffer.toString();
    }

    /**
     * Returns the type number used for binding; some providers do not fully conform to the JDBC standard, so this can be overridden.
     * @param type The type number.
     */
     protected int normalizeType(int type){
        return type;
    }

    /**
     * Reads the catalog column
     *
     * @param reader The reader indicating the result set.
     * @return The catalog, if exists, or null.
     */
    protected String getCatalogName(RowReader reader) throws Exception {
        return reader.getString("TABLE_CAT");
    }

    /**
     * Reads the schema column
     *
     * @param reader The reader indicating the result set.
     * @return The schema, if exists, or null.
     */
    protected String getSchemaName(RowReader reader) throws Exception {
        return reader.getString("TABLE_SCHEM");
    }

    /**
     * Reads the procedure catalog column
     *
     * @param reader The reader indicating the result set.
     * @return The catalog, if exists, or null.
     */
    protected String getProcedureCatalog(RowReader reader) throws Exception {
        return reader.getString("PROCEDURE_CAT");
    }

    /**
     * Maps the type code to a supported SQL type code
     *
     * @param typeCode the type code returned from the data access layer
     * @return the SQL type code
     */
    protected int mapSqlType(int typeCode) {
        switch (typeCode) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.BINARY:
            case Types.DECIMAL:
            // Every type code that is not listed collapses to VARCHAR. 66647 is the UUID code used
            // by getTypeName and mapTypeNameToCode.
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case 66647:
                return typeCode;
            case Types.NUMERIC:
                return Types.DECIMAL;
            case Types.REAL:
                return Types.FLOAT;
            default:
                return Types.VARCHAR;
        }
    }

    /**
     * Gets the searchable flag text for the type.
     *
     * @param typeCode the type code
     * @param value    the value
     * @return the flag text
     */
    protected String getBooleanLiteral(int typeCode, String value) {
        return "true";
    }

    /**
     * The date time format.
     *
     * @return The format for converting date times to strings.
     */
    protected String getDateTimeFormat(){
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }

    /**
     * The US date time format.
     *
     * @return The format for converting date times to strings.
     */
    protected String getDateTimeFormatUS(){
        return "MM/dd/yyyy HH:mm:ss";
    }

    /**
     * The date format.
     *
     * @return The format for converting dates to strings.
     */
    protected String getDateFormat(){
        return "yyyy-MM-dd";
    }

    /**
     * The time format.
     *
     * @return The format for converting times to strings.
     */
    protected String getTimeFormat(){
        return "HH:mm:ss";
    }

    /**
     * Gets the parameter direction.
     * @param inOut The direction text.
     * @return The direction. 0:Unknown, 1:In, 4:Out, 2:InOut.
     */
    protected int getParamDirection(String inOut) {
        if (StringUtil2.matchesIgnoreCase("IN", inOut)) {
            // The codes 1 (IN), 4 (OUT) and 2 (INOUT) follow the directions used by
            // getDirectionName. Any other text gives 0.
            return 1;
        } else if (StringUtil2.matchesIgnoreCase("OUT", inOut)) {
            return 4;
        } else if (StringUtil2.matchesIgnoreCase("INOUT", inOut) || StringUtil2.matchesIgnoreCase("IN/OUT", inOut)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Sets the query timeout of the statement
     *
     * @param statement   the statement
     * @param timeout the timeout
     */
    public void setQueryTimeout(Statement statement, int timeout) throws Exception {
        statement.setQueryTimeout(timeout);
    }

    /**
     * Applies the statement settings to a statement prepared by a bulk operation. Transfer
     * settings give their command timeout, a number is the timeout itself; without settings the
     * connection's commandtimeout is used, as for the other statements of the connection.
     *
     * @param statement the statement
     * @param settings  the statement settings, could be null.
     */
    public void applySettings(Statement statement, Object settings) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.applySettings(statement, settings);
            return;
        }
        if (settings instanceof TableTransferSettings) {
            setQueryTimeout(statement, ((TableTransferSettings) settings).commandTimeout);
        } else if (settings instanceof Number) {
            setQueryTimeout(statement, ((Number) settings).intValue());
        } else {
            setQueryTimeout(statement, commandTimeout);
        }
    }

    /**
     * Gives the execution of a cache read on this connection. With useCachedColumns the columns
     * of the result are read as soon as the statement has run, so the result keeps the columns
     * it was executed with.
     *
     * @param useCachedColumns indicates if the columns are read right after execution.
     * @return The execution.
     */
    public CachedColumnsExecution withCachedColumns(boolean useCachedColumns) {
        return new CachedColumnsExecution(useCachedColumns);
    }

    /**
     * Executes prepared statements on the connection for a cache read.
     */
    public class CachedColumnsExecution {
        private final boolean useCachedColumns;

        CachedColumnsExecution(boolean useCachedColumns) {
            this.useCachedColumns = useCachedColumns;
        }

        /**
         * Executes the statement with the parameters.
         *
         * @param command the statement from prepareQuery
         * @param ptable  the parameters, could be null.
         * @return The result.
         */
        public ResultSet2 execute(CdcReader command, ParamList ptable) throws Exception {
            ResultSet2 result = executeStatement(command, ptable, 0);
            if (useCachedColumns && result != null) {
                result.getColumns();
            }
            return result;
        }
    }

    /**
     * The settings of this connection as transfer settings: the case sensitivity of stored
     * values, the GMT storage of date times and the command timeout. Read from the connection
     * state on each call.
     *
     * @return The settings.
     */
    public TableTransferSettings getSettings() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getSettings();
        }
        TableTransferSettings settings = new TableTransferSettings();
        settings.caseSensitive = storeValueCaseSensitive;
        settings.storeGmtDateTime = storeGmtDateTime;
        settings.commandTimeout = commandTimeout;
        return settings;
    }

    /**
     * Builds the SP call SQL. A 'RETURN_VALUE' output parameter becomes the "? = " prefix.
     *
     * @param procedureName The name of the SP.
     * @param params        The parameter list.
     * @return The SQL.
     */
    protected String buildCallSql(String procedureName, ParamList params) {
        String result = null;
        String name = StringUtil2.normalize(procedureName.trim());
        // A name that already starts with "?" or "call" is taken as complete call text and is only
        // wrapped in braces.
        if (!name.startsWith("?") && !name.startsWith("call")) {
            String decl = "";
            String param = "";

            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    // Only a RETURN_VALUE parameter whose decimals is 1 or 3 becomes the "? = "
                    // prefix. Every other parameter adds one "?" placeholder. For example,
                    // RETURN_VALUE plus two inputs gives "{? = CALL proc(?,?)}".
                    if ((params.get(i).getDecimals() == 1 || params.get(i).getDecimals() == 3)
                            && (StringUtil2.equalsIgnoreCase(params.get(i).getName(), "RETURN_VALUE"))) {
                        decl = "? = ";
                    }
                    else {
                        param += "?,";
                    }
                }
                // This drops the trailing comma: "?,?," becomes "(?,?)". With no placeholders no
                // parentheses are added, so the call reads "CALL proc".
                if(!StringUtil2.isNullOrEmpty(param)){
                    param = "(" + param.substring(0, param.length() - 1) + ")";
                }
            }

            result = decl + "CALL " + procedureName + param;
        }
        else {
            result = procedureName;
        }
        return "{" + result + "}";
    }

    /**
     * Creates the schema information
     *
     * @param reader  the result set for schemas.
     * @param catalog the catalog name, if exists, or null.
     * @return The schema, or null if it belongs to another catalog.
     */
    protected SchemaDescriptor readSchemaInfo(RowReader reader, String catalog) throws Exception {
        String catalogName = getTableCatalog(reader);
        String schemaName = getSchemaName(reader);
        if (catalog == null) {
            return new SchemaDescriptor(catalogName, schemaName, null);
        }
        else if (StringUtil2.equalsIgnoreCase(catalog, catalogName)) {
            return new SchemaDescriptor(catalogName, schemaName, null);
        }
        return null;
    }

    /**
     * Creates the table information.
     *
     * @param reader  The reader indicating the result set for tables.
     * @param catalog The catalog for the tables, if set, or null.
     * @param schema  The schema for the tables, if set, or null.
     * @param view    The table type flag.
     * @return The created table.
     */
    protected TableInfo2 readTableInfo(RowReader reader, String catalog, String schema, boolean view) throws Exception {
        String catalogName = getCatalogName(reader);
        String schemaName = getSchemaName(reader);

        return new TableInfo2(catalogName, schemaName, reader.getString("TABLE_NAME"), reader.getString("TABLE_TYPE"), null, reader.getString("REMARKS"), false, null);
    }

    /**
     * Gets the column name.
     *
     * @param reader The reader indicating the result set for columns.
     * @param catalog The catalog name, if exists, or null.
     * @param schema The schema name, if exists, or null.
     * @param table The table name, if exists, or null.
     * @return The column name.
     */
    protected String readColumnName(RowReader reader, String catalog, String schema, String table) throws Exception {
        return reader.getString("COLUMN_NAME");
    }

    /**
     * Creates the column information.
     *
     * @param reader   the result set for columns.
     * @param keys     the primary key column names.
     * @param catalog  the catalog name. the catalog can be null.
     * @param schema   the schema name. the schema can be null.
     * @param table    the table name. the table can be null.
     * @return The created column.
     */
    protected ColumnInfo2 readColumnInfo(RowReader reader, List<String> keys, String catalog, String schema, String table) throws Exception {
        String catalogName = reader.getString("TABLE_CAT", catalog);
        String schemaName = reader.getString("TABLE_SCHEM", schema);
        String tableName = reader.getString("TABLE_NAME", table);
        String name = reader.getString("COLUMN_NAME");
        // -99 stands for a missing DATA_TYPE and is mapped to VARCHAR by mapSqlType. A missing
        // COLUMN_SIZE defaults to 2000.
        int type = reader.getInt("DATA_TYPE", -99);
        int normalizedType = mapSqlType(type);
        int size = reader.getInt("COLUMN_SIZE", 2000);
        String booleanTrue = getBooleanLiteral(type, "");
        List<String> metaData = new ArrayList<String>();
        metaData.add("SystemDataType");
        metaData.add(getTypeName(normalizedType));
        metaData.add("isSearchable");
        metaData.add(booleanTrue);

        boolean isComputed = StringUtil2.toBoolean(reader.getString("IS_GENERATEDCOLUMN"), false);

        return new ColumnInfo2(
                reader.getInt("ORDINAL_POSITION"), //ordinal
                catalogName,
                schemaName,
                tableName,
                name,
                normalizedType,
                0, //flags
                size, //size
                TypeHelper.getDefaultPrecision(normalizedType, size),
                reader.getInt("DECIMAL_DIGITS"),
                isComputed,
                true,
                false,
                StringUtil2.toBoolean(reader.getString("IS_NULLABLE"), (reader.getInt("NULLABLE") == 1)),
                reader.getBoolean("ISREADONLY"),
                keys.contains(name),
                StringUtil2.toBoolean(reader.getString("IS_AUTOINCREMENT"), false),
                reader.getString("REMARKS"),
                null,
                metaData);
    }

    /**
     * Creates the procedure information.
     *
     * @param reader   The reader indicating the result set for procedures.
     * @param catalog  the catalog name, if exists, or null.
     * @param schema   the schema name, if exists, or null.
     * @return The created procedure.
     */
    protected LookupSpec readProcedureInfo(RowReader reader, String catalog, String schema) throws Exception {
        String tableName = reader.getString("PROCEDURE_NAME");
        return new LookupSpec(catalog,
                StringUtil2.valueOrDefault(reader.getString("PROCEDURE_SCHEM"), schema),
                tableName,
                reader.getString("PROCEDURE_TYPE"),
                reader.getString("REMARKS"), null);
    }

    /**
     * Creates the procedure parameter information.
     *
     * @param reader     The reader indicating the result set for parameters.
     * @param catalog    the catalog name, if exists, or null.
     * @param schema     the schema name, if exists, or null.
     * @param name       the procedure name, if exists, or null.
     * @return The created procedure parameter.
     */
    protected ProcedureParamInfo readProcedureParamInfo(RowReader reader, String catalog, String schema, String name) throws Exception {
        String procedureName = reader.getString("PROCEDURE_NAME");
        String schemaName = reader.getString("PROCEDURE_SCHEM", schema);
        String parameterName = reader.getString("COLUMN_NAME");

        int type = mapSqlType(reader.getInt("DATA_TYPE", -99));
        int size = reader.getInt("COLUMN_SIZE", 2000);
        int direction = reader.getInt("COLUMN_TYPE", 0);
        return new ProcedureParamInfo(
                reader.getInt("ORDINAL_POSITION"), // ordinal
                StringUtil2.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{catalog, schemaName,
                        procedureName, parameterName}), // column identifier
                catalog, // catalog name
                schemaName, // schema name
                procedureName, // procedure name
                parameterName, // name
                direction, // parameter direction
                type, // type code
                size, // size
                TypeHelper.getDefaultPrecision(type, size),
                reader.getInt("SCALE"), // scale
                StringUtil2.toBoolean(reader.getString("IS_NULLABLE"),
                        (reader.getInt("NULLABLE") == 1)),
                false,
                getTypeName(type),
                reader.getString("REMARKS"), // comment
                null);
    }

    /**
     * Builds the SQL that reads the last identity value of the column. Returns null if not supported.
     *
     * @param column  the column name
     * @param catalog the target catalog
     * @param schema  the target schema
     * @param table   the target table
     * @return The SQL or null
     */
    protected String buildUnsupportedSql(String column, String catalog, String schema, String table) throws Exception {
        return null;
    }

    /**
     * Adds a query parameter to the statement
     *
     * @param statement the statement
     * @param param     the parameter
     * @param index     the 1 based index
     */
     protected void addQueryParam(PreparedStatement statement, ColumnValue param, int index) throws Exception {
         logMessage(StringUtil2.format("Invoking addQueryParam. Name:{0}, Value:{1}", new String[]{param.getName(), param.formatDefault()}), 5);
        Object value = convertParamValue(param, param.getLength());
        bindParameter(statement, index, null, normalizeType(param.getLength()), value, param.getDecimals());
    }

    /**
     * Adds a stored procedure parameter to the statement
     *
     * @param statement the statement
     * @param param     the parameter
     * @param desc      the parameter description from database or null
     * @param index     the 1 based index
     */
    protected void addProcedureParam(PreparedStatement statement, ColumnValue param, ProcedureParamInfo desc, int index) throws Exception {
        logMessage(StringUtil2.format("Invoking addSPParam. Name:{0}, Value:{1}", new String[]{param.getName(), param.formatDefault()}), 5);

        String paramName = param.getName();
        if (StringUtil2.isNullOrEmpty(paramName) && desc != null) {
            paramName = desc.getName();
        }
        // A parameter without a name, and without one from the metadata either, is named "p"
        // followed by its 1-based index.
        if (StringUtil2.isNullOrEmpty(paramName)) {
            paramName = "p" + index;
        }
        if (StringUtil2.isNullOrEmpty(param.getName())) {
            param.setName(paramName);
        }

        // The normalized type is used both for converting and for binding here, while
        // addQueryParam converts with the raw code.
        int type = normalizeType(param.getLength());
        bindParameter(statement, index, null, type, convertParamValue(param, type), param.getDecimals());
    }

    /**
     * Saves the Parent connection instance that this instance inherits the connection from.
     *
     * @param source The source.
     */
    protected void setParent(BaseDatabase source) {
        this.parent = source;
    }

    /** Gets the parent connection data. */
    protected BaseDatabase getParent2() {
        return parent;
    }

    /**
     * Opens the connection. If opening fails, an owned connection is closed again.
     *
     * @throws Exception if an error occurs.
     */
    @Override
    public void commit() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.commit();
            return;
        }

        try {
            // If opening fails, a connection owned by this instance is closed and cleared, so that
            // a later ensureConnected() tries a fresh open.
            openConnectionInternal(true);
        } catch (Exception e) {
            logMessageWithParams(1, "Opening connection is failed. Error:", new String[]{StringUtil2.errorMessage(e)});
            if (ownsConnection && connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                } finally {
                    this.connection = null;
                }
            }
            throw e;
        }
    }

    /**
     * Opens the connection.
     *
     * @param autoCommit reads the auto commit flag after connecting.
     */
    protected void openConnectionInternal(boolean autoCommit) throws Exception {
        KeyClassLoader loader = null;

        // A second open while the connection is still held throws an exception, so callers must
        // call disconnect() before reopening.
        if (connection != null) {
            throw new Exception("The connection is opened.");
        }

        if (connectionHook != null) {
            // The hook can supply an existing connection; this is why connection is checked for
            // null again further down. msd.autoCommit and msd.trackStatements decide whether this
            // instance owns the connection and the transaction, and so whether disconnect() closes
            // it.
            ConnectionConfig msd = new ConnectionConfig(connection);
            connectionHook.process(msd);
            connection = msd.connection;
            ownsConnection = msd.autoCommit;
            ownsTransaction = msd.trackStatements;
        } else {
            ownsConnection = true;
            ownsTransaction = true;
        }

        if (dataConnection == null) {
            throw createException("IDataConnection must be set.");
        }

        // A ConnectorConnection is turned into a ConfigSource once and replaces dataConnection, so
        // later opens read the converted settings.
        if(dataConnection instanceof ConnectorConnection) {
            dataConnection = createConnectionConfig((ConnectorConnection)dataConnection);
        }

        commandTimeout = StringUtil2.toInt(dataConnection.getProperty("commandtimeout"), 30);
        String providerName = dataConnection.getProperty("providername");
        if (StringUtil2.isNullOrEmpty(providerName)) {
            providerName = dataConnection.getProperty("cacheprovider");
        }
        String cconnstr = dataConnection.getProperty("connectionstring");
        if (StringUtil2.isNullOrEmpty(cconnstr)) {
            cconnstr = dataConnection.getProperty("cacheconnection");
        }
        driver = createDriver(providerName, cconnstr, null);

        // This assumes the default property is never null. Only a non-empty value replaces the
        // driver names.
        String altProcessors = ConnectionFactory.defaultProperties.getString(ConnectorProperty.AltQueryProcessor, "");
        if(altProcessors.length() > 0){
            String[] nms = StringUtil2.split(altProcessors, true, ';');
            driver.setDriverNames(nms);
        }

        if (connection == null) {
            String providerPath = dataConnection.getProperty("providerpath");
            if (!StringUtil2.isNullOrEmpty(providerPath)) {
               loader = KeyClassLoader.getLoader(providerPath);
            }

            Properties props = new Properties();
            if(getSchema().trace && customLogger != null){
                props.put("CustomizedLog", customLogger);
            }
            connection = driver.connect(cconnstr, loader, props);
            if (connection == null) {
                // The failure is logged only when a logger is present, but the exception is always
                // thrown.
                if(dataConnection != null && dataConnection.getLogger() != null) {
                    logMessageWithParams(1, "Create Connection failed. The connection is null. Driver: {0}.",
                            new String[]{driver.getDriverClassName()});
                }
                throw createException(StringUtil2.format("Create Connection failed. The connection is null. Driver: {0}.",
                        new String[]{driver.getDriverClassName()}));
            }
            onConnected(connection);

            // Gets the auto commit value.
            if (autoCommit && ownsTransaction) {
                this.logConnected();
                this.autoCommit = connection.getAutoCommit();
            }
        }

        // The properties are parsed only once per instance and are kept across reconnects.
        if (properties == null) {
            if (StringUtil2.isNullOrEmpty(cconnstr)) {
                properties = new Hashtable();
            } else {
                properties = createConnectionProperties(cconnstr);
            }
        }
        queryBuilder = createQueryBuilder();

        identifierCase = createIdentifierCase();
        typeInfos = createTypeInfos();

        // Indicates if date times are stored as GMT.
        storeGmtDateTime = StringUtil2.toBoolean(getConnectionSetting("storegmtdatetime"), false);

        // Indicates if the value should be stored as case sensitive value
        storeValueCaseSensitive = StringUtil2.toBoolean(getConnectionSetting("storevalueascaesensitive"), true);

        // Use unicode strings.
        useUnicodeString = StringUtil2.toBoolean(getConnectionSetting("useunicodestring"), true);

        logMessageWithParams(1, "The connection is open.", new String[0]);
    }

    /**
     * Disconnects from the database. Only an owned connection is closed.
     *
     * @throws Exception if an error occurs.
     */
    @Override
    public void disconnect() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.disconnect();
            return;
        }

        // The pending batch is cleared before the connection is closed, because its prepared
        // statement belongs to that connection.
        if (batchManager != null) {
            batchManager.finish();
        }
        try {
            if (ownsConnection) {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            }
        } finally {
            // The field is cleared even when close() throws, so the next ensureConnected() reopens
            // the connection.
            connection = null;
        }
        logMessageWithParams(1, "The connection is closed.", new String[0]);
    }

    /**
     * Tests the connection. Calls the driver's testConnection method, if the connection has one.
     *
     * @throws Exception if the test fails.
     */
    @Override
    public void begin() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.begin();
            return;
        }
        Throwable error = null;
        try {
            ensureConnected();
            logMessage("Invoking testConnection", 5);
            Method m = null;
            // testConnection is optional and is found by reflection. When the method is missing
            // the test only checks that the connection opens.
            try {
                m = connection.getClass().getMethod("testConnection");
            } catch (Throwable err) {
                // just ignore error, if method is not present
            }

            if (m != null) {
                m.invoke(connection);
            }

            logMessage("Success testConnection. ", 5);
        } catch (Throwable t) {
            // An exception thrown inside the reflected method arrives wrapped, so its cause is
            // reported instead of the wrapper.
            if (t instanceof InvocationTargetException) {
                error = t.getCause();
            } else {
                error = t;
            }
        } finally {
            if (error != null) {
                logMessage("Error testConnection. ERROR:" + StringUtil2.errorMessage(error), 5);
                throw new CryptoException("Test Connection: " + StringUtil2.errorMessage(error));
            }
        }
    }

    /**
     * Host catalog
     * */
    private String[] catalogAndSchema = null;
    public String getCurrentCatalog() throws Exception {
        // The pair is cached after the first read, including the {null, null} returned when
        // tracing is off, until this instance is discarded.
        if (this.catalogAndSchema == null) {
            this.catalogAndSchema = fetchCatalogAndSchema();
        }
        return catalogAndSchema[0];
    }

    /**
     * Host schema
     * */
    public String getCurrentSchema() throws Exception {
        if (this.catalogAndSchema == null) {
            this.catalogAndSchema = fetchCatalogAndSchema();
        }
        return catalogAndSchema[1];
    }

    /**
     * Reads catalog and schema, if tracing is enabled
     * */
    protected String[] fetchCatalogAndSchema() throws Exception {
        if(getSchema().trace) {
            return queryCatalogAndSchema();
        }
        return new String[] {null, null};
    }

    /**
     * Reads catalog and schema
     * */
    protected String[] queryCatalogAndSchema() throws Exception {
        // Both queries run on the parent's connection when a parent is set.
        Connection connection = getConnection();
        String catalogName = "catalog";
        String schemaName = "schema";

        //return catalog & schema from sys_options
        String query = "select * from sys_options";
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = connection.createStatement();
            result = statement.executeQuery(query);

            while (result.next()) {
                // The sys_options rows give the property names, "catalog" and "schema" by default.
                // Those names are then looked up in sys_connection_properties.
                if (StringUtil2.equalsIgnoreCase(result.getString("Name"), "CatalogProperty")) {
                    catalogName = StringUtil2.valueOrDefault(result.getString("Value"), catalogName);
                }

                if (StringUtil2.equalsIgnoreCase(result.getString("Name"), "SchemaProperty")) {
                    schemaName = StringUtil2.valueOrDefault(result.getString("Value"), schemaName);
                }
            }
        } catch (Exception e) {
            logMessage("Failed to get the sys_options info, error message: " + StringUtil2.errorMessage(e), 3);
            throw e;
        } finally {
            // close the resources
            try {
                if (result != null) {
                    result.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                logMessage("Failed to close the result set after getting the sys_options info, error message: " + StringUtil2.errorMessage(e), 3);
            }
        }

        // return catalog & schema from sys_connection_properties
        query = "select * from sys_connection_properties";
        // The statement and result variables are reused from the first query. They were closed in
        // the finally block above, and they are reassigned before this query's finally block runs.
        try {
            statement = connection.createStatement();
            result = statement.executeQuery(query);

            String catalog = null;
            String schema = null;

            while (result.next()) {
                if (StringUtil2.equalsIgnoreCase(result.getString("Name"), catalogName)) {
                    catalog = StringUtil2.valueOrDefault(result.getString("Value"), null);
                } else if (StringUtil2.equalsIgnoreCase(result.getString("Name"), schemaName)) {
                    schema = StringUtil2.valueOrDefault(result.getString("Value"), null);
                }
            }

            return new String[] {catalog, schema};
        } catch (Exception e) {
            logMessage("Failed to get the sys_connection_properties info, error message: " + StringUtil2.errorMessage(e), 3);
            throw e;
        } finally {
            // close the resources
            try {
                if (result != null) {
                    result.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                logMessage(
                        "Failed to close the result set after getting the sys_connection_properties info, error message: "
                                + StringUtil2.errorMessage(e), 3);
            }
        }
    }

    /**
     * Gets the catalogs. Delegates to the parent, if any.
     *
     * @return The catalogs. Returns null without a parent.
     */
    @Override
    public NameList[] getCatalogs2() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getCatalogs2();
        }
        return null;
    }

    /**
     * Gets the schemas. Delegates to the parent, if any.
     *
     * @param databaseName the database name
     * @return The schemas. Returns null without a parent.
     */
    @Override
    public SchemaDescriptor[] getTables2(String databaseName) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getTables2(databaseName);
        }
        return null;
    }

    /**
     * Gets the table info.
     *
     * @param catalog    The catalog.
     * @param schema     The schema.
     * @param table      The table name.
     * @param tableTypes The table types.
     * @return The table.
     */
    @Override
    public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getProcedures2(catalog, schema, table, tableTypes);
        }

        ensureConnected();
        logMessage(StringUtil2.format("Invoking getTables({0}, {1})", new String[]{catalog, schema}), 5);

        TableInfo2[] tables = new TableInfo2[0];
        TableInfo2[] views = new TableInfo2[0];

        if(tableTypes == null){
            // When no types are given, both tables and views are read. Other type names in the
            // array are ignored.
            tableTypes = new String[]{"TABLE", "VIEW"};
        }

        for(int i = 0; i < tableTypes.length; i++){
            if(StringUtil2.equalsIgnoreCase("TABLE", tableTypes[i])){
                tables = readTablesOfType(catalog, schema, true);
            }
            if(StringUtil2.equalsIgnoreCase("VIEW", tableTypes[i])){
                views = readTablesOfType(catalog, schema, false);
            }
        }

        TableInfo2[] temp = concatTables(tables, views);
        // A table filter is applied after all names are read and matches case-insensitively. Only
        // the first match is returned, or an empty array when there is none.
        if(!StringUtil2.isNullOrEmpty(table)) {
            for (TableInfo2 tInfo : temp) {
                if (StringUtil2.equalsIgnoreCase(tInfo.getName(), table)) {
                    return new TableInfo2[]{tInfo};
                }
            }
            return new TableInfo2[] {};
        }
        return temp;
    }

    /**
     * Gets the column info.
     *
     * @param catalog  The catalog.
     * @param schema   The schema.
     * @param tableNm  The table name.
     * @return The column.
     */
    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schema, String tableNm) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getColumns2(catalog, schema, tableNm);
        }

        ensureConnected();
        logMessage(StringUtil2.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema,
                tableNm}), 5);

        List<String> pk = getPrimaryKeyNames(catalog, schema, tableNm);

        RowReader reader = new RowReader(connection.getMetaData().getColumns(catalog, schema,
                tableNm, null));

        return readColumns(reader, pk, catalog, schema, tableNm);
    }

    /**
     * Gets the primary keys
     *
     * @param catalog The catalog.
     * @param schema  The schema.
     * @param tableNm The table name.
     * @return The primary keys.
     */
    @Override
     public PrimaryKeyInfo[] getIndexes3(String catalog, String schema,
                                            String tableNm) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getIndexes3(catalog, schema, tableNm);
        }
        return readPrimaryKeys(new RowReader(
                connection.getMetaData().getPrimaryKeys(catalog, schema, tableNm)), catalog, schema);
    }

    /**
     * Gets the foreign keys
     *
     * @param catalog    The catalog.
     * @param schema     The schema.
     * @param tableNm    The table name.
     * @param direction 1 for the imported keys, otherwise the exported keys
     * @return The foreign keys.
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String tableNm, int direction) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getForeignKeys2(catalog, schema, tableNm, direction);
        }

        RowReader reader;
        if (direction == 1) {
            // Direction 1 reads the keys imported by the table. Any other value reads the keys
            // that other tables import from it.
            reader = new RowReader(
                connection.getMetaData().getImportedKeys(catalog, schema, tableNm));
        } else {
            reader = new RowReader(
                connection.getMetaData().getExportedKeys(catalog, schema, tableNm));
        }
        return readForeignKeys(reader, catalog, schema);

    }

    /**
     * Gets the indexes
     *
     * @param catalog The catalog.
     * @param schema  The schema.
     * @param tableNm The table name.
     * @return The indexes.
     */
    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema,
                                              String tableNm) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getPrimaryKeys2(catalog, schema, tableNm);
        }

        ensureConnected();
        logMessage(StringUtil2.format("Invoking getIndexes({0}, {1}, {2})",
                new String[]{catalog, schema,tableNm}), 5);

        RowReader reader = new RowReader(
                connection.getMetaData().getIndexInfo(
                        catalog, schema, tableNm, true, true));

        // The reader is built just above, so this branch never runs. An empty result still goes
        // through readIndexes.
        if(reader == null) {
            logMessage("Success getIndexes. Count: <Empty>.", 5);
            return null;
        }

        return readIndexes(reader, catalog, schema);
    }

    /**
     * Gets the procedures
     *
     * @param catalog         The catalog.
     * @param schema          The schema.
     * @param procedureName   The procedure name.
     * @return The procedures.
     */
    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schema,
                                              String procedureName) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.fetchProcedures(catalog, schema, procedureName);
        }

        ensureConnected();
        logMessage(StringUtil2.format("Invoking getProcedures({0}, {1}, {2})",
                new String[]{catalog, schema,procedureName}), 5);
        return readProcedures(new RowReader(
                connection.getMetaData().getProcedures(catalog, schema, null)), catalog,
                schema, procedureName);
    }

    /**
     * Gets the procedure parameters
     *
     * @param catalog         The catalog.
     * @param schema          The schema.
     * @param procedureName   The procedure name.
     * @return The procedure parameters.
     */
    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema,
                                                   String procedureName) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.fetchProcedureParameters(catalog, schema, procedureName);
        }

        ensureConnected();
        logMessage(StringUtil2.format("Invoking getProcedureParameters({0}, {1}, {2})",
                new String[]{catalog, schema, procedureName}), 5);
        return readProcedureParams(new RowReader(
                connection.getMetaData().getProcedureColumns(catalog, schema, procedureName, null)),
                catalog, schema, procedureName);
    }

    /**
     * Executes the statement and returns result
     *
     * @param command  the prepared statement
     * @param ptable   the parameter table or null
     * @param fetchRow the fetch row or 0
     * @return The result of the statement
     */
    @Override
    public ResultSet2 executeStatement(CdcReader command, ParamList ptable, int fetchRow) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.executeStatement(command, ptable, fetchRow);
        }

        ensureConnected();

        Binding parsedQuery = command.getBinding();
        String sql;
        // In passthrough mode the statement text is sent as written. Procedure calls are not built
        // and parameters are not validated.
        if (StringUtil2.toBoolean(dataConnection.getProperty("QueryPassthrough"), false)) {
            if (StringUtil2.isNullOrEmpty(parsedQuery.getStatement().getText())) {
                throw SqlErrors.createException(getProviderName(), "The query string is empty.", new Object[0]);
            }
            sql = parsedQuery.getStatement().getText();
        } else {
            sql = resolveSqlText(parsedQuery);
            if (parsedQuery.getCommandType() == 4) {
                if (StringUtil2.toBoolean(getConnectionSetting("validatestoredprocedureparameters"),
                        true)) {
                    ptable = buildStoredProcParams(sql, ptable);
                }
                sql = buildCallSql(sql, ptable);
            }
        }

        if (parsedQuery.getStatement() != null && parsedQuery.getStatement().asSelect() != null) {
            Query query = parsedQuery.getStatement().asSelect();

            if (isSysDatatypesTable(query.getTableName() == null ? null : query.getTableName().getTable())) {
                return executeMetadataQuery(parsedQuery.getStatement(), ptable, fetchRow);
            }
            // A query for the last result returns the identity of the table recorded by the most
            // recent DML command, which is only recorded while autoCommit is true.
            if (query.isLastResultQuery()) {
                return getIdentityResult(lastResultSetTable);
            }
        }

        Statement statement;
        if (parsedQuery.getCommandType() == 4 ||
                (parsedQuery.getStatement().isProcedureCall() && !getSchema().debug)) {
            statement = connection.prepareCall(sql);
        } else {
            // A plain Statement is used when there are no parameters. Execution later calls
            // statement.execute(sql) for it.
            if (ptable != null && ptable.size() > 0) {
                statement = connection.prepareStatement(sql);
            } else {
                statement = connection.createStatement();
            }
        }
        // The command's own timeout wins when it is positive. Otherwise the connection's
        // commandtimeout is used, which defaults to 30.
        if(command.getTimeout() > 0) {
            setQueryTimeout(statement, command.getTimeout());
        } else {
            setQueryTimeout(statement, commandTimeout);
        }

        if (ptable != null && ptable.size() > 0) {
            if (parsedQuery.getCommandType() == 4 ||
                    (parsedQuery.getStatement().isProcedureCall() && !getSchema().debug)) {
                int index = 0;
                ProcedureParamInfo[] parameterInfos = getProcedureParamInfos(parsedQuery, ptable);
                // The return value is bound first
                for (int i = 0; i < ptable.size(); i++) {
                    ColumnValue param = ptable.get(i);
                    // This test has to stay the same as the RETURN_VALUE test in buildCallSql. If
                    // the two differ, the placeholders and the bound parameters stop lining up.
                    if ("RETURN_VALUE".equals(param.getName()) && (param.getDecimals() == 3 || param.getDecimals() == 1)) {
                        index++;
                        addProcedureParam((PreparedStatement) statement, param, null, index);
                    }
                }
                // Here parameterInfos[i] is looked up by the position in ptable. When the return
                // value is skipped, index no longer matches i, so the two counters differ by one
                // after a RETURN_VALUE entry.
                for (int i = 0; i < ptable.size(); i++) {
                    ColumnValue param = ptable.get(i);
                    if (!("RETURN_VALUE".equals(param.getName()) && (param.getDecimals() == 3 || param.getDecimals() == 1))) {
                        index++;
                        addProcedureParam((PreparedStatement) statement, param, parameterInfos[i], index);
                    }
                }
            } else {
                for (int i = 0; i < ptable.size(); i++) {
                    addQueryParam((PreparedStatement) statement, ptable.get(i), i + 1);
                }
            }
        }

        if (parsedQuery.getCommandType() == 4 ||
                (parsedQuery.getStatement().isProcedureCall() && !getSchema().debug)) {
            return new CallableResultSet((CallableStatement) statement, ptable, this);
        } else {
            if ((parsedQuery.getStatement().getType() == QueryType.INSERT)
                    || (parsedQuery.getStatement().getType() == QueryType.UPDATE)
                    || (parsedQuery.getStatement().getType() == QueryType.UPSERT)
                    || (parsedQuery.getStatement().getType() == QueryType.DELETE)
                    || (parsedQuery.getStatement().getType() == QueryType.CREATE)
                    || (parsedQuery.getStatement().getType() == QueryType.ALTERTABLE)
                    || (parsedQuery.getStatement().getType() == QueryType.DROP)
                    || (parsedQuery.getStatement().getType() == QueryType.REPLICATE)
                    || (parsedQuery.getStatement().getType() == QueryType.CACHE)
                    || (parsedQuery.getStatement().getType() == QueryType.CHECKCACHE))
            {
                int rowsAffected = 0;
                try {
                    if (statement instanceof PreparedStatement) {
                        ((PreparedStatement)statement).execute();
                    } else {
                        statement.execute(sql);
                    }
                    rowsAffected = statement.getUpdateCount();
                } catch (Exception e) {
                    logMessage(StringUtil2.format("Failed to execute {0}, {1}.", new String[]{sql, StringUtil2.errorMessage(e)}), 1);
                   throw e;
                } finally {
                    // A DML statement is closed as soon as its update count is read, whether it
                    // succeeds or fails.
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception ex) {
                            logMessage(StringUtil2.format("Failed to close statement {0}, {1}.",
                                    new String[]{sql, StringUtil2.errorMessage(ex)}), 1);
                        }
                        statement = null;
                    }
                }

                // Remembers the affected table for a later identity query.
                if(parsedQuery.getStatement().getNode() != null && autoCommit) {
                    this.lastResultSetTable = command.getBinding().getStatement().getNode().getTargetTable();
                }
                logMessage(StringUtil2.format("Succeed to execute {0}, RowsAffected: {1}.", new String[]{sql, rowsAffected + ""}), 5);
                return new UpdateResult(rowsAffected, null);
            } else {
                try {
                    if (statement instanceof PreparedStatement) {
                        ((PreparedStatement)statement).execute();
                    } else {
                        statement.execute(sql);
                    }
                    ResultSet result = statement.getResultSet();
                    // A statement that returns no result set is reported as an update with
                    // NO_VALUE rows. In that case the statement is closed here.
                    if (result == null) {
                        statement.close();
                        return new UpdateResult(NO_VALUE, null);
                    }
                    logMessage(StringUtil2.format("Succeed to execute {0}.", new String[]{sql}), 5);
                    // On success the statement stays open and goes to the result set object, which
                    // then owns closing it.
                    return new QueryResultSet2(statement, result, parsedQuery.getStatement().getNode(), NO_VALUE, this);
                } catch (Exception e) {
                    logMessage(StringUtil2.format("Failed to execute {0}, {1}.", new String[]{sql, StringUtil2.errorMessage(e)}), 1);
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception ex) {
                            logMessage(StringUtil2.format("Failed to execute {0}, {1}.", new String[]{sql, StringUtil2.errorMessage(e)}), 1);
                        }
                        statement = null;
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Creates the command for the binding.
     *
     * @param message the binding
     * @return The statement.
     */
    @Override
    public CdcReader prepareQuery(Binding message) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.prepareQuery(message);
        }
        return new CancelableStatement(dataConnection, DataMetadata.of(message));
    }

    /**
     * Delegates to the parent, if any.
     *
     * @param qstatement the statement
     * @return The result of the parent, or null.
     */
    @Override
    public ResultMetadata executeQuery(CdcReader qstatement) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.executeQuery(qstatement);
        }
        return null;
    }

    /**
     * Delegates to the parent, if any; does nothing otherwise.
     *
     * @param table        the table
     */
    public void prepareTable(TableReference table) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.prepareTable(table);
        }
    }

    /**
     * Delegates to the parent, if any; does nothing otherwise.
     *
     * @param table        the table
     */
    public void cleanupTable(TableReference table) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.cleanupTable(table);
        }
    }

    /**
     * Transfers the result into the table.
     *
     * @param result   the result set.
     * @param table    the table
     * @param settings the table settings
     * @return The transfer result.
     */
    @Override
    public ResultAccumulator execute2(ResultSet2 result, TableReference table, TableTransferSettings settings) throws Exception  {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.execute2(result, table, settings);
        }

        if(this.transferHandler == null){
            this.transferHandler = createTransferHandler();
        }
        // The settings are copied so that the changes to bulkEnabled, incrementalMode and
        // keyColumns stay within this call.
        TableTransferSettings imap = settings.copy();

        final QueryOptions schema = getSchema();
        if(imap.hasModeFlag(BaseDatabase.MODE_4)){
            // An empty extraArgs list means every capability is supported. Note that "bulkdelete"
            // and "bulkinsert" are lowercase here while the default list is uppercase, so the
            // result depends on the case handling of StringUtil2.indexOf.
            imap.bulkEnabled = schema.extraArgs == null || StringUtil2.indexOf(schema.extraArgs, "bulkdelete") > -1;
        } else {
            imap.bulkEnabled = schema.extraArgs == null || StringUtil2.indexOf(schema.extraArgs, "bulkinsert") > -1;
        }

        boolean proceed = false;
        ((TableSyncTask)this.transferHandler).setAction(settings.transferMode);
        int mode = ((TableSyncTask)this.transferHandler).getAction();
        // When incremental mode is off, the temp-table insert action (4) is tried first. If the
        // capabilities do not allow it, incremental mode is forced on and only a warning is
        // logged.
        if (!imap.incrementalMode) {
            Exception deltaError = validateTransferMode(4, imap);
            if(deltaError == null){
                ((TableSyncTask)this.transferHandler).setAction(4);
                proceed = true;
            } else {
                imap.incrementalMode = true;
                writeLog(2, "[" + getVersion() + "|Q-Id]\t[SQL |Cache ] ",
                        "Forced to apply the 'INCREMENTAL MODE' option. {0}", new String[]{StringUtil2.errorMessage(deltaError)});
            }
        } else {
            ((TableSyncTask)this.transferHandler).setAction(0);
        }

        // The requested mode is validated only when the temp-table insert path was not accepted.
        // An error here stops the transfer.
        if(!proceed){
            Exception error = validateTransferMode(mode, imap);
            if (error != null) {
                throw error;
            }
        }

        if(settings.taskType == 1){
            List<String> modifiedColumns = new ArrayList<>();
            ColumnInfo2[] metaData = result.getColumns();
            if(metaData != null) {
                for (ColumnInfo2 isModified : metaData) {
                    if (isModified.isKey()) {
                        modifiedColumns.add(isModified.getSourceName() == null ? isModified.getName() : isModified.getSourceName());
                    }
                }
            }

            imap.keyColumns = modifiedColumns.toArray(new String[0]);
        }

        return this.transferHandler.execute2(result, table, imap);
    }

    /**
     * Gets the auto commit flag.
     *
     */
    @Override
    public boolean isClosed() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.isClosed();
        }
        return autoCommit;
    }

    /**
     * Gets the auto commit flag.
     */
    public boolean getAutoCommit() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getAutoCommit();
        }
        return autoCommit;
    }

    /**
     * Gets the identifier settings of the connection: how it stores, quotes and escapes names.
     */
    public SqlSyntax getConnectionInfo() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getConnectionInfo();
        }
        return identifierCase;
    }

    /**
     * Sets the auto commit flag.
     *
     * @param isAutoCommit the auto commit flag
     */
    @Override
    public void setAutoCommit(boolean isAutoCommit) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.setAutoCommit(isAutoCommit);
            return;
        }
        ensureConnected();
        try {
            connection.setAutoCommit(isAutoCommit);
        } catch(SQLException e) {
            // The S1011 state is ignored.
            if(!"S1011".equals(e.getSQLState())) {
                throw e;
            }
        }
        autoCommit = isAutoCommit;
    }

    /**
     * Begins the transaction.
     */
    @Override
    public void flush() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.flush();
            return;
        }
        ensureConnected();
        logMessage("Invoking beginTransaction. SQL: ", 5);
    }

    /**
     * Commits the transaction.
     */
    @Override
    public void open() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.open();
            return;
        }
        ensureConnected();
        logMessage("Invoking commitTransaction. ", 5);
        connection.commit();
    }

    /**
     * Rolls back the transaction
     *
     * @throws Exception if an error occurs.
     */
    @Override
    public void rollback() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.rollback();
            return;
        }
        ensureConnected();
        logMessage("Invoking rollbackTransaction. ", 5);
        connection.rollback();
    }

    /**
     * Gets the transaction Isolation Level for this connection.
     *
     * @return The value for the transaction Isolation Level.
     * @throws Exception if fails to get isolation
     */
    @Override
    public int getFetchSize() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getFetchSize();
        }
        ensureConnected();
        // JDBC isolation levels are mapped to this class's own flag values. A level without a
        // mapping, such as snapshot, returns the last value passed to setTimeout, or -1.
        switch (connection.getTransactionIsolation()) {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return ISOLATION_READ_UNCOMMITTED;
            case Connection.TRANSACTION_READ_COMMITTED:
                return ISOLATION_READ_COMMITTED;
            case Connection.TRANSACTION_REPEATABLE_READ:
                return ISOLATION_REPEATABLE_READ;
            case Connection.TRANSACTION_SERIALIZABLE:
                return ISOLATION_SERIALIZABLE;
            default:
                return isolationLevel;
        }
    }

    /**
     * Sets the transaction Isolation Level for this connection.
     *
     * @param fetchSize The Isolation Level to set.
     * @throws Exception if it fails to set the isolation.
     */
    @Override
    public void setTimeout(int fetchSize) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.setTimeout(fetchSize);
            return;
        }
        ensureConnected();
        isolationLevel = fetchSize;
        int nativeIsolation = 0;
        // An unmapped value, including ISOLATION_SNAPSHOT, leaves nativeIsolation at 0, which is
        // Connection.TRANSACTION_NONE. The requested value is still kept in isolationLevel.
        switch (fetchSize) {
            case ISOLATION_READ_UNCOMMITTED:
                nativeIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
                break;
            case ISOLATION_READ_COMMITTED:
                nativeIsolation = Connection.TRANSACTION_READ_COMMITTED;
                break;
            case ISOLATION_REPEATABLE_READ:
                nativeIsolation = Connection.TRANSACTION_REPEATABLE_READ;
                break;
            case ISOLATION_SERIALIZABLE:
                nativeIsolation = Connection.TRANSACTION_SERIALIZABLE;
                break;
        }
        connection.setTransactionIsolation(nativeIsolation);
    }

    /**
     * Delegates to the parent, if any; does nothing otherwise.
     *
     * @throws Exception if an error occurs.
     */
    @Override
    public void close() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.close();
        }
    }

    /**
     * Releases the command
     *
     * @param command the command
     * @throws Exception if an error occurs.
     */
    @Override
    public void release(CdcReader command) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.release(command);
        }else if (command instanceof CancelableStatement) {
            ((CancelableStatement)command).nextSequence();
        }
    }

    /**
     * Gets the capabilities for the connection
     *
     * @return The capabilities.
     */
    @Override
    public QueryOptions getSchema() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getSchema();
        }

        // When first needed this creates a default capability list. Subclasses may replace
        // capabilities before this runs.
        if(capabilities == null) {
            capabilities = new QueryOptions();
            capabilities.extraArgs = new String[]{
                    "CREATE",
                    "ALTER",
                    "DROP",
                    "INSERT",
                    "UPDATE",
                    "DELETE",
                    "MERGE",
                    "BULKINSERT",
                    "BULKUPDATE",
                    "BULKDELETE",
                    "ORDERBY",
                    "LIMIT"
            };
        }
        return capabilities;
    }

    /**
     * Always returns null.
     *
     * @return null.
     * @throws Exception if an error occurs.
     */
    @Override
    public Connection3 getParent3() throws Exception {
        return null;
    }

    /**
     * Gets the properties
     *
     * @return The properties
     */
    @Override
    public Hashtable getProperties() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getProperties();
        }

        // Before the connection opens, every call returns a new empty table, so anything written
        // into it is lost.
        if(properties == null) {
            return new Hashtable();
        }
        return properties;
    }

    /**
     * Gets the server version. Throws if the connection is not open.
     *
     * @return The server version.
     */
    public DatabaseVersion getServerVersion() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getServerVersion();
        }
        if (connection == null) {
            throw new DatabaseException("RealDBException", "The connection is not open.");
        }
        if (serverVersion == null) {
            serverVersion = new DatabaseVersion(connection.getMetaData().getDatabaseMajorVersion(),
                    connection.getMetaData().getDatabaseMinorVersion());
        }
        return serverVersion;
    }

    /**
     * Gets the context id.
     *
     * @return The context id for the connection
     */
    public String getContextId() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getContextId();
        }

        // Returns null when no data connection is set.
        return getConnectionSetting("contextid");
    }

    /**
     * Gets the user connection id.
     *
     * @return The user connection id, or an empty string.
     */
    @Override
    public String getVersion() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getVersion();
        }

        String ver = getConnectionSetting("userconnectionid");
        // A missing setting gives "", so log prefixes read "[|Q-Id]".
        return ver == null ? "" : ver;
    }

    /**
     * The extra flags.
     * */
    public int getFlags() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getFlags();
        }
        return flags;
    }

    /**
     * The extra flags.
     * */
    public void setFlags(int value) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.setFlags(value);
            return;
        }
        this.flags = value;
    }

    /**
     * Sets the custom logger object.
     *
     * @param value The value to set.
     */
    @Override
    public void setValue(Object value) {
        this.customLogger = value;
    }

    /** Sets the hook which is called before connecting. */
    public void setConnectionHook(MessageHandler callback) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.setConnectionHook(callback);
            return;
        }
        connectionHook = callback;
    }

    /**
     * Creates the collector for the settings.
     *
     * @param command  the settings
     * @return The collector or null.
     */
    public RowCollector createLogger(TableTransferSettings command) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.createLogger(command);
        }
        return null;
    }

    /**
     * Creates the bulk writer. If null is returned, the default write is used.
     *
     * @param isBulkDelete indicates if the rows are to be deleted
     * @return The bulk writer or null.
     */
    public SessionOperations2 createBulkWriter(boolean isBulkDelete) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.createBulkWriter(isBulkDelete);
        }
        return null;
    }

    /**
     * Ensures that the connection is open. Opens it if it is not open yet.
     */
    public void ensureConnected() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.ensureConnected();
            return;
        }
        if (dataConnection == null) {
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' connection is not opened", new Object[]{getProviderName()});
        }

        if (connection == null) {
            openConnectionInternal(false);
        }
    }

    /**
     * Adds the statement to the batch.
     *
     * @param statement the statement
     */
    @Override
    public void visit(ParsedStatement statement) throws Exception {
        getBatchManager().visit(statement);
    }

    /**
     * Adds the statement with its parameters to the batch.
     *
     * @param statement The statement.
     * @param params    The param list.
     */
    @Override
    public void visitWith(ParsedStatement statement, ParamList params) throws Exception {
        getBatchManager().visitWith(statement, params);
    }

    /**
     * Clears the batch.
     */
    @Override
    public void finish() throws Exception {
        getBatchManager().finish();
    }

    /**
     * Executes the batch. Returns the affected rows for the batch.
     *
     * @return The results.
     */
    @Override
    public int[] getIndexes2() throws Exception {
        return getBatchManager().getIndexes2();
    }

    /**
     * Gets the affected rows of the batch command at the index.
     *
     * @param index the index
     * @return The affected rows.
     */
    @Override
    public int columnWidth(int index) {
        return getBatchManager().columnWidth(index);
    }

    /**
     * Gets the exception where the error occurred or null.
     *
     * @param index the index
     * @return The error.
     */
    @Override
    public Exception errorAt(int index) {
        return getBatchManager().errorAt(index);
    }

    /**
     * Gets the count of commands to execute.
     *
     * @return The count.
     */
    @Override
    public int count() {
        return getBatchManager().count();
    }

    /**
     * Gets the JDBC connection.
     *
     * @return The connection object.
     */
    public Connection getConnection() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getConnection();
        }
        return connection;
    }

    /**
     * The driver
     *
     */
    public DatabaseDialect getDriver() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getDriver();
        }
        return driver;
    }

    /**
     * Checks if the DDL commands of the flags are supported.
     * @param flags the flags: 1 CREATE, 2 ALTER, 4 DROP.
     * @return True if the DDL is supported otherwise false.
     *
     */
    public boolean supportsDdlFlags(int flags) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.supportsDdlFlags(flags);
        }

        QueryOptions schema = getSchema();
        if(schema.extraArgs == null) {
            // If not set, assumes it is supported
            return true;
        }
        boolean supported = true;
        // Each set bit is checked once, starting with the lowest, and stops at the first
        // unsupported one. A bit outside 1, 2 and 4 makes the result false. A flags value of 0 or
        // less returns true.
        while (supported && flags > 0) {
            if ((flags & 0x01) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "CREATE") > -1;
                flags &= ~0x01;
            }
            else if ((flags & 0x02) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "ALTER") > -1;
                // Each bit is cleared after it is checked, so the loop ends once all known bits
                // have been checked.
                flags &= ~0x02;
            }
            else if ((flags & 0x04) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "DROP") > -1;
                flags &= ~0x04;
            }
            else {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Checks if the DML commands of the flags are supported.
     * @param modeFlags the flags: 1 INSERT, 2 UPDATE, 4 DELETE, 8 UPSERT, 16 MERGE.
     * @return True if the DML is supported otherwise false.
     *
     */
    public boolean supportsDmlFlags(int modeFlags) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.supportsDmlFlags(modeFlags);
        }

        QueryOptions schema = getSchema();
        if(schema.extraArgs == null) {
            // If not set, assumes it is supported
            return true;
        }
        boolean supported = true;
        while (supported && modeFlags > 0) {
            if ((modeFlags & 0x01) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "INSERT") > -1;
                modeFlags &= ~0x01;
            }
            else if ((modeFlags & 0x02) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "UPDATE") > -1;
                modeFlags &= ~0x02;
            }
            else if ((modeFlags & 0x04) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "DELETE") > -1;
                modeFlags &= ~0x04;
            }
            else if ((modeFlags & 0x08) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "UPSERT") > -1;
                modeFlags &= ~0x08;
            }
            else if ((modeFlags & 0x10) > 0) {
                supported = StringUtil2.indexOf(schema.extraArgs, "MERGE") > -1;
                modeFlags &= ~0x10;
            }
            else {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Truncates the table name to the max name length, if it is set.
     *
     * @param tableName The table.
     * @param commaDelimitedValues Not used.
     *
     * @return The table with the truncated name, or the table itself
     */
    public TableReference truncateTableName(TableReference tableName, boolean commaDelimitedValues) {
        String originalName = tableName.getTable();
        String truncatedName = originalName;
        // Truncation only applies when maxNameLength is positive. The default of -1 leaves names
        // unchanged.
        if (maxNameLength > 0 && originalName.length() > maxNameLength) {
            truncatedName = truncateName(originalName, maxNameLength);

            if(tableName.isAliased()) {
                return new TableReference(
                        tableName.getCatalog(),
                        tableName.getSchema(),
                        truncatedName,
                        tableName.getAlias(),
                        tableName.getCondition(),
                        tableName.getParent(),
                        tableName.getNested(),
                        tableName.getSource(),
                        tableName.getTypeInfo(),
                        tableName.getSettings());
            } else {
                return new TableReference(
                        tableName.getCatalog(),
                        tableName.getSchema(),
                        truncatedName,
                        null,
                        tableName.getCondition(),
                        tableName.getParent(),
                        tableName.getNested(),
                        tableName.getSource(),
                        tableName.getTypeInfo(),
                        tableName.getSettings());
            }
        }
        return tableName;
    }

    /**
     * Merges the tables. Not supported unless a parent supports it.
     *
     * @param table The table.
     * @param tempTable The table
     * @param processId The settings
     *
     * @throws Exception
     */
    public void mergeTables(TableReference table,
                            TableReference tempTable,
                            TableTransferSettings processId) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.mergeTables(table, tempTable, processId);
            return;
        }

        throw new ParameterException(SqlErrors.format(
                "The merge operation is not supported in {0} data base.", new Object[]{getProviderName()}));
    }

    /**
     * Merges the tables. Not supported unless a parent supports it.
     *
     * @param table The table.
     * @param tempTable The table
     * @param mergePkeys merging keys
     * @param mergeNulls merging keys
     *
     * @throws Exception
     */
    public void mergeTablesByColumns(TableReference table,
                                     TableReference tempTable,
                                     ColumnInfo2[] mergePkeys,
                                     ColumnInfo2[] mergeNulls) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.mergeTablesByColumns(table, tempTable, mergePkeys, mergeNulls);
            return;
        }

        throw new ParameterException(SqlErrors.format(
                "The merge operation is not supported in {0} data base.", new Object[]{getProviderName()}));
    }

    /**
     * Upserts the tables. Not supported unless a parent supports it.
     *
     * @param table The table.
     * @param tempTable The table
     * @param processId The settings
     *
     * @throws Exception
     */
    public void upsertTables(TableReference table,
                            TableReference tempTable,
                            TableTransferSettings processId) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.upsertTables(table, tempTable, processId);
            return;
        }

        throw new ParameterException(SqlErrors.format(
                "The merge operation is not supported in {0} data base.", new Object[]{getProviderName()}));
    }

    /**
     * Drops the table.
     * @param table The table name
     * @param ignoreErrors Adds IF EXISTS to the statement
     *
     * @throws Exception
     */
    public void dropTable(TableReference table, boolean ignoreErrors) throws Exception {
        // The DDL is parsed with driver.getSyntax(), so the driver must already be created, which
        // happens when the connection opens.
        String sql = "DROP TABLE " + (ignoreErrors ? "IF EXISTS " : "") + table.getQuoted();
        DropTableStatement2 ddlTable = new DropTableStatement2(new TokenStream(sql), driver.getSyntax());
        Binding query = new Binding(new ParsedStatement(ddlTable), 1);
        try {
            executeCommand(query, null, 0);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to drop table '"
                    + table.getQuoted() +  "', error: " + StringUtil2.errorMessage(e), e);
        }
    }

    /**
     * Gets the keyword used to create temporary tables.
     * @return "TEMPORARY"
     * @throws Exception
     */
    public String getTempKeyword(boolean existsTable) throws Exception {
        return "TEMPORARY";
    }

    /**
     * Creates the table as select from the source sql.
     * @param targetTable The table to create
     * @param sourceSql The source sql
     * @param selectColumns Not used
     * @param isTemp Creates a temporary table
     *
     * @throws Exception if the table cannot be created
     */
    public void createTableAs(TableReference targetTable, String sourceSql,
                              String selectColumns, boolean isTemp) throws Exception {
        String quotedName = targetTable.getQuoted();
        String temp = "";
        if (isTemp) {
            final boolean useTemp = true;
            temp = getTempKeyword(useTemp);
        }
        // Example: "CREATE TEMPORARY TABLE \"t\" AS (SELECT ...)". When isTemp is false this
        // leaves two spaces after CREATE.
        sourceSql = "CREATE " + temp + " TABLE " + quotedName + " AS (" + sourceSql + ")";

        try {
            Binding query = new Binding(new ParsedStatement(sourceSql, null, QueryType.UNKNOWN), 1);
            executeCommand(query, null, 0);
        } catch (Exception e) {
           throw new DatabaseException("[CDC Destination]", "Failed to create the temp table, table: '"
                    + quotedName + "', error: " + StringUtil2.errorMessage(e), e);
        }
    }

    /**
     * Builds UPDATE SQL which sets the column to true for the rows of the source
     * @param table The target table to update
     * @param updateColumn The target column to update
     * @param sourceSql The source data from temp table or source sql query
     * @param idColumns list of id columns
     * @return The update sql
     * @throws Exception if get some error
     */
     public String buildUpdateSql(TableReference table, String updateColumn,
                                   String sourceSql, ArrayList<String> idColumns) throws Exception {

        String quotedName = table.getQuoted();
        StringBuilder updateSql = new StringBuilder();

        // The boolean true literal comes from convertValue, which is overridable. The base version
        // returns the Boolean unchanged, so it is written as "true".
        updateSql.append("UPDATE " + quotedName + " SET " + updateColumn + " = " + convertValue(true, Types.BOOLEAN, 0) + " FROM (" + sourceSql + ") DR WHERE ");
        for (int i = 0; i < idColumns.size(); i++) {
            String id = idColumns.get(i);
            if (i > 0) {
                updateSql.append(" AND ");
            }
            updateSql.append(quotedName + "." + id + " = DR." + id);
        }
        return updateSql.toString();
    }

    /**
     * Creates a temp table from the source sql. Not supported here; returns null.
     * @param targetTable The target table name
     * @param sourceSql The source sql has query
     * @param idColumns list of id columns
     *
     * @throws Exception
     */
    public TableReference prepareTempTable(TableReference targetTable, String sourceSql,
                                        ArrayList<String> idColumns) throws Exception {
        return null;
    }

    /**
     * Hashing table name
     * @param catalog catalog
     * @param schema schema
     * @param table table
     *
     */
    public String getTableNameHash(String catalog, String schema, String table) {
        // The hash is made non-negative so the temp table name holds no "-". Integer.MIN_VALUE
        // stays negative, because -MIN_VALUE overflows back to itself.
        int hash = (catalog + "_" + schema + "_" + table).hashCode();
        hash = (hash > 0 ? hash : -hash);
        return hash + "";
    }

    /**
     * Merge The Update Rows
     *
     *
     * @param table The source table name.
     * @param syncColumns The sync columns.
     * @param syncKey The sync key column name.
     * @param targetTable The target table name
     * @param processId The settings
     * @throws Exception
     */
    public void mergeUpdateRows(TableReference table,
                          ColumnInfo2[] syncColumns, String syncKey,
                          TableReference targetTable,
                          TableTransferSettings processId) throws Exception {
        StringBuilder columnNames = new StringBuilder();
        // The capabilities field is read directly here, without calling getSchema(), so it must
        // have been created before these merge methods run.
        if (capabilities.cached && processId.columnList != null) {
            ColumnInfoList columns = processId.columnList;
            for (int i = 0, len = columns.size(); i < len; i++) {
                if (columns.isCaseSensitive(i)) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(columns.getColumnName(i)));
                }
            }
        } else {
            ColumnInfo2[] columns = getColumns2(
                    targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
            for (ColumnInfo2 column : columns) {
                if (column.isKey()) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(column.getName()));
                }
            }
        }

        final String fromTable = getTableNameSql(table);
        final String qSyncKey = quoteIdentifier(syncKey);

        // For each key group this selects the newest sync key value. Joining back on that value
        // keeps one row per key, which is the latest version. It assumes the sync key values are
        // unique within the source table.
        StringBuilder sqlQuery =
                new StringBuilder("SELECT MAX(")
                        .append(qSyncKey).append(") ").append(qSyncKey)
                        .append(" FROM ").append(fromTable)
                        .append(" GROUP BY ").append(columnNames.toString());

        StringBuilder insertSql = new StringBuilder();
        insertSql.append("SELECT ");
        boolean first = true;
        for (int i = 0; i < syncColumns.length; i++) {
            // The sync key column is left out of the temp table here. The deleted-rows variant
            // below keeps it.
            if (!syncColumns[i].getName().equals(syncKey)) {
                if (!first) {
                    insertSql.append(", ");
                }
                first = false;
                insertSql.append("B." + quoteIdentifier(syncColumns[i].getName()));
            }
        }
        insertSql.append(" FROM ("). append(sqlQuery).append(") A")
                .append(" INNER JOIN ").append(fromTable).append(" B")
                .append(" ON A.").append(qSyncKey).append(" = B.").append(qSyncKey);

        String tempTblName = "t_temp_all_rows_" + getTableNameHash(
                targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
        TableReference tempTable = new TableReference(
                targetTable.getCatalog(), targetTable.getSchema(), tempTblName);
        // The temp table is dropped with IF EXISTS first, so that a table left over from a failed
        // run does not block CREATE.
        dropTable(tempTable, true);
        createTableAs(tempTable, insertSql.toString(), columnNames.toString(), true);

        try {
            mergeTables(tempTable, targetTable, processId);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to merge table rows, error: " + StringUtil2.errorMessage(e), e);
        } finally {
            // The temp table is always dropped, and an error from the drop is ignored so that it
            // cannot hide the merge error.
            try { dropTable(tempTable, true); } catch (Exception ignored) {}
        }
    }

    /**
     * Merge The Insert And Update Rows
     *
     *
     * @param table The source table name.
     * @param syncColumns The sync columns.
     * @param syncKey The sync key column name.
     * @param targetTable The target table name
     * @param processId The settings
     * @throws Exception
     */
    public void mergeInsertAndUpdate(TableReference table,
                          ColumnInfo2[] syncColumns, String syncKey,
                          TableReference targetTable,
                          TableTransferSettings processId) throws Exception {
        StringBuilder columnNames = new StringBuilder();
        if (capabilities.cached && processId.columnList != null) {
            ColumnInfoList columns = processId.columnList;
            for (int i = 0, len = columns.size(); i < len; i++) {
                if (columns.isCaseSensitive(i)) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(columns.getColumnName(i)));
                }
            }
        } else {
            ColumnInfo2[] columns = getColumns2(
                    targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
            for (ColumnInfo2 column : columns) {
                if (column.isKey()) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(column.getName()));
                }
            }
        }

        final String fromTable = getTableNameSql(table);
        final String qSyncKey = quoteIdentifier(syncKey);

        // Only rows with _cdatasync_deleted = false count when finding the latest version. This
        // means a key whose newest row is a delete can still bring in an older live row.
        StringBuilder sqlQuery =
            new StringBuilder("SELECT MAX(")
                    .append(qSyncKey).append(") ").append(qSyncKey)
                    .append(" FROM ").append(fromTable).append(" S")
                    .append(" WHERE S.").append(quoteIdentifier("_cdatasync_deleted")).append(" = ")
                    .append(convertValue(false, Types.BOOLEAN, 0).toString())
                    .append(" GROUP BY ").append(columnNames.toString());

        StringBuilder insertSql = new StringBuilder();
        insertSql.append("SELECT ");
        boolean first = true;
        for (int i = 0; i < syncColumns.length; i++) {
            if (!syncColumns[i].getName().equals(syncKey)) {
                if (!first) {
                    insertSql.append(", ");
                }
                first = false;
                insertSql.append("B." + quoteIdentifier(syncColumns[i].getName()));
            }
        }
        insertSql.append(" FROM ("). append(sqlQuery).append(") A")
                .append(" INNER JOIN ").append(fromTable).append(" B")
                .append(" ON A.").append(qSyncKey).append(" = B.").append(qSyncKey);

        String tempTblName = "t_temp_insert_update_" + getTableNameHash(
                targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
        TableReference tempTable = new TableReference(
                targetTable.getCatalog(), targetTable.getSchema(), tempTblName);
        tempTable = truncateTableName(tempTable, true);
        dropTable(tempTable, true);
        createTableAs(tempTable, insertSql.toString(), columnNames.toString(), true);

        try {
            mergeTables(tempTable, targetTable, processId);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to merge the insert and update rows, error: "
                    + StringUtil2.errorMessage(e), e);
        } finally {
            try { dropTable(tempTable, true); } catch (Exception ignored) {}
        }
    }

    /**
     * Merge The Deleted Rows
     *
     *
     * @param table The source table name.
     * @param syncColumns The sync columns.
     * @param syncKey The sync key column name.
     * @param targetTable The target table name
     * @param processId The settings
     * @throws Exception
     */
    public void mergeDeletedRows(TableReference table,
                                 ColumnInfo2[] syncColumns, String syncKey,
                                 TableReference targetTable,
                                 TableTransferSettings processId) throws Exception {
        StringBuilder columnNames = new StringBuilder();
        ArrayList<String> idColumns = new ArrayList<String>();

        if (capabilities.cached && processId.columnList != null) {
            ColumnInfoList columns = processId.columnList;
            for (int i = 0, len = columns.size(); i < len; i++) {
                if (columns.isCaseSensitive(i)) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(columns.getColumnName(i)));
                    idColumns.add(quoteIdentifier(columns.getColumnName(i)));
                }
            }
        } else {
            ColumnInfo2[] columns = getColumns2(
                    targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
            for (ColumnInfo2 column : columns) {
                if (column.isKey()) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(column.getName()));
                    idColumns.add(quoteIdentifier(column.getName()));
                }
            }
        }

        final String fromTable = getTableNameSql(table);
        final String qSyncKey = quoteIdentifier(syncKey);

        StringBuilder sqlQuery =
                new StringBuilder("SELECT MAX(")
                        .append(qSyncKey).append(") ").append(qSyncKey)
                        .append(" FROM ").append(fromTable)
                        .append(" GROUP BY ").append(columnNames.toString());

        StringBuilder insertSql = new StringBuilder();
        insertSql.append("SELECT ");
        for (int i = 0; i < syncColumns.length; i++) {
            if (i > 0) {
                insertSql.append(", ");
            }
            insertSql.append("B." + quoteIdentifier(syncColumns[i].getName()));
        }
        String qDelKey = quoteIdentifier("_cdatasync_deleted");
        insertSql.append(" FROM ("). append(sqlQuery).append(") A")
                .append(" INNER JOIN ").append(fromTable).append(" B")
                .append(" ON A.").append(qSyncKey).append(" = B.").append(qSyncKey)
                .append(" AND B.").append(qDelKey).append(" = ")
                .append(convertValue(true, Types.BOOLEAN, 0).toString());

        // A null temp table means the subclass gives no staging table, so the UPDATE reads
        // directly from the inline SELECT.
        TableReference tempTable = prepareTempTable(targetTable, insertSql.toString(), idColumns);
        if (tempTable != null) {
           // The name of a staging table is shortened to maxNameLength before it is used in SQL
           // and dropped.
           tempTable = truncateTableName(tempTable, true);
        }
        String updateSql = buildUpdateSql(
                targetTable, qDelKey,
                tempTable != null ? getTableNameSql(tempTable) : insertSql.toString(),
                idColumns);

        try {
            Binding query = new Binding(new ParsedStatement(updateSql, null, QueryType.UNKNOWN), 1);
            executeCommand(query, null, 0);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to merge the delete rows, error: "
                    + StringUtil2.errorMessage(e), e);
        } finally {
            try {
                if (tempTable != null) {
                    dropTable(tempTable, true);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Merge The Insert And Update Rows, selected as the rows that are not marked deleted
     *
     *
     * @param table The source table name.
     * @param targetTable The target table name
     * @param processId The settings
     * @throws Exception
     */
    public void mergeInsertUpdateByFilter(TableReference table,
                                           TableReference targetTable,
                                           TableTransferSettings processId) throws Exception {
        // This selects all non-deleted rows into a temp table and merges them. It does not pick
        // the latest version per key.
        QueryBuilder builder = null;
        String sourceSql = null;
        SelectQuery select = new SelectQuery(driver.getSyntax());
        CloneableArrayList tables = new CloneableArrayList();
        tables.add(new WildcardSelectItem());
        select.setTableRefs(tables);
        select.setFirstTable(table);

        ComparisonCondition condition = new ComparisonCondition(
                new ParameterExpression("_cdatasync_deleted"),
                CompareOperator.EQUAL,
                new ValueExpression(
                        ValueType.BOOLEAN,
                        StringUtil2.toStringValue(convertValue(false, Types.BOOLEAN, 0))));

        select.setWhereClause(condition);
        builder = QueryBuilder.createFor(driver.getSyntax());
        builder.write(select);
        sourceSql = builder.getSql();

        StringBuilder columnNames = new StringBuilder();
        if (capabilities.cached && processId.columnList != null) {
            ColumnInfoList columns = processId.columnList;
            for (int i = 0, len = columns.size(); i < len; i++) {
                if (columns.isCaseSensitive(i)) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(columns.getColumnName(i)));
                }
            }
        } else {
            ColumnInfo2[] columns = getColumns2(
                    targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
            for (ColumnInfo2 column : columns) {
                if (column.isKey()) {
                    if (columnNames.length() > 0) {
                        columnNames.append(", ");
                    }
                    columnNames.append(quoteIdentifier(column.getName()));
                }
            }
        }

        String tempTblName = "t_temp_insert_update_" + getTableNameHash(
                targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
        TableReference tempTable = new TableReference(
                targetTable.getCatalog(), targetTable.getSchema(), tempTblName);
        tempTable = truncateTableName(tempTable, true);
        dropTable(tempTable, true);
        createTableAs(tempTable, sourceSql, columnNames.toString(), true);

        try {
            mergeTables(tempTable, targetTable, processId);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to merge the insert and update rows, error: "
                    + StringUtil2.errorMessage(e), e);
        } finally {
            try { dropTable(tempTable, true); } catch (Exception ignored) {}
        }
    }

    /**
     * Merge The Deleted Rows, selected as the rows that are marked deleted
     *
     *
     * @param table The source table name.
     * @param targetTable The target table name
     * @param processId The settings
     * @throws Exception
     */
    public void mergeDeletedByFilter(TableReference table,
                                      TableReference targetTable,
                                      TableTransferSettings processId) throws Exception {
        QueryBuilder builder = null;
        String sourceSql = null;

        // The columns are always read, even when the cached column list is used for the key names.
        ColumnInfo2[] columns = getColumns2(
                targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
        CloneableArrayList selectColumns = new CloneableArrayList();
        ArrayList<String> idColumns = new ArrayList<String>();

        if (capabilities.cached && processId.columnList != null) {
            ColumnInfoList presentColumns = processId.columnList;
            for (int i = 0, len = presentColumns.size(); i < len; i++) {
                if (presentColumns.isCaseSensitive(i)) {
                    selectColumns.add(new ParameterExpression(presentColumns.getColumnName(i)));
                    idColumns.add(quoteIdentifier(presentColumns.getColumnName(i)));
                }
            }
        } else {
            for (ColumnInfo2 column : columns) {
                if (column.isKey()) {
                    selectColumns.add(new ParameterExpression(column.getName()));
                    idColumns.add(quoteIdentifier(column.getName()));
                }
            }
        }

        SelectQuery select = new SelectQuery(driver.getSyntax());
        select.setTableRefs(selectColumns);
        select.setFirstTable(table);
        ComparisonCondition condition = new ComparisonCondition(
                new ParameterExpression("_cdatasync_deleted"),
                CompareOperator.EQUAL,
                new ValueExpression(
                        ValueType.BOOLEAN,
                        StringUtil2.toStringValue(convertValue(true, Types.BOOLEAN, 0))));

        select.setWhereClause(condition);
        builder = QueryBuilder.createFor(driver.getSyntax());
        builder.write(select);
        sourceSql = builder.getSql();

        TableReference tempTable = prepareTempTable(targetTable, sourceSql, idColumns);
        if (tempTable != null) {
            tempTable = truncateTableName(tempTable, true);
        }
        // The column name here is not quoted, unlike the qDelKey used in mergeDeletedRows.
        String updateSql = buildUpdateSql(targetTable, "_cdatasync_deleted",
                tempTable != null ? getTableNameSql(tempTable) : sourceSql, idColumns);

        try {
            Binding query = new Binding(new ParsedStatement(updateSql, null, QueryType.UNKNOWN), 1);
            executeCommand(query, null, 0);
        } catch (Exception e) {
            throw new DatabaseException("[CDC Destination]", "Failed to merge the delete rows, error: "
                    + StringUtil2.errorMessage(e), e);
        } finally {
            try {
                if (tempTable != null) {
                    dropTable(tempTable, true);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Creates a temp table. Not supported unless a parent supports it.
     *
     * @param table The table
     * @param targetTable The target table
     * @param isTemp Creates a temporary table
     * @param processId The settings
     *
     * @throws Exception
     */
    public TableReference createTempTableFrom(TableReference table,
                                          TableReference targetTable,
                                          boolean isTemp,
                                          TableTransferSettings processId) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.createTempTableFrom(table, targetTable, isTemp, processId);
        }

        throw new ParameterException(SqlErrors.format(
                "The create temp table operation is not supported in {0} data base.",
                    new Object[] { getProviderName() }));
    }

    /**
     * Prepares the upsert statement. Not supported unless a parent supports it.
     *
     * @throws Exception
     */
    public PreparedStatement prepareUpsertStatement(
            TableReference upsertTable, ColumnInfo2[] upsertColumns, Integer[] uniqueColumns) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.prepareUpsertStatement(upsertTable, upsertColumns, uniqueColumns);
        }

        throw new ParameterException(SqlErrors.format(
                "'{0}' operation is not supported in '{1}' database.",
                    new Object[] {"Prepare Upsert Statement", getProviderName()}));
    }

    /**
     * Sets the parameters of an upsert statement. Not supported unless a parent supports it.
     * @param upsertStatement the statement
     * @param data array of values to bind
     * @throws Exception
     */
    public void setUpsertStatementParameters(PreparedStatement upsertStatement, Object[] data) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.setUpsertStatementParameters(upsertStatement, data);
            return;
        }

        throw new ParameterException(SqlErrors.format(
                "'{0}' operation is not supported in '{1}' database.",
                    new Object[] {"Set Upsert Statement Parameters", getProviderName()}));
    }

    /**
     * Builds the SQL of the statement for the driver
     * @param select The statement.
     *
     * @return The query SQL
     * @throws Exception
     */
    public String buildSql(StatementNode select) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.buildSql(select);
        }

        ParsedStatement parsedStmnt = new ParsedStatement(select);
        if(queryBuilder != null) {
            queryBuilder.rewriteQuery(parsedStmnt);
        }

        QueryBuilder builder = QueryBuilder.create();
        // A copy of the identifier case is made quoted and escaped for this build only, so the
        // shared settings are not changed.
        SqlSyntax idCase = identifierCase.copy();
        idCase.setQuoted(true);
        idCase.setEscaped(true);
        builder.setIdentifierCase(idCase);
        builder.write(parsedStmnt.getNode());

        String commandText = builder.getSql();

        // The SQL text that was built is parsed again with its parameters, so the driver can
        // render it in its own dialect.
        return driver.renderQuery(ParsedStatement.parseWith(commandText, builder.getParameters()));
    }

    /**
     * Checks the table. Does nothing here.
     *
     * @param table The table.
     */
    public void checkTable(TableReference table) throws DatabaseException {}

    /**
     *
     * Logs a message at the given verbosity.
     * @param message The message to be logged.
     * @param verbosity The verbosity.
     */
    public void logMessage(String message, int verbosity) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.logMessage(message, verbosity);
            return;
        }

        writeLog(verbosity, "[" + getVersion() + "|Q-Id]\t", "[RealDB:" + getProviderName() + "] "
                + message, null);
    }

    /**
     *
     * Logs a message at the given verbosity.
     * @param verbosity The verbosity.
     * @param rawMessage The raw message.
     * @param messageParameters The message parameters.
     */
    public void logMessageWithParams(int verbosity, String rawMessage,
                                                String[] messageParameters) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.logMessageWithParams(verbosity, rawMessage, messageParameters);
            return;
        }

        writeLog(verbosity, "[" + getVersion() + "|Q-Id]\t", "[RealDB:" + getProviderName() + "] "
                + rawMessage, messageParameters);
    }

    /**
     * Write message as is.
     *
     * @param level The level.
     * @param suiteName The suite name.
     * @param rawMessage The raw message.
     * @param messageParameters The message parameters.
     */
    public void writeLog(int level, String suiteName, String rawMessage, String[] messageParameters) {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.writeLog(level, suiteName, rawMessage, messageParameters);
            return;
        }
        // Messages are dropped when no logger is configured.
        if (dataConnection != null && dataConnection.getLogger() != null) {
            dataConnection.getLogger().log(level, suiteName, rawMessage, messageParameters);
        }
    }

    public void lockTables(List<TableReference> tables, int locktype) throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.lockTables(tables, locktype);
            return;
        }

        throw new ParameterException("Locking tables is not supported.");
    }

    public void unlockTables() throws Exception {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            parent.unlockTables();
            return;
        }

        throw new ParameterException("Unlocking tables is not supported.");
    }

    /**
     * Gets the primary key column names
     *
     * @param catalog the target catalog
     * @param schema  the target schema
     * @param table   the target table
     * @return The primary keys.
     */
    List<String> getPrimaryKeyNames(String catalog, String schema, String table) throws Exception {
        logMessage(StringUtil2.format("Invoking GetPrimaryKeysInternal({0}, {1}, {2})",
                new String[]{catalog, schema, table}), 5);

        List<String> nms = new ArrayList<String>();
        // An empty table name returns no keys and skips the connection.
        if(StringUtil2.isNullOrEmpty(table)) {
            return nms;
        }

        ensureConnected();
        return readPrimaryKeyNames(
                new RowReader(connection.getMetaData().getPrimaryKeys(
                catalog, schema, table)), catalog, schema, table);
    }

    /**
     * Executes the query with the parameters.
     * @param oldSQL sql statement to execute
     * @param ptable the parameter table, could be null.
     * @return The result.
     */
    public RowReader executeSimpleQuery(String oldSQL, ParamList ptable) throws Exception {
        // The RowReader owns the statement and the result set, and closing it releases them.
        PreparedStatement ps = connection.prepareStatement(oldSQL);
        setQueryTimeout(ps, commandTimeout);
        if(ptable != null && ptable.size() > 0) {
            for(int i = 0; i < ptable.size(); i++) {
                addQueryParam(ps, ptable.get(i), i+1);
            }
        }
        logMessage("Invoking executeSimpleQuery. SQL: " + oldSQL, 5);
        return new RowReader(ps, ps.executeQuery());
    }

    /**
     * Reads the tables of a certain type.
     *
     * @param catalog                 the catalog name, if exists, or null.
     * @param schema                  the schema name, if exists, or null.
     * @param isTable                 true for tables, false for views.
     * @return The tables.
     */
    protected TableInfo2[] readTablesOfType(String catalog, String schema, boolean isTable) throws Exception {
        RowReader reader = new RowReader(connection.getMetaData().getTables(catalog, schema,
                null, new String[]{ isTable ? "TABLE" : "VIEW" }));
        return readTables(reader, catalog, schema, isTable);
    }

    /**
     * Concat the table info array.
     *
     * @param first                 the first array.
     * @param second                the second array.
     * @return array.
     */
    protected TableInfo2[] concatTables(TableInfo2[] first, TableInfo2[] second) {
        // Tables come first and views second, each in reader order.
        TableInfo2[] result = new TableInfo2[first.length + second.length];
        for(int i = 0; i < first.length; i++){
            result[i] = first[i];
        }
        for(int i = 0; i < second.length; i++){
            result[first.length + i] = second[i];
        }
        return result;
    }

    /**
     * Gets the value based on the type code
     *
     * @param resultSet the result set
     * @param index     the 0 based index of column to get
     * @param typeCode  the type code of the column returned by metadata
     * @return The value of the column.
     */
    protected Object getResultValue(ResultSet resultSet, int index, int typeCode)
            throws Exception {
        Object result;
        if (typeCode == Types.LONGVARBINARY) {
            result = resultSet.getBinaryStream(index + 1);
        } else if (typeCode == Types.LONGVARCHAR) {
            // LONGVARCHAR is read as a Clob in the same way as CLOB, and the national types are
            // read as an NClob.
            result = resultSet.getClob(index + 1);
        } else if (typeCode == Types.CLOB) {
            result = resultSet.getClob(index + 1);
        } else if (typeCode == Types.LONGNVARCHAR || typeCode == Types.NCLOB) {
            result = resultSet.getNClob(index + 1);
        } else if (typeCode == Types.DATE) {
            result = resultSet.getDate(index + 1);
        } else if (typeCode == Types.TIME) {
            // Reads the time as a string and parses it.
            result = resultSet.getString(index + 1);
            if(result != null){
                result = TimeValue4.parse((String)result);
            }
        } else if (typeCode == Types.TIMESTAMP) {
            result = resultSet.getTimestamp(index + 1);
        } else {
            result = resultSet.getObject(index + 1);
        }
        return result;
    }

    /**
     * Creates the identifier case settings from the driver and the connection settings.
     *
     * @return The identifier case
     */
    public SqlSyntax createIdentifierCase() throws Exception {
        SqlSyntax info = driver.getIdentifierCase();
        // These settings override the driver's case flags and default to false.
        info.setLowerCase(StringUtil2.toBoolean(getConnectionSetting("storeslowercaseidentifiers"), false));
        info.setUpperCase(StringUtil2.toBoolean(getConnectionSetting("storesuppercaseidentifiers"), false));
        return info;
    }

    /**
     * Reads the result columns from the result set metadata.
     *
     * @param reader The result set.
     * @param anme The query statement or null.
     * @return The read columns.
     */
    protected List<UpperCaseColumnInfo> readResultColumns(ResultSet reader, StatementNode anme) throws Exception {
        List<UpperCaseColumnInfo> result = new ArrayList<UpperCaseColumnInfo>();
        ResultSetMetaData meta = reader.getMetaData();
        int count = reader.getMetaData().getColumnCount();
        for (int i = 0; i < count; i++) {
            int index = i + 1;
            String catalog_name = null;
            // Some drivers throw from getCatalogName. In that case the catalog stays null instead
            // of failing the whole read.
            try { catalog_name = meta.getCatalogName(index); } catch (Throwable ex) {}
            String schema_name = meta.getSchemaName(index);

            // Takes the table from the statement when the column count matches.
            String tableAlias = null;
            String table_name = null;
            // The statement's tables are used only when its column count matches the result
            // exactly; otherwise positions could point to the wrong column.
            if (anme != null && anme.getColumns() != null && anme.getColumns().size() == count) {
                TableReference table = getSourceTable(anme, i);
                if (table != null) {
                    table_name = table.getTable();
                    tableAlias = table.getAlias();
                }
            }

            if (table_name == null) {
                // A null table name from the driver becomes "", which also serves as the alias.
                table_name = meta.getTableName(index) == null ? "" : meta.getTableName(index);
                tableAlias = table_name;
            }

            String name = meta.getColumnLabel(index);
            boolean isComputed = false;
            int type = mapSqlType(meta.getColumnType(index));
            String typeName = getTypeName(type);
            // A column whose native type name is "uniqueidentifier" is reported as the UUID code
            // 66647, whatever its JDBC type is.
            if (StringUtil2.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(index))) {
                typeName = "UUID";
                type = 66647;
            }

            List<String> metaData = new ArrayList<String>();
            metaData.add("SystemDataType");
            metaData.add(typeName);
            result.add(new UpperCaseColumnInfo(
                    index - 1, //ordinal
                    catalog_name,
                    schema_name,
                    table_name,
                    tableAlias,
                    name,
                    name,
                    type, // type code
                    0, // flags
                    meta.getColumnDisplaySize(index), //size
                    meta.getPrecision(index), //precision
                    meta.getScale(index), //scale
                    false,
                    false,
                    false,
                    meta.isNullable(index) != 0, // is Nullable
                    meta.isReadOnly(index), // is ReadOnly
                    isComputed,
                    meta.isAutoIncrement(index), // is AutoNumber
                    null,
                    null,
                    metaData));
        }
        return result;
    }

    /**
     * Resolves the SQL text of the command. Stored procedure names are quoted, parsed statements are built
     * for the driver.
     * @param command the binding
     * @return The sql statement
     */
    protected String resolveSqlText(Binding command) throws Exception {
        StringBuilder sql = new StringBuilder();
        Binding parsedQuery = command;
        ParsedStatement[] stmnts;

        final ParsedStatement parsedStatement = parsedQuery.getStatement();
        // An already parsed node is used as it is. Raw text may hold several statements, which are
        // rebuilt one by one and joined with ";".
        if(parsedStatement.getNode() != null) {
            stmnts = new ParsedStatement[]{ parsedStatement };
        } else {
            stmnts = ParsedStatement.parseAll(parsedStatement.getText());
        }

        logMessage("Invoking resolveSQLText. SQL: " + parsedStatement.getText(), 5);
        for (int i = 0; i < stmnts.length; i++) {
            String stmntString;

            if (parsedQuery.getCommandType() == 4) {
                String sp = stmnts[i].getText();

                // For a stored procedure command the text is only a procedure name. The table name
                // is passed again as the alias argument.
                final TableReference procedureName = ExpressionParser.parseTableName(new TokenStream(sp));
                stmntString = getTableNameSql(new TableReference(procedureName.getCatalog(),
                        procedureName.getSchema(), procedureName.getTable(), procedureName.getTable()));
            } else if(stmnts[i].getSql() == null) {
                if(stmnts[i].getNode() != null) {
                    stmntString = buildSql(stmnts[i].getNode());
                    // Call syntax gets JDBC escape braces, except in debug mode, so the text can
                    // be seen as written.
                    if(stmnts[i].isProcedureCall() && !getSchema().debug) {
                        stmntString = "{" + stmntString + "}";
                    }
                } else {
                    stmntString = stmnts[i].getText();
                }
            } else {
                stmntString = stmnts[i].getText();
            }

            // Statements are joined with ";" and no trailing separator.
            if (i != 0) {
                sql.append(";");
            }
            sql.append(stmntString);
        }
        logMessage("Success build query string. SQL:" + sql.toString(), 5);
        return sql.toString();
    }

    /**
     * Converts an identifier to case.
     *
     * @param result The identifier.
     * @return The converted identifier.
     */
    public String toIdentifierCase(String result) {
        if (!StringUtil2.isNullOrEmpty(result)) {
            // Uppercase wins when both flags are set. Surrounding whitespace is trimmed only when
            // the case is changed.
            if (identifierCase.isUpperCase()) {
                result = result.trim().toUpperCase();
            } else if (identifierCase.isLowerCase()) {
                result = result.trim().toLowerCase();
            }
        }
        return result;
    }

    /**
     * Gets a setting of the data connection.
     *
     * @param name The setting name.
     * @return The value, or null without a data connection.
     */
    protected String getConnectionSetting(String name) {
        if (dataConnection != null) {
            return dataConnection.getProperty(name);
        }
        return null;
    }

    /**
     * Reads the catalogs.
     *
     * @param reader the result set.
     * @return The catalogs.
     */
    protected NameList[] readCatalogs(RowReader reader) throws Exception {
        List<String> names = new ArrayList<String>();
        if(reader != null) {
            try {
                while (reader.next()) {
                    String name = getCatalogName(reader);
                    // Empty catalog names and duplicates are dropped, and the order of first
                    // appearance is kept.
                    if (!StringUtil2.isNullOrEmpty(name) && !names.contains(name)) {
                        logMessage(StringUtil2.format("CatalogInfo Catalog:{0}", new String[]{name}), 5);
                        names.add(name);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        logMessage("Success getCatalogs. CatalogCount:" + names.size(), 5);
        return NameList.fromNames(names.toArray(new String[names.size()]));
    }

    /**
     * Reads the schemas.
     *
     * @param reader  the result set for schemas.
     * @param catalog the database name, if exists, or null.
     * @return The schemas.
     */
    protected SchemaDescriptor[] readSchemas(RowReader reader, String catalog) throws Exception {
        List<SchemaDescriptor> list = new ArrayList<SchemaDescriptor>();

        if(reader != null) {
            try {
                while (reader.next()) {
                    // Resolves the schema information
                    SchemaDescriptor schema = readSchemaInfo(reader, catalog);
                    if (schema != null) {
                        boolean exists = false;
                        for (int i = 0; i < list.size(); i++) {
                            SchemaDescriptor schema1 = list.get(i);
                            // Rows are de-duplicated on catalog and schema, both compared
                            // case-insensitively. The log line is written only when a duplicate is
                            // found.
                            if (StringUtil2.equalsIgnoreCase(schema.getCatalog(), schema1.getCatalog()) && StringUtil2.equalsIgnoreCase(schema.getSchema(),
                                    schema1.getSchema())) {
                                logMessage(StringUtil2.format(
                                        "SchemaInfo Catalog:{0}, Schema:{1}",
                                        new String[]{schema.getCatalog(), schema.getSchema()}), 5);
                                exists = true;
                            }
                        }
                        if (!exists) {
                            list.add(schema);
                        }
                    }
                }
            } finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        logMessage("Success getSchemas. SchemaCount:" + list.size(), 5);
        return list.toArray(new SchemaDescriptor[list.size()]);
    }

    /**
     * Reads the table info.
     *
     * @param reader  The reader indicating the result set for tables.
     * @param catalog The catalog for the tables, if set, or null.
     * @param schema  The schema for the tables, if set, or null.
     * @param tables  True for tables, false for views.
     * @return The created table.
     */
    protected TableInfo2[] readTables(RowReader reader, String catalog, String schema, boolean tables) throws Exception {
        logMessage(StringUtil2.format("Invoking getTables({0}, {1}, {2})",
                new String[]{catalog, schema, tables + ""}), 5);

        List<TableInfo2> result = new ArrayList<TableInfo2>();

        // A row for which readTableInfo returns null is skipped and not counted.
        if (reader != null) {
            try {
                while (reader.next()) {
                    TableInfo2 table = readTableInfo(reader, getCatalogName(reader), getSchemaName(reader), tables);
                    if (table != null) {
                        logMessage(StringUtil2.format("TableInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                new String[]{table.getCatalog(), table.getSchema(), table.getName()}), 5);
                        result.add(table);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        logMessage("Success getTables. tableCount:" + result.size(), 5);
        return result.toArray(new TableInfo2[result.size()]);
    }

    /**
     * Reads the column info.
     *
     * @param reader  the result set.
     * @param pk      the primary key names.
     * @param catalog the database name, if exists, or null.
     * @param schema  the schema name, if exists, or null.
     * @param table   the table name, if exists, or null.
     * @return The created column.
     */
    protected ColumnInfo2[] readColumns(RowReader reader, List<String> pk, String catalog, String schema, String table) throws Exception {
        List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
        if (reader != null) {
            try {
                while (reader.next()) {
                    ColumnInfo2 column = readColumnInfo(reader, pk, getCatalogName(reader), getSchemaName(reader), table);
                    if (column != null) {
                        logMessage(StringUtil2.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
                                new String[]{column.getCatalog(), column.getSchema(),
                                        column.getName(), column.getTypeName(), column.getTypeCode() + "",
                                        column.getSize() + "",
                                        column.getPrecision() + "", column.getScale() + "", column.isKey() + ""}), 5);
                        columns.add(column);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        logMessage("Success getColumns. columnCount:" + columns.size(), 5);
        return columns.toArray(new ColumnInfo2[columns.size()]);
    }

    /**
     * Reads the stored procedure info.
     *
     * @param reader            The reader indicating the result set for SP.
     * @param catalog           The catalog name, if exists, or null.
     * @param schema            The schema name, if exists, or null.
     * @param icase             The procedure name to filter on, or null.
     * @return The stored procedures.
     */
    protected LookupSpec[] readProcedures(RowReader reader, String catalog, String schema,
                                      String icase) throws Exception {
        List<LookupSpec> procs = new ArrayList<LookupSpec>();
        if(reader != null) {
            try {
                while (reader.next()) {
                    final LookupSpec proc = readProcedureInfo(reader, getProcedureCatalog(reader), schema);
                    if(proc != null){
                        // An empty filter keeps every procedure.
                        if (StringUtil2.isNullOrEmpty(icase) || StringUtil2.equalsIgnoreCase(proc.getName(), icase)) {
                            logMessage(StringUtil2.format(
                                    "SpInfo Catalog:{0}, Schema:{1}, Name:{2}",
                                    new String[]{proc.getCatalog(), proc.getSchema(), proc.getName()}), 5);
                            procs.add(proc);
                        }
                    }
                }
            } finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        logMessage("Success getProcedures. Count:" + procs.size(), 5);
        return procs.toArray(new LookupSpec[procs.size()]);
    }

    /**
     * Reads the stored procedure parameter info.
     *
     * @param reader             the result set for SP parameters.
     * @param catalog            the catalog name, if exists, or null.
     * @param schema             the schema name, if exists, or null.
     * @param icase              the procedure name, if exists, or null.
     * @return The procedure parameters.
     */
     protected ProcedureParamInfo[] readProcedureParams(RowReader reader, String catalog, String schema,
                           String icase) throws Exception {
        List<ProcedureParamInfo> params = new ArrayList<ProcedureParamInfo>();

        if(reader != null) {
            try {
                while (reader.next()) {
                    final ProcedureParamInfo param = readProcedureParamInfo(reader, getProcedureCatalog(reader), schema, icase);
                    if(param != null){
                        logMessage(StringUtil2.format(
                                "SpParameterInfo SpName:{0}, Name:{1}, TypeName:{2}, TypeCode:{3}",
                                new String[]{param.getProcedureName(), param.getName(), param.getTypeName(),
                                        param.getTypeCode() + ""}), 5);
                        params.add(param);
                    }
                }
            } finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        logMessage("Success getProcedureParameters. Count:" + params.size(), 5);
        return params.toArray(new ProcedureParamInfo[params.size()]);
    }

    /**
     * Reads the primary keys.
     *
     * @param reader the result set. This may be null.
     * @param catalog the catalog name, if exists, or null.
     * @param schema the schema name, if exists, or null.
     * @return The primary keys.
     */
    protected PrimaryKeyInfo[] readPrimaryKeys(RowReader reader, String catalog, String schema) throws Exception{
        List<PrimaryKeyInfo> primaryKeys = new ArrayList<PrimaryKeyInfo>();
        if(reader != null) {
            try {
                while(reader.next()) {
                    final PrimaryKeyInfo indexInfo = readPrimaryKey(reader, catalog, schema);
                    if (indexInfo != null) {
                        logMessage(StringUtil2.format(
                                        "PrimaryKeyInfo Catalog:{0}, Schema:{1}, TableName:{2}," +
                                                " ColumnName: {3}, PKName: {4}, KeySeq: {5}. ",
                                new String[]{indexInfo.getCatalog(), indexInfo.getSchema(),
                                        indexInfo.getTableName(), indexInfo.getColumnName(),
                                        indexInfo.getKeyName(), indexInfo.getKeySeq() + ""}),
                                5);
                        primaryKeys.add(indexInfo);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        logMessage("Success getPrimaryKeysFromResultSet. Count:" + primaryKeys.size(), 5);
        return primaryKeys.toArray(new PrimaryKeyInfo[primaryKeys.size()]);
    }

    /**
     * Reads the foreign keys.
     *
     * @param reader  the result set. This may be null.
     * @param catalog the catalog name, if exists, or null.
     * @param schema  the schema name, if exists, or null.
     * @return The foreign keys.
     */
    protected ForeignKeyInfo[] readForeignKeys(RowReader reader, String catalog, String schema) throws Exception {
        List<ForeignKeyInfo> foreignKeys = new ArrayList<ForeignKeyInfo>();
        if(reader != null) {

            try {
                while(reader.next()) {
                    final ForeignKeyInfo foreignKey = readForeignKey(reader, catalog, schema);
                    if (foreignKey != null) {
                        logMessage(StringUtil2.format(
                                        ("ForeignKeyInfo KeySeq: {0}, PKCatalog: {1}, PKSchema: {2}, PKTable: {3}, PKColumn: {4}, " +
                                                "FKCatalog: {5}, FKSchema: {6}, FKTable: {7}, FKColumn: {8}, PKName: {9}, FKName: {10}"),
                                new String[]{foreignKey.getKeySeq() + "",
                                        foreignKey.getPkCatalog(), foreignKey.getPkSchema(),
                                        foreignKey.getPkTable(), foreignKey.getPkColumn(),
                                        foreignKey.getFkCatalog(), foreignKey.getFkSchema(),
                                        foreignKey.getPkTable(), foreignKey.getFkColumn(),
                                        foreignKey.getPkName(), foreignKey.getFkName()}), 5);
                        foreignKeys.add(foreignKey);
                    }
                }
            } finally {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                }
            }
        }
        logMessage("Success getPrimaryKeysFromResultSet. Count:" + foreignKeys.size(), 5);
        return foreignKeys.toArray(new ForeignKeyInfo[foreignKeys.size()]);
    }

    /**
     * Reads the indexes.
     *
     * @param reader the result set.
     * @param catalog the catalog name, if exists, or null.
     * @param schema the schema name, if exists, or null.
     * @return The indexes.
     */
    protected ImmutableCatalogEntry[] readIndexes(RowReader reader, String catalog, String schema) throws Exception {
        List<ImmutableCatalogEntry> indexInfos = new ArrayList<ImmutableCatalogEntry>();
        // Unlike the other readers, this one does not accept a null reader.
        try {
            while (reader.next()) {
                indexInfos.add(new ImmutableCatalogEntry(
                        reader.getString("TABLE_CAT"),
                        reader.getString("TABLE_SCHEM"),
                        reader.getString("TABLE_NAME"),
                        reader.getString("INDEX_NAME"),
                        reader.getString("COLUMN_NAME"),
                        !reader.getBoolean("NON_UNIQUE"),
                        true,
                        reader.getShort("TYPE"),
                        reader.getString("ASC_OR_DESC"),
                        reader.getInt("ORDINAL_POSITION"), null));
            }
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }
        logMessage("Success getIndexes. Count:" + indexInfos.size(), 5);
        return indexInfos.toArray(new ImmutableCatalogEntry[indexInfos.size()]);
    }

    /**
     * Reads a primary key.
     *
     * @param reader the result set.
     * @param catalog the catalog name, if exists, or null.
     * @param schema the schema name, if exists, or null.
     * @return The primary key.
     */
    protected PrimaryKeyInfo readPrimaryKey(RowReader reader, String catalog, String schema) throws Exception {
        return new PrimaryKeyInfo(
                reader.getShort("KEY_SEQ"),
                reader.getString("PK_NAME"),
                reader.getString("TABLE_CAT"),
                reader.getString("TABLE_SCHEM"),
                reader.getString("TABLE_NAME"),
                reader.getString("COLUMN_NAME"), null);
    }

    /**
     * Reads a foreign key.
     *
     * @param reader the result set.
     * @param catalog the catalog name, if exists, or null.
     * @param schema the schema name, if exists, or null.
     * @return The foreign key.
     */
    protected ForeignKeyInfo readForeignKey(RowReader reader, String catalog, String schema) throws Exception{
        return new ForeignKeyInfo(
                reader.getShort("KEY_SEQ"),
                reader.getString("PKTABLE_CAT"),
                reader.getString("PKTABLE_SCHEM"),
                reader.getString("PKTABLE_NAME"),
                reader.getString("PKCOLUMN_NAME"),
                reader.getString("FKTABLE_CAT"),
                reader.getString("FKTABLE_SCHEM"),
                reader.getString("FKTABLE_NAME"),
                reader.getString("FKCOLUMN_NAME"),
                reader.getString("PK_NAME"),
                reader.getString("FK_NAME"),
                reader.getInt("DEFERRABILITY"), null);
    }

    /**
     * Gets the primary key column names
     *
     * @param reader  the result set
     * @param catalog the target catalog
     * @param schema  the target schema
     * @param table   the target table
     * @return The primary keys.
     */
     protected List<String> readPrimaryKeyNames(RowReader reader, String catalog, String schema, String table) throws Exception {
        List<String> names = new ArrayList<String>();

        if (reader != null) {
            try {
                while (reader.next()) {
                    String name = readColumnName(reader, catalog, schema, table);
                    // Empty key column names are skipped.
                    if (!StringUtil2.isNullOrEmpty(name)) {
                        logMessage("PrimaryKey: " + name, 5);
                        names.add(name);
                    }
                }
            } finally {
                try {
                    reader.close();
                }
                catch (Exception ex) { }
            }
        }
        logMessage("Success getPrimaryKeys. Count:" + names.size(), 5);
        return names;
    }

    /**
     * Gets the parameter direction from its text.
     *
     * @param paramName the direction text.
     * @return The direction. 0:Unknown, 1:In, 4:Out, 2:InOut.
     */
    protected int getTypeNameCode(String paramName) {
        if(StringUtil2.matchesIgnoreCase("IN", paramName)) {
            return 1;
        } else if(StringUtil2.matchesIgnoreCase("OUT", paramName)) {
            return 4;
        } else if(StringUtil2.matchesIgnoreCase("INOUT", paramName) || StringUtil2.matchesIgnoreCase("IN/OUT", paramName)) {
            return 2;
        }
        return 0;
    }

    /**
     * Checks whether the server version is at least the version given by the driver. Returns false if the
     * driver builds no command text, gives no version, or on any error.
     *
     * @return True if the server version is at least the driver's version.
     * @throws Exception
     */
    protected boolean isServerVersionAtLeast() throws Exception {

        String sql = driver.buildCommandText("dummy", "dummy", new ArrayList<>(), new int[0]);
        // The driver returns no command text when it cannot build one, and the answer is then
        // false before the version is checked.
        if (StringUtil2.isNullOrEmpty(sql)) {
            return false;
        }
        try {
            String serverVer = driver.getVersionQuery();
            if (serverVer == null) {
                // A null version query means the driver gives no minimum version, so the answer is
                // false.
                return false;
            }
            final String[] connVer = StringUtil2.splitByString(
                    connection.getMetaData().getDatabaseMajorVersion() + "."
                            + connection.getMetaData().getDatabaseMinorVersion(), true, ".");
            final String[] driverVer = StringUtil2.splitByString(serverVer, true, ".");
            // Only the major and minor parts are compared. For example, server 8.0 against driver
            // "5.7" is true, and 5.6 against 5.7 is false. A driver version without a "." part
            // throws, and that is reported as false.
            final int v1_major = StringUtil2.parseInt(connVer[0]);
            final int v2_major = StringUtil2.parseInt(driverVer[0]);
            if (v1_major > v2_major) {
                return true;
            }
            else if (v1_major != v2_major) {
                return false;
            }
            if (StringUtil2.parseInt(connVer[1]) < StringUtil2.parseInt(driverVer[1])) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Quoted table name
     * @param  table table name
     *
     * @return Quoted string
     */
    public String getTableNameSql(TableReference table) throws Exception {
        QueryBuilder builder = QueryBuilder.create();
        builder.setIdentifierCase(identifierCase);
        return builder.quoteTable(table);
    }

    /**
     * Quoted identifier
     * @param  table identifier name
     *
     * @return Quoted string
     */
    public String quoteIdentifier(String table) {
        return identifierCase.quote(QuerySqlWriter.convert(table, identifierCase));
    }

    /**
     * Creates the handler for the transfer operations.
     *
     * @return The created handler.
     */
    protected ExpressionEvaluator createTransferHandler() {
        String verbosity = dataConnection.getProperty("Verbosity");
        int v = 1;
        if (!StringUtil2.isNullOrEmpty(verbosity)) {
            try {
                v = StringUtil2.toInt(verbosity, v);
            } catch (RuntimeException nme) {
            }
        }
        return new TableSyncTask(this, dataConnection.getLogger(), v);
    }

    /**
     * Checks if the table is the "sys_datatypes" system table.
     *
     * @param query the table name.
     * @return True for "sys_datatypes".
     */
    protected boolean isSysDatatypesTable(String query) {
        return StringUtil2.equalsIgnoreCase(query, "sys_datatypes");
    }

    /**
     * Executes a metadata query. Only "SELECT * FROM sys_datatypes" is supported.
     *
     * @param command the parsed statement
     * @param ptable the parameter table, can be null
     * @param fetchRow the fetch row or 0
     * @return The results.
     */
    protected ResultSet2 executeMetadataQuery(ParsedStatement command, ParamList ptable, int fetchRow)
            throws Exception {
        final Query query = command.asSelect();
        if (query == null){
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.",
                    new Object[] { command.getText() });
        }

        final TableReference table = query.getTargetTable();
        // Only a plain SELECT * from one table is accepted: it must have no joins, no condition
        // and exactly one '*' column.
        if (table.hasNested() || table.getCondition() != null) {
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.",
                    new Object[] { command.getText() });
        }

        // Expects a single '*' column.
        final CloneableArrayList result = query.getColumns();
        if(result.size() != 1) {
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.",
                    new Object[] { command.getText() });
        }

        final NamedNode column = (NamedNode) result.get(0);
        if (!(column instanceof WildcardSelectItem)) {
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.",
                    new Object[] { command.getText() });
        }

        // Reads the table information
        if (StringUtil2.equalsIgnoreCase(table.getTable(), "sys_datatypes")) {
            return createTypeInfoResult(typeInfos);
        } else {
            throw SqlErrors.createException(getProviderName(),
                    "The '{0}' system table does not support.",
                    new Object[] {  table.getTable() });
        }
    }

    /**
     * Creates the type info collection.
     *
     * @return The created collection.
     */
    protected Vector createTypeInfos() throws SQLException {
        // The result
        Vector items = new Vector();

        TypeInfo item = new TypeInfo();
        item.name = "VARCHAR";
        item.typeCode = Types.VARCHAR;
        item.maxSize = 4000;
        item.createFormat = "VARCHAR";
        item.createParams = null;
        item.localTypeName = "VARCHAR";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "BIT";
        item.typeCode = Types.BOOLEAN;
        item.maxSize = 1;
        item.createFormat = "BIT";
        item.createParams = null;
        item.localTypeName = "BIT";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "BINARY";
        item.typeCode = Types.BINARY;
        item.maxSize = Integer.MAX_VALUE;
        item.createFormat = "BINARY({0})";
        item.createParams = "length";
        item.localTypeName = "BINARY";
        item.useDefaultSize = false;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "BIGINT";
        item.typeCode = Types.BIGINT;
        item.maxSize = 19;
        item.createFormat = "BIGINT";
        item.createParams = null;
        item.localTypeName = "BIGINT";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "INTEGER";
        item.typeCode = Types.INTEGER;
        item.maxSize = 10;
        item.createFormat = "INTEGER";
        item.createParams = null;
        item.localTypeName = "INTEGER";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "SMALLINT";
        item.typeCode = Types.SMALLINT;
        item.maxSize = 5;
        item.createFormat = "SMALLINT";
        item.createParams = null;
        item.localTypeName = "SMALLINT";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "FLOAT";
        item.typeCode = Types.FLOAT;
        item.maxSize = 24;
        item.createFormat = "FLOAT";
        item.createParams = null;
        item.localTypeName = "FLOAT";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "DOUBLE";
        item.typeCode = Types.DOUBLE;
        item.maxSize = 53;
        item.createFormat = "DOUBLE";
        item.createParams = null;
        item.localTypeName = "DOUBLE";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "DECIMAL";
        item.typeCode = Types.DECIMAL;
        item.maxSize = 38;
        item.createFormat = "DECIMAL({0},{1})";
        item.createParams = "precision, scale";
        item.localTypeName = "DECIMAL";
        item.useDefaultSize = true;
        item.fixedPrecision = false;
        item.maxScale = "38";
        item.minScale = "0";
        items.add(item);

        item = new TypeInfo();
        item.name = "DATE";
        item.typeCode = Types.DATE;
        item.maxSize = 3;
        item.createFormat = "DATE";
        item.createParams = null;
        item.localTypeName = "DATE";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "TIME";
        item.typeCode = Types.TIME;
        item.maxSize = 5;
        item.createFormat = "TIME";
        item.createParams = null;
        item.localTypeName = "TIME";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        item = new TypeInfo();
        item.name = "TIMESTAMP";
        item.typeCode = Types.TIMESTAMP;
        item.maxSize = 8;
        item.createFormat = "TIMESTAMP";
        item.createParams = null;
        item.localTypeName = "TIMESTAMP";
        item.useDefaultSize = true;
        item.fixedPrecision = true;
        item.maxScale = null;
        item.minScale = null;
        items.add(item);

        return items;
    }

    /**
     * Bind parameter.
     * @param statement statement
     * @param paramIndex the param index
     * @param paramName the param name
     * @param typeCode the type code
     * @param value the value
     * @param direction the direction: 0 input, 1 output, 2 input/output, 3 return value
     * @throws Exception
     */
    protected void bindParameter(PreparedStatement statement, int paramIndex, String paramName, int typeCode,
                                 Object value, int direction)
            throws Exception {

        // Direction 2 takes both branches. The value is set and is also registered as an out
        // parameter.
        if (direction == 0 ||
                direction == 2) {
            if (value == null) {
                statement.setNull(paramIndex, typeCode);
            } else {
                boolean bound = false;
                final int type = typeCode;
                switch (type) {
                    case Types.TIME:
                        if (value instanceof Time) {
                            statement.setTime(paramIndex, (Time) value);
                            bound = true;
                        }
                        break;
                    case Types.DATE:
                        if (value instanceof Date) {
                            statement.setDate(paramIndex, (Date) value);
                            bound = true;
                        }
                        break;
                    case Types.TIMESTAMP:
                        if (value instanceof Timestamp) {
                            statement.setTimestamp(paramIndex, (Timestamp)value);
                            bound = true;
                        }
                        break;
                    case Types.VARCHAR:
                        if (value instanceof String) {
                            statement.setString(paramIndex, (String) value);
                            bound = true;
                        }
                        break;
                    case Types.INTEGER:
                        if (value instanceof Integer) {
                            statement.setInt(paramIndex, (Integer) value);
                            bound = true;
                        }
                        break;
                    case Types.SMALLINT:
                        if (value instanceof Short) {
                            statement.setShort(paramIndex, (Short) value);
                            bound = true;
                        }
                        break;
                    case Types.FLOAT:
                        if (value instanceof Float) {
                            statement.setFloat(paramIndex, (Float) value);
                            bound = true;
                        }
                        break;
                    case Types.DOUBLE:
                        if (value instanceof Double) {
                            statement.setDouble(paramIndex, (Double) value);
                            bound = true;
                        }
                        break;
                    case Types.BOOLEAN:
                        if (value instanceof Boolean) {
                            statement.setBoolean(paramIndex, (Boolean) value);
                            // As with INTEGER and the other cases here, the value is set only when
                            // its boxed type matches exactly. Otherwise it falls through to the
                            // setObject fallback.
                            bound = true;
                        }
                        break;
                    case Types.BINARY:
                        if (value instanceof byte[]) {
                            statement.setBytes(paramIndex, (byte[]) value);
                            bound = true;
                        }
                        break;
                    case Types.DECIMAL:
                        if (value instanceof BigDecimal) {
                            statement.setBigDecimal(paramIndex, (BigDecimal) value);
                            bound = true;
                        }
                        break;
                }
                // A value whose Java class does not match its type code, such as a Long for
                // INTEGER, falls through to setObject and leaves the conversion to the driver.
                if (!bound) {
                    statement.setObject(paramIndex, value);
                }
            }
        }

        // Output, INOUT and return directions need a CallableStatement. A plain PreparedStatement
        // is rejected with an exception.
        if (direction == 1 ||
                direction == 2 ||
                direction == 3) {

            if (!(statement instanceof CallableStatement)) {
                throw createException("Incorrect statement type.");
            }

            ((CallableStatement)statement).registerOutParameter(paramIndex, typeCode);
        }
    }

    /**
     * Notifies the implementation that the connection was opened.
     *
     * @param connection the base connection
     */
    protected void onConnected(Connection connection) {}

    /**
     * Finds the type infos for the specified name. Matches the aliases first, then the type code of the name.
     *
     * @param name the name of the type
     * @return The vector with 0 or more items.
     */
    protected Vector findTypeInfos(String name) {
        Vector result = new Vector();
        for (int i = 0; i < typeInfos.size(); i++) {
            TypeInfo info = (TypeInfo) typeInfos.get(i);
            if (info.aliases != null) {
                String[] values = info.aliases;
                for (String value : values) {
                    if (StringUtil2.equalsIgnoreCase(value, name)) {
                        result.add(info);
                        break;
                    }
                }
            }
        }

        // The type code of the name is used only when no alias matches. An unknown name maps to
        // VARCHAR and so returns the VARCHAR entries.
        if (result.size() == 0) {
            int type = mapTypeNameToCode(name);
            for (int i = 0; i < typeInfos.size(); i++) {
                TypeInfo info = (TypeInfo) typeInfos.get(i);
                if (info.typeCode == type) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Converts a parameter to the value used for binding.
     *
     * @param param      the parameter
     * @param typeCode   the type code
     * @return The converted value or null.
     */
    protected Object convertParamValue(ColumnValue param, int typeCode) throws Exception {
        Object result = null;

        if (param != null && param.getValue() != null) {
            Object value = param.getValue();
            boolean replaceInvalid = StringUtil2.toBoolean(getConnectionSetting("replaceinvaliddateswithnull"), false);
            // The third argument of convertValue is used here as a flag: 1 when
            // replaceinvaliddateswithnull is set, otherwise 0.
            result = convertValue(value, typeCode, replaceInvalid ? 1 : 0);

            switch (typeCode) {
                case Types.TINYINT:
                case Types.SMALLINT: {
                    if (!(result instanceof Short)) {
                        // When the converted value is not already a Short, the parameter's
                        // formatted text is parsed. Empty text binds as null, and text that cannot
                        // be parsed becomes 0.
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toShort(input, (short) 0);
                    }
                    break;
                }
                case Types.BIGINT: {
                    if (!(result instanceof Long)) {
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toLong(input, 0L);
                    }
                    break;
                }
                case Types.BINARY: {
                    if (!(result instanceof byte[])) {
                        throw createException("The value of parameter '" +
                                param.getName() + "' is not a valid binary data.");
                    }
                    break;
                }
                case Types.DECIMAL: {
                    if (!(result instanceof BigDecimal)) {
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toBigDecimal(input, new BigDecimal(0));
                    }
                    break;
                }
                case Types.INTEGER: {
                    if (result instanceof Boolean) {
                        // A Boolean value bound to INTEGER becomes 1 or 0.
                        result = (Boolean)result ? 1 : 0;
                    } else if (!(result instanceof Integer)) {
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toInt(input, 0);
                    }
                    break;
                }
                case Types.FLOAT: {
                    if (!(result instanceof Float)) {
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toFloat(input, 0.0f);
                    }
                    break;
                }
                case Types.DOUBLE: {
                    if (!(result instanceof Double)) {
                        String input = param.formatDefault();
                        if(StringUtil2.isNullOrEmpty(input)) {
                            return null;
                        }
                        result = StringUtil2.toDouble(input, 0.0);
                    }
                    break;
                }
                case Types.VARCHAR: {
                    result = param.formatDefault();
                    break;
                }
                case Types.BOOLEAN: {
                    if (!(result instanceof Boolean)) {
                        String input = param.formatDefault();
                        result = StringUtil2.toBoolean(input, false);
                    }
                    break;
                }
                case Types.DATE: {
                    if (!(result instanceof Date)) {
                        // Setting the date format before formatDefault() makes the text come out
                        // as yyyy-MM-dd, which is the form Date.valueOf accepts.
                        param.setDateFormat(getDateFormat());
                        String input = param.formatDefault();
                        result = StringUtil2.isNullOrEmpty(input)
                                ? null : Date.valueOf(input);
                    }
                    break;
                }
                case Types.TIME: {
                    if (!(result instanceof Time)) {
                        param.setDateFormat(getTimeFormat());
                        String input = param.formatDefault();
                        result = StringUtil2.isNullOrEmpty(input)
                                ? null : Time.valueOf(input);
                    }
                    break;
                }
                case Types.TIMESTAMP: {
                    // A Long is taken as epoch milliseconds. It returns early, so the format step
                    // below is skipped.
                    if(result instanceof Long) {
                        return new Timestamp((Long)result);
                    }
                    if (!(result instanceof Timestamp)) {
                        param.setDateFormat(getDateTimeFormat());
                        String input = param.formatDefault();
                        result = StringUtil2.isNullOrEmpty(input)
                                ? null : Timestamp.valueOf(input);
                    }
                    break;
                }
                case Types.JAVA_OBJECT:
                case Types.BLOB: {
                    if (!(result instanceof byte[])) {
                        throw createException("The value of parameter '" +
                                param.getName() + "' is not a valid blob data.");
                    }
                    break;
                }
                case 66647: {
                    result = param.formatDefault();
                    break;
                }
                // Every type code that mapSqlType does not keep is rejected here. Because
                // normalizeType can be overridden, a subclass that returns a new code must also
                // handle that code in this method.
                default: {
                    throw createException("Does not support data type: " +
                            param.getLength() + ".");
                }
             }
        }
        return result;
    }

    /**
     * Gets the identity value result by executing the SQL of {@link #buildUnsupportedSql}
     * for the first auto increment column of the table.
     *
     * @param columnName the table
     * @return The result, or null.
     */
    protected ResultSet2 getIdentityResult(TableReference columnName)
            throws Exception {
        // The returned result must be closed by the caller.
        try {
            // With no recorded table, the result has no columns instead of being null.
            if(columnName == null) {
                return new InMemoryResult(new ColumnInfo2[0]);
            }

            final ColumnInfo2[] columns = getColumns2(
                    columnName.getCatalog(), columnName.getSchema(), columnName.getTable());
            String getLastColumn = null;
            // Only the first auto-increment column is used. A table without one, or a subclass
            // that builds no SQL, gives null.
            for (int i = 0; columns != null && i < columns.length; i++) {
                if(columns[i].isAutoIncrement()) {
                    getLastColumn = columns[i].getName();
                    break;
                }
            }

            if (!StringUtil2.isNullOrEmpty(getLastColumn)) {
                String getIdentityValueSql = buildUnsupportedSql(getLastColumn, columnName.getCatalog(),
                        columnName.getSchema(), columnName.getTable());
                logMessage("getIdentityValueSql: " + getIdentityValueSql, 5);
                if (!StringUtil2.isNullOrEmpty(getIdentityValueSql)) {
                    Binding message = new Binding(ParsedStatement.parse(getIdentityValueSql), 1);
                    return executeStatement(prepareQuery(message), null, 0);
                }
            }
            return null;
        } catch (Exception ex) {
            // Any failure is logged at level 4 and read as "no identity value"; it is not
            // rethrown.
            writeLog(4, "[" + getVersion() + "|Q-Id]\t[SQL |Cache ]  [Execute GetLastResultSet] ",
                    "Getting \"{0}\" LastResultSet failed. Error:{1}", new String[]{
                    columnName.getQuoted(), StringUtil2.errorMessage(ex)});
            return null;
        }
    }

    /**
     * Executes the command without retrieving the results.
     *
     * @param query the binding
     * @param ptable the parameter table or null
     * @param fetchRow the fetch row or 0, if not set
     */
    public void executeCommand(Binding query, ParamList ptable, int fetchRow)
            throws Exception {
        CdcReader ekb = null;
        ResultSet2 result = null;
        try {
            ekb = prepareQuery(query);
            result = executeStatement(ekb, ptable, fetchRow);
        } finally {
            if(result != null){
                result.close();
            }
            // The result is closed before the command, and both are closed even when execution
            // throws.
            if (ekb != null) {
                ekb.close();
            }
        }
    }

    /**
     * Creates the connection properties from the connection string. Returns an empty table here.
     *
     * @param cconnstr the connection string.
     * @return the hash table.
     * @throws java.lang.Exception
     */
    protected Hashtable createConnectionProperties(String cconnstr) throws Exception {
        return new Hashtable();
    }

    /**
     * Builds the connection string.
     *
     * @param  properties the connection properties
     * @return The connection string
     */
    protected abstract String buildConnectionString(HashMap<String, String> properties) throws Exception;

    /**
     * Creates the query builder.
     *
     * @return the query builder
     */
    protected abstract QualifierStrippingDataAccess createQueryBuilder();

    /**
     * Creates the driver instance.
     *
     * @param providerName the provider name
     * @param connectionString the connection string
     * @param settings the settings
     * @return The driver.
     */
    protected abstract DatabaseDialect createDriver(
            String providerName, String connectionString, HashMap<String, String> settings) throws Exception;

    /**
     * Strips the prefixes. If no prefix matches, returns the name.
     *
     * @param name     The name
     * @param prefixes The prefixes.
     * @return The stripped name.
     */
    protected String stripPrefix(String name, String[] prefixes) {
        String result = name;
        // A null name is returned as is. Only the first prefix that matches, compared
        // case-insensitively, is removed.
        if (name == null) {
            return name;
        }
        if (prefixes != null) {
            for (int i = 0; i < prefixes.length; i++) {
                if (StringUtil2.startsWith(name, prefixes[i], true)) {
                    result = name.substring(prefixes[i].length());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Converts the connection string to a key value hashtable.
     *
     * @param connstr String containing the connection string
     * @return The hashtable of the key values.
     */
    public Hashtable parseConnectionString(String connstr) throws Exception {
        if(StringUtil2.isNullOrEmpty(connstr)){
            return new Hashtable();
        }

        String input = connstr.trim();
        int index = input.indexOf("=");
        int start = input.indexOf(":");
        int colon = -1;
        if (start > -1) {
            // a string like xxx:yyyy=zzz; finds the last ':' before the first '='
            while (start < index) {
                colon = start;
                start = input.indexOf(':', start + 1);
                if ((start == -1) || ((start > index) && (index != -1))) {
                    break;
                }
            }
        }

        String args = null;
        if (colon > 0) {
            // A string that ends at the prefix colon has no arguments, so an empty table is
            // returned.
            if (colon + 1 >= input.length()) {
                return new Hashtable();
            }
            args = input.substring(colon + 1);
        } else {
            args = input;
        }

        return Converters.parseKeyValues(args);
    }

    /**
     * Builds the stored procedure parameters from the procedure's parameter list. Values are matched by
     * position if no parameter has a name, otherwise by name.
     *
     * @return The stored procedure parameters.
     */
    private ParamList buildStoredProcParams(String query, ParamList ptable) throws Exception {
        final TableReference procName = ExpressionParser.parseTableName(new TokenStream(query));
        final ProcedureParamInfo[] arguments = fetchProcedureParameters(procName.getCatalog(), procName.getSchema(), procName.getTable());
        boolean useOrdinalMatching = true;
        if (ptable != null) {
            // If any single caller parameter has a name, the whole list is matched by name instead
            // of by position.
            for (final ColumnValue p : ptable) {
                if ( ! StringUtil2.isNullOrEmpty(p.getName())) {
                    useOrdinalMatching = false;
                }
            }
        }
        boolean hasReturn = false;
        if (arguments.length > 0) {
            // A leading return argument is recognized only by the name RETURN_VALUE together with
            // direction 5.
            hasReturn = (StringUtil2.equalsIgnoreCase(arguments[0].getName(), "RETURN_VALUE") && arguments[0].getDirection() == PARAM_MODE_RETURN);
        }
        ParamList result = new ParamList();
        for (int i = 0; i < arguments.length; i++) {
            final ProcedureParamInfo argument = arguments[i];
            Object value = null;
            // Values are copied only for IN and INOUT arguments. OUT and RETURN arguments still
            // get a Parameter, but it carries a null value.
            if (argument.getDirection() == 2 ||
                    argument.getDirection() == 1) {
                ColumnValue param = null;

                if (useOrdinalMatching) {
                    // When the procedure's first argument is RETURN_VALUE, ordinal matching moves
                    // back by one, because the caller's list holds no entry for the return value.
                    // An index that falls outside the list gives a null value.
                    final int index = hasReturn ? i - 1 : i;
                    param = ( (index >= 0) && (index < ptable.size()) ) ? ptable.get(index) : null;
                }
                else {
                    param = findParamByName(ptable, argument.getName());
                }
                value = param == null ? null : param.getValue();
            }
            final ColumnValue param = new ColumnValue(argument.getName(), value);
            // The metadata direction (1 IN, 2 INOUT, 4 OUT, 5 RETURN) is stored in decimals as the
            // binding direction (0, 2, 1, 3). Later, bindParameter reads it through
            // param.getDecimals().
            param.setDecimals(getTypeNameCode2(argument.getDirection()));
            param.setLength(argument.getDataType());
            // The metadata type code is stored in length, which addParam passes through
            // normalizeType when binding.
            result.add(param);
        }
        return result;
    }

    /**
     * Finds a parameter by name. The name is matched case insensitive to the
     * name of the parameter or to the name without the leading "@".
     *
     * @param ptable The ptable
     * @param name The name.
     * @return The found value or null.
     */
    private ColumnValue findParamByName(ParamList ptable, String name) {
        for (int i = 0; i < ptable.size(); i++) {
            ColumnValue param = ptable.get(i);
            String n = param.getName();
            if (StringUtil2.equalsIgnoreCase(n, name)) {
                return param;
            }
            // A caller name such as "@id" also matches the procedure argument "id".
            if ( ! StringUtil2.isNullOrEmpty(n) && n.startsWith("@")) {
                String v = StringUtil2.trimChar(n, '@');
                if (StringUtil2.equalsIgnoreCase(v, name)) {
                    return param;
                }
            }
        }
        return null;
    }

    /**
     * Gets the batch manager. Created on first use.
     *
     * @return the batch manager
     */
    private RowHandler3 getBatchManager() {
        BaseDatabase parent = getParent2();
        if (parent != null) {
            return parent.getBatchManager();
        }
        if(batchManager == null) {
            // The batch manager is created on first use and logs through the data connection's
            // logger, so dataConnection must be set.
            batchManager = new BatchCommand(this, dataConnection.getLogger());
        }
        return batchManager;
    }

    protected DatabaseException createException(String message) {
        // The error source name is the provider name followed by "DataAccess".
        return new DatabaseException(getProviderName() + "DataAccess",  message);
    }

    /**
     * Logs the driver information when connected.
     */
    protected void logConnected() {
        if(dataConnection != null && dataConnection.getLogger() != null) {
            try {
                logMessageWithParams(5, "RealDB Connected. Driver Name: '{0}', Driver Version: '{1}', Driver DB Product Name: '{2}', Driver DB Product Version: '{3}'",
                        new String[]{connection.getMetaData().getDriverName(),
                                connection.getMetaData().getDriverVersion(),
                                connection.getMetaData().getDatabaseProductName(),
                                connection.getMetaData().getDatabaseProductVersion()});
            } catch(Exception e) {
                writeLog(5, "[" + getVersion() + "|Q-Id]\t[SQL |Cache ] ",
                    "Failed to retrieve the driver's DataSourceInformation: " + StringUtil2.errorMessage(e), null);
            }
        }
    }

    /**
     * Creates the type info result for the specified vector of items.
     *
     * @param items the items
     * @return The created result.
     * @throws java.lang.Exception
     */
    private ResultSet2 createTypeInfoResult(Vector items) throws Exception {
        Vector rows = new Vector();
        for (int i = 0; i < items.size(); i++) {
            TypeInfo info = (TypeInfo) items.get(i);
            Vector row = new Vector();
            row.add(info.name);
            row.add(info.typeCode);
            row.add(info.maxSize);
            row.add(info.createFormat);
            row.add(info.createParams);
            row.add(info.localTypeName);
            row.add(info.useDefaultSize);
            row.add(info.fixedPrecision);
            row.add(info.maxScale);
            row.add(info.minScale);
            rows.add(row);
        }
        return DataTypeInfo.buildTypeInfoResult(DataTypeInfo.columnDefinitions, rows);
    }

    /** Reads the column from the named columns of sys_tablecolumns. */
    protected ColumnInfo2 readNamedColumnInfo(RowReader reader, String catalog, String schema, String table, List<String> pk) throws Exception {
        String catalogName = reader.getString("CatalogName", catalog);
        String schemaName = reader.getString("SchemaName", schema);
        String tableName = reader.getString("TableName", table);
        String name = reader.getString("ColumnName");
        int dataType = reader.getInt("DataType", -99);
        int size = reader.getInt("Length", 2000);
        String booleanTrue = getBooleanLiteral(reader.getInt("DataType", -99), "");
        List<String> metaData = new ArrayList<String>();
        metaData.add("SystemDataType");
        metaData.add(reader.getString("DataTypeName"));
        metaData.add("isSearchable");
        metaData.add(booleanTrue);
        metaData.add("IsPseudoColumn");
        metaData.add(reader.getString("IsPseudoColumn"));

        return new ColumnInfo2(
                reader.getInt("Ordinal"), //ordinal
                catalogName,
                schemaName,
                tableName,
                name,
                dataType,
                0, //flags
                size, //size
                reader.getInt("NumericPrecision"), //precision
                reader.getInt("NumericScale"), //scale
                reader.getBoolean("IsGeneratedColumn"), //isComputed
                true,
                reader.getBoolean("IsHidden"), //isHidden
                StringUtil2.toBoolean(reader.getString("IsNullable"), true),
                reader.getBoolean("IsReadOnly"), // isReadOnly
                reader.getBoolean("IsKey")
                        ? true : pk == null ? false : pk.contains(name), // is key
                reader.getBoolean("IsAutoIncrement"),
                reader.getString("Description"),
                null, metaData);
    }

    /**
     * Gets the columns from the sys_tablecolumns system table.
     *
     * @param catalog    the database name or null.
     * @param schema     the schema name or null.
     * @param table      the table name to filter on or null.
     * @return The columns
     * @throws java.lang.Exception
     */
    protected ColumnInfo2[] getSysColumns(String catalog, String schema, String table) throws Exception {
        List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
        try {
            StringBuilder where = new StringBuilder();
            ParamList ptable = new ParamList();
            if(catalog != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                }
                where.append(" CatalogName = ?");
                ptable.add(new ColumnValue("catalog", catalog));
            }
            if(schema != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                } else {
                    where.append(" AND ");
                }
                where.append(" SchemaName = ?");
                ptable.add(new ColumnValue("schema", schema));
            }
            if(table != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                } else {
                    where.append(" AND ");
                }
                where.append(" TableName = ?");
                ptable.add(new ColumnValue("table", table));
            }

            where.insert(0, "SELECT *, IsPseudoColumn FROM sys_tablecolumns");

            RowReader reader = null;
            try {
                reader = executeSimpleQuery(where.toString(), ptable);

                List<String> pk = null;
                // The extra primary key lookup runs only when BIT_1 is set in the flags and a
                // table is given. Otherwise only each row's IsKey value marks a key.
                if ((getFlags() & BaseDatabase.BIT_1) > 0 && !StringUtil2.isNullOrEmpty(table)) {
                    pk = getPrimaryKeyNames(catalog, schema, table);
                }
                while (reader.next()) {
                    ColumnInfo2 column = readNamedColumnInfo(reader, catalog, schema, table, pk);
                    if (column != null) {
                        logMessage(StringUtil2.format(
                                        "ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
                                new String[]{column.getCatalog(), column.getSchema(),
                                        column.getName(), column.getTypeName(), column.getTypeCode() + "",
                                        column.getSize() + "",
                                        column.getPrecision() + "", column.getScale() + "", column.isKey() + ""}), 5);
                        columns.add(column);
                    }
                }
            } finally {
                if(reader != null ) {
                    reader.close();
                }
            }
        } catch (Exception ce) {
            // System table errors are wrapped with the message text only, so the original stack is
            // lost.
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(ce));
        }
        logMessage("Success getSysColumnInfos. Count:" + columns.size(), 5);
        return columns.toArray(new ColumnInfo2[columns.size()]);
    }

    /**
     * Gets the primary keys from the sys_primarykeys system table.
     *
     * @param catalog    the catalog name or null.
     * @param schema     the schema name or null.
     * @param table      the table name to filter on or null.
     * @return The primary keys
     * @throws java.lang.Exception
     */
    protected PrimaryKeyInfo[] getSysPrimaryKeys(String catalog, String schema, String table) throws Exception {
        List<PrimaryKeyInfo> indexInfos = new ArrayList<PrimaryKeyInfo>();

        try {
            StringBuilder where = new StringBuilder();
            ParamList ptable = new ParamList();
            if(catalog != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                }
                where.append(" CatalogName = ?");
                ptable.add(new ColumnValue("catalog", catalog));
            }
            if(schema != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                } else {
                    where.append(" AND ");
                }
                where.append(" SchemaName = ?");
                ptable.add(new ColumnValue("schema", schema));
            }
            if(table != null) {
                if(where.length() == 0) {
                    where.append(" WHERE ");
                } else {
                    where.append(" AND ");
                }
                where.append(" TableName = ?");
                ptable.add(new ColumnValue("table", table));
            }

            where.insert(0, "SELECT CatalogName, SchemaName, TableName, ColumnName, KeySeq, KeyName FROM sys_primarykeys");

            RowReader reader = null;
            try {
                reader = executeSimpleQuery(where.toString(), ptable);
                while (reader.next()) {
                    indexInfos.add(new PrimaryKeyInfo(
                            reader.getShort("KeySeq"),
                            reader.getString("KeyName"),
                            reader.getString("CatalogName"),
                            reader.getString("SchemaName"),
                            reader.getString("TableName"),
                            reader.getString("ColumnName"), null));
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(e));
        }
        logMessage("Success getSysPrimaryKeyInfos. Count:" + indexInfos.size(), 5);
        return indexInfos.toArray(new PrimaryKeyInfo[indexInfos.size()]);
    }

    /**
     * Gets the foreign keys from the sys_foreignkeys system table.
     *
     * @param catalog    the catalog name or null.
     * @param schema     the schema name or null.
     * @param table      the table name to filter on or null.
     * @param direction  1 for the imported keys, otherwise the exported keys.
     * @return The foreign keys
     * @throws Exception
     */
    protected ForeignKeyInfo[] getSysForeignKeys(String catalog, String schema, String table, int direction)
        throws Exception {
        List<ForeignKeyInfo> indexInfos = new ArrayList<ForeignKeyInfo>();

        try {
            StringBuilder where = new StringBuilder();
            ParamList ptable = new ParamList();
            // Import mode filters on the table's own names. Export mode filters on the referenced
            // names.
            if (direction == 1) {
                if (catalog != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    }
                    where.append(" CatalogName = ?");
                    ptable.add(new ColumnValue("catalog", catalog));
                }
                if (schema != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    } else {
                        where.append(" AND ");
                    }
                    where.append(" SchemaName = ?");
                    ptable.add(new ColumnValue("schema", schema));
                }
                if (table != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    } else {
                        where.append(" AND ");
                    }
                    where.append(" TableName = ?");
                    ptable.add(new ColumnValue("table", table));
                }

                if (where.length() == 0) {
                    where.append(" WHERE ");
                } else {
                    where.append(" AND ");
                }
                where.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_IMPORT").append("'");
            }
            else {
                if (catalog != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    }
                    where.append(" ReferencedCatalogName = ?");
                    ptable.add(new ColumnValue("catalog", catalog));
                }
                if (schema != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    }
                    else {
                        where.append(" AND ");
                    }
                    where.append(" ReferencedSchemaName = ?");
                    ptable.add(new ColumnValue("schema", schema));
                }
                if (table != null) {
                    if (where.length() == 0) {
                        where.append(" WHERE ");
                    }
                    else {
                        where.append(" AND ");
                    }
                    where.append(" ReferencedTableName = ?");
                    ptable.add(new ColumnValue("table", table));
                }

                if (where.length() == 0) {
                    where.append(" WHERE ");
                }
                else {
                    where.append(" AND ");
                }
                where.append(" ForeignKeyType = '").append("FOREIGNKEY_TYPE_EXPORT").append("'");
            }

            where.insert(0,"SELECT " +
                    "CatalogName, SchemaName, TableName, ColumnName, PrimaryKeyName, ForeignKeyName, " +
                    "ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, ReferencedColumnName, " +
                    "KeySeq, ForeignKeyType " +
                    "FROM sys_foreignkeys");

            RowReader reader = null;
            try {
                reader = executeSimpleQuery(where.toString(), ptable);
                while (reader.next()) {
                    indexInfos.add(new ForeignKeyInfo(
                            reader.getShort("KeySeq"),
                            reader.getString("ReferencedCatalogName"),
                            reader.getString("ReferencedSchemaName"),
                            reader.getString("ReferencedTableName"),
                            reader.getString("ReferencedColumnName"),
                            reader.getString("CatalogName"),
                            reader.getString("SchemaName"),
                            reader.getString("TableName"),
                            reader.getString("ColumnName"),
                            reader.getString("PrimaryKeyName"),
                            reader.getString("ForeignKeyName"),
                            7, null));
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(e));
        }
        logMessage("Success getSysForeignKeyInfos. Count:" + indexInfos.size(), 5);
        return indexInfos.toArray(new ForeignKeyInfo[indexInfos.size()]);
    }

    /**
     * Gets the sqlite primary keys using "pragma table_info".
     *
     * @param table      the table name.
     * @return The primary keys
     * @throws java.lang.Exception
     */
    protected PrimaryKeyInfo[] getSqlitePrimaryKeys(String table) throws Exception {
        List<PrimaryKeyInfo> indexInfos = new ArrayList<PrimaryKeyInfo>();

        try {
            StringBuilder where = new StringBuilder();
            where.append("pragma table_info('").append(escapeQuotes(table)).append("')");

            RowReader reader = null;
            try {
                reader = executeSimpleQuery(where.toString(), new ParamList());
                while (reader.next()) {
                    short seq = reader.getShort("pk");
                    // In table_info, pk is 0 for a column that is not part of the key. A positive
                    // value is the column's position within the key.
                    if(seq <= 0){
                        continue;
                    }
                    indexInfos.add(new PrimaryKeyInfo(
                            seq,
                            null,
                            getCatalogName(reader),
                            getSchemaName(reader),
                            table,
                            reader.getString("name"), null));
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(e));
        }
        logMessage("Success getSqlitePrimaryKeyInfos. Count:" + indexInfos.size(), 5);
        return indexInfos.toArray(new PrimaryKeyInfo[indexInfos.size()]);
    }

    /**
     * Gets the sqlite foreign keys using "pragma foreign_key_list".
     *
     * @param table      the table name.
     * @param direction  1 for the keys of the table, otherwise the keys of all tables which reference the table.
     * @return The foreign keys
     * @throws java.lang.Exception
     */
    protected ForeignKeyInfo[] getSqliteForeignKeys(String table, int direction) throws Exception {
        List<ForeignKeyInfo> indexInfos = null;
        if(direction == 1) {
            indexInfos = readSqliteForeignKeys(null, table);
        } else {
            indexInfos = new ArrayList<ForeignKeyInfo>();
            // Exported keys are found by scanning the foreign key list of every table and view and
            // keeping the keys that point at this table.
            final TableInfo2[] tables = getProcedures2(null, null, null, new String[]{"TABLE", "VIEW"});
            if(tables != null){
                for(int i = 0; i < tables.length; i++){
                    indexInfos.addAll(readSqliteForeignKeys(table, tables[i].getName()));
                }
            }
        }
        logMessage("Success getSqliteForeignKeyInfos. Count:" + indexInfos.size(), 5);
        return indexInfos.toArray(new ForeignKeyInfo[indexInfos.size()]);
    }

    private List<ForeignKeyInfo> readSqliteForeignKeys(String table, String foreignTable) throws Exception {
        List<ForeignKeyInfo> indexInfos = new ArrayList<ForeignKeyInfo>();
        try {
            StringBuilder where = new StringBuilder();
            where.append("pragma foreign_key_list('").append(escapeQuotes(foreignTable)).append("')");

            RowReader reader = null;
            try {
                reader = executeSimpleQuery(where.toString(), new ParamList());
                while (reader.next()) {
                    String filterTable = reader.getString("table");
                    // With a null table, every foreign key of foreignTable is returned. Otherwise
                    // only the keys that point at the given table are kept.
                    if(!(table == null || StringUtil2.equalsIgnoreCase(filterTable, table))) {
                        continue;
                    }

                    indexInfos.add(new ForeignKeyInfo(
                            (short)(reader.getShort("seq")+1),
                            getCatalogName(reader),
                            getSchemaName(reader),
                            reader.getString("table"),
                            reader.getString("to"),
                            getCatalogName(reader),
                            getSchemaName(reader),
                            foreignTable,
                            reader.getString("from"),
                            null,
                            null,
                            5, null));
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e) {
            String msg = StringUtil2.errorMessage(e);
            // A driver error saying "query does not return results" is treated as meaning there
            // are no foreign keys.
            if(!StringUtil2.contains(msg, "query does not return results", true)) {
                throw new DatabaseException("RealDbDataAccess", ErrorCodeException.messageOf(e));
            }
        }
        logMessage("Success getCrossReference. Count:" + indexInfos.size(), 5);
        return indexInfos;
    }

    /**
     * Escape single quotes
     * @param  str table identifier name
     *
     * @return Quoted string
     */
    protected String escapeQuotes(String str){
        final int sz = str.length();
        final StringBuilder buffer = new StringBuilder(sz);
        char ch;
        for (int i = 0; i < sz; i++) {
            ch = str.charAt(i);

            if(ch == '\''){
                // Single quotes are doubled. For example, O'Brien becomes O''Brien.
                buffer.append('\'');
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * Creates the type name and its arguments like precision, scale or length.
     *
     * @param item      the type information.
     * @param srcTypeName    the source size or precision
     * @param srcTypeModifiers the source scale
     * @return The type name and up to two arguments; missing arguments are empty.
     */
    protected static String[] buildTypeArgs(TypeInfo item, String srcTypeName, String srcTypeModifiers) throws Exception {
        String[] result = null;
        if(isNumericType(item.typeCode)) {
            boolean hasPrecision = false;
            boolean hasScale = false;
            if (!StringUtil2.isNullOrEmpty(item.createParams)) {
                hasPrecision = item.createParams.contains("precision");
                if (hasPrecision) {
                    hasScale = item.createParams.contains("scale");
                }
            }

            int providerSize = item.maxSize;
            int providerScale = StringUtil2.toInt(item.maxScale, -1);
            int sourceSize = StringUtil2.toInt(srcTypeName, -1);
            int sourceScale = StringUtil2.toInt(srcTypeModifiers, -1);

            // A fixed-precision type always uses the provider's maximum. Example with DECIMAL(38,
            // 0..38): a source of 50,10 becomes precision 38 and scale 38/3 = 12; a source of
            // 10,-1 becomes 10,0.
            if (item.fixedPrecision) {
                sourceSize = providerSize;
                sourceScale = providerScale;
            } else {
                if (sourceSize < 1) {
                    sourceSize = providerSize;
                } else if (sourceSize > providerSize) {
                    // Limits the precision to the max precision
                    sourceSize = providerSize;
                    sourceScale = sourceSize / 3;
                }
                if (sourceScale < 0) {
                    // Scale cannot be negative
                    sourceScale = 0;
                }
                if (sourceScale > providerScale) {
                    // Scale cannot be longer than the max scale
                    sourceScale = providerScale;
                }
                if (sourceScale > sourceSize) {
                    // Scale cannot be longer than the precision
                    sourceScale = sourceSize;
                }
            }
            if (hasPrecision && hasScale) {
                result = new String[]{sourceSize + "", sourceScale + ""};
            } else if (hasPrecision) {
                result = new String[]{sourceSize + ""};
            }
        } else if(isDateTimeType(item.typeCode)) {
            // Date and time type do not have scale.
            if(StringUtil2.isNullOrEmpty(srcTypeName)) {
                // A date or time type given no source size gets one empty argument.
                result=  new String[]{""};
            } else {
                boolean hasPrecision = false;
                if (!StringUtil2.isNullOrEmpty(item.createParams)) {
                    hasPrecision = item.createParams.contains("precision");
                }
                int providerSize = item.maxSize;
                int sourceSize = StringUtil2.toInt(srcTypeName, -1);
                if (item.fixedPrecision) {
                    sourceSize = providerSize;
                } else {
                    // Invalid size values
                    if (sourceSize < 0 || sourceSize > providerSize) {
                        sourceSize = providerSize;
                    }
                }
                if (hasPrecision) {
                    result = new String[]{sourceSize + ""};
                }
            }
        } else {
            boolean hasSize = false;
            boolean hasLength = false;
            if(!StringUtil2.isNullOrEmpty(item.createParams)) {
                if (item.createParams.contains("max length")) {
                    hasLength = true;
                } else if(item.createParams.contains("length")) {
                    hasSize = true;
                }
            }

            // When the default size is used, "max length" creates "max", and "length" creates
            // maxSize. Otherwise the source size is used, and any value below 1 falls back to
            // maxSize.
            if(item.useDefaultSize) {
                if (hasLength) {
                    result = new String[]{"max"};
                } else if (hasSize) {
                    result = new String[]{item.maxSize + ""};
                }
            } else {
                if(hasSize) {
                    int sourceSize = StringUtil2.toInt(srcTypeName, -1);
                    if(sourceSize < 1) {
                        result = new String[]{item.maxSize + ""};
                    } else {
                        result = new String[]{sourceSize + ""};
                    }
                }
            }
        }

        // The result always has three entries. Arguments that are missing are empty strings.
        if(result == null || result.length == 0) {
            return new String[]{item.name, "", ""};
        } else if(result.length == 1) {
            return new String[]{item.name, result[0], ""};
        } else {
            return new String[]{item.name, result[0], result[1]};
        }
    }

    /**
     * Maps the name of a type to a code.
     *
     * @param name the type name
     * @return The code, or VARCHAR if the name does not match.
     */
    protected static int mapTypeNameToCode(String name) {
        if (StringUtil2.equalsIgnoreCase(name, "BINARY")) {
            return Types.BINARY;
        } else if (StringUtil2.equalsIgnoreCase(name, "BIT")) {
            return Types.BOOLEAN;
        } else if (StringUtil2.equalsIgnoreCase(name, "DATE")) {
            return Types.DATE;
        } else if (StringUtil2.equalsIgnoreCase(name, "TIMESTAMP")) {
            return Types.TIMESTAMP;
        } else if (StringUtil2.equalsIgnoreCase(name, "TIME")) {
            return Types.TIME;
        } else if (StringUtil2.equalsIgnoreCase(name, "DECIMAL")) {
            return Types.DECIMAL;
        } else if (StringUtil2.equalsIgnoreCase(name, "DOUBLE")) {
            return Types.DOUBLE;
        } else if (StringUtil2.equalsIgnoreCase(name, "SMALLINT")) {
            return Types.SMALLINT;
        } else if (StringUtil2.equalsIgnoreCase(name, "INTEGER")) {
            return Types.INTEGER;
        } else if (StringUtil2.equalsIgnoreCase(name, "BIGINT")) {
            return Types.BIGINT;
        } else if (StringUtil2.equalsIgnoreCase(name, "FLOAT")) {
            return Types.FLOAT;
        }  else if (StringUtil2.equalsIgnoreCase(name, "UUID")) {
            return 66647;
        }  else if (StringUtil2.equalsIgnoreCase(name, "VARCHAR")) {
            return Types.VARCHAR;
        }  else if (StringUtil2.equalsIgnoreCase(name, UNSIGNED_TINYINT_NAME)) {
            return UNSIGNED_TINYINT_TYPE;
        }  else if (StringUtil2.equalsIgnoreCase(name, UNSIGNED_SMALLINT_NAME)) {
            return UNSIGNED_SMALLINT_TYPE;
        }  else if (StringUtil2.equalsIgnoreCase(name, UNSIGNED_INTEGER_NAME)) {
            return UNSIGNED_INTEGER_TYPE;
        }  else if (StringUtil2.equalsIgnoreCase(name, UNSIGNED_BIGINT_NAME)) {
            return UNSIGNED_BIGINT_TYPE;
        }
        return Types.VARCHAR;
    }

    /**
     * Maps the source columns to their indexes. A source column that is not found in the target, or that is
     * the delete column in delete mode, is mapped to -1.
     *
     * @param targetColumns The target columns.
     * @param sourceColumns The source columns.
     * @return The mapping. Throws if no column is mapped.
     */
    public Integer[] createUpdateMapping(ColumnInfo2[] targetColumns, ColumnInfo2[] sourceColumns,
                                                TableTransferSettings processId) throws Exception {
        Integer[] result = new Integer[sourceColumns.length];

        boolean delete = processId.hasModeFlag(BaseDatabase.MODE_4);
        for (int i = 0; i < sourceColumns.length; i++) {
            ColumnInfo2 column = sourceColumns[i];
            String name = column.getName();
            // A mapped entry holds the source's own index i, not the index in the target, so
            // callers read values by source position.
            int mappedIndex = TableBuilder.findColumnIndex(targetColumns, name, processId.columnMatchMode);
            if (mappedIndex != -1) {
                boolean valid = true;
                // In delete mode the delete marker column is left out of the mapping, even when
                // the target has it.
                if(delete && processId.deleteColumn != null) {
                    if(StringUtil2.equalsIgnoreCase(processId.deleteColumn, name)) {
                        valid = false;
                    }
                }

                if(valid) {
                    // Every source column that is mapped points to its own position i, which is
                    // the value read later.
                    result[i] = i;
                } else {
                    result[i] = -1;
                }
            } else {
                result[i] = -1;
            }
        }
        // Checks if at least one column is found
        boolean valid = false;
        for (int i = 0; i < result.length; i++) {
            if(result[i] != -1) {
                valid = true;
                break;
            }
        }
        if(!valid) {
            throw new DatabaseException("createUpdateMapping", "All columns can not be found in source.");
        }
        return result;
    }

    /**
     * Gets the common type name of the type code.
     *
     * @param type the type code
     * @return The type name, or an empty string.
     */
     public static String getTypeName(int type) {
        switch (type) {
            case Types.TINYINT:
                return "tinyint";
            case Types.BIGINT:
                return "bigint";
            case Types.BINARY:
                return "binary";
            case Types.DECIMAL:
                return "decimal";
            case Types.INTEGER:
                return "integer";
            case Types.SMALLINT:
                return "smallint";
            case Types.FLOAT:
                return "float";
            case Types.DOUBLE:
                return "double";
            case Types.VARCHAR:
                return "string";
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.JAVA_OBJECT:
                return "object";
            case Types.BLOB :
                return "blob";
            case 66647 :
                return "UUID";
        }
        return "";
    }

    public static TableReference truncateTable(TableReference table, int maxSize) {
        String oldTable = table.getTable();
        String newTable = oldTable;

        if (oldTable.length() > maxSize) {
            newTable = truncateName(oldTable, maxSize);
            return new TableReference(
                table.getCatalog(),
                table.getSchema(),
                newTable,
                table.isAliased() ? table.getAlias() : null,
                table.getCondition(),
                table.getParent(),
                table.getNested(),
                table.getSource(),
                table.getTypeInfo(),
                table.getSettings());
        }

        return table;
    }

    /**
     * Truncates the name to the max length and appends a hash suffix.
     * @param Name The table name.
     * @param maxSize The max length.
     * @return The truncated name.
     */
    protected static String truncateName(String Name, int maxSize) {
        String truncatedName = Name;
        if (maxSize > 0 && truncatedName.length() > maxSize) {
            // Appends a hash suffix to keep the name unique
            String indexSuffix = "_" + String.format("%04X", truncatedName.hashCode() % 0xFFFF);
            String adjustedName = truncatedName.substring(0, maxSize - indexSuffix.length());
            truncatedName = adjustedName + indexSuffix;
        }
        return truncatedName;
    }

    /**
     * Converts a timestamp to a timestamp holding its UTC fields.
     *
     * @return the timestamp in UTC time
     */
    protected Timestamp toUtcTimestamp(Timestamp utcNow) {
         Calendar calendar = new GregorianCalendar();
         calendar.setTimeInMillis(utcNow.getTime());
         // The time zone is set after the instant, so the fields read below are UTC wall-clock
         // fields. The Timestamp that is built takes those fields as local time. Example: in a
         // zone at UTC+2, 12:00 local becomes a Timestamp showing 10:00.
         calendar.setTimeZone(UTC_TIME_ZONE);

         int year    = calendar.get(Calendar.YEAR);
         int month   = calendar.get(Calendar.MONTH);
         int day     = calendar.get(Calendar.DATE);
         int hour    = calendar.get(Calendar.HOUR_OF_DAY);
         int minute  = calendar.get(Calendar.MINUTE);
         int second  = calendar.get(Calendar.SECOND);
         int dec     = calendar.get(Calendar.MILLISECOND);
         return new Timestamp(year - 1900, month, day, hour, minute,
                 second, (dec * 1000000));
    }

    /**
     * This is the inverse of toUtcTimestamp: the local fields are read as UTC fields. The
     * milliseconds come from getTime() % 1000, which is negative for instants before 1970.
     */
    protected Timestamp fromUtcTimestamp(Timestamp utcNow) {
        Calendar calendar = new GregorianCalendar(UTC_TIME_ZONE);
        calendar.set(Calendar.YEAR, utcNow.getYear() + 1900);
        calendar.set(Calendar.MONTH, utcNow.getMonth());
        calendar.set(Calendar.DATE, utcNow.getDate());
        calendar.set(Calendar.HOUR_OF_DAY, utcNow.getHours());
        calendar.set(Calendar.MINUTE, utcNow.getMinutes());
        calendar.set(Calendar.SECOND, utcNow.getSeconds());
        // For instants before 1970 the remainder is negative, and Calendar carries it into the
        // seconds field.
        calendar.set(Calendar.MILLISECOND, (int)(utcNow.getTime() % 1000));
        return new Timestamp(calendar.getTime().getTime());
    }

    /**
     * Converts a DateTimeValue to java.sql.Timestamp value using local and GMT time.
     *
     * @param value Value to convert.
     * @param isUTC Should the GMT time be used ?
     * @return Java timestamp.
     */
    protected static Object toTimestamp(DateTimeValue value, boolean isUTC){
        if (isUTC){
            return new Timestamp(value.toUniversal().toDate().getTime());
        }
        return new Timestamp(value.toDate().getTime());
    }

    /**
     * Converts a DateTimeValue to java.sql.Time value.
     *
     * @param value Value to convert.
     * @return Java time.
     */
    protected static Time toTime(DateTimeValue value) {
        return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
    }

    /**
     * Gets a timestamp value from a result set.
     *
     * @param reader   the result set
     * @param index    the 0 based index
     * @param isUTC       reads the timestamp with the UTC calendar
     * @return The result.
     */
    protected Object getTimestampValue(ResultSet reader, int index, boolean isUTC) throws SQLException {
        return  isUTC ? reader.getTimestamp(index + 1, UTC_CALENDAR) : reader.getTimestamp(index + 1);
    }

    /**
     * Gets the source table of the column at the index.
     *
     * @param anme    the parsed statement
     * @param match the column index
     * @return The table or null if not found.
     */
    protected static TableReference getSourceTable(StatementNode anme, int match) {
        if(anme != null && match < anme.getColumns().size()) {
            NamedNode item = anme.getColumns().get(match);
            // A column without a table reference looks up the table by a null name; findTable
            // decides what that returns.
            return anme.findTable(item.getTableRef() == null ? null : item.getTableRef().getName());
        }
        return null;
    }

    /**
     * Validates the transfer mode against the capabilities.
     *
     * @param mode The transfer mode.
     * @param processId The settings.
     * @return The error or null, if transfer mode is supported.
     */
    protected Exception validateTransferMode(int mode, TableTransferSettings processId) {
        if(processId.hasModeFlag(MODE_2)) {
            switch (mode) {
                case 2:
                    if(!supportsDmlFlags(8)) {
                        return new Exception("The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.");
                    }
                    break;
                case 3:
                    if(!supportsDmlFlags(1)) {
                        return new Exception("The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.");
                    }
                    break;
                case 4:
                    // DDL flag 7 means CREATE, ALTER and DROP together. DDL flag 5 means CREATE
                    // and DROP. DML flag 16 means MERGE, and DML flag 8 means UPSERT.
                    if(!(supportsDdlFlags(7)
                            && supportsDmlFlags(1))) {
                        return new Exception("The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.");
                    }
                    break;
                default:
                    if(!(supportsDdlFlags(5)
                            && supportsDmlFlags(16))) {
                        return new Exception("The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
                    }
                    break;
            }
        }

        if(processId.hasModeFlag(MODE_4)) {
            if (!supportsDmlFlags(4)) {
                return new Exception("The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.");
            }
        }

        // Check backup managers features.
        if (processId.backupMode != 0) {
            // Backup checks apply only when backupMode is set. DDL 6 is ALTER plus DROP.
            if (processId.hasModeFlag(MODE_1)
                    && processId.hasStateFlag(1)) {
                if (!supportsDdlFlags(6)) {
                    return new Exception("The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.");
                }
            }

            if (processId.hasModeFlag(MODE_2)
                    && processId.hasOptionFlag(1)) {
                if (!supportsDdlFlags(5)
                        || !supportsDmlFlags(1)) {
                    return new Exception("The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.");
                }
            }
        }
        return null;
    }

    /**
     * Gets the name of the parameter direction.
     *
     * @param direction the direction.
     * @return The name, or an empty string.
     */
    private static String getDirectionName(int direction) {
        switch (direction) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "IN";
            case 2:
                return "INOUT";
            case 3:
                return "RESULT";
            case 4:
                return "OUT";
            case 5:
                return "RETURN";
            default:
                return "";
        }
    }

    /**
     * Maps the procedure parameter direction to the parameter direction used for binding.
     *
     * @param direction the procedure parameter direction.
     * @return 0 input, 1 output, 2 input/output, 3 return value.
     */
    private static int getTypeNameCode2(int direction) {
        // This maps the procedure direction to the binding direction: 1→0 (input), 2→2, 4→1
        // (output), 5→3 (return). Any other value falls back to 0, which means input.
        if (direction == 1) {
            return 0;
        }
        if (direction == 2) {
            return 2;
        }
        if (direction == 4) {
            return 1;
        }
        if (direction == 5) {
            return 3;
        }
        return 0;
    }

    /**
     * Checks if the type code is numeric.
     *
     * @param dataType the type code.
     * @return True for numeric types.
     */
    private static boolean isNumericType(int dataType) {
        return dataType == Types.INTEGER ||
               dataType == Types.BIGINT ||
               dataType == Types.SMALLINT ||
               dataType == Types.FLOAT ||
               dataType == Types.DOUBLE ||
               dataType == Types.DECIMAL ||
               dataType == Types.TINYINT;
    }

    private static boolean isDateTimeType(int dataType) {
        return dataType == Types.TIME ||
               dataType == Types.DATE ||
               dataType == Types.TIMESTAMP;
    }

    /**
     * Gets the procedure parameter informations.
     * @param command the binding
     * @param ptable the ptable
     * @return The parameter informations.
     */
    private ProcedureParamInfo[] getProcedureParamInfos(Binding command, ParamList ptable) throws Exception {
        // If there is not parameters, then does nothing
        if(ptable == null || ptable.size() == 0) {
            return null;
        }

        if (!StringUtil2.toBoolean(getConnectionSetting("validatestoredprocedureparameters"), true)) {
            // When validation is off, the descriptors are all null, and binding then works only
            // from the caller's parameters.
            return new ProcedureParamInfo[ptable.size()];
        }

        String catalogName = null;
        // The procedure name comes from the text for stored procedure commands, and otherwise from
        // a CALL or EXEC statement. Without one, an array of nulls with one slot per parameter is
        // returned.
        String schemaName = null;
        String tableName = null;

        final ParsedStatement statement = command.getStatement();
        if(command.getCommandType() == 4) {
            final TableReference procName = ExpressionParser.parseTableName(new TokenStream(statement.getText()));
            catalogName = procName.getCatalog();
            schemaName = procName.getSchema();
            tableName = procName.getTable();
        }
        else if(command.getStatement().asCall() != null) {
            TableReference procName = statement.asCall().getTargetTable();
            catalogName = procName.getCatalog();
            schemaName = procName.getSchema();
            tableName = procName.getTable();
        } else if(statement.asExec() != null) {
            TableReference procName = statement.asExec().getTargetTable();
            catalogName = procName.getCatalog();
            schemaName = procName.getSchema();
            tableName = procName.getTable();
        }

        if(tableName != null) {
            return fetchProcedureParameters(catalogName, schemaName, tableName);
        }
        return new ProcedureParamInfo[ptable.size()];
    }

    /**
     * Creates the connection config from the connection properties.
     *
     * @return the connection config
     * @throws java.lang.Exception
     */
    private ConfigSource createConnectionConfig(ConnectorConnection dataConn) throws Exception {
        HashMap properties = new HashMap<String, String>();
        for (String prop : dataConn.getPropertyNames()) {
            String value = dataConn.getProperty(prop);
            properties.put(StringUtil2.normalize(prop), value);
        }
        String cconnstr = buildConnectionString(properties);

        Hashtable settings = new Hashtable();
        putConfigValue(settings, "storegmtdatetime", dataConn.getProperty("convertdatetimetogmt"));
        putConfigValue(settings, "datetimestringformat", dataConn.getProperty("DateTimeStringFormat"));
        putConfigValue(settings, "booleanasbit", dataConn.getProperty("BooleanAsBit"));
        putConfigValue(settings, "querypassthrough", dataConn.getProperty("QueryPassthrough"));
        putConfigValue(settings, "ignoretypeerrors", dataConn.getProperty("ignoretypeerrors"));
        putConfigValue(settings, "connectionstring", cconnstr);
        // The cache command timeout is copied into commandtimeout, which openConnectionInternal
        // reads with a default of 30.
        putConfigValue(settings, "commandtimeout", dataConn.getProperty("cachecommandtimeout"));
        return new ConnectionProperties3(settings, dataConnection);
    }

    /**
     * Puts the value to the config under the lower case name, or removes the name if the value is null.
     *
     * @param config The config.
     * @param name The name.
     * @param value The value.
     */
    private static void putConfigValue(Hashtable config, String name, String value) {
        // Keys are lowercased so that lookups through getProperty match settings written with
        // mixed case.
        String key = name.toLowerCase();
        if(value == null) {
            if(config.containsKey(key)) {
                config.remove(key);
            }
        } else {
            config.put(key, value);
        }
    }

    /**
     * This handles batching for operations.
     */
    class BatchCommand implements RowHandler3 {
        /**
         * The parent is the owning database. It supplies the SQL builder, the connection and the
         * timeout.
         */
        private BaseDatabase parent;
        private Logger3 logger;
        private PreparedStatement statement;
        private int[] results;
        private int count;

        public BatchCommand(BaseDatabase parent, Logger3 logger) {
            this.parent = parent;
            this.logger = logger;
        }

        @Override
        public void visit(ParsedStatement query) throws Exception {
            visitWith(query, null);
        }

        @Override
        public void visitWith(ParsedStatement query, ParamList ptable) throws Exception {
            if(logger != null) {
                logger.logCategorized(5, "[" + parent.getVersion() + "|Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]",
                        StringUtil2.format("Add batch. SQL: {0}", new String[]{query.getText()}),
                        "SQL ", "Bulk  ");

            }
            // The statement is prepared from the first statement added, and later calls reuse it
            // with only new parameters. So every call until finish() must have the same SQL.
            if(statement == null) {
                results = null;
                String querySql = parent.buildSql(query.getNode());
                // The batch uses the parent's connection field directly, so the connection must
                // already be open when the first statement is added.
                statement = parent.connection.prepareStatement(querySql);
                parent.setQueryTimeout(statement, parent.commandTimeout);
            }

             if(ptable != null) {
                for (int i = 0; i < ptable.size(); i++) {
                     parent.addQueryParam(statement, ptable.get(i), i + 1);

                }
             }
            statement.addBatch();
            this.count++;
        }

        @Override
        public void finish() throws Exception {
            if(logger != null) {
                logger.logCategorized(5, "[" + parent.getVersion() + "|Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]",
                        "Clearing the batch.", "SQL ", "Bulk  ");
            }
            if(statement != null) {
                statement.clearBatch();
                statement.close();
            }
            // Clearing the statement lets the next visit prepare new SQL. The old statement is
            // cleared of its batch and closed.
            statement = null;
            results = null;
            count = 0;
        }

        @Override
        public int[] getIndexes2() throws Exception {
            if(logger != null) {
                logger.logCategorized(5, "[" + parent.getVersion() + "|Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]",
                        "Starting to executing batch.", "SQL ", "Bulk  ");
            }
            int result = 0;
            results = null;
            if(statement != null) {
                results = statement.executeBatch();
            }

            if(results != null) {
                for (int i = 0; i < results.length; i++) {
                    // The sum is only logged. A driver that reports SUCCESS_NO_INFO (-2) per
                    // command makes this total negative.
                    result += results[i];
                }
            }
            if(logger != null) {
                logger.logCategorized(5, "[" + parent.getVersion() + "|Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]",
                        StringUtil2.format("Executing batch is finished. Effected Rows: {0}", new String[]{result + ""}),
                        "SQL ", "Bulk  ");
            }
            return results;
        }

        @Override
        public int columnWidth(int index) {
            // Before getIndexes2() runs, or after finish(), every index reports 0 rows.
            if(results == null) {
                return 0;
            }
            // An index out of range reports 0 instead of throwing.
            if(index < 0 || index >= results.length) {
                return 0;
            }
            return results[index];
        }

        @Override
        public Exception errorAt(int index) {
            // No error is tracked for each command; a failed batch throws from executeBatch.
            return null;
        }

        @Override
        public int count() {
            return this.count;
        }
    }

    /** Represents a column */
    class ColumnRef{
        public String catalog;
        public String schema;
        public String table;
        public String column;
        public String alias;

        public ColumnRef(String catalog, String schema, String table, String column, String alias){
            this.catalog = catalog;
            this.schema = schema;
            this.table = table;
            this.column = column;
            this.alias = alias;
        }
    }
}
