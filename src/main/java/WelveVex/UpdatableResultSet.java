package WelveVex;

/**
 * Tracks the cursor position and pending edits of a result set, and writes them back with UPDATE
 * and SELECT statements keyed by the table's primary keys.
 */
public class UpdatableResultSet {
	/**
	 * Current cursor position
	 */
	private int							cursorIndex;

	/**
	 * Connection to execute statements on
	 */
	private final CDataConnection	connection;

	/**
	 * The underlying result set
	 */
	private ResultSet2					resultSet;

	/**
	 * Rows reloaded after an update. The key is the cursor position.
	 */
	private RowCache					cache;

	/**
	 * Pending column values of the current row.
	 */
	private UpdatedRow					updatedRow;

	/**
	 * Indicates if the current edit is an insert.
	 */
	private boolean						inserting;

	public UpdatableResultSet(CDataConnection connection, ResultSet2 resultSet) {
		this.connection = connection;
		this.resultSet = resultSet;
		// -1 means before the first row; next() brings it to 0.
		this.cursorIndex = -1;
		this.inserting = false;
	}

	public void reset() {
		this.cursorIndex = -1;
		this.cache = null;
		this.updatedRow = null;
		this.inserting = false;
		this.resultSet = null;
	}

	public void next() {
		// Moving to another row ends insert mode, but pending values in updatedRow are kept until
		// clearUpdatedRow().
		this.cursorIndex++;
		this.inserting = false;
	}

	public void previous() {
		this.cursorIndex--;
	}

	public void setCursorIndex(int cursorIndex) {
		this.cursorIndex = cursorIndex;
	}

	public void moveToInsertRow() {
		this.inserting = true;
		// While inserting, the cache is keyed on -1, so no fetched row is read from it.
		cursorIndex = -1;
	}

	public boolean isInserting() {
		return this.inserting;
	}

	public int getCursorIndex() {
		return this.cursorIndex;
	}

	public boolean isCachedRow() {
		return this.cache != null && this.cache.contains(this.cursorIndex);
	}

	public void clearUpdatedRow() {
		this.updatedRow = null;
	}

	public void updateValue(int index, Object value) {
		if (updatedRow == null) {
			// If the columns can't be read, the pending row has length 0 and setValue gets an
			// index beyond it.
			ColumnInfo2[] columns = null;
			try {
				columns = resultSet.getColumns();
			} catch (Exception ex) {
			}

			int size = columns == null ? 0 : columns.length;
			updatedRow = new UpdatedRow(null, new Object[size]);
		}

		updatedRow.setValue(index, value);
	}

