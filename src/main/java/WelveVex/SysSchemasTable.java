package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//sys_schemas table
class SysSchemasTable extends ColumnSet2 {

	public static final int CATALOG_COLUMN_INDEX = 0;
	public static final int SCHEMA_COLUMN_INDEX = 1;

	public SysSchemasTable() {
		super("sys_schemas");
	}

	@Override
	public void initColumns() throws Exception {
		columnOffset = 2;
		columnDefs = new TypeInfo2[0];
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
		columns[CATALOG_COLUMN_INDEX] = createVarchar(CATALOG_COLUMN_INDEX, "CatalogName", 255);
		columns[SCHEMA_COLUMN_INDEX] = createVarchar(SCHEMA_COLUMN_INDEX, "SchemaName", 255);
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
		ProviderConnection state = (ProviderConnection) ((ConnectionAdapter) connection).getState();
		String catalog = resolveValue(query, "CatalogName", params);
		Resolution schemaRes = resolveReference(query, "SchemaName", params);

		SchemaDescriptor[] schemas = null;
		try {
			// reads the schemas of the catalog; none given means the connection's current one
			schemas = state.getSchemas(catalog);
		} catch (Exception e) {
			// Errors that are not reportable are swallowed and give an empty list.
			if (isReportable(connection, e)) {
				throw e;
			}
		}

		List<MetadataTable> list = new ArrayList<MetadataTable>();
		if (schemas == null) {
			return list;
		}
		for (SchemaDescriptor schema : schemas) {
			String name = schema.getSchemaName();
			// A LIKE pattern takes precedence over a plain value.
			if (schemaRes.name != null) {
				if (!StringUtils2.matchesPattern(name, StringUtils2.toLikePattern(schemaRes.name), true)) continue;
			} else if (schemaRes.value != null && !StringUtils2.equalsIgnoreCase(schemaRes.value, name)) {
				continue;
			}
			Vector<Object> values = new Vector<Object>(columns.length);
			values.setSize(columns.length);
			values.set(CATALOG_COLUMN_INDEX, schema.getCatalogName());
			values.set(SCHEMA_COLUMN_INDEX, name);
			list.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, values, null)), true));
		}
		return list;
	}
}
