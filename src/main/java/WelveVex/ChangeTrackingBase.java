package WelveVex;

import java.util.ArrayList;

/**
 * Reads the SQL Server change tracking versions per table (the lowest valid version and the
 * current version), caching them keyed by the quoted catalog.schema.table name, and rewrites a
 * select on the table into a CHANGETABLE query built by the subclass.
 */
abstract class ChangeTrackingBase implements SessionOperations2 {
	protected static final String VERSION_COLUMN = "version";
	private static final String MIN_VERSION_COLUMN = "MINIMUM_VERSION";
	private static final String CURRENT_VERSION_COLUMN = "CURRENT_VERSION";

	protected BaseDatabase connector;

	/**
	 * Cache of table states keyed by quoted table name; an entry is loaded on first use and
	 * dropped after each openStream or setParameter, so the next access queries the database
	 * again.
	 */
	private ArrayList<TableState> states = new ArrayList<TableState>();

	public ChangeTrackingBase(BaseDatabase connector) {
		this.connector = connector;
	}

	@Override
	public void setAttribute(Object attribute, Object value) throws Exception {
	}

	@Override
	public String getValue(String catalog, String schema, String table) throws Exception {
		return StringUtil2.valueOf(getState(catalog, schema, table).minVersion);
	}

	@Override
	public String getFormat(String catalog, String schema, String table) throws Exception {
		return StringUtil2.valueOf(getState(catalog, schema, table).maxVersion);
	}

	@Override
	public String getName(String catalog, String schema, String table) throws Exception {
		return VERSION_COLUMN;
	}

	@Override
	public ResultSet2 openStream(CdcReader stmt, ParamList params) throws Exception {
		ResultSet2 result = null;

		if (stmt != null && stmt.getQuery() != null && stmt.getQuery().getStatement() != null
				&& stmt.getQuery().getStatement().asSelect() != null) {
			Query select = stmt.getQuery().getStatement().asSelect();
			TableReference name = select.getFirstTable();

			TableState state = getState(name.getCatalog(), name.getSchema(), name.getName());
			if (!state.enabled) {
				throw new DatabaseException("SQLServerChangeTracking", "The change tracking feature is disabled");
			}

			ColumnInfo2[] columns = connector.getColumns2(name.getCatalog(), name.getSchema(), name.getName());

			// The selected columns in the order of the select list; a wildcard selects all columns
			// of the table.
			CloneableArrayList<NamedNode> selected = select.getSelectList();
			ColumnInfo2[] changeColumns = new ColumnInfo2[selected.size()];
			for (int i = 0; i < selected.size(); i++) {
				NamedNode item = selected.get(i);
				if (item instanceof WildcardSelectItem) {
					if (selected.size() > 1) {
						throw new DatabaseException("SQLServerChangeTracking",
								"Cannot support replicating both wildcard column and general columns, table: " + name.getQuoted());
					}
					changeColumns = columns;
				} else {
					for (ColumnInfo2 column : columns) {
						if (StringUtil2.isSame(column.getName(), item.getName())) {
							changeColumns[i] = column;
						}
					}
				}
			}

			// A WHERE clause supplies the start version from the bound value for the version
			// column; if it cannot be read as a number the loaded minimum is kept.
			AbstractExpression root = select.getWhereClause();
			if (root != null) {
				state.minVersion = StringUtil2.toLong(Converters.convertParam(params,
						(ValueExpression) Converters.convertExpression(root, VERSION_COLUMN, false)).getValueText(),
						state.minVersion);
			}

			String sql = buildChangeQuery(state, changeColumns);

			stmt.setQuery(new DataMetadata(ParsedStatement.parse(sql), 1));
			result = connector.executeStatement(stmt, null, 0);
			// The entry is removed after the query so the next read picks up fresh versions.
			removeState(name.getCatalog(), name.getSchema(), name.getName());
		}

		return result;
	}

	/**
	 * Builds the select on CHANGETABLE(CHANGES table, minVersion) for the columns.
	 */
	protected abstract String buildChangeQuery(TableState state, ColumnInfo2[] columns);

