package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The SYS_OPTIONS built-in metadata table: the connector options that are set on the connection,
 * each as a row of its name and its value (for example CatalogProperty, which names the
 * connection property that holds the catalog).
 */
class SysOptionsTable extends PropertyListBase {
	public static final int NAME_COLUMN_INDEX = 0;
	public static final int VALUE_COLUMN_INDEX = 1;

	public SysOptionsTable() throws Exception {
		super("sys_options");
	}

	@Override
	public void initColumns() throws Exception {
		columnOffset = 2;
		columnDefs = new TypeInfo2[0];
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
		columns[NAME_COLUMN_INDEX] = createVarchar(NAME_COLUMN_INDEX, "Name", 255);
		columns[VALUE_COLUMN_INDEX] = createVarchar(VALUE_COLUMN_INDEX, "Value", 2000);
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade conn, Query query, ParamList params) throws Exception {
		ProviderConnection connection = (ProviderConnection) ((ConnectionAdapter) conn).getState();
		String name = resolveValue(query, "Name", params);
		List<MetadataTable> results = new ArrayList<MetadataTable>();
		for (ConnectorProperty property : ConnectorProperty.values()) {
			if (name != null && !StringUtils2.equalsIgnoreCase(name, property.name())) continue;
			Object option = connection.getOption(property);
			// Options that are not set have no row.
			if (option == null) continue;
			Vector row = new Vector(columns.length);
			row.setSize(columns.length);
			row.set(NAME_COLUMN_INDEX, property.name());
			row.set(VALUE_COLUMN_INDEX, option instanceof String[] ? connection.getOptionString(property) : option.toString());
			results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
		}
		return results;
	}
}
