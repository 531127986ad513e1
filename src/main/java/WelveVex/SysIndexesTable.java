package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the indexes of the tables: one row per column of each index, with whether
 * the index is unique or the primary key, its type, the column's sort order and its position.
 */
class SysIndexesTable extends ColumnSet2 {
    public static final int CATALOG_NAME_COLUMN = 0;
    public static final int SCHEMA_NAME_COLUMN = 1;
    public static final int TABLE_NAME_COLUMN = 2;
    public static final int INDEX_NAME_COLUMN = 3;
    public static final int COLUMN_NAME_COLUMN = 4;
    public static final int IS_UNIQUE_COLUMN = 5;
    public static final int IS_PRIMARY_COLUMN = 6;
    public static final int INDEX_TYPE_COLUMN = 7;
    public static final int SORT_ORDER_COLUMN = 8;
    public static final int ORDINAL_COLUMN = 9;

    public SysIndexesTable() throws Exception {
        super("sys_indexes");
    }

    @Override
    public void initColumns() throws Exception {
        columnOffset = 10;
        columnDefs = new TypeInfo2[0];
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME_COLUMN] = createVarchar(CATALOG_NAME_COLUMN, MetadataColumnNames.CATALOG_NAME_KEY, 255);
        columns[SCHEMA_NAME_COLUMN] = createVarchar(SCHEMA_NAME_COLUMN, MetadataColumnNames.SCHEMA_NAME_KEY, 255);
        columns[TABLE_NAME_COLUMN] = createVarchar(TABLE_NAME_COLUMN, MetadataColumnNames.TABLE_NAME_KEY, 512);
        columns[INDEX_NAME_COLUMN] = createVarchar(INDEX_NAME_COLUMN, MetadataColumnNames.INDEX_NAME_KEY, 512);
        columns[COLUMN_NAME_COLUMN] = createVarchar(COLUMN_NAME_COLUMN, MetadataColumnNames.COLUMN_NAME_KEY, 512);
        columns[IS_UNIQUE_COLUMN] = createBoolean(IS_UNIQUE_COLUMN, MetadataColumnNames.IS_UNIQUE_KEY);
        columns[IS_PRIMARY_COLUMN] = createBoolean(IS_PRIMARY_COLUMN, "IsPrimary");
        columns[INDEX_TYPE_COLUMN] = createSmallint(INDEX_TYPE_COLUMN, MetadataColumnNames.INDEX_TYPE_KEY);
        columns[SORT_ORDER_COLUMN] = createVarchar(SORT_ORDER_COLUMN, MetadataColumnNames.INDEX_SORT_ORDER_KEY, 1);
        columns[ORDINAL_COLUMN] = createSmallint(ORDINAL_COLUMN, MetadataColumnNames.ORDINAL_KEY);
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        ProviderConnection dataConnection = (ProviderConnection) ((ConnectionAdapter) connection).getState();
        String catalog = resolveValue(query, "CatalogName", params);
        String schema = resolveValue(query, "SchemaName", params);
        String table = resolveValue(query, "TableName", params);
        Resolution indexRes = resolveReference(query, "IndexName", params);

        ImmutableCatalogEntry[] indexes = null;
        try {
            indexes = dataConnection.getIndexes(catalog, schema, table);
        } catch (Exception e) {
            // Errors that isReportable rejects are swallowed and give an empty result.
            if (isReportable(connection, e))
                throw e;
        }
        if (indexes == null)
            return new ArrayList<MetadataTable>();

        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (ImmutableCatalogEntry index : indexes) {
            // A LIKE pattern on the index name takes precedence over a plain value.
            if (indexRes.name != null) {
                if (!StringUtils2.matchesPattern(index.getSource(), StringUtils2.toLikePattern(indexRes.name), true))
                    continue;
            } else if (indexRes.value != null && !StringUtils2.equalsIgnoreCase(indexRes.value, index.getSource())) {
                continue;
            }
            Vector row = new Vector(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME_COLUMN, index.getKey());
            row.set(SCHEMA_NAME_COLUMN, index.getValue());
            row.set(TABLE_NAME_COLUMN, index.getType());
            row.set(INDEX_NAME_COLUMN, index.getSource());
            row.set(COLUMN_NAME_COLUMN, index.getTarget());
            row.set(IS_UNIQUE_COLUMN, index.isEnabled() + "");
            row.set(IS_PRIMARY_COLUMN, index.isHidden() + "");
            row.set(INDEX_TYPE_COLUMN, index.getPriority() + "");
            row.set(SORT_ORDER_COLUMN, index.getLabel());
            row.set(ORDINAL_COLUMN, index.getWeight() + "");
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
