/*
 * Memoizes column lookups per key built from catalog, schema and table, so repeated lookups for
 * the same combination skip super.getTables.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Caches column information by catalog, schema and table.
 */
class CachedColumnLookup extends ForwardingQuery {
    private final Hashtable<String, ColumnInfoList> cache = new Hashtable<String, ColumnInfoList>();

    public CachedColumnLookup(CDataConnection connection) {
        super(connection);
    }

    @Override
    public ColumnInfo2[] getTables(String catalog, String schema, String table) throws Exception {
        String key = MetadataCache4.buildKey(catalog, schema, table);
        // A hit returns the stored list's buildNameIndex result, while a miss returns the fresh
        // array and wraps it in a ColumnInfoList for later hits.
        if (cache.containsKey(key)) {
            return cache.get(key).buildNameIndex();
        }

        ColumnInfo2[] columns = super.getTables(catalog, schema, table);
        cache.put(key, new ColumnInfoList(columns));
        return columns;
    }
}
