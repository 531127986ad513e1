package WelveVex;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The metadata about the parameters of a prepared statement. A parameter whose name, without its
 * leading '@', names a column of the given column list is described by that column; any other
 * parameter is described by the type of the value bound to it, or as VARCHAR while it has none.
 */
public abstract class PreparedParamMetaData {

    /**
     * The statement's parameter slots; an empty slot is null.
     */
    private final List<ColumnValue> parameters;
    /**
     * The columns that describe named parameters; may be null.
     */
    private final ColumnInfoList columns;

    public PreparedParamMetaData(List<ColumnValue> parameters, ColumnInfoList columns) {
        this.parameters = parameters;
        this.columns = columns;
    }

    public int getParameterCount() throws SQLException {
        return (parameters == null) ? 0 : parameters.size();
    }

    /**
     * Every parameter of a prepared statement is an input.
     */
    public int getParameterMode(int param) throws SQLException {
        checkIndex(param);
        return ParameterMetaData.parameterModeIn;
    }

    public int getParameterType(int param) throws SQLException {
        checkIndex(param);
        int col = columnOf(param);
        try {
            if (col > -1) {
                return columns.getDataType(col);
            }
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
        ColumnValue value = parameters.get(param - 1);
        return (value == null) ? Types.VARCHAR : value.getDataType();
    }

    public String getParameterTypeName(int param) throws SQLException {
        int type = getParameterType(param);
        try {
            return SqlTypeNames.getTypeName(type);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    public String getParameterClassName(int param) throws SQLException {
        return JavaTypeMapper.getClassName(getParameterType(param));
    }

    /**
     * Zero when no column describes the parameter.
     */
    public int getPrecision(int param) throws SQLException {
        checkIndex(param);
        int col = columnOf(param);
        try {
            return (col > -1) ? columns.getPrecision(col) : 0;
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Zero when no column describes the parameter.
     */
    public int getScale(int param) throws SQLException {
        checkIndex(param);
        int col = columnOf(param);
        try {
            return (col > -1) ? columns.getScale(col) : 0;
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * The column's nullability, or parameterNullableUnknown when no column describes the
     * parameter.
     */
    public int isNullable(int param) throws SQLException {
        checkIndex(param);
        int col = columnOf(param);
        try {
            return (col > -1) ? columns.getNullability(col) : ParameterMetaData.parameterNullableUnknown;
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * False when no column describes the parameter.
     */
    public boolean isSigned(int param) throws SQLException {
        checkIndex(param);
        int col = columnOf(param);
        try {
            return (col > -1) && columns.isSigned(col);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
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
     * Verifies that the index is between 1 and the parameter count.
     */
    void checkIndex(int index) throws SQLException {
        int count = getParameterCount();
        if (index < 1 || index > count) {
            throw ErrorFactory2.createSqlException(
                "Index [" + index + "] in the parameter metadata is out of range.");
        }
    }

    /**
     * The position in the column list of the column named like the parameter, or -1.
     */
    private int columnOf(int param) {
        ColumnValue value = parameters.get(param - 1);
        if (columns == null || value == null || value.getName() == null) {
            return -1;
        }
        String name = value.getName().startsWith("@") ? value.getName().substring(1) : value.getName();
        return columns.indexOfColumn(name, name);
    }
}
