package WelveVex;

import java.sql.SQLException;

/**
 * Result set metadata over the column infos of a result. Column numbers are 1-based and map to
 * the positions of the info array. The source node of the query, when given, turns a table alias
 * in a column info into the table's own name.
 */
public abstract class BaseResultSetMetaData {

    protected BaseConnection connection;
    protected ColumnInfo2[] columns;
    protected StatementNode source;

    public BaseResultSetMetaData(BaseConnection connection, ColumnInfo2[] columns, StatementNode source) throws SQLException {
        this.connection = connection;
        // A missing array counts as a result without columns.
        this.columns = (columns == null) ? new ColumnInfo2[0] : columns;
        this.source = source;
    }

    public int getColumnCount() throws SQLException {
        return columns.length;
    }

    public String getCatalogName(int column) throws SQLException {
        return nonNull(getColumn(column).getCatalogName());
    }

    public String getSchemaName(int column) throws SQLException {
        return nonNull(getColumn(column).getSchemaName());
    }

    /**
     * An alias of the query is resolved through the source node to the table it stands for.
     */
    public String getTableName(int column) throws SQLException {
        String table = getColumn(column).getTableName();
        if (source != null && table != null) {
            table = source.resolveName(table);
        }
        return nonNull(table);
    }

    public String getColumnName(int column) throws SQLException {
        return getColumn(column).getColumnName();
    }

    /**
     * Falls back to the column name when the column has no label.
     */
    public String getColumnLabel(int column) throws SQLException {
        ColumnInfo2 info = getColumn(column);
        String label = info.getColumnLabel();
        return StringUtils2.isEmpty(label) ? info.getColumnName() : label;
    }

    public int getColumnType(int column) throws SQLException {
        return getColumn(column).getDataType();
    }

    /**
     * The column's own type name, or the standard name of its SQL type.
     */
    public String getColumnTypeName(int column) throws SQLException {
        ColumnInfo2 info = getColumn(column);
        String name = info.getTypeName();
        if (!StringUtils2.isEmpty(name)) {
            return name;
        }
        try {
            return SqlTypeNames.getTypeName(info.getDataType());
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    public String getColumnClassName(int column) throws SQLException {
        return JavaTypeMapper.getClassName(getColumnType(column));
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return getColumn(column).getDisplaySize();
    }

    public int getPrecision(int column) throws SQLException {
        return getColumn(column).getPrecision();
    }

    public int getScale(int column) throws SQLException {
        return getColumn(column).getScale();
    }

    public int isNullable(int column) throws SQLException {
        return getColumn(column).getNullability();
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return getColumn(column).isAutoIncrement();
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return getColumn(column).isCaseSensitive();
    }

    public boolean isSearchable(int column) throws SQLException {
        return getColumn(column).isSearchable();
    }

    public boolean isCurrency(int column) throws SQLException {
        return getColumn(column).isCurrency();
    }

    public boolean isSigned(int column) throws SQLException {
        return getColumn(column).isSigned();
    }

    public boolean isReadOnly(int column) throws SQLException {
        return getColumn(column).isReadOnly();
    }

    public boolean isWritable(int column) throws SQLException {
        return getColumn(column).isWritable();
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return getColumn(column).isDefinitelyWritable();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return iface.cast(this);
        }
        throw ErrorFactory2.createSqlException("Feature is not supported.");
    }

    /**
     * The info of the 1-based column; valid numbers run from 1 to the column count.
     */
    protected ColumnInfo2 getColumn(int column) throws SQLException {
        if (column < 1 || column > columns.length) {
            throw ErrorFactory2.createSqlException(
                "Index out of range: The index must be between 1 and " + columns.length + ".");
        }
        return columns[column - 1];
    }

    private static String nonNull(String value) {
        return (value == null) ? "" : value;
    }
}