	@Override
	public int executeUpdate(String catalog, String schema, String table, Object status) throws Exception {
		if (status == null) {
			return BaseDatabase.VERBOSITY_MEDIUM;
		}

		long minVersion = getState(catalog, schema, table).minVersion;
		long maxVersion = getState(catalog, schema, table).maxVersion;
		long version = StringUtil2.toLong((String) status, -1L);

		// Versions in [min, max) are behind, the current version is up to date, anything else is
		// out of the valid range.
		if (version >= minVersion && version < maxVersion) {
			return BaseDatabase.VERBOSITY_LOW;
		}
		if (version == maxVersion) {
			return BaseDatabase.VERBOSITY_HIGH;
		}
		return BaseDatabase.VERBOSITY_MEDIUM;
	}

	@Override
	public void setParameter(String catalog, String schema, String table, Object parameter) throws Exception {
		removeState(catalog, schema, table);
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void close() {
	}

	/**
	 * The cached state of the table, loaded on a miss.
	 */
	private TableState getState(String catalog, String schema, String table) throws Exception {
		String name = buildQualifiedName(catalog, schema, table);
		for (int i = 0; i < states.size(); i++) {
			if (StringUtil2.isSame(states.get(i).name, name)) {
				return states.get(i);
			}
		}

		TableState state = new TableState();
		state.name = name;
		loadVersions(state);
		states.add(state);
		return state;
	}

	/**
	 * Loads the lowest valid and the current change tracking version of the table. The lowest
	 * valid version is null when change tracking is not enabled for the table.
	 */
	private void loadVersions(TableState state) throws Exception {
		ResultSet2 rs = null;
		CdcReader stmt = null;

		try {
			String query = "SELECT CHANGE_TRACKING_MIN_VALID_VERSION(OBJECT_ID(@table)) AS " + MIN_VERSION_COLUMN
					+ ", CHANGE_TRACKING_CURRENT_VERSION() AS " + CURRENT_VERSION_COLUMN;
			ParamList parms = new ParamList();
			parms.add(new ColumnValue("@table", java.sql.Types.VARCHAR, state.name));

			stmt = connector.prepareQuery(new DataMetadata(ParsedStatement.parse(query), 1));
			rs = connector.executeStatement(stmt, parms, 0);

			ColumnInfoList schemaTable = new ColumnInfoList(rs.getColumns());
			int minIndex = schemaTable.indexOfColumn(MIN_VERSION_COLUMN, null);
			int currentIndex = schemaTable.indexOfColumn(CURRENT_VERSION_COLUMN, null);

			if (rs.next()) {
				if (minIndex >= 0) {
					Object value = rs.getValue(minIndex, java.sql.Types.BIGINT);
					if (value != null) {
						state.enabled = true;
						state.minVersion = ((Number) value).longValue();
					}
				}
				if (currentIndex >= 0) {
					Object value = rs.getValue(currentIndex, java.sql.Types.BIGINT);
					if (value != null) {
						state.maxVersion = ((Number) value).longValue();
					}
				}
			}
		} catch (Exception e) {
			throw new DatabaseException("SQLServerChangeTracking", "Get change tracking info failed", e);
		} finally {
			if (null != rs) {
				rs.close();
			}
			if (null != stmt) {
				stmt.close();
			}
		}
	}

	private void removeState(String catalog, String schema, String table) {
		String name = buildQualifiedName(catalog, schema, table);
		for (int i = states.size() - 1; i >= 0; i--) {
			if (StringUtil2.isSame(states.get(i).name, name)) {
				states.remove(i);
			}
		}
	}

	protected String buildQualifiedName(String catalog, String schema, String table) {
		StringBuilder buffer = new StringBuilder();

		if (!StringUtils2.isNullOrEmpty(catalog)) {
			buffer.append(connector.quoteIdentifier(catalog)).append(".");
		}

		if (!StringUtils2.isNullOrEmpty(schema)) {
			buffer.append(connector.quoteIdentifier(schema)).append(".");
		}

		buffer.append(connector.quoteIdentifier(table));
		return buffer.toString();
	}

	/**
	 * The change tracking state of one table: its quoted name, whether tracking is enabled, the
	 * version changes are read from and the current version.
	 */
	class TableState {
		public String name;
		public boolean enabled = false;
		public long minVersion;
		public long maxVersion;
	}
}
