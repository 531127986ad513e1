package WelveVex;

import java.sql.Types;

/**
 * Checks and conversions shared by the statement classes.
 */
final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Whether the statement of the binding may go to the source unparsed: the connection passes
     * its statements through as they are written (QueryPassthrough) and the binding holds a
     * statement.
     */
    public static boolean isValidStatement(CDataConnection connection, Binding binding) {
        return connection != null && binding != null && binding.getPayload() != null
                && connection.isQueryPassthrough();
    }

    /**
     * The kind of value a column of the given java.sql.Types code holds.
     */
    public static ValueType toDataType(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ValueType.NUMBER;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return ValueType.DATETIME;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return ValueType.BINARY;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return ValueType.STRING;
            case Types.NULL:
                return ValueType.NULL;
            default:
                return ValueType.UNKNOWN;
        }
    }

    /**
     * Whether a statement that gives its script no inputs (Converters.needsNoParams) still has its
     * inputs collected: the connection requires input arguments (RequiresInputArgs).
     */
    public static boolean allowsHidden(DataMetadata binding, SessionContext session) {
        return binding != null && session != null
                && session.getBooleanOption(ConnectorProperty.RequiresInputArgs, false);
    }

    /**
     * Whether the metadata cache keeps the kind named (Catalogs, Schemas, Tables, Views, Columns,
     * Procedures, SPParameters, Indexes): the "CacheMetadata" setting of that kind, e.g.
     * CacheMetadataTables, else the CacheMetadata setting; false when neither is set.
     */
    public static boolean readCacheFlag(Connection2 connection, String kind) {
        boolean all = connection.getBooleanProperty("CacheMetadata", false);
        return connection.getBooleanProperty("CacheMetadata" + kind, all);
    }

    /**
     * The columns of a table as the connection's metadata reports them.
     */
    public static ColumnInfo2[] fetchColumns(ConnectionProperties connection, String catalog, String schema, String table) throws Exception {
        ColumnInfo2[] columns = ((DriverConnection) connection).fetchColumns(catalog, schema, table, new ColumnLookupOptions());
        return columns == null ? new ColumnInfo2[0] : columns;
    }

    /**
     * The columns of a table as a name index, read from the connection's metadata.
     */
    public static QueryStats loadStats(ConfigSource source, String catalog, String schema, String table) throws DatabaseException {
        try {
            return new QueryStats(fetchColumns(source, catalog, schema, table));
        } catch (FunctionException e) {
            throw e;
        } catch (DatabaseException e) {
            throw new DatabaseException(e.getSqlState(), e.getMessage(), e);
        } catch (Exception e) {
            throw new DatabaseException("", StringUtils2.getMessage(e), e);
        }
    }

    /**
     * Logs a page of results that has been read, with its row count and the time since start in
     * ms.
     */
    public static void logPageRead(CDataConnection connection, String queryName, int pageSize, long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        StringBuilder msg = new StringBuilder();
        if (!StringUtils2.isNullOrEmpty(queryName)) {
            msg.append("[").append(queryName).append("] ");
        }
        msg.append(LogMessages.format("Page successful: {0} results ({1} ms)", pageSize, elapsed));
        connection.log(msg.toString(), 2, "EXEC", "Page  ");
    }
}
