package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the key columns of the tables: each column that is part of the primary key
 * or refers to a column of another table, with the referenced names and the foreign key's name
 * when it refers to one.
 */
class KeyColumnsTable extends ColumnSet2 {
    public static final int CATALOG_NAME_COLUMN = 0;
    public static final int SCHEMA_NAME_COLUMN = 1;
    public static final int TABLE_NAME_COLUMN = 2;
    public static final int COLUMN_NAME_COLUMN = 3;
    public static final int IS_KEY_COLUMN = 4;
    public static final int IS_FOREIGN_KEY_COLUMN = 5;
    public static final int FOREIGN_KEY_NAME_COLUMN = 6;
    public static final int REFERENCED_CATALOG_NAME_COLUMN = 7;
    public static final int REFERENCED_SCHEMA_NAME_COLUMN = 8;
    public static final int REFERENCED_TABLE_NAME_COLUMN = 9;
    public static final int REFERENCED_COLUMN_NAME_COLUMN = 10;

    public KeyColumnsTable() throws Exception {
        super("sys_keycolumns");
    }

    @Override
    public void initColumns() throws Exception {
        columnOffset = 11;
        columnDefs = new TypeInfo2[0];
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME_COLUMN] = createVarchar(CATALOG_NAME_COLUMN, "CatalogName", 255);
        columns[SCHEMA_NAME_COLUMN] = createVarchar(SCHEMA_NAME_COLUMN, "SchemaName", 255);
        columns[TABLE_NAME_COLUMN] = createVarchar(TABLE_NAME_COLUMN, "TableName", 512);
        columns[COLUMN_NAME_COLUMN] = createVarchar(COLUMN_NAME_COLUMN, "ColumnName", 512);
        columns[IS_KEY_COLUMN] = createBoolean(IS_KEY_COLUMN, "IsKey");
        columns[IS_FOREIGN_KEY_COLUMN] = createBoolean(IS_FOREIGN_KEY_COLUMN, "IsForeignKey");
        columns[FOREIGN_KEY_NAME_COLUMN] = createVarchar(FOREIGN_KEY_NAME_COLUMN, "ForeignKeyName", 255);
        columns[REFERENCED_CATALOG_NAME_COLUMN] = createVarchar(REFERENCED_CATALOG_NAME_COLUMN, "ReferencedCatalogName", 255);
        columns[REFERENCED_SCHEMA_NAME_COLUMN] = createVarchar(REFERENCED_SCHEMA_NAME_COLUMN, "ReferencedSchemaName", 255);
        columns[REFERENCED_TABLE_NAME_COLUMN] = createVarchar(REFERENCED_TABLE_NAME_COLUMN, "ReferencedTableName", 512);
        columns[REFERENCED_COLUMN_NAME_COLUMN] = createVarchar(REFERENCED_COLUMN_NAME_COLUMN, "ReferencedColumnName", 512);
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        ProviderConnection dataConnection = (ProviderConnection) ((ConnectionAdapter) connection).getState();
        String catalog = resolveValue(query, "CatalogName", params);
        String schema = resolveValue(query, "SchemaName", params);
        String table = resolveValue(query, "TableName", params);

        ColumnReferenceSet keyColumns = null;
        try {
            keyColumns = dataConnection.getKeyColumns(catalog, schema, table);
        } catch (Exception e) {
            // Errors that isReportable rejects are swallowed and give an empty result.
            if (isReportable(connection, e))
                throw e;
        }
        if (keyColumns == null)
            return new ArrayList<MetadataTable>();

        // Counts the columns found for each referenced table, so the key sequence runs on
        // across the columns of one foreign key.
        Hashtable keySeqs = new Hashtable();
        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (int i = 0; i < keyColumns.count(); i++) {
            ColumnInfo2 column = keyColumns.getColumn(i);
            ForeignKeyInfo[] references = Converters.buildForeignKeys(column, keySeqs);
            ForeignKeyInfo reference = references.length > 0 ? references[0] : null;

            Vector row = new Vector(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME_COLUMN, column.getCatalogName());
            row.set(SCHEMA_NAME_COLUMN, column.getSchemaName());
            row.set(TABLE_NAME_COLUMN, column.getTableName());
            row.set(COLUMN_NAME_COLUMN, column.getColumnName());
            row.set(IS_KEY_COLUMN, column.isPrimaryKey() + "");
            row.set(IS_FOREIGN_KEY_COLUMN, (reference != null) + "");
            if (reference != null) {
                row.set(FOREIGN_KEY_NAME_COLUMN, reference.getForeignKeyName());
                row.set(REFERENCED_CATALOG_NAME_COLUMN, reference.getReferencedCatalogName());
                row.set(REFERENCED_SCHEMA_NAME_COLUMN, reference.getReferencedSchemaName());
                row.set(REFERENCED_TABLE_NAME_COLUMN, reference.getReferencedTableName());
                row.set(REFERENCED_COLUMN_NAME_COLUMN, reference.getReferencedColumnName());
            }
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
