package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata table of the table types: each type name of the connection with its kind, TABLE for
 * the types of tables and VIEW for the types of views.
 */
class TableTypesTable extends ColumnSet2 {
	public static final int TABLE_TYPE_COL = 0;
	public static final int TYPE_COL = 1;

	public TableTypesTable() {
		super("sys_tabletypes");
	}

	@Override
	public void initColumns() throws Exception {
		columnOffset = 2;
		columnDefs = new TypeInfo2[0];
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
		columns[TABLE_TYPE_COL] = createVarchar(TABLE_TYPE_COL, "TableType", 255);
		columns[TYPE_COL] = createVarchar(TYPE_COL, "Type", 20);
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
		ProviderConnection state = (ProviderConnection) ((ConnectionAdapter) connection).getState();
		ColumnNames types = state.getTableTypes();
		List<MetadataTable> rows = new ArrayList<MetadataTable>();
		addRows(rows, types.getKeyNames(), "TABLE");
		addRows(rows, types.getValueNames(), "VIEW");
		return rows;
	}

	private void addRows(List<MetadataTable> rows, String[] names, String kind) {
		if (names == null) return;
		for (String name : names) {
			Vector<Object> values = new Vector<Object>(columns.length);
			values.setSize(columns.length);
			values.set(TABLE_TYPE_COL, name);
			values.set(TYPE_COL, kind);
			rows.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, values, null)), true));
		}
	}
}
