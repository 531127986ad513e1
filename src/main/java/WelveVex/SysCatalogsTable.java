/*
 * Builds the sys_catalogs metadata table: a CatalogName column followed by customised columns,
 * with one row for each catalog the driver connection reports.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//sys_catalogs table
class SysCatalogsTable extends ColumnSet2{

	public static final int CATALOG_COLUMN_INDEX = 0;

	public SysCatalogsTable() {
		super("sys_catalogs");
	}

	@Override
	public void initColumns() throws Exception {
		// Column 0 is the fixed CatalogName column, so the customised definitions start at offset
		// 1.
		columnOffset = 1;
		columnDefs = parseColumnDefs(ConnectorProperty.CustomizedSysCatalogs);
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
		columns[CATALOG_COLUMN_INDEX] = createVarchar(CATALOG_COLUMN_INDEX, "CatalogName", 255);
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query xSelect, ParamList xCache) throws Exception{
		Vector<Object> values;
		Appender filterClause = null;

		NameList[] lists = null;
		try{
			// reads catalog names
			DriverConnection state = (DriverConnection) ((ConnectionAdapter) connection).getState();
			lists = state.getCatalogs();
		}catch(Exception e){
			// An error that isReportable rejects leaves lists null, which returns an empty list.
			if(isReportable(connection, e)) {
				throw e;
			}
		}

		List<MetadataTable> list = new ArrayList<MetadataTable>();
		String catalog;
		if(lists != null) {
			for (NameList nameEntry : lists) {
				values = new Vector<Object>(columns.length);
				// setSize fills the row with nulls so that columns can be set by index before
				// fillRow gets the row.
				values.setSize(columns.length);

				catalog = nameEntry.getName();
				values.set(CATALOG_COLUMN_INDEX, catalog);
				fillRow(values, nameEntry);

				filterClause = new Appender("" , new AttributeRow(false, columnIndex, values, null));
				list.add(new RssItemWrapper(filterClause, true));
			}
		}
		return list;
	}

}