	/// <summary>
	/// Executes an UPDATE command for the current updateable row.
	/// </summary>
	public void updateRow(TableReference tableName) throws Exception {
		// Does nothing when no value was changed through updateValue.
		UpdatedRow row = getUpdatedRow();
		if (row == null || tableName == null) {
			return;
		}
		// get the new values
		ColumnInfo2[] columns = connection.getColumns(tableName.getCatalog(),
				tableName.getSchema(), tableName.getTable());
		// The SET list uses the select-list columns, so the pending value indexes must follow the
		// select list and not the table's column order.
		String sql = buildUpdateSql(tableName.getTable(),
				this.resultSet.getColumns(), getUpdatedRow());
		BaseStatement2 query = (new QueryStatementFactory()).create(
				this.connection, 1, sql);
		ResultSet2 cursor = query.execute(buildParams(row, columns,
				this.resultSet.getColumns()));
		// The row is re-read and the pending values dropped only when the cursor reports affected
		// rows; otherwise they stay pending.
		if (cursor != null && cursor.getRowCount() > 0) {
			refreshRow(tableName, row);
			clearUpdatedRow();
		}
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			// we're done anyway
		}
		try {
			if (query != null) {
				query.close();
			}
		} catch (Exception ex) {
			// we're done anyway
		}
	}

	/// <summary>
	/// Reads the row again by its primary keys and caches its values.
	/// </summary>
	public void refreshRow(TableReference tableName, UpdatedRow row)
			throws Exception {
		if (null == tableName)
			return;
		ColumnInfo2[] columns = connection.getColumns(tableName.getCatalog(),
				tableName.getSchema(), tableName.getTable());
		ColumnInfo2[] resultsetColumns = resultSet.getColumns();
		String sql = buildSelectSql(tableName.getTable(), resultsetColumns);

		BaseStatement2 query = (new QueryStatementFactory()).create(
				connection, 1, sql);
		// Pending values for key columns come before the cursor values, so a row whose key was
		// just changed is found again by its new key.
		ResultSet2 cursor = query.execute(buildWhereParams(row, columns,
				resultsetColumns));

		try {
			// A row no longer matching its keys is dropped from the cache, and reads fall back to
			// the underlying result set.
			if (cursor.hasRows()) {
				int size = resultsetColumns == null ? 0
						: resultsetColumns.length;
				Object[] values = new Object[size];
				for (int i = 0; i < size; i++) {
					values[i] = cursor.getRawValue(i);
				}
				cacheRow(values);
			} else {
				evictRow();
			}
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				// we're done anyway
			}
			try {
				if (query != null) {
					query.close();
				}
			} catch (Exception ex) {
				// we're done anyway
			}
		}
	}

	/// <summary>
	/// Gets the cached row at the current cursor position.
	/// </summary>
	public UpdatedRow getCachedRow() {
		if (isCachedRow()) {
			return cache.get(cursorIndex);
		}
		return null;
	}

	/// <summary>
	/// Gets the value, from the cached row if there is one.
	/// </summary>
	private Object getValue(int index, int mode) {
		Object value = null;
		// A cached row, from an earlier refresh at this position, comes before the original result
		// set values.
		if (isCachedRow()) {
			UpdatedRow updatedRow = getCachedRow();
			try {
				// Read errors give null rather than failing the UPDATE or SELECT being built.
				value = updatedRow.getValue(index, mode);
			} catch (Exception ex) {
				// we don't care
			}
		} else {
			try {
				value = resultSet.getValue(index, mode);
			} catch (Exception ex) {
				// we don't care
			}
		}
		return value;
	}

	/// <summary>
	/// Adds the cached row.
	/// </summary>
	private void cacheRow(Object[] row) {
		if (cache == null) {
			cache = new RowCache();
		}
		// Keyed by the current cursor position, so moving the cursor before a refresh caches the
		// values under the wrong row.
		cache.put(cursorIndex, row);
	}

	private void evictRow() {
		if (cache != null) {
			cache.remove(cursorIndex);
		}
	}

	private UpdatedRow getUpdatedRow() {
		return updatedRow;
	}

	/// <summary>
	/// Builds the params of the UPDATE command.
	/// </summary>
	/// <param name="row">The updated row.</param>
	/// <param name="tableColumns">The columns of the table.</param>
	/// <param name="selectColumns">The select list columns, may be different than the actual updated table columns.</param>
	/// <returns></returns>
	private ParamList buildParams(UpdatedRow row,
			ColumnInfo2[] tableColumns, ColumnInfo2[] selectColumns)
			throws Exception {
		ParamList params = new ParamList();
		int parameterIndex = 1;
		// the normal updatable columns...
		for (int i = 0; i < selectColumns.length; i++) {
			if (row.isSet(i)) {
				Object value = row.getValue(i, -99);
				params.add(new ColumnValue("@" + parameterIndex++, selectColumns[i].getLabel(), value));
			}
		}
		// fill the PK values...
		for (int i = 0; i < tableColumns.length; i++) {
			ColumnInfo2 column = tableColumns[i];
			if (column.isPrimaryKey()) {
				int columnIndex = indexOfColumn(selectColumns, column.getName());
				if (columnIndex == -1) {
					// Every key column of the table must be in the select list, or the row can't
					// be identified.
					throw Messages3.createError(
							"",
							Messages3
									.localize("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."),
							new Object[0]);
				}
				// The key uses the value before the edit, so the WHERE clause matches the stored
				// row even if the key column itself was changed.
				params.add(new ColumnValue("@" + parameterIndex++, column.getLabel(), getValue(
						columnIndex, -99)));
			}
		}
		return params;
	}

	/// <summary>
	/// Builds the params of the primary key condition.
	/// </summary>
	/// <param name="row">The updated row.</param>
	/// <param name="tableColumns">The columns of the table.</param>
	/// <param name="selectColumns">The select list columns, may be different than the actual updated table columns.</param>
	/// <returns></returns>
	private ParamList buildWhereParams(UpdatedRow row,
			ColumnInfo2[] tableColumns, ColumnInfo2[] selectColumns)
			throws Exception {
		ParamList params = new ParamList();
		int parameterIndex = 1;
		// fill the PK values...
		for (int i = 0; i < tableColumns.length; i++) {
			ColumnInfo2 column = tableColumns[i];

			if (column.isPrimaryKey()) {
				int fullRow = indexOfColumn(selectColumns, column.getName());
				if (fullRow == -1) {
					throw Messages3.createError(
							"",
							Messages3
									.localize("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."),
							new Object[0]);
				}
				Object value;
				// Unlike buildParams, a pending key value wins here, because the UPDATE has
				// already run.
				if (row != null && row.isSet(fullRow)) {
					value = row.getValue(fullRow, -99);
				} else {
					value = getValue(fullRow, -99);
				}
				params.add(new ColumnValue("@" + parameterIndex++, column.getLabel(), value));
			}
		}
		return params;
	}

	/// <summary>
	/// Builds the update SQL.
	/// </summary>
	/// <param name="tableName">Name of the table.</param>
	/// <param name="tableColumns">The columns.</param>
	/// <param name="updatedRow">The updated row.</param>
	/// <returns></returns>
	private static String buildUpdateSql(String tableName,
			ColumnInfo2[] tableColumns, UpdatedRow updatedRow) {
		IdentifierQuoter parser = getIdentifierQuoter();

		StringBuilder values = new StringBuilder();
		// With no set columns the SET list is empty and the SQL is not valid. updateRow returns
		// early only when no pending row exists.
		for (int i = 0; i < tableColumns.length; i++) {
			if (updatedRow.isSet(i)) {
				if (values.length() > 0) {
					values.append(", ");
				}
				values.append(parser.quote(tableColumns[i].getName()));
				values.append(" = ");
				values.append("?");
			}
		}
		StringBuilder where = new StringBuilder();
		// Only columns flagged as primary key in the passed array make the WHERE clause; with
		// none, the statement ends in "WHERE ".
		for (ColumnInfo2 c : tableColumns) {
			if (c.isPrimaryKey()) {
				if (where.length() > 0) {
					where.append(" AND ");
				}
				where.append("(");
				where.append(parser.quote(c.getName()));
				where.append(" = ");
				where.append("?");
				where.append(")");
			}
		}
		StringBuilder query = new StringBuilder();
		query.append("UPDATE ");
		query.append(parser.quote(tableName));
		query.append(" SET ");
		query.append(values);
		query.append(" WHERE ");
		query.append(where);
		return query.toString();
	}

	/// <summary>
	/// Builds the select SQL.
	/// </summary>
	/// <param name="tableName">Name of the table.</param>
	/// <param name="selectColumns">The select columns.</param>
	/// <returns></returns>
	private static String buildSelectSql(String tableName,
			ColumnInfo2[] selectColumns) {
		IdentifierQuoter parser = getIdentifierQuoter();

		StringBuilder columnList = new StringBuilder();
		StringBuilder conditionList = new StringBuilder();

		// the selected columns...
		for (ColumnInfo2 c : selectColumns) {
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			columnList.append(parser.quote(c.getName()));
		}
		// fill the PK values...
		for (ColumnInfo2 c : selectColumns) {
			if (c.isPrimaryKey()) {
				if (conditionList.length() > 0) {
					conditionList.append(" AND ");
				}
				conditionList.append("(");
				conditionList.append(parser.quote(c.getName()));
				conditionList.append(" = ");
				conditionList.append("?");
				conditionList.append(")");
			}
		}
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(columnList);
		query.append(" FROM ");
		query.append(parser.quote(tableName));
		query.append(" WHERE ");
		query.append(conditionList);
		return query.toString();
	}

	/// <summary>
	/// Gets the index of the column.
	/// </summary>
	/// <param name="selectColumns">The columns.</param>
	/// <param name="columnName">Name of the column to retrieve the index for.</param>
	/// <returns></returns>
	private static int indexOfColumn(ColumnInfo2[] selectColumns,
			String columnName) {
		if (selectColumns != null && columnName != null) {
			for (int i = 0; i < selectColumns.length; i++) {
				String tmpName = selectColumns[i].getName();
				// Names match without regard to case; the first match wins when names repeat.
				if (tmpName != null && columnName.equalsIgnoreCase(tmpName)) {
					return i;
				}
			}
		}
		return -1;
	}

	/// <summary>
	/// Gets the identifier quoter.
	/// </summary>
	/// <returns></returns>
	private static IdentifierQuoter getIdentifierQuoter() {
		IdentifierQuoter parser = IdentifierQuoter.DEFAULT_QUOTER;
		String openQuote = ConnectionFactory.defaultProperties.getStringOption(
				ConnectorProperty.IdentifierOpenQuote, (String) null);
		String closeQuote = ConnectionFactory.defaultProperties.getStringOption(
				ConnectorProperty.IdentifierCloseQuote, (String) null);
		// Both quote options must be set; a single one is ignored and the dialect is used.
		if (openQuote != null && closeQuote != null) {
			parser = new IdentifierQuoter(openQuote + "%s"
					+ closeQuote, "@", true, false, true, false, false);
		} else {
			try {
				Object o = ConnectionFactory.defaultProperties.getOption(
						ConnectorProperty.Dialect);

				// handle different types of objects
				if (o instanceof DialectType) {
					DialectType dialect = (DialectType) o;
					if (dialect.getDefaultParser() != null) {
						parser = dialect.getDefaultParser();
					}
				} else if (o != null) {
					// A non-dialect option is taken as a String; a failed cast or unknown name
					// falls back to DEFAULT_QUOTER.
					parser = QueryBuilder.create((String) o).getOptions().createGenerator();
				}
			} catch (Exception ex) {
				// we must use the default setting
			}
		}
		return parser;
	}
}
