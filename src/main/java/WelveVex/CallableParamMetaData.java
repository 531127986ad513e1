package WelveVex;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The metadata about the parameters of a callable statement. It is implemented
 * as a wrapper around a CallableParameterInfo.
 */
public abstract class CallableParamMetaData {

    /**
     * The procedure descriptor the metadata is read from.
     */
    CallableParameterInfo source = null;
    /**
     * Starts as the procedure's parameter count and may later be lowered by setParameterCount;
     * every index check uses this value.
     */
    private int paramCount; //the number of parameters in this statement
    /**
     * Zero marks an unset hint, so getParameterTypeHint reports VARCHAR for it. The array always
     * has one slot per counted parameter.
     */
    private int[] paramTypes; //the parameter type hints, set with setParameterType

    /**
     * Creates a new instance of CallableParamMetaData
     */
    public CallableParamMetaData(CallableParameterInfo source) {
        this.source = source;
        // The descriptor must be non-null here, since its count is read at once.
        paramCount = source.getParamCount();
        paramTypes = new int[paramCount];
    }

    /**
     * Retrieves the fully-qualified name of the Java class whose instances
     * should be passed to the method ResultSet.getObject.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return the fully-qualified name of the class in the Java programming
     * language that would be used by the method ResultSet.getObject to retrieve
     * the value in the specified parameter.
     * @throws SQLException - if the index is out of range
     */
    public String getParameterClassName(int param) throws SQLException {
        checkIndex(param);

        // The class name comes from the procedure's declared SQL type, not from a hint set with
        // setParameterType.
        return JavaTypeMapper.getClassName(getParameterType(param));
    }

    /**
     * Retrieves the number of parameters for which this object contains
     * information.
     *
     * @return the number of parameters
     * @throws SQLException - if a database access error occurs
     */
    public int getParameterCount() throws SQLException {
        return this.paramCount;
    }

