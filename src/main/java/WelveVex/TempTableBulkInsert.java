package WelveVex;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * TempTableBulkInsert executes parameterized insert SQL statements to copy rows to a temporary table and import data with BulkCopy.
 *
 */
class TempTableBulkInsert extends AbstractBulkExecutor
{
	private Vector<Vector> pendingRows;


	/**
	 * Create TempTableBulkInsert to do bulk copy
	 *
	 * @param session Session to copy data
	 * @param listener Listener
	 * @param batchSize Batch size
	 */
	public TempTableBulkInsert(BaseDatabase session, ErrorSink listener, int batchSize)
	{
		super(session, listener, batchSize);
	}

	/**
	 * Inserts rows into the table through a temporary table
	 * @param cursor The cursor to be inserted
	 * @param table The destination table
	 * @param tableColumns Column information in table
	 * @param mapping Column mapping between reader and table columns
	 * @param md The column metadata object
	 * @return Result information
	 * @throws Exception
	 */
	@Override
	public ResultAccumulator runBatch(ResultSet2 cursor, TableReference table, ColumnInfo2[] tableColumns, Integer[] mapping, TableTransferSettings md) throws Exception
	{
		PreparedStatement pStatement = null;
		String tempTablePostfix = md.tempTablePostfix;
		if(StringUtil2.isEmpty(tempTablePostfix)){
			// Temp name is table_postfix, or schema_table_postfix when a schema is set, e.g.
			// "s_t_example_d_temp".
			tempTablePostfix = "example_d_temp";
		}

		TableReference tempTable = null;
		if(StringUtil2.isEmpty(table.getSchema())){
			tempTable = new TableReference(table.getCatalog(), table.getSchema(), table.getTable() + "_" + tempTablePostfix);
		}
		else{
			tempTable = new TableReference(table.getCatalog(), table.getSchema(), table.getSchema() + "_" + table.getTable() + "_" + tempTablePostfix);
		}

		try
		{
			if (logger != null)
			{
				logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Begin to transfer rows into the table {0}.", new String[]{table.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
			}
			ResultAccumulator result;
			// Holding the connection lock keeps create, load, copy and drop of the temp table from
			// interleaving with other users of that connection.
			synchronized (session.getConnection())
			{
				ColumnInfo2[] toCopyColumns = tableColumns;
				InsertStatement2 tempExpr = null;
				TableReference tableNameForInsert = createTempTable(tempTable, toCopyColumns, true, md);
				pStatement = prepare(tableNameForInsert, tableColumns, mapping, md);
				TableTransferSettings mdCopy = md.copy();
				// The copy's negative O value is clamped to 0 only for the temp-table load; md
				// itself keeps its value.
				if (mdCopy.O < 0)
					mdCopy.O = 0;
				converter = session.createLogger(md);
				if (converter != null)
				{
					converter.setTable(tableNameForInsert);
					converter.setColumnIndex(TableBuilder.buildIndex(toCopyColumns, mapping));
					if (logger != null)
					{
						logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Use the BulkCopy mode to insert data to temporary table {0}", new String[]{converter.getTableName(), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					}
				}

				try
				{
					session.cleanupTable(tableNameForInsert);
					result = processBatch(pStatement, cursor, tableColumns, mapping, mdCopy);
				}
				finally
				{
					// prepareTable runs even when loading fails, undoing the cleanupTable call
					// above.
					session.prepareTable(tableNameForInsert);
				}

				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the temporary table {1}", new String[]{(result == null) ? "0" : (result.count + ""), tableNameForInsert.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}

				// Copy rows
				TableReference tablNameForSelect = tableNameForInsert;
				copyTableRows(tablNameForSelect, table, toCopyColumns, md);
				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the table {1}.",
						new String[]{(result == null) ? "0" : (result.count + ""), table.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}

				// A failed drop of the temp table is only logged, so the rows already copied still
				// count as a success.
				if(tableNameForInsert != null){
					try{
						if (TableBuilder.tableExists((Connection3)session, tableNameForInsert)){
							TableBuilder.dropTable(session, tableNameForInsert);
						}
						if (logger != null)
						{
							logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} is deleted.",
								new String[]{tableNameForInsert.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
						}
					}
					catch(Exception ex){
						if (logger != null)
						{
							logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Unable to delete the temporary table: {0}. Error: {1}",
								new String[]{tableNameForInsert.quoteWith('[', ']'), StringUtil2.messageOf(ex), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
						}
					}

				}
			}
			// The caller always gets a result, with count 0 when none was produced.
			if (result == null)
				result = new ResultAccumulator();

			return result;
		}
		catch (Exception ex)
		{
			if (logger != null)
				logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] [Insert Temporary Table Mode] ", "Unable to transfer rows. " + StringUtil2.messageOf(ex), "SQL ", "Bulk  ");

			throw ex;
		}
		finally
		{
			if (pStatement != null)
				pStatement.close();
		}
	}

	/**
	 * Return the insert sql statement for the temporary table
	 *
	 * @param table Table name
	 * @param mapping Source columns to table columns
	 * @param tableColumns Column information within the table
	 * @return The insert sql statement
	 * @throws Exception
	 */
	@Override
	protected String buildSql(TableReference table, ColumnInfo2[] tableColumns, Integer[] mapping, TableTransferSettings md)
			throws Exception
	{
		CloneableArrayList expColumns = new CloneableArrayList();
		for (int i = 0; i < tableColumns.length; i++)
		{
			// A mapping of -1 skips the column; placeholder numbers follow the position i, so they
			// can have gaps.
			if (mapping[i] != -1)
			{
				expColumns.add(new ParameterExpression(tableColumns[mapping[i]].getName(), new ValueExpression("@p" + (i+1))));
			}
		}
		InsertStatement2 tempExpr = new InsertStatement2(null);
		tempExpr.setTable(table);
		tempExpr.setColumns(expColumns);
		return session.buildSql(tempExpr);
	}

	/**
	 * Flush the pending rows to batch
	 *
	 * @return The execution result
	 * @throws Exception
	 */
	@Override
	protected ResultAccumulator flushBatch(PreparedStatement statement)
		throws Exception
	{
		ResultAccumulator tempResult;
		if (converter == null)
		{
			tempResult = super.flushBatch(statement);
		}
		else
		{
			tempResult = new ResultAccumulator();
			// With a converter, rows are handed over as a cursor instead of executed, and the
			// count is the number of rows buffered.
			if (pendingRows != null && pendingRows.size() > 0)
			{
				UpdateResult updateResult = new UpdateResult((Connection2)session.dataConnection, null);
				ResultSet2 tempResultSet = updateResult.fetchRows(converter.getColumns(), pendingRows).getResultSet();
				BulkDataSource rowCursor = new BulkDataSource(tempResultSet, session.getSettings());
				converter.write(rowCursor);
				tempResult.count = pendingRows.size();
				pendingRows.clear();
			}
		}
		return tempResult;
	}

	/**
	 * Add a row to the pending row list
	 *
	 * @param statement The insert statement
	 * @param row The row to be inserted
	 * @throws Exception
	 */
	@Override
	protected void addRow(PreparedStatement statement, Object[] row) throws Exception
	{
		if (converter == null)
		{
			super.addRow(statement, row);
		}
		else
		{
			if (pendingRows == null)
			{
				pendingRows = new Vector<>();
			}
			// Each row is copied into its own Vector, so the caller may reuse its array.
			Vector newRow = new Vector();
			for (int i = 0; i < row.length; i++)
			{
				newRow.add(row[i]);
			}
			pendingRows.add(newRow);
		}

	}

	/**
	 * Creates the temporary table, dropping an existing one first if dropTable is set.
	 * @param table         The temporary table
	 * @param tblColumns     Column information within the table
	 * @param dropTable     Whether to drop an existing table first
	 * @param md        		  The column meta data object
	 * @return The created table
	 * @throws Exception
	 */
	private TableReference createTempTable(TableReference table, ColumnInfo2[] tblColumns, boolean dropTable, TableTransferSettings md) throws Exception
	{
		if (dropTable)
		{
			try
			{
				// A failure here is only logged; table creation below is still attempted.
				if (TableBuilder.tableExists((Connection3)session, table))
				{
					TableBuilder.dropTable(session, table);
				}

				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was dropped.", new String[]{table.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
			}
			catch (Exception ex)
			{
				if (logger != null)
				{
					logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Unable to drop the temporary table {0}.", new String[]{table.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
			}
		}

		listener.createTable(table, tblColumns, md);
		if (logger != null)
		{
			logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was created.", new String[]{table.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
		}

		return table;
	}

	/**
	 * Copy rows from temporary table to destination table
	 *
	 * @param sourceTable The temporary table
	 * @param destTable The destination table
	 * @param tableColumns Column information within the table
	 * @param md The table transfer settings
	 * @throws Exception
	 */
	private void copyTableRows(TableReference sourceTable, TableReference destTable, ColumnInfo2[] tableColumns, TableTransferSettings md)
		throws Exception
	{
		ColumnInfo2[] destColumns = null;
		boolean inTransaction = false;
		if (md.U)
			inTransaction = suspendAutoCommit();
		try
		{
			// A failed column lookup is treated like a missing table, which makes the step below
			// rename the temp table into place.
			destColumns = session.getColumns2(destTable.getCatalog(), destTable.getSchema(), destTable.getTable());
		}
		catch (Exception ex)
		{
			destColumns = null;
		}
		try
		{
			boolean tableExists = destColumns != null && destColumns.length > 0;
			if (tableExists)
			{
				// Only when both flags are set is an existing destination dropped, and it is then
				// replaced by the renamed temp table; otherwise it may be truncated and then
				// receives copied rows.
				if (md.hasModeFlag(1) && md.hasStateFlag(1))
				{
					TableBuilder.dropTable(session, destTable);
					tableExists = false;
					if (logger != null)
					{
						logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Drop table {0}", new String[]{destTable.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					}
				}
				else if (md.hasModeFlag(2) && md.hasOptionFlag(1))
				{
					TableBuilder.truncateTable(session, destTable);
					if (logger != null)
					{
						logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Truncate table {0}", new String[]{destTable.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					}
				}
			}

			if (tableExists)
			{
				if (md.hasModeFlag(1))
					listener.alterSchema(destTable, tableColumns, destColumns, md);
				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Ensure the schema for the table {0}", new String[]{destTable.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
				TableBuilder.copyRows(session, sourceTable, destTable);
				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Copy table rows from table {0} to {1}", new String[]{sourceTable.quoteWith('[', ']'), destTable.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
			}
			else
			{
				TableBuilder.renameTable(session, sourceTable, destTable);
				if (logger != null)
				{
					logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Rename table {0} to {1}", new String[]{sourceTable.quoteWith('[', ']'), destTable.quoteWith('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
			}

			if (md.U)
				session.open();
		}
		catch (Exception ex)
		{
			// With md.U set, a failure disconnects the session before the error is rethrown.
			if (md.U)
				session.disconnect();
			throw ex;
		}
		finally
		{
			if (md.U && inTransaction)
				resumeAutoCommit();
		}
	}
}
