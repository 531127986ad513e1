package WelveVex;

/**
 * Base operation of backup tables.
 */
abstract class AbstractBackupTask {
	/**
	 * The state is a bit set, and FLAG_INIT is bit 0.
	 */
	static final public int FLAG_INIT =        1;
	// At the end of the task this flag indicates
	// that the task should drop the backup table.
	static final public int FLAG_BACKUP_DROP = 1 << 1;

	protected BaseDatabase connection;
	protected Logger3 logger;

	protected int state;
	protected TableReference backupTable;

	public AbstractBackupTask(BaseDatabase connection,final Logger3 logger) {
		this.connection = connection;
		this.logger = logger;
		this.state = FLAG_INIT;
	}

	/***
	 * Executes the task.
	 *
	 * @throws Exception If the task failed.
	 */
	abstract public void execute(TableReference tableName) throws Exception;
	
    /***
     * Prepares the task.
     *
     * @throws Exception If the task failed.
     */
    abstract public void prepare(TableReference tableName) throws Exception;

    /***
     * Drops the backup table.
     */
    public void dropBackupTable(TableReference tableName) {
        // Nothing is dropped unless the drop flag was set in state.
        if (!hasFlag(FLAG_BACKUP_DROP)) {
            return;
        }
    
        // The backup name is computed lazily when a subclass has not set it.
        if (backupTable == null) backupTable = backupTableName(tableName);
        try {
            // Drop.
            TableBuilder.dropTable(connection, backupTable);
            // This resets state to FLAG_INIT only, which also clears the drop flag, so a second
            // call does nothing.
            state = FLAG_INIT; // The table is dropped.
        } catch(Exception ex) {
             // A failed drop is logged and swallowed rather than thrown.
             if (logger != null) logger.log(
                 2, "", 
                "[" + connection.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to drop the backup table of '{0}'. Error: {1}", 
                new String[] { tableName.getQuoted(), StringUtils2.errorMessage(ex), "SQL ", "Transc" }, 
                "SQL ", "Transc" 
            );
        }
    }
    
    /***
     * Verifies if the flag exists.
     *
     * @param flag The flag to verify.
     * @return True if the flag exists.
     */
    public boolean hasFlag(int flag) {
        // The check is true if any bit of flag is set; it does not require all of them.
        return (flag & state) > 0;
    }

    /***
     * Generates the name that will be used in the backup table name.
     */
    protected static TableReference backupTableName(final TableReference tableName) {
    
        return new TableReference(
            tableName.getCatalog(), tableName.getSchema(),
            // Concatenate the actual table with the backup table suffix.
            tableName.getTable() + "_vendor_backup_table_"
        );
    }
}
