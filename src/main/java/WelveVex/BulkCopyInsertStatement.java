/*
 * Inserts rows from a result set into a table through a prepared statement, and switches to a
 * buffered bulk-copy path when the session supplies a converter. runBatch prepares the statement,
 * stores the result of session.createLogger in the shared converter field, and runs processBatch
 * between cleanupTable and prepareTable while holding the connection's lock. The addRow and
 * flushBatch overrides check that same field: with no converter they defer to the base class;
 * otherwise addRow collects rows in pendingRows and flushBatch sends them to the converter as one
 * built result set.
 */
package WelveVex;

import java.sql.PreparedStatement;
import java.util.Vector;

class BulkCopyInsertStatement extends AbstractBulkExecutor  {

	private Vector<Vector> pendingRows;
	
	public BulkCopyInsertStatement(BaseDatabase c, Logger3 logger, int verbosity) {
		super(c, logger, verbosity);
	}

	@Override
	public ResultAccumulator runBatch(ResultSet2 resultSet, TableReference table, ColumnInfo2[] columns, Integer[] mappings, TableTransferSettings options) throws Exception {
		PreparedStatement s = null;
		ResultAccumulator result = null;
		
		try {
				
			synchronized (session.getConnection()) {
				
				s = prepare(table, columns, mappings, options);
				
				TableTransferSettings settings = options.copy();
				
				// A negative batch size is clamped to zero on the copy, so the caller's options
				// object is left unchanged.
				if (settings.batchSize < 0) {
					settings.batchSize = 0;
				}

				converter = session.createLogger(options);
				if (converter != null) {

					converter.setTable(table);
					converter.setColumnIndex(TableBuilder.buildIndex(columns, mappings));
					
					if (logger != null) {
						logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Mode] ", "Use the BulkCopy mode to insert data to table {0}", new String[] {converter.getTableName(), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					}
				}				
				
				try {
					
					session.cleanupTable(table);
				
				
					result = processBatch(s, resultSet, columns, mappings, settings);
				
				} finally {
	
					// prepareTable sits in finally so it always follows cleanupTable, even when
					// processBatch throws.
					session.prepareTable(table);
				}
			
			}
	
		} finally {
			if (s != null) {
				s.close(); 
			}	
			
		}
		
		// Callers get an empty accumulator rather than null when processBatch produced nothing.
		if (result == null) {
			result = new ResultAccumulator();
		}
		
		return result;
	}
	
	@Override
	protected String buildSql(TableReference table, ColumnInfo2[] columns, Integer[] mappings, TableTransferSettings options) throws Exception {

		CloneableArrayList items = new CloneableArrayList();
		
		for (int i = 0; i < columns.length; i ++) {
			// Unmapped columns (-1) are skipped, but parameter names still follow the position i,
			// so mappings {2, -1, 0} give @p1 and @p3.
			if (mappings[i] == -1) {
				continue;
			}
			ParameterExpression nv = new ParameterExpression(columns[mappings[i]].getName(), new ValueExpression("@p" + (i + 1)));
			items.add(nv);
		}
		
		InsertStatement2 insert = new InsertStatement2(null);
		insert.setTable(table);
		
		insert.setValues(items);
		
		String sql = session.buildSql(insert);

		return sql;
	}
	
	@Override
	protected ResultAccumulator flushBatch(PreparedStatement s) throws Exception {

		if (converter == null) {
			return super.flushBatch(s);
		}
		
		ResultAccumulator result = new ResultAccumulator();
		
		if (pendingRows != null && pendingRows.size() > 0) {
			ResultSetBuilder csrb = new ResultSetBuilder(session.getDataConnection(), null);
			
			ResultSet2 incoming = csrb.addRows(converter.getColumns(), pendingRows).build();
			
			BulkDataSource source = new BulkDataSource(incoming, session.getSettings());
			
			converter.write(source);
			
			// The count is the number of buffered rows, read before clear() empties the list for
			// the next batch.
			result.count = pendingRows.size();
			
			pendingRows.clear();
		}
		
		return result;		
		
	}

	@Override
	protected void addRow(PreparedStatement s, Object[] row) throws Exception {

		if (converter == null) {
			super.addRow(s, row);
		} else {

			if (pendingRows == null) {
				pendingRows = new Vector<Vector>();
			}
			Vector r = new Vector();
			for (int i = 0; i < row.length; i ++) {
				r.add(row[i]);
			}
			pendingRows.add(r);
			
		}
	}	
}
