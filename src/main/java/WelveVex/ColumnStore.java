package WelveVex;

/**
 * A store of tables that the information schema reads: it opens and closes, lists its catalogs,
 * tables, views and columns, and runs statements against them.
 */
public abstract class ColumnStore
{
	/**
	 * The catalog and schema the store was made for; null when it was made for none.
	 */
	protected final String catalog;
	protected final String schema;

	protected ColumnStore()
	{
		this(null, null);
	}

	protected ColumnStore(String catalog, String schema)
	{
		this.catalog = catalog;
		this.schema = schema;
	}

	public abstract void open() throws Exception;

	public abstract void close() throws Exception;

	public abstract NameList[] getCatalogs() throws Exception;

	public abstract TableInfo2[] getTables(String schema, String table, String type) throws Exception;

	public abstract TableInfo2[] getViews(String schema, String table, String type) throws Exception;

	public abstract ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

	public abstract ResultSet2 executeQuery(ParsedStatement statement, ParamList params, int maxRows) throws Exception;

	public abstract int executeUpdate(ParsedStatement statement, ParamList params) throws Exception;

	public abstract RowHandler3 getRowHandler() throws Exception;

	/**
	 * Registers a function that the statements run against the store can call.
	 */
	public abstract void registerInvocable(Invocable proc);

	/**
	 * The foreign keys of the table, read from the references ("Table.Column") of its columns.
	 * Type 2 gives instead the keys of the tables of the store that reference this table.
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception
	{
		if (type != 2)
			return getDirectForeignKeys(catalog, schema, table);
		java.util.List<ForeignKeyInfo> keys = new java.util.ArrayList<ForeignKeyInfo>();
		TableInfo2[] tables = getTables(schema, null, null);
		for (int i = 0; tables != null && i < tables.length; i++) {
			ForeignKeyInfo[] refs = getDirectForeignKeys(tables[i].getCatalogName(), tables[i].getSchemaName(), tables[i].getTableName());
			for (int j = 0; j < refs.length; j++) {
				if (StringUtils2.equalsIgnoreCase(table, refs[j].getReferencedTable()))
					keys.add(refs[j]);
			}
		}
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	private ForeignKeyInfo[] getDirectForeignKeys(String catalog, String schema, String table) throws Exception
	{
		ColumnInfo2[] columns = getColumns(catalog, schema, table);
		java.util.List<ForeignKeyInfo> keys = new java.util.ArrayList<ForeignKeyInfo>();
		java.util.Hashtable keySeqs = new java.util.Hashtable();
		for (int i = 0; columns != null && i < columns.length; i++)
			keys.addAll(java.util.Arrays.asList(Converters.buildForeignKeys(columns[i], keySeqs)));
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	/**
	 * Prepares the statement for a client that runs it later: the holder keeps the statement, an
	 * entry for each column a select returns (its table and its alias or name) and an extra for
	 * each parameter the statement takes.
	 */
	public ResultHolder2 prepare(ParsedStatement statement) throws Exception
	{
		ResultHolder2 holder = new ResultHolder2(false);
		holder.setValue(statement);
		java.util.List<ColumnMetadata> columns = new java.util.ArrayList<ColumnMetadata>();
		Query select = statement.asSelect();
		if (select != null) {
			TableReference table = select.getFirstTable();
			String tableName = table == null ? null : table.getTable();
			for (NamedNode item : select.getColumns()) {
				String name = item.hasAlias() ? item.getAlias() : item.getName();
				columns.add(new ColumnMetadata(columns.size(), null, null, tableName, tableName, name, name, java.sql.Types.VARCHAR,
					0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
			}
		}
		holder.setEntries(columns.toArray(new ColumnMetadata[columns.size()]));
		java.util.List<ColumnValue> params = new java.util.ArrayList<ColumnValue>();
		if (statement.getNode() != null) {
			for (ValueExpression param : statement.getNode().getParameters())
				params.add(new ColumnValue(param.getName(), null));
		}
		holder.setExtras(params.toArray(new ColumnValue[params.size()]));
		return holder;
	}

	/**
	 * The key columns of the table, numbered from 1 in the order of its columns; the key is named
	 * by the PrimaryKeyName attribute of its first column, or PK_ and the table name.
	 */
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
	{
		ColumnInfo2[] columns = getColumns(catalog, schema, table);
		java.util.List<PrimaryKeyInfo> keys = new java.util.ArrayList<PrimaryKeyInfo>();
		String keyName = null;
		for (int i = 0; columns != null && i < columns.length; i++) {
			ColumnInfo2 c = columns[i];
			if (!c.isKey())
				continue;
			if (keyName == null) {
				keyName = c.getAttribute("PrimaryKeyName");
				if (keyName == null)
					keyName = "PK_" + c.getTableName();
			}
			keys.add(new PrimaryKeyInfo((short) (keys.size() + 1), keyName, c.getCatalogName(), c.getSchemaName(),
				c.getTableName(), c.getColumnName(), c.getHeaderList()));
		}
		return keys.toArray(new PrimaryKeyInfo[keys.size()]);
	}

	/**
	 * The stored procedures of the store. Tables and columns hold no procedures, so a store lists
	 * none unless it reads them from a source of its own (as MetaDataAdapter does).
	 */
	public ProcedureInfo[] getProcedures(String schema, String procedure) throws Exception
	{
		return new ProcedureInfo[0];
	}

	/**
	 * The parameters of a stored procedure of the store; none, as for getProcedures, unless the
	 * store reads them from a source of its own.
	 */
	public ProcedureParamInfo[] getProcedureParameters(String schema, String procedure, String column) throws Exception
	{
		return new ProcedureParamInfo[0];
	}

	/**
	 * Runs the query and hands its rows on as a ResultSet2.
	 */
	public ResultSet2 execute(ParsedStatement statement, ParamList params, int maxRows) throws Exception
	{
		final ResultSet2 cursor = executeQuery(statement, params, maxRows);
		if (cursor == null || cursor instanceof ResultSet2)
			return cursor;
		return new ResultSet2() {
			public boolean previous() throws Exception { return cursor.previous(); }
			public boolean next() throws Exception { return cursor.next(); }
			public boolean absolute(int index) throws Exception { return cursor.absolute(index); }
			public void close() throws Exception { cursor.close(); }
			public ColumnInfo2[] getColumns() throws Exception { return ColumnInfo2.from(cursor.getColumns()); }
			public Object getValue(int index) throws Exception { return cursor.getValue(index); }
			public Object getValue(int index, int type) throws Exception { return cursor.getValue(index, type); }
			public int getColumnCount() { return cursor.getColumnCount(); }
			public int getRowCount() throws Exception { return cursor.getRowCount(); }
			public void setListener(Options2 listener) { cursor.setListener(listener); }
		};
	}
}
