package WelveVex;

import java.sql.SQLException;

/**
 * Forward-only result set for the results of stored procedures. Reading and the typed getters come
 * from AbstractResultSet; moving backwards or to an absolute position is refused, and the row
 * source is reachable through unwrap, so the callable statement can read the return value through
 * ParameterAccess.
 */
public abstract class ForwardResultSet extends AbstractResultSet {

    public ForwardResultSet(ResultSet2 rowData, BaseConnection connection) throws SQLException {
        super(rowData, connection);
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean previous() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean first() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean last() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public void afterLast() throws SQLException {
        throw forwardOnly();
    }

    /**
     * True when this object or its row source is of the given type.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && (iface.isInstance(this) || iface.isInstance(rowData));
    }

    /**
     * Returns this object or its row source as the given type; any other type is an error.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface != null && iface.isInstance(this)) {
            return iface.cast(this);
        }
        if (iface != null && iface.isInstance(rowData)) {
            return iface.cast(rowData);
        }
        throw ErrorFactory2.createSqlException("Feature is not supported.");
    }

    private SQLException forwardOnly() {
        return ErrorFactory2.createSqlException("The result set is forward only.");
    }
}
