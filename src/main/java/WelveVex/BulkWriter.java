package WelveVex;

/**	Writes the data to the another database using BULK.
	*/
class BulkWriter extends BaseWriter {
	public BulkWriter(BaseDatabase database, ErrorSink errorSink, int threadId) {
		super(database, errorSink, threadId);
	}

	/**	Execute the MERGE by reading the data from one database and applying to another
		@param source			The source table.
		@param destination		The destination table.
		@param options			The options.
		*/
	@Override
	protected void write(TableReference source, TableReference destination, TableTransferSettings options) throws Exception {
		boolean started = false;

		// Start a batch Transaction...
		boolean batchMode = options.useTransaction;
		// The transaction is started only when the options ask for one; "started" records whether
		// it began, so the finally block ends only a transaction this call opened.
		if (batchMode) started = suspendAutoCommit();

		if (batchMode) session.flush();
		try {
			if (options.cdcMode) {
				ColumnInfo2[] columnInfos = session.getColumns2(source.getCatalog(), source.getSchema(), source.getTable());

				String updateColumn = null;

				for (ColumnInfo2 columnInfo : columnInfos) {
					// A column qualifies when it is a key, or when the database reports CDC
					// support; the name match ignores case and the first match wins.
					if ( (columnInfo.isKey() || session.getSchema().cdcSupported) && (StringUtil2.equalsIgnoreCase(columnInfo.getName(), options.cdcColumn)) ) {
						updateColumn = columnInfo.getName();
						break;
					}
				}

				// Without a matching column none of the CDC merges can run, so this fails before
				// touching the destination.
				if (updateColumn == null)
					throw new DatabaseException("[CDC Destination]", "Cannot find the column: " + options.cdcColumn);

				if (options.filterMode) {
					session.mergeUpdateRows(source, columnInfos, updateColumn, destination, options);
				} else {
					// Inserts and updates run before deletions, and both stay inside the same
					// batch when batch mode is on.
					session.mergeInsertAndUpdate(source, columnInfos, updateColumn, destination, options);

					session.mergeDeletedRows(source, columnInfos, updateColumn, destination, options);
				}

			} else if (options.filterMode) {

				session.mergeTables(source, destination, options);

			} else {
				session.mergeInsertUpdateByFilter(source, destination, options);
				session.mergeDeletedByFilter(source, destination, options);
			}

			if (batchMode) session.open();
		} catch (Exception e) {
			if (batchMode) {
				try {
					// On failure in batch mode the connection is dropped; any error from that step
					// is only logged, so the original exception is still the one rethrown.
					session.disconnect();
				} catch (Exception e1) {
					if (logger != null) {
						logger.log(1, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ", "Unable to rollback transaction. Error: " + StringUtil2.describe(e1), "SQL ", "Bulk  ");
					}
				}
			}

			throw e;
		} finally {
			// If the Transaction was started, then end it.
			if (batchMode & started) resumeAutoCommit();
		}
	}
}
