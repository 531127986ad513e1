package WelveVex;

/**
 * adapter to bridge connector call syntax to internal query
 */
public class ForwardingQuery implements Criteria {

    private final DriverConnection source;

    public ForwardingQuery(DriverConnection source)
    {
        this.source = source;
    }

    /**
     * Returns column information from the source for the named object.
     */
    @Override
    public ColumnInfo2[] getTables(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.getColumns(qualifier, owner, objectName);
    }

    @Override
    public ResultRow[] getKeys(String qualifier, String owner, String objectName)
            throws Exception
    {
        // Passes false as the last argument of both key and index fetches.
        return source.fetchKeys(qualifier, owner, objectName, false).toArray();
    }

    @Override
    public ResultRow[] getIndexes(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.fetchIndexes(qualifier, owner, objectName, false).toArray();
    }
}
