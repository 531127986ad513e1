package WelveVex;

/**
 * Writes the rows through a staging table and applies it to the destination with the merge
 * operation of the database.
 */
class MergeWriter extends BaseWriter {

	public MergeWriter(BaseDatabase session, ErrorSink logger, int logLevel) {
		super(session, logger, logLevel);
	}

	/**
	 * Merges the staging table into the destination with the database's own merge; a database
	 * without one fails with its "not supported" error.
	 */
	@Override
	protected void write(TableReference source, TableReference destination, TableTransferSettings options) throws Exception {
		session.mergeTables(source, destination, options);
	}
}
