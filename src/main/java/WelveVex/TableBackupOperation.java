/*
 * Backs up a table and later restores it in two flag-gated steps. prepare, with flag 1, creates a
 * temporary copy of the table and copies its rows in, setting state 2. execute, with flag 2,
 * truncates the original, copies the rows back from the backup table that prepare named, drops the
 * backup and sets state 1. Each failure is logged when a logger exists and then rethrown.
 */
package WelveVex;

class TableBackupOperation extends AbstractBackupTask {
	public TableBackupOperation(BaseDatabase connection, Logger3 logger) {
		super(connection, logger);
	}

	@Override
	public void prepare(TableReference table) throws Exception {
		if (!hasFlag(1))
			return;

		// The computed name is replaced by the one createTempTableFrom returns, which execute
		// later copies from.
		backupTable = backupTableName(table);

		try {
			backupTable = connection.createTempTableFrom(table, backupTable, true, null);
		} catch (Exception e) {
			if (logger != null) {
				logger.log(2, "", "[" + connection.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to create the backup table of the '{0}' for backup. Error: {1}",
						new String[] { table.getQuoted(), StringUtils2.errorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
			}

			throw e;
		}

		try {
			TableBuilder.copyRows(connection, table, backupTable);
			// State 2 is set only after both creating the table and copying the rows succeed.
			state = 2;
		} catch (Exception e) {
			if (logger != null) {
				logger.log(2, "", "[" + connection.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to merge the original table '{0}' to the backup table for backup. Error: {1}",
						new String[] { table.getQuoted(), StringUtils2.errorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
			}

			throw e;
		}
	}

	@Override
	public void execute(TableReference table) throws Exception {
		if (!hasFlag(2))
			return;

		try {
			// If copying back fails after this truncation, the original stays empty, the backup
			// table is kept and state is unchanged.
			TableBuilder.truncateTable(connection, table);
		} catch (Exception e) {
			if (logger != null) {
				logger.log(2, "", "[" + connection.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to clear rows of the original table '{0}'. Error: {1}",
						new String[] { table.getQuoted(), StringUtils2.errorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
			}

			throw e;
		}

		try {
			TableBuilder.copyRows(connection, backupTable, table);
			dropBackupTable(table);

			state = 1;
		} catch (Exception e) {
			if (logger != null) {
				logger.log(2, "", "[" + connection.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to merge the backup table back to the original table '{0}' for restoration. Error: {1}",
						new String[] { table.getQuoted(), StringUtils2.errorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
			}

			throw e;
		}
	}
}
