package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The SYS_INFORMATION built-in metadata table: the driver's brand, product and version, each as
 * a row of its name and its value.
 */
class SysInformationTable extends PropertyListBase {
	public static final int NAME_COLUMN_INDEX = 0;
	public static final int VALUE_COLUMN_INDEX = 1;

	public SysInformationTable() throws Exception {
		super("sys_information");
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
		String name = resolveValue(query, "Name", params);
		String[][] entries = {
				{ "Brand", ProductInfo.BRAND },
				{ "Product", ProductInfo.PRODUCT_NAME },
				{ "Version", ProductInfo.VERSION } };
		List<MetadataTable> results = new ArrayList<MetadataTable>();
		for (String[] entry : entries) {
			if (name != null && !StringUtils2.equalsIgnoreCase(name, entry[0])) continue;
			Vector row = new Vector(columns.length);
			row.setSize(columns.length);
			row.set(NAME_COLUMN_INDEX, entry[0]);
			row.set(VALUE_COLUMN_INDEX, entry[1]);
			results.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, row, null)), true));
		}
		return results;
	}
}
