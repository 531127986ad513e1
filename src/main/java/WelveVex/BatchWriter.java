package WelveVex;

import java.sql.PreparedStatement;

/**
 * Writes the rows in batches of the database's upsert statement: a row whose key is already in
 * the table replaces it, the others are inserted.
 */
class BatchWriter extends AbstractBulkExecutor {

	public BatchWriter(BaseDatabase session, ErrorSink logger, int logLevel) {
		super(session, logger, logLevel);
	}

	@Override
	public ResultAccumulator runBatch(ResultSet2 reader, TableReference table, ColumnInfo2[] cols, Integer[] colMap,
			TableTransferSettings meta) throws Exception {
		PreparedStatement ps = null;
		ResultAccumulator result = null;
		// The whole batch holds the connection lock, so no other batch interleaves with it.
		synchronized (session.getConnection()) {
			try {
				ps = prepare(table, cols, colMap, meta);
				result = processBatch(ps, reader, cols, colMap, meta);
			} finally {
				if (ps != null) {
					ps.close();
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
	 * The plain insert of the mapped columns, which the upsert statement stands for; it is logged
	 * when the upsert statement is prepared.
	 */
	@Override
	protected String buildSql(TableReference table, ColumnInfo2[] cols, Integer[] colMap, TableTransferSettings meta) throws Exception {
		return BaseWriter.insertSql(session, table, cols, colMap);
	}

	/**
	 * The upsert statement of the database for the mapped columns.
	 */
	@Override
	protected PreparedStatement prepare(TableReference table, ColumnInfo2[] cols, Integer[] colMap, TableTransferSettings meta) throws Exception {
		if (logger != null) {
			logger.log(4, "[" + session.getVersion() + "|Q-Id]\t[" + "EXEC" + "|" + "Orignl" + "] ", "Preparing upsert statement for: [" + buildSql(table, cols, colMap, meta) + "].", "EXEC", "Orignl");
		}
		return session.prepareUpsertStatement(table, cols, colMap);
	}

	/**
	 * Binds the row through the database and adds it to the batch.
	 */
	@Override
	protected void addRow(PreparedStatement ps, Object[] params) throws Exception {
		session.setUpsertStatementParameters(ps, params);
		ps.addBatch();
	}
}
