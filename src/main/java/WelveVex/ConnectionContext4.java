package WelveVex;

import java.util.Hashtable;

/**
 * A data context: a connection to a database the driver reaches over JDBC (BaseDatabase and the
 * dialect classes), as the cache, the replication and the change data sources use it. Besides
 * the work of a Connection3 it gives its options and capabilities, its properties and version,
 * and takes a custom logger.
 */
public interface ConnectionContext4 extends Connection3
{
    /**
     * The options and capabilities of the connection.
     */
    QueryOptions getSchema();

    /**
     * Same as getSchema.
     */
    default QueryOptions getOptions()
    {
        return getSchema();
    }

    /**
     * Same as getSchema.
     */
    default QueryOptions getFeatures()
    {
        return getSchema();
    }

    /**
     * The connection properties.
     */
    Hashtable getProperties();

    String getVersion();

    /**
     * Sets the custom logger object.
     */
    void setValue(Object value);

    /**
     * Same as open.
     */
    default void connect() throws Exception
    {
        open();
    }

    /**
     * Same as executeStatement.
     */
    default ResultSet2 executeReader(CdcReader command, ParamList params, int maxRows) throws Exception
    {
        return executeStatement(command, params, maxRows);
    }

    /**
     * Same as executeStatement: the rows of a prepared statement.
     */
    default ResultSet2 openCursor(CdcReader command, ParamList params, int maxRows) throws Exception
    {
        return executeStatement(command, params, maxRows);
    }

    /**
     * Same as getColumns2.
     */
    default ColumnInfo2[] getColumnsOf(String catalog, String schema, String table) throws Exception
    {
        return getColumns2(catalog, schema, table);
    }
}
