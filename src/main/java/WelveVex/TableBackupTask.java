/*
 * Backs up a table by renaming it to its backup name, and can later restore it by renaming the
 * backup back. Each step runs only when its flag is set. prepare needs flag 1 and sets state 2
 * once the rename succeeds; execute needs flag 2 and sets state 1 once the restore succeeds. The
 * connection, logger, flags and state come from AbstractBackupTask.
 */
package WelveVex;

class TableBackupTask extends AbstractBackupTask {
  public TableBackupTask(BaseDatabase connection, Logger3 logger) {
    super(connection, logger);
  }

  @Override
  public void prepare(TableReference table) throws Exception {
    if (!hasFlag(1))
      return;

    TableReference backupName = backupTableName(table);

    // A failure to drop an old backup is only logged, and the rename is still attempted.
    try {
      // Drop table if exists to make the rename success
      TableBuilder.dropTable(connection, backupName);
    } catch (Exception ex) {
      if (logger != null)
        logger.log(
            5,
            "",
            "[" + connection.getVersion()
                + "|Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for backup. Error: {1}",
            new String[] { table.getQuoted(), StringUtils2.getMessage(ex),
                "SQL ", "Transc" }, "SQL ", "Transc");
    }

    // A failed rename is logged at a different level and rethrown, so state stays unchanged.
    try {
      TableBuilder.renameTable(connection, table, backupName);
      state = 2;
    } catch (Exception ex) {
      if (logger != null)
        logger.log(
            2,
            "",
            "[" + connection.getVersion()
                + "|Q-Id]\t[{2}|{3}] Unable to rename the table '{0}' for backup. Error: {1}",
            new String[] { table.getQuoted(), StringUtils2.getMessage(ex),
                "SQL ", "Transc" }, "SQL ", "Transc");
      throw ex;
    }
  }

  @Override
  public void execute(TableReference table) throws Exception {
    if (!hasFlag(2))
      return;

    // The live table must be gone before the backup can take its name, so a failure here stops the
    // restore.
    try {
      // Drop the table to make the rename success
      TableBuilder.dropTable(connection, table);
    } catch (Exception ex) {
      if (logger != null)
        logger.log(5, "",
            "[" + connection.getVersion()
                + "|Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for restoration. Error: {1}",
            new String[] { table.getQuoted(), StringUtils2.getMessage(ex),
                "SQL ", "Transc" }, "SQL ", "Transc");
      throw ex;
    }

    TableReference backupName = backupTableName(table);
    try {
      TableBuilder.renameTable(connection, backupName,
          table);
      state = 1;
    } catch (Exception ex) {
      if (logger != null)
        logger.log(
            2,
            "",
            "[" + connection.getVersion()
                + "|Q-Id]\t[{2}|{3}] Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}",
            new String[] { table.getQuoted(), StringUtils2.getMessage(ex),
                "SQL ", "Transc" }, "SQL ", "Transc");
      throw ex;
    }
  }
}