    /**
     * Retrieves the designated parameter's mode.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return the mode of the designated parameter (one of
     * ParameterMetaData.parameterModeIn, ParameterMetaData.parameterModeOut,
     * and ParameterMetaData.parameterModeInOut)
     * @throws SQLException - if the index is out of range or the mode cannot
     * be read
     */
    public int getParameterMode(int param) throws SQLException {
        checkIndex(param);
        try {
            // The descriptor is zero-based while the JDBC index is one-based, so parameter 1 is
            // read as entry 0.
            int type = source.getParamMode(param - 1);
            // Mode 4 maps to OUT and mode 2 to INOUT; every other value, including unknown ones,
            // is reported as IN.
            if (type == 4) {
                return ParameterMetaData.parameterModeOut;
            } else if (type != 2) {
                return ParameterMetaData.parameterModeIn;
            } else {
                return ParameterMetaData.parameterModeInOut;
            }
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves the designated parameter's name. The driver extension.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @throws SQLException - if the index is out of range or the name cannot
     * be read
     * @return the name of the designated parameter.
     */
    public String getParameterName(int param) throws SQLException {
        checkIndex(param);
        try {
            // Unlike the other getters, this one converts any Exception, not only
            // DatabaseException.
            return source.getParamName(param - 1);
        } catch (Exception ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves the designated parameter's SQL type.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return SQL type from java.sql.Types
     * @throws SQLException - if the index is out of range or the type cannot
     * be read
     */
    public int getParameterType(int param) throws SQLException {
        checkIndex(param);
        try {
            return source.getParamType(param - 1);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves the designated parameter's database-specific type name.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return type the name used by the database.
     * @throws SQLException - if the index is out of range or the type name
     * cannot be determined
     */
    public String getParameterTypeName(int param) throws SQLException {
        checkIndex(param);
        // This call checks the index again and converts its own failures, so only the name lookup
        // is covered by the try block below.
        int type = getParameterType(param);
        try {
            return SqlTypeNames.getTypeName(type);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves the designated parameter's number of decimal digits. The driver
     * extension.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return precision
     * @throws SQLException - if the index is out of range or the precision
     * cannot be read
     */
    public int getPrecision(int param) throws SQLException {
        checkIndex(param);
        try {
            return source.getPrecision(param - 1);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves the designated parameter's number of digits to right of the
     * decimal point. The driver extension.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @throws SQLException - if the index is out of range or the scale cannot
     * be read
     * @return scale
     */
    public int getScale(int param) throws SQLException {
        checkIndex(param);
        try {
            return source.getScale(param - 1);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves whether null values are allowed in the designated parameter.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return the nullability status of the given parameter; one of
     * ParameterMetaData.parameterNoNulls or
     * ParameterMetaData.parameterNullable
     * @throws SQLException - if the index is out of range or the nullability
     * cannot be read
     */
    public int isNullable(int param) throws SQLException {
        checkIndex(param);
        try {
            // The descriptor's boolean is mapped onto the two JDBC constants;
            // parameterNullableUnknown is never returned.
            return source.isNullable(param - 1) ? ParameterMetaData.parameterNullable
                    : ParameterMetaData.parameterNoNulls;
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    /**
     * Retrieves whether values for the designated parameter can be signed
     * numbers. Always returns false.
     *
     * @param param - the first parameter is 1, the second is 2, ...
     * @return false
     * @throws SQLException - never thrown
     */
    public boolean isSigned(int param) throws SQLException {
        return false;
    }

    /**
     * Always returns false.
     *
     * @param iface - a Class defining an interface.
     * @return false
     * @throws java.sql.SQLException - never thrown
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    /**
     * Always returns null.
     *
     * @param iface A Class defining an interface that the result must
     * implement.
     * @return null
     * @throws java.sql.SQLException - never thrown
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
 //---------------------------------------------------------------------------

    /**
     * Is the parameter an array. Extended interface.
     */
    public boolean isArray(int param) throws SQLException {
        checkIndex(param);
        try {
            // A missing or unreadable "IsArray" attribute counts as false because of the default
            // passed here.
            return StringUtil2.toBoolean(
                    source.getAttribute(param - 1, "IsArray"), false);
        } catch (DatabaseException ex) {
            throw ErrorFactory2.toSqlException(ex);
        }
    }

    //implementation specific methods not part of the public
    //JDBC interface
    //---------------------------------------------------------------------------
    /**
     * Updates the internal parameter count to a new value and clears the
     * parameter type hints. The new count may not exceed the number of
     * parameters of the procedure.
     *
     * @param newCount
     * @throws java.sql.SQLException if the count is negative or too large
     */
    void setParameterCount(int newCount) throws SQLException {
        // The limit is the procedure's full count, so the count can later be raised back up to it,
        // but never beyond it.
        if (newCount < 0 || newCount > source.getParamCount()) {
            throw ErrorFactory2.createSqlException(
                    Messages3.format("Procedure may have at " +
                            "most {0} parameters.", source.getParamCount()));
        }
        this.paramCount = newCount;
        // A new array drops every earlier type hint, even when the count does not change.
        this.paramTypes = new int[newCount];
    }

    /**
     * Returns the parameter type set with #setParameterType, or VARCHAR if no
     * type was set.
     *
     * @param param
     * @return
     * @throws SQLException
     */
    int getParameterTypeHint(int param) throws SQLException {
        checkIndex(param);
        // A stored zero means no hint was set; for example, after setParameterCount(3) every
        // parameter reports VARCHAR.
        if (this.paramTypes[param - 1] == 0) {
            return java.sql.Types.VARCHAR;
        } else {
            return paramTypes[param - 1]; }
    }

    /**
     * Set the type hint of the parameter corresponding to 'index'.
     * @throws java.sql.SQLException if the index is out of range
     */
    void setParameterType(int index, int newType) throws SQLException {
        checkIndex(index);
        // Any value is stored as given; storing zero resets the hint to VARCHAR.
        this.paramTypes[index - 1] = newType;
    }

    /**
     * Verifies if the specified index is a valid value for the GET parameter
     * meta data methods.
     * @param index The index to check.
     * @throws java.sql.SQLException If the index is not valid.
     */
    void checkIndex(int index) throws SQLException {
        int pCount = getParameterCount();
        // Valid indexes run from 1 to the current count; with a count of 0 every index is
        // rejected.
        if (!((1 <= index) && (index <= pCount))) {
            throw ErrorFactory2.createSqlException(
                    Messages3.format("Index [{0}] i" +
                            "n the parameter metadata is out of range.", index));
        }
    }
} //end of class CallableParamMetaData
