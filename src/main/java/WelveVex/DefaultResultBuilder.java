package WelveVex;

import java.util.Hashtable;

/**
 * The row source a result set builds when none was set: each selected column is found among the
 * columns of its table. The columns of a table are taken from the map handed in, keyed by the
 * lower-cased alias or name of the table, and otherwise read once from the connection and kept in
 * that map. A selected item that is not a column (a function, a literal, a parameter) is a
 * computed string column named by its alias.
 */
class DefaultResultBuilder extends ResultBuilder {
	private SessionContext connection;
	private StatementNode statement;
	private Hashtable<String, ColumnInfoList> tables;
	private boolean flexibleSchema;

	public DefaultResultBuilder(SessionContext connection, StatementNode statement, Hashtable<String, ColumnInfoList> tables, boolean flexibleSchema) {
		this.connection = connection;
		this.statement = statement;
		this.tables = tables == null ? new Hashtable<String, ColumnInfoList>() : tables;
		this.flexibleSchema = flexibleSchema;
	}

	/**
	 * The column the field reads, or null when its table has no such column and the schema is not
	 * flexible; with FlexibleSchema an unknown column is read as a string column.
	 */
	@Override
	public ColumnInfo2 build(TableReference namedTable, NamedNode field) throws Exception {
		if (!(field instanceof ColumnItem)) {
			return new ColumnInfo2(-1, field.hasAlias() ? field.getAlias() : field.getName());
		}
		TableReference table = field.getTable() != null ? field.getTable() : namedTable;
		if (table == null && this.statement != null) {
			table = this.statement.getParent();
		}
		ColumnInfoList columns = getColumns(table);
		String name = field.getName();
		if (columns != null) {
			int index = columns.indexOf(name);
			if (index > -1) {
				return columns.getColumn(index);
			}
		}
		if (this.flexibleSchema && name != null) {
			String tableName = table == null ? null : table.getTableName();
			return new ColumnInfo2(tableName, tableName, name, name, java.sql.Types.VARCHAR, 2000);
		}
		return null;
	}

	private ColumnInfoList getColumns(TableReference table) throws Exception {
		if (table == null) {
			return null;
		}
		ColumnInfoList columns = null;
		if (table.getAlias() != null) {
			columns = this.tables.get(table.getAlias().toLowerCase());
		}
		if (columns == null && table.getTableName() != null) {
			columns = this.tables.get(table.getTableName().toLowerCase());
		}
		if (columns == null && table.getTableName() != null && this.connection != null) {
			ColumnInfo2[] read = this.connection.getColumnInfos(table.getCatalogName(), table.getSchemaName(), table.getTableName());
			if (read != null) {
				columns = new ColumnInfoList(read);
				this.tables.put(table.getTableName().toLowerCase(), columns);
			}
		}
		return columns;
	}
}
