/*
 * Defines the fourteen-column sys_foreignkeys metadata table and fills it from the provider
 * connection's foreign keys. initColumns sets the fixed column layout that the index constants
 * address. fetchColumns reads the ForeignKeyType, catalog, schema and table conditions from the
 * query and asks the connection for imported or exported keys. It then filters those keys by
 * catalog and schema pattern and turns each remaining key into a row.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ForeignKeysTable extends ColumnSet2 {

    public static final int CATALOG_NAME_COLUMN = 0;
    public static final int SCHEMA_NAME_COLUMN = 1;
    public static final int TABLE_NAME_COLUMN = 2;
    public static final int COLUMN_NAME_COLUMN = 3;
    public static final int PRIMARY_KEY_NAME_COLUMN = 4;
    public static final int FOREIGN_KEY_NAME_COLUMN = 5;
    public static final int REFERENCED_CATALOG_NAME_COLUMN = 6;
    public static final int REFERENCED_SCHEMA_NAME_COLUMN = 7;
    public static final int REFERENCED_TABLE_NAME_COLUMN = 8;
    public static final int REFERENCED_COLUMN_NAME_COLUMN = 9;
    public static final int FOREIGN_KEY_TYPE_COLUMN = 10;
    public static final int KEY_SEQ_COLUMN = 11;
    public static final int UPDATE_RULE_COLUMN = 12;
    public static final int DELETE_RULE_COLUMN = 13;

    public ForeignKeysTable() throws Exception {
        super("sys_foreignkeys");
    }

    @Override
    public void initColumns() throws Exception {
        // All 14 columns are fixed and columnDefs is empty, so the array holds exactly the indexes
        // 0 to 13 named by the constants above.
        columnOffset = 14;
        columnDefs = new TypeInfo2[0];

        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME_COLUMN] = createVarchar(CATALOG_NAME_COLUMN, "CatalogName", 255);
        columns[SCHEMA_NAME_COLUMN] = createVarchar(SCHEMA_NAME_COLUMN, "SchemaName", 255);
        columns[TABLE_NAME_COLUMN] = createVarchar(TABLE_NAME_COLUMN, "TableName", 512);
        columns[COLUMN_NAME_COLUMN] = createVarchar(COLUMN_NAME_COLUMN, "ColumnName", 512);
        columns[PRIMARY_KEY_NAME_COLUMN] = createVarchar(PRIMARY_KEY_NAME_COLUMN, "PrimaryKeyName", 255);
        columns[FOREIGN_KEY_NAME_COLUMN] = createVarchar(FOREIGN_KEY_NAME_COLUMN, "ForeignKeyName", 255);
        columns[REFERENCED_CATALOG_NAME_COLUMN] = createVarchar(REFERENCED_CATALOG_NAME_COLUMN, "ReferencedCatalogName", 512);
        columns[REFERENCED_SCHEMA_NAME_COLUMN] = createVarchar(REFERENCED_SCHEMA_NAME_COLUMN, "ReferencedSchemaName", 512);
        columns[REFERENCED_TABLE_NAME_COLUMN] = createVarchar(REFERENCED_TABLE_NAME_COLUMN, "ReferencedTableName", 512);
        columns[REFERENCED_COLUMN_NAME_COLUMN] = createVarchar(REFERENCED_COLUMN_NAME_COLUMN, "ReferencedColumnName", 512);
        columns[FOREIGN_KEY_TYPE_COLUMN] = createVarchar(FOREIGN_KEY_TYPE_COLUMN, "ForeignKeyType", 20);
        columns[KEY_SEQ_COLUMN] = createSmallint(KEY_SEQ_COLUMN, "KeySeq");
        columns[UPDATE_RULE_COLUMN] = createSmallint(UPDATE_RULE_COLUMN, "UpdateRule");
        columns[DELETE_RULE_COLUMN] = createSmallint(DELETE_RULE_COLUMN, "DeleteRule");
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        // The connection must be a ConnectionAdapter whose state is also a ProviderConnection;
        // otherwise the casts here and below throw ClassCastException.
        CDataConnection dataConnection = ((ConnectionAdapter) connection).getState();
        String keyType = resolveValue(query, "ForeignKeyType", params);

        boolean isExport;
        ColumnSet2.Resolution catalogRes;
        ColumnSet2.Resolution schemaRes;
        ColumnSet2.Resolution tableRes;
        StringBuilder builder = new StringBuilder();
        StringUtils2.unquote(keyType, builder);
        // Only the unquoted value FOREIGNKEY_TYPE_EXPORT selects exported keys, which are resolved
        // by the referenced catalog, schema and table. Any other value selects imported keys,
        // which are resolved by the key's own names.
        if (StringUtils2.sameText("FOREIGNKEY_TYPE_EXPORT", builder.toString())) {
            isExport = true;
            catalogRes = resolveReference(query, "ReferencedCatalogName", params);
            schemaRes = resolveReference(query, "ReferencedSchemaName", params);
            tableRes = resolveReference(query, "ReferencedTableName", params);
        } else {
            isExport = false;
            catalogRes = resolveReference(query, "CatalogName", params);
            schemaRes = resolveReference(query, "SchemaName", params);
            tableRes = resolveReference(query, "TableName", params);
        }

        // 2 requests exported keys, 1 imported keys
        int importExportType = isExport ? 2 : 1;
        ForeignKeyInfo[] keys = null;
        try {
            // Provider errors are swallowed unless isReportable says otherwise, and a null result
            // becomes an empty list, so a swallowed error yields no rows.
            keys = ((ProviderConnection) dataConnection).getForeignKeys(catalogRes.value, schemaRes.value, tableRes.value, importExportType);
        } catch (Exception exception) {
            if (this.isReportable(connection, exception))
                throw exception;
        }

        if (keys == null)
            return new ArrayList<MetadataTable>();

        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (int i = 0; i < keys.length; i++) {
            Vector row;
            String catalog;
            ForeignKeyInfo key = keys[i];

            String foreignCatalog;
            // Names from the query act as LIKE-style patterns. They are matched against the
            // referenced names in export mode and the key's own names in import mode, and a key
            // with a null name in that position is kept. Example: catalog pattern main against a
            // key catalog other skips the key.
            if (catalogRes.name != null) {
                foreignCatalog = isExport ? key.getReferencedCatalogName() : key.getCatalogName();
                if (foreignCatalog != null && !StringUtils2.matchesPattern(foreignCatalog, StringUtils2.toLikePattern(catalogRes.name), true))
                    continue;
            }
            if (schemaRes.name != null) {
                foreignCatalog = isExport ? key.getReferencedSchemaName() : key.getSchemaName();
                if (foreignCatalog != null && !StringUtils2.matchesPattern(foreignCatalog, StringUtils2.toLikePattern(schemaRes.name), true))
                    continue;
            }

            // setSize fills the row with nulls so each column can be set by index.
            row = new Vector<String>(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME_COLUMN, key.getCatalogName());
            row.set(SCHEMA_NAME_COLUMN, key.getSchemaName());
            row.set(TABLE_NAME_COLUMN, key.getTableName());
            row.set(COLUMN_NAME_COLUMN, key.getColumnName());
            row.set(PRIMARY_KEY_NAME_COLUMN, key.getPrimaryKeyName());
            row.set(FOREIGN_KEY_NAME_COLUMN, key.getForeignKeyName());

            catalog = key.getReferencedCatalogName();
            // A missing referenced catalog or schema falls back to the connection's current one.
            // For example, a key with a null referenced schema on a connection whose schema is
            // sales shows sales.
            row.set(REFERENCED_CATALOG_NAME_COLUMN, catalog != null ? catalog : dataConnection.getCatalog());

            String schema = key.getReferencedSchemaName();
            row.set(REFERENCED_SCHEMA_NAME_COLUMN, schema != null ? schema : dataConnection.getSchema());

            row.set(REFERENCED_TABLE_NAME_COLUMN, key.getReferencedTableName());
            row.set(REFERENCED_COLUMN_NAME_COLUMN, key.getReferencedColumnName());

            row.set(FOREIGN_KEY_TYPE_COLUMN, isExport ? "FOREIGNKEY_TYPE_EXPORT" : "FOREIGNKEY_TYPE_IMPORT");
            // The key sequence is stored as its decimal text.
            row.set(KEY_SEQ_COLUMN, key.getKeySeq() + "");

            String updateRule = key.getProperty("UpdateRule");
            // The update and delete rules default to the text 3 when the key has no such property.
            row.set(UPDATE_RULE_COLUMN, updateRule != null ? updateRule : "3");

            String deleteRule = key.getProperty("DeleteRule");
            row.set(DELETE_RULE_COLUMN, deleteRule != null ? deleteRule : "3");
            // fillRow receives the row after all fixed columns are set.
            fillRow(row, key);

            // Each row is wrapped with an empty name and the table's columnIndex.
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
