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
}
