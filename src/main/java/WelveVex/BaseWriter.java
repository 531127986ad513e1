package WelveVex;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the rows through a staging table: the rows are inserted into a table of their own, then
 * write() applies that table to the destination, and the staging table is dropped. The base
 * write merges the staged rows into the destination by the key columns: rows found by key are
 * updated, the others inserted.
 */
class BaseWriter extends AbstractBulkExecutor {

	/** The columns of the staging table: the mapped columns of the batch. */
	private ColumnInfo2[] columns;

	public BaseWriter(BaseDatabase session, ErrorSink logger, int logLevel) {
		super(session, logger, logLevel);
	}

	/**
	 * Loads the rows into the staging table and applies it to the table.
	 */
	@Override
	public ResultAccumulator runBatch(ResultSet2 reader, TableReference table, ColumnInfo2[] cols, Integer[] colMap,
			TableTransferSettings meta) throws Exception {
		TableReference staging = stagingTable(table, meta);
		this.columns = mappedColumns(cols, colMap);
		PreparedStatement ps = null;
		ResultAccumulator result = null;
		// The staging table is created, loaded, applied and dropped under the connection lock, so
		// no other batch of the connection comes in between.
		synchronized (session.getConnection()) {
			TableBuilder.prepareTable(session, staging);
			listener.createTable(staging, columns, meta);
			try {
				ps = prepare(staging, cols, colMap, meta);
				result = processBatch(ps, reader, cols, colMap, meta);
				write(staging, table, meta);
			} finally {
				if (ps != null) {
					ps.close();
				}
				// A failed drop is only logged, so rows already written still count.
				try {
					TableBuilder.dropTable(session, staging);
				} catch (Exception ex) {
					if (logger != null) {
						logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] ", "Unable to delete the temporary table: {0}. Error: {1}",
							new String[] { staging.quoteWith('[', ']'), StringUtil2.messageOf(ex), "SQL ", "Bulk  " }, "SQL ", "Bulk  ");
					}
				}
			}
		}
		// The caller always gets a result, with count 0 when none was produced.
		if (result == null) {
			result = new ResultAccumulator();
		}
		return result;
	}

	/**
	 * The insert into the staging table, one named parameter per mapped column.
	 */
	@Override
	protected String buildSql(TableReference table, ColumnInfo2[] cols, Integer[] colMap, TableTransferSettings meta) throws Exception {
		return insertSql(session, table, cols, colMap);
	}

	/**
	 * The insert into the table, one named parameter per mapped column; BatchWriter logs it too.
	 */
	static String insertSql(BaseDatabase session, TableReference table, ColumnInfo2[] cols, Integer[] colMap) throws Exception {
		CloneableArrayList items = new CloneableArrayList();
		for (int i = 0; i < cols.length; i++) {
			// Unmapped columns (-1) are skipped; parameter names keep the column position.
			if (colMap[i] == -1) {
				continue;
			}
			items.add(new ParameterExpression(cols[colMap[i]].getName(), new ValueExpression("@p" + (i + 1))));
		}
		InsertStatement2 insert = new InsertStatement2(null);
		insert.setTable(table);
		insert.setColumns(items);
		return session.buildSql(insert);
	}

	/**
	 * Applies the rows of the staging table to the destination: here they are merged into it on
	 * the key columns of the task.
	 *
	 * @param source      the staging table
	 * @param destination the destination table
	 * @param options     the transfer settings
	 */
	protected void write(TableReference source, TableReference destination, TableTransferSettings options) throws Exception {
		TableBuilder.mergeInto(session, source, columns, destination, options);
	}

	/**
	 * The columns the batch has values for, in map order; an unmapped column (-1) is left out,
	 * so the merge keeps its value in the destination.
	 */
	private static ColumnInfo2[] mappedColumns(ColumnInfo2[] cols, Integer[] colMap) {
		List<ColumnInfo2> mapped = new ArrayList<ColumnInfo2>();
		for (int i = 0; i < cols.length; i++) {
			if (colMap[i] != -1) {
				mapped.add(cols[colMap[i]]);
			}
		}
		return mapped.toArray(new ColumnInfo2[mapped.size()]);
	}

	/**
	 * The staging table of the table: the temp table name of the settings when one is given,
	 * else the table name with the hash of its full name after it.
	 */
	private TableReference stagingTable(TableReference table, TableTransferSettings meta) {
		String name = meta.tempTableName;
		if (StringUtil2.isEmpty(name)) {
			name = table.getTable() + "_" + session.getTableNameHash(table.getCatalog(), table.getSchema(), table.getTable());
		}
		return new TableReference(table.getCatalog(), table.getSchema(), name);
	}
}
