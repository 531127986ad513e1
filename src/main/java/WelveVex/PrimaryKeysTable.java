package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the primary key columns of the tables: one row per key column, with its
 * position in the key and the key's name.
 */
class PrimaryKeysTable extends ColumnSet2 {
    public static final int CATALOG_NAME_COLUMN = 0;
    public static final int SCHEMA_NAME_COLUMN = 1;
    public static final int TABLE_NAME_COLUMN = 2;
    public static final int COLUMN_NAME_COLUMN = 3;
    public static final int KEY_SEQ_COLUMN = 4;
    public static final int KEY_NAME_COLUMN = 5;

    public PrimaryKeysTable() throws Exception {
        super("sys_primarykeys");
    }

    @Override
    public void initColumns() throws Exception {
        columnOffset = 6;
        columnDefs = new TypeInfo2[0];
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME_COLUMN] = createVarchar(CATALOG_NAME_COLUMN, "CatalogName", 255);
        columns[SCHEMA_NAME_COLUMN] = createVarchar(SCHEMA_NAME_COLUMN, "SchemaName", 255);
        columns[TABLE_NAME_COLUMN] = createVarchar(TABLE_NAME_COLUMN, "TableName", 512);
        columns[COLUMN_NAME_COLUMN] = createVarchar(COLUMN_NAME_COLUMN, "ColumnName", 512);
        columns[KEY_SEQ_COLUMN] = createSmallint(KEY_SEQ_COLUMN, "KeySeq");
        columns[KEY_NAME_COLUMN] = createVarchar(KEY_NAME_COLUMN, "KeyName", 255);
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        ProviderConnection dataConnection = (ProviderConnection) ((ConnectionAdapter) connection).getState();
        String catalog = resolveValue(query, "CatalogName", params);
        String schema = resolveValue(query, "SchemaName", params);
        String table = resolveValue(query, "TableName", params);

        PrimaryKeyInfo[] keys = null;
        try {
            keys = dataConnection.getPrimaryKeys(catalog, schema, table);
        } catch (Exception e) {
            // Errors that isReportable rejects are swallowed and give an empty result.
            if (isReportable(connection, e))
                throw e;
        }
        if (keys == null)
            return new ArrayList<MetadataTable>();

        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (PrimaryKeyInfo key : keys) {
            Vector row = new Vector(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME_COLUMN, key.getCatalog());
            row.set(SCHEMA_NAME_COLUMN, key.getSchema());
            row.set(TABLE_NAME_COLUMN, key.getTable());
            row.set(COLUMN_NAME_COLUMN, key.getColumnName());
            row.set(KEY_SEQ_COLUMN, key.getKeySeq() + "");
            row.set(KEY_NAME_COLUMN, key.getKeyName());
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
