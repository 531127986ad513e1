/*
 * Serves the metadata table "sys_schema_files" with five text columns. fetchColumns reads catalog,
 * schema and name filters from the query, asks the provider connection for matching tables, and
 * emits one row per table whose Location property is non-empty.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SchemaFilesTable extends PropertyListBase {

	public static final int CATALOG_COLUMN =0;
	public static final int SCHEMA_COLUMN =1;
	public static final int NAME_COLUMN =2;
	public static final int TYPE_COLUMN =3;
	public static final int LOCATION_COLUMN =4;

	public SchemaFilesTable() throws Exception {
		super("sys_schema_files");
	}

    @Override
	public void initColumns() throws Exception {
		// With an offset of five and no extra column definitions, the array holds exactly the five
		// fixed columns at the indices given by the constants.
		columnOffset = 5;
		columnDefs = new TypeInfo2[]{};
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[CATALOG_COLUMN] = createVarchar(CATALOG_COLUMN, "CatalogName", 255);
        columns[SCHEMA_COLUMN] = createVarchar(SCHEMA_COLUMN, "SchemaName", 255);
        columns[NAME_COLUMN] = createVarchar(NAME_COLUMN, "Name", 255);
        columns[TYPE_COLUMN] = createVarchar(TYPE_COLUMN, "Type", 255);
        columns[LOCATION_COLUMN] = createVarchar(LOCATION_COLUMN, "Location", 2000);
		super.initColumns();
	}


    @Override
	public List<Column3> fetchColumns(ConnectionFacade con, Query config, ParamList selectParameters) throws Exception {

		CDataConnection cs = ((ConnectionAdapter) con).getState();

		String catalogName = resolveValue(config, "CatalogName", selectParameters);
		String schemaName = resolveValue(config, "SchemaName", selectParameters);
		String name = resolveValue(config, "Name", selectParameters);

		TableInfo2[] rows;

       // Schemas are expanded per the connection setting (default true), system tables are
       // excluded, names match literally, and sorting follows the global default.
       MetadataLookupOptions flags = new MetadataLookupOptions();
       boolean expandCatalogSchemas = cs.getBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
       flags.expandSchemas = expandCatalogSchemas;
       flags.includeSystem = false;
       flags.literal = true;
       flags.useBrowsableSchemas = true;
       flags.sort = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SortTables, true);
       try {
         rows = ((ProviderConnection) cs).queryTables(catalogName, schemaName, name, null, flags);
       } catch (Exception e) {
         // Any lookup failure is rethrown as a DatabaseException carrying the original message and
         // cause.
         throw new DatabaseException("", StringUtils2.getMessage(e), e);
       }

		// A null result yields an empty list rather than an error.
		if (rows == null) {
			return new ArrayList();
		}

		List output = new ArrayList();


		for (int i = 0; i < rows.length; i++) {
			TableInfo2 row = rows[i];
            String location = row.getProperty("Location");
			// Tables without a Location are left out of the result.
			if (StringUtils2.isEmpty(location)) continue;

            Vector outputColumns = new Vector(columns.length);
			// Sizing the vector first lets each column be set by index; set on an unsized Vector
			// would fail.
			outputColumns.setSize(columns.length);
            outputColumns.set(CATALOG_COLUMN, row.getCatalog());
            outputColumns.set(SCHEMA_COLUMN, row.getSchema());
            outputColumns.set(NAME_COLUMN, row.getName());
            outputColumns.set(TYPE_COLUMN, row.getType());
            outputColumns.set(LOCATION_COLUMN, location);

			RssItemWrapper outputRow = new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, outputColumns, null)), true);
			output.add(outputRow);

		}

		return output;
	}

}
