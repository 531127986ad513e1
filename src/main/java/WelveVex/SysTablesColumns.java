/*
 * Defines the sys_tables metadata view: six fixed columns followed by columns from the
 * CustomizedSysTables connector property. Its rows come from the tables a provider connection
 * reports for the catalog, schema, name and type filters in the query. Each row fills the fixed
 * slots by index, passes the rest to fillRow, and is wrapped as an item row.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysTablesColumns extends PropertyListBase {
	/**
	 * Indexes of the fixed columns; each must stay below columnOffset.
	 */
	public static final int CATALOG_NAME_COL = 0;
	public static final int SCHEMA_NAME_COL = 1;
	public static final int TABLE_NAME_COL = 2;
	public static final int TABLE_TYPE_COL = 3;
	public static final int REMARKS_COL = 4;
	public static final int IS_UPDATEABLE_COL = 5;

	public SysTablesColumns() throws Exception {
		super("sys_tables");
	}

	@Override
	public void initColumns() throws Exception {
		// Custom columns start after the six fixed ones, so this must equal the number of fixed
		// index constants.
		columnOffset = 6;

		columnDefs = parseColumnDefs(ConnectorProperty.CustomizedSysTables);

		// Example: with two custom definitions the array holds 8 columns, and indexes 0 to 5 are
		// the fixed ones.
		columns = new ColumnInfo2[columnOffset + columnDefs.length];

		columns[CATALOG_NAME_COL] = createVarchar(0, "CatalogName", 255);
		columns[SCHEMA_NAME_COL] = createVarchar(1, "SchemaName", 255);
		columns[TABLE_NAME_COL] = createVarchar(2, "TableName", 512);
		columns[TABLE_TYPE_COL] = createVarchar(3, "TableType", 512);
		columns[REMARKS_COL] = createVarchar(4, "Description", 512);
		columns[IS_UPDATEABLE_COL] = createBoolean(5, "IsUpdateable");
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade connection,
			Query query, ParamList params) throws Exception {
		CDataConnection sf = ((ConnectionAdapter) connection)
				.getState();
		String catalog = resolveValue(query, "CatalogName", params);
		String schema = resolveValue(query, "SchemaName", params);
		String table_name = resolveValue(query, "TableName", params);
		String[] table_types = resolveParamValues(query, "TableType", params);
		MetadataLookupOptions cf = new MetadataLookupOptions();
		// Schema expansion follows the connection's ExpandCatalogSchemas setting, default true;
		// sorting is read from the factory-wide default properties.
		cf.expandSchemas = sf.getBoolean(ConnectorProperty.ExpandCatalogSchemas,
				true);
		cf.includeSystem = false;
		cf.literal = true;
		cf.useBrowsableSchemas = true;
		cf.sort = ConnectionFactory.defaultProperties.getBoolean(
				ConnectorProperty.SortTables, true);

		TableInfo2[] tables = null;

		try {
			tables = ((ProviderConnection) sf).queryTables(catalog, schema,
					table_name, table_types, cf);
		} catch (Exception e) {
			// Errors that isReportable rejects are swallowed, leaving tables null, which gives an
			// empty result.
			if (isReportable(connection, e)) {
				throw e;
			}
		}

		if (tables == null) {
			return new ArrayList();
		}
		List rows = new ArrayList();

		for (int i = 0; i < tables.length; i++) {
			TableInfo2 table = tables[i];

			final Vector values = new Vector(columns.length);
			// setSize fills the vector with nulls so that set can address every index; Vector.set
			// throws for an index at or past the size.
			values.setSize(columns.length);

			values.set(SysTablesColumns.CATALOG_NAME_COL, table.getCatalog());
			values.set(SysTablesColumns.SCHEMA_NAME_COL, table.getSchema());
			values.set(SysTablesColumns.TABLE_NAME_COL, table.getName());
			values.set(SysTablesColumns.TABLE_TYPE_COL, table.getType());
			values.set(SysTablesColumns.REMARKS_COL, table.getRemarks());
			values.set(SysTablesColumns.IS_UPDATEABLE_COL,
					resolveUpdateable(table, table.getType()));

			fillRow(values, table);

			rows.add(new RssItemWrapper(new Appender("",
					new AttributeRow(false, columnIndex, values, null)), true));
		}

		return rows;
	}

	/**
	 * Returns "true" or "false" from the IsUpdateable property, which StringUtils2.toBoolean
	 * converts using a type-based default: false for VIEW ignoring case, true otherwise. For
	 * example, type "view" makes the default false, and type "TABLE" makes it true.
	 */
	private static String resolveUpdateable(TableInfo2 row, String value)
			throws DatabaseException {
		// An empty type is replaced by the row's own type.
		if (StringUtils2.isEmpty(value)) {
			value = row.getType();
		}

		boolean deflt = !StringUtils2.equalsIgnoreCase("VIEW",
				value);
		boolean result = StringUtils2.toBoolean(
				row.getProperty("IsUpdateable"), deflt);

		return result ? "true" : "false";
	}
}
