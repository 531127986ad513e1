package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the identity columns: the auto-increment columns of the tables, whose
 * values the source assigns when a row is inserted.
 */
class SysIdentityTable extends ColumnSet2 {
    public static final int CATALOG_NAME_COLUMN = 0;
    public static final int SCHEMA_NAME_COLUMN = 1;
    public static final int TABLE_NAME_COLUMN = 2;
    public static final int COLUMN_NAME_COLUMN = 3;

    public SysIdentityTable() throws Exception {
        super("sys_identity");
    }

    @Override
    public void initColumns() throws Exception {
        columnOffset = 4;
        columnDefs = new TypeInfo2[0];
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_NAME_COLUMN] = createVarchar(CATALOG_NAME_COLUMN, "CatalogName", 255);
        columns[SCHEMA_NAME_COLUMN] = createVarchar(SCHEMA_NAME_COLUMN, "SchemaName", 255);
        columns[TABLE_NAME_COLUMN] = createVarchar(TABLE_NAME_COLUMN, "TableName", 512);
        columns[COLUMN_NAME_COLUMN] = createVarchar(COLUMN_NAME_COLUMN, "ColumnName", 512);
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
        ProviderConnection dataConnection = (ProviderConnection) ((ConnectionAdapter) connection).getState();
        String catalog = resolveValue(query, "CatalogName", params);
        String schema = resolveValue(query, "SchemaName", params);
        String table = resolveValue(query, "TableName", params);

        QueryStats tableColumns = null;
        try {
            tableColumns = dataConnection.getColumnList(catalog, schema, table, true);
        } catch (Exception e) {
            // Errors that isReportable rejects are swallowed and give an empty result.
            if (isReportable(connection, e))
                throw e;
        }
        if (tableColumns == null)
            return new ArrayList<MetadataTable>();

        List<MetadataTable> results = new ArrayList<MetadataTable>();
        for (int i = 0; i < tableColumns.count(); i++) {
            ColumnInfo2 column = tableColumns.get(i);
            if (!column.isAutoIncrement())
                continue;
            Vector row = new Vector(columns.length);
            row.setSize(columns.length);
            row.set(CATALOG_NAME_COLUMN, column.getCatalogName());
            row.set(SCHEMA_NAME_COLUMN, column.getSchemaName());
            row.set(TABLE_NAME_COLUMN, column.getTableName());
            row.set(COLUMN_NAME_COLUMN, column.getColumnName());
            results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
        }
        return results;
    }
}
