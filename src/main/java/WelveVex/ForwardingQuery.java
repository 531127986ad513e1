/*
 * Answers metadata lookups by passing them to the wrapped SessionContext. getTables returns the
 * source's column descriptions, and keys and indexes are fetched with the flag false and turned
 * into arrays by buildNameIndex. The two find methods filter the source's table list by name on
 * this side.
 */
package WelveVex;

/**
 * adapter to bridge connector call syntax to internal query
 */
public class ForwardingQuery implements Criteria {

    private final SessionContext source;

    public ForwardingQuery(SessionContext source)
    {
        this.source = source;
    }

    @Override
    public ColumnInfo2[] getTables(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.getColumns(qualifier, owner, objectName);
    }

    @Override
    public ColumnInfo2[] getKeys(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.fetchKeys(qualifier, owner, objectName, false).buildNameIndex();
    }

    @Override
    public ImmutableCatalogEntry[] getIndexes(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.fetchIndexes(qualifier, owner, objectName, false).buildNameIndex();
    }

    /**
     * The tables of the source whose name is the given one in the same case.
     */
    @Override
    public TableInfo2[] findTables(String qualifier, String owner, String objectName)
            throws Exception
    {
        // The source is queried with the name, then only tables whose name is exactly equal, case
        // included, are kept; a null name keeps them all.
        java.util.ArrayList<TableInfo2> found = new java.util.ArrayList<TableInfo2>();
        for (TableInfo2 table : source.getTableInfos(qualifier, owner, objectName)) {
            if (objectName == null || objectName.equals(table.getTable())) {
                found.add(table);
            }
        }
        return found.toArray(new TableInfo2[found.size()]);
    }

    /**
     * The tables of the catalog and schema whose name is the given one in any case.
     */
    @Override
    public TableInfo2[] findTablesIgnoreCase(String qualifier, String owner, String objectName)
            throws Exception
    {
        java.util.ArrayList<TableInfo2> found = new java.util.ArrayList<TableInfo2>();
        // The source is asked for every table of the catalog and schema by passing a null name, so
        // the case-insensitive match happens here; for example, orders matches ORDERS.
        for (TableInfo2 table : source.getTableInfos(qualifier, owner, null)) {
            if (objectName == null || objectName.equalsIgnoreCase(table.getTable())) {
                found.add(table);
            }
        }
        return found.toArray(new TableInfo2[found.size()]);
    }

    @Override
    public TableInfo2[] getViews(String qualifier, String owner, String objectName)
            throws Exception
    {
        return source.getViews(qualifier, owner, objectName);
    }
}
