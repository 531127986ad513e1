package WelveVex;

import java.util.List;
import java.util.Vector;

/**
 * The connection the driver's system tables (sys_catalogs, sys_tables, sys_tablecolumns and the
 * others the SystemTableFactory makes) are read through. Their columns and rows come from those
 * tables, which fill them from the metadata of the connection the adapter is made over; the
 * catalog, schema, table and procedure lists are that connection's own. The system tables hold
 * no keys, indexes or privileges and take no writes; their rows are made in memory, all at once.
 * What they don't hold (keys, paging, transactions, time limits) the NullDatabaseHandle answers.
 */
public class ConnectionAdapter extends NullDatabaseHandle {

	private final CDataConnection connection;
	private final SystemTableFactory factory = new SystemTableFactory();
	private boolean closed;

	public ConnectionAdapter(CDataConnection connection) {
		this.connection = connection;
	}

	/**
	 * The connection the system tables describe.
	 */
	public CDataConnection getState() {
		return connection;
	}

	/** Same as getState. */
	public CDataConnection getInstance() {
		return connection;
	}

	@Override
	public boolean isClosed() throws Exception {
		return closed;
	}

	@Override
	public NameList[] getCatalogs2() throws Exception {
		return connection.getCatalogs();
	}

	@Override
	public SchemaDescriptor[] getTables2(String catalog) throws Exception {
		return connection.getSchemas(catalog);
	}

	@Override
	public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
		return connection.getTables(catalog, schema, table);
	}

	/**
	 * The columns of the system table of that name.
	 */
	@Override
	public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
		return factory.createSystemTable(catalog, schema, table, new BoolFlags()).columns;
	}

	@Override
	public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
		return connection.getProcedures(catalog, schema, table);
	}

	@Override
	public CdcReader prepareQuery(Binding binding) throws Exception {
		return new PreparedQuery(connection, binding);
	}

	/**
	 * The system tables are read only; only a SELECT runs on them, through executeStatement.
	 */
	@Override
	public ResultMetadata executeQuery(CdcReader reader) throws Exception {
		throw MessageCatalog.formatException("sys", "The SQL statement '{0}' is not supported: the system tables are read-only.",
				new Object[] { reader.getSql() });
	}

	/**
	 * Reads the system table the SELECT names: the table's rows, in the order of its columns.
	 */
	@Override
	public ResultSet2 executeStatement(CdcReader reader, ParamList params, int flags) throws Exception {
		ParsedStatement ps = reader.getBinding().getPayload();
		Query select = ps == null ? null : ps.asSelect();
		TableReference name = select == null ? null : select.getTableName();
		if (name == null) {
			throw MessageCatalog.formatException("sys", "The SQL statement '{0}' is not supported.",
					new Object[] { reader.getSql() });
		}

		ColumnSet2 table = factory.createSystemTable(name.getCatalog(), name.getSchema(), name.getTable(), new BoolFlags());
		ColumnInfo2[] columns = table.columns;
		InMemoryResult result = new InMemoryResult(columns);
		List<? extends MetadataTable> rows = table.fetchColumns(this, select, params);
		for (MetadataTable row : rows) {
			Object[] values = new Object[columns.length];
			Vector vector = (row instanceof Column3) ? ((Column3) row).getVector() : null;
			for (int i = 0; i < columns.length; i++) {
				values[i] = (vector != null && i < vector.size()) ? vector.get(i) : row.getValue(columns[i].getName());
			}
			result.addRow(values);
		}
		return result;
	}

	@Override
	public void close() throws Exception {
		closed = true;
	}

	@Override
	public void open() throws Exception {
		closed = false;
	}

	@Override
	public void disconnect() throws Exception {
		closed = true;
	}
}
