package WelveVex;

/**
 * Foreign key collection over ForeignKeyInfo items, as the foreign key lookups of a connection
 * gather them from the tables they scan.
 */
public class ForeignKeyCollector extends ColumnCollection {

    public ForeignKeyCollector() {
        super(new ForeignKeyInfo[0]);
    }

    /**
     * Returns a fresh array copy of the items in their current order.
     */
    @Override
    public ForeignKeyInfo[] toArray() {
        return this.items.toArray(new ForeignKeyInfo[this.items.size()]);
    }

    @Override
    protected String tableNameOf(Object item) {
        return ((ForeignKeyInfo) item).getForeignKeyName();
    }

    /**
     * Orders by the catalog, schema and table that hold the key, then the key name and the
     * position in the key.
     */
    @Override
    public int compare(Object first, Object second) {
        ForeignKeyInfo a = (ForeignKeyInfo) first;
        ForeignKeyInfo b = (ForeignKeyInfo) second;
        if (a == null || b == null) {
            return 0;
        }
        int result = compareNamesIgnoreCase(a.getCatalogName(), b.getCatalogName());
        if (result == 0)
            result = compareNamesIgnoreCase(a.getSchemaName(), b.getSchemaName());
        if (result == 0)
            result = compareNamesIgnoreCase(a.getTableName(), b.getTableName());
        if (result == 0)
            result = compareNamesIgnoreCase(a.getForeignKeyName(), b.getForeignKeyName());
        return (result != 0) ? result : Integer.compare(a.getKeySeq(), b.getKeySeq());
    }
}
