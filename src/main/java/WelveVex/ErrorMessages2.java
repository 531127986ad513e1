/*
 * Central store of user-facing message texts as public static final String constants, with no
 * methods and no state. Some texts hold numbered placeholders such as {0} and {1} for arguments
 * filled in elsewhere. Some end in a quote, bracket, parenthesis or colon so that a value can be
 * appended after them, and a few begin with a quote so they follow a quoted value. Messages are
 * loosely grouped by area: connection settings, schema sync against a cache, backup and restore,
 * temporary tables, change data capture, binary-log reading, statements and unsupported
 * operations.
 */
package WelveVex;

public class ErrorMessages2 {
    /**
     * MissingDriver and MissingDbq take no arguments and name the two connection settings that
     * must be present.
     */
    public static final String MissingDriver = "You must provide a driver to connect access.";
    public static final String MissingDbq = "You must provide a DBQ to connect access.";
    /**
     * Ends after "Error:" with no trailing space, so an appended error text follows the colon
     * directly.
     */
    public static final String CleanupCommitFailed = "Commit the cleanup actions is failed. Error:";
    
    /**
     * The two history-mode texts are complete sentences with no placeholders, and each tells the
     * user to set DropExisting to true.
     */
    public static final String HistoryOffExisting = "This table has been previously replicated with History Mode off. Set DropExisting to true to start using history mode.";
    public static final String HistoryOnExisting = "This table has been previously replicated with History Mode on. Set DropExisting to true to use Incremental Replication.";
    /**
     * {0} is the table name and {1} the cache provider; the text wraps each in single quotes
     * itself, so callers pass the bare names.
     */
    public static final String ColumnInfoUnavailable = "Unable to retrieve the column information of '{0}' table from '{1}' cache provider."; 
    public static final String TruncateFailed = "Unable to truncate the table '{0}'.";
    /**
     * {0} receives the error text, while TruncateFailed above takes the table name in the same
     * slot.
     */
    public static final String TruncateError = "Truncating table is failed, ERROR: {0}";
    public static final String MissingTableOrColumns = "Lack of table name or the column information for creating table.";
    /**
     * Schema-comparison messages from here on open with "|Q-Id]" and a tab; here {0} is the
     * column, and {1} and {2} fill the pair after the tab.
     */
    public static final String ColumnNotInCache = "|Q-Id]\t{1}|{2}] Column [{0}] can't be found in the cache.";
    /**
     * {0} is the column, {1} the failure detail appended after the sentence, and {2} and {3} the
     * bracketed pair; the later add, modify and drop texts share this layout.
     */
    public static final String AddColumnFailed = "|Q-Id]\t[{2}|{3}] Unable to add the column [{0}] to the schema. {1}";
    /**
     * {0} is the column name being compared and {1} the name held in the cache, with the pair in
     * {2} and {3}.
     */
    public static final String ColumnNameMismatch = "|Q-Id]\t[{2}|{3}] Column name [{0}] does not match the name [{1}] found in the cache.";
    public static final String ModifyColumnFailed = "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] from the schema. {1}";
    public static final String ColumnTypeMismatch = "|Q-Id]\t[{2}|{3}] Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).";
    public static final String ModifyColumnTypeFailed = "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] data type from the schema. {1}";
    /**
     * Takes five arguments, so the pair shifts to {3} and {4}; for example, arguments Id, 10, 20,
     * a and b read "[a|b] Column [Id] size (10) mismatches the column size found in the cache
     * (20)."
     */
    public static final String ColumnSizeMismatch = "|Q-Id]\t[{3}|{4}] Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).";
    public static final String ModifyColumnSizeFailed = "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] size from the schema. {1}";
    /**
     * {0} is a column present in the cache but absent from the schema, the opposite case from
     * ColumnNotInCache.
     */
    public static final String CacheColumnMissingFromSchema = "|Q-Id]\t[{1}|{2}] Column [{0}] in the cache can't be found from the schema.";
    public static final String DropColumnFailed = "|Q-Id]\t[{2}|{3}] Unable to drop the column [{0}] from the schema. {1}";

    /**
     * The "Lack of" texts cover a missing table name or missing column details for each schema
     * change: add, change type or size, rename and drop.
     */
    public static final String MissingAddColumnInfo = "Lack of table name or the column information for adding column.";
    public static final String MissingChangeTypeInfo = "Lack of the table name or the column information for changing column data type or column size or scale.";
    public static final String MissingChangeNameInfo = "Lack of the table name or the column information for changing column name.";
    public static final String MissingDropColumnName = "Lack of the table name or the column name for dropping column.";
    /**
     * Ends in an opening single quote, so the table name is appended inside the quote.
     */
    public static final String InsertOnlyOptimized = "Optimize the action to Insert Only since there's no primary key found in the table '";
    public static final String BulkWriteUnsupported = "Unable the transfer rows because the 'Bulk Write Mode' is not supported.";
    public static final String BulkTransferUnsupported = "Unable the transfer rows because the 'Bulk Transfer Action' is not supported.";
    public static final String OperationInterrupted = "Operation interrupted.";
    /**
     * {0} is the error and {1} the affected-row count; the text keeps a trailing space after the
     * count.
     */
    public static final String UpdateRowFailed = "Updating Row is failed. ERROR: {0}, AffectedCount: {1} ";
    
    /**
     * Ends with an opening bracket, so a row identifier appended next reads as bracketed.
     */
    public static final String CacheRowFailed = "Failed to cache row [";
    
    /**
     * RollbackFailed ends in a space and RollbackError ends after "Error: ", so both expect
     * appended text.
     */
    public static final String RollbackFailed = "Failed to rollback transaction ";
    public static final String RollbackError = "Unable to rollback transaction. Error: ";
    
    public static final String SuspendAutoCommitFailed = "Unable to suspend the AutoCommit.";
    public static final String ResumeAutoCommitFailed = "Unable to resume the AutoCommit.";
    public static final String TransferRowsFailed = "Unable to transfer rows. ";
    /**
     * The temporary-table texts differ in arity: DeleteTempTableFailed and DropTempTableError take
     * the table in {0} and the error in {1}, DropTempTableFailed takes only the table, and
     * DropTempFailed takes none and ends in a space.
     */
    public static final String DeleteTempTableFailed = "Unable to delete the temporary table: {0}. Error: {1}";
    public static final String DropTempTableFailed = "Unable to drop the temporary table {0}.";
    public static final String DropTempTableError = "Unable to drop the temp table[{0}], error: {1}";
    public static final String DropTempFailed = "Drop temporary table failed. ";
    /**
     * Only one slot is used for the error here, {0}, so the pair moves down to {1} and {2}.
     */
    public static final String UpdateDuplicateRowFailed = "|Q-Id]\t[{1}|{2}] Updating duplicate row is failed. Error:{0}";
    /**
     * The backup and restore messages for drop, rename, create, merge and clear share one layout:
     * {0} is the table name, {1} the error, and {2} and {3} the pair. A caller building any of
     * them passes four arguments in that order.
     */
    public static final String DropBackupTableFailed = "|Q-Id]\t[{2}|{3}] Unable to drop the backup table of '{0}'. Error: {1}";
    public static final String DropTableForBackupFailed = "|Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for backup. Error: {1}";
    public static final String RenameTableForBackupFailed = "|Q-Id]\t[{2}|{3}] Unable to rename the table '{0}' for backup. Error: {1}";
    public static final String DropTableForRestoreFailed = "|Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for restoration. Error: {1}";
    public static final String RenameBackupForRestoreFailed = "|Q-Id]\t[{2}|{3}] Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}";
    public static final String CreateBackupTableFailed = "|Q-Id]\t[{2}|{3}] Unable to create the backup table of the '{0}' for backup. Error: {1}";
    /**
     * The opening "[{2}|{3}]" holds the bracketed pair, in the same shape as the ones in the
     * surrounding messages.
     */
    public static final String MergeToBackupFailed = "|Q-Id]\t[{2}|{3}] Unable to merge the original table '{0}' to the backup table for backup. Error: {1}";
    public static final String ClearOriginalRowsFailed = "|Q-Id]\t[{2}|{3}] Unable to clear rows of the original table '{0}'. Error: {1}";
    public static final String MergeBackupToOriginalFailed = "|Q-Id]\t[{2}|{3}] Unable to merge the backup table back to the original table '{0}' for restoration. Error: {1}";
    
    /**
     * Ends in an opening parenthesis after "object type", so the object type is appended next.
     */
    public static final String ColumnTypeObjectMismatch = "The column type() is not the same as the object type(";

    /**
     * MissingServer and MissingPort are plain connection-setting checks with no arguments.
     */
    public static final String MissingServer = "You must provide a server to connect.";

    public static final String MissingPort = "To connect please provide a value for port.";

    /** Temp Operation **/
    public static final String MissingTempTableNames = "Lack of the original table name or temp table name.";
    /**
     * MissingTempTableNames, MissingColumnInfo and SourceSchemaFailed take no arguments and are
     * used as complete texts.
     */
    public static final String MissingColumnInfo = "Lack of the column information.";
    public static final String SourceSchemaFailed = "Failed to retrieve the source table schema";
    /**
     * {0} receives the driver's error text in both lookup messages, for table types and for
     * capabilities.
     */
    public static final String TableTypesFailed = "Unable to get the tabletypes from the cdata driver. Error: {0}";
    public static final String CapabilitiesFailed = "Unable to get the capabilities from the cdata driver. Error: {0}";
    
    /** Mariadb */
    public static final String MariaDbAccessCreateFailed = "[MariaDB] Creating CDATAMariaDBDataAccess is failed.";
    
    /**
     * Both texts name the dialect in the sentence itself and take no arguments.
     */
    public static final String CdatMariaDbNotInvokable = "The CDatMariaDB could not invoked this method.";
    public static final String SingleStoreNotInvokable = "The SingleStore could not invoked this method.";

    /** DataAccess Operation */
    public static final String PostWriteFailed = "Invoking postWrite is failed, ERROR: {0}";
    public static final String PreWriteFailed = "Invoking preWrite is failed. ERROR: {0}";
    /** CDC **/
    public static final String OracleLogRequired = "Please enable the Oracle Logminor or Oracle Flashback When ReplicationType is set to ChangeDataCapture";

    /**
     * {0} in TableNotExist, AllColumnsLogRequired and CdcNoPrimaryKey is the table name; the
     * surrounding log-mode texts take no arguments.
     */
    public static final String DbLogModeCheckFailed = "Failed to check the database log mode";
    public static final String TableNotExist = "The table {0} does not exist.";
    public static final String AllColumnsLogRequired = "The table {0} need to enable the ALL COLUMNS SUPPLEMENTAL LOG.";
    public static final String CdcNoPrimaryKey = "The CDC does not support the table {0} without primary keys";

    public static final String ArchiveLogRequired = "It is necessary to enable the ARCHIVELOG";
    public static final String SupplementalLogRequired = "It is necessary to enable the SUPPLEMENTAL LOG";
    public static final String TableSupplementalLogFailed = "Failed to check the table-level SUPPLEMENTAL logging";

    /**
     * Log-mining lifecycle failures for start, end, redo files and the start and end positions;
     * none of them take arguments.
     */
    public static final String LogMinerStartFailed = "Failed to start the LogMiner";
    public static final String LogMinerEndFailed = "Failed to end the LogMiner";
    public static final String RedoLogFilesFailed = "Failed to get the redo log files";
    public static final String EndScnFailed = "Failed to get the end SCN";
    public static final String StartPositionFailed = "Failed to get the Start Position";
    /**
     * Ends after "table: ", so the table name is appended directly.
     */
    public static final String WildcardColumnMixError = "Cannot support replicating both wildcard column and general columns, table: ";
    public static final String FeatureDisabled = "The feature is disabled";

    /**
     * TempTableCreateFailed and TempTablePrimaryKeyFailed end in ", " so a detail is appended
     * after the comma, while TempTableCreateError ends in a space.
     */
    public static final String TempTableCreateFailed = "Failed to create the temp table, ";
    public static final String TempTableCreateError = "Create temporary table failed. ";
    public static final String TempTablePrimaryKeyFailed = "Failed to add primary key for the temp table, ";
    
    // CDC Sql Server
    public static final String SqlServerCdcRequired = "Please enable the SQL Server Change Data Capture or SQL Server Change Tracking When ReplicationType is set to ChangeDataCapture";
    /**
     * {0} receives the error raised while reading the server version.
     */
    public static final String SqlServerVersionFailed = "[Sql Server] Retrieveing server version is failed. Error:{0}";
    /**
     * Takes no arguments; it states the rule that a limit needs an ordering clause.
     */
    public static final String SqlServerOrderByRequired = "SQL Server requires OrderBy clause to be set when Limit is used.";
    public static final String GetCdcInfoFailed = "Get CDC info failed";
    public static final String CdcFeatureDisabled = "The CDC feature is disabled";
    public static final String UnsupportedStatusValue = "Unsupported status value";
    public static final String EndPositionFailed = "Failed to get the end position";

    public static final String SourceAndTempNamesRequired = "Both the source table name and the temp table name are required.";
    public static final String MissingDatabaseName = "You must provide a value for the database to connect to.";

    /**
     * Ends after ": ", so the name of the database that was not found is appended.
     */
    public static final String DatabaseNotFound = "The specified database could not be found: ";

    /**
     * {0} is the original table name, which the text quotes.
     */
    public static final String CreateTableInfoFailed = "Unable to retrieve the create table information for the original table '{0}'.";
	/**
	 * Both end in "path: ", so the file path is appended.
	 */
	public static final String FileNotFound = "File not found, path: ";
	public static final String EmptyFile = "This file is empty, path: ";
	/**
	 * Binary-log reader texts: InsufficientBuffer, InvalidLengthEncodedInt and NotBinlogFile stand
	 * alone, while the rest down to UnknownMysqlType end in a space so the offending size, event
	 * or type is appended.
	 */
	public static final String InsufficientBuffer = "Insufficient incoming buffer to read.";
	public static final String InvalidLengthEncodedInt = "Invalid length-encoded integer";
	public static final String NotBinlogFile = "This is not a Binlog file.";
	public static final String InvalidEventSize  = "Invalid event size ";
	public static final String UnexpectedFirstEvent  = "Unexpected first event ";
	public static final String UnknownEventType  = "Unknown event type ";
	public static final String SkipEventUnsupported  = "This binlog version does not support skipping event ";
	public static final String InvalidBinaryLength  = "Invalid binary length for type ";
	public static final String UnknownMysqlType = "Unknown MySQL data type ";
	/**
	 * Has five slots: {0} is the error, then {1} the server id, {2} the log file name, {3} the
	 * position and {4} the download folder, in the order printed.
	 */
	public static final String BinlogDumpFailed  = "Failed to call SYS_COM_BINLOG_DUMP, error: {0}. Parameters: server_id={1}, binlog_filename={2}, binlog_pos={3}, download_folder={4}.";
	public static final String UnknownRowEventType  = "The type of ROW_EVENT is unknown.";
	public static final String UnsupportedLockType  = "The lockType is not supported.";
	/**
	 * LogBinDisabled stands alone; BinlogVariablesCheckFailed and BinlogFormatUnsupported end
	 * after a colon and space so the error or the current setting is appended.
	 */
	public static final String LogBinDisabled  = "The variable 'log_bin' is not enabled.";
	public static final String BinlogVariablesCheckFailed  = "Binlog variables check failed, error: ";
    public static final String BinlogFormatUnsupported = "Only support 'binlog_format=ROW', current value is: ";
    /**
     * BinlogFileListEmpty and StartingBinlogEmpty stand alone, while the list, master-status and
     * target-table texts end after ": " for an appended error or table name.
     */
    public static final String BinlogFileListEmpty  = "Binlog file list is empty.";
    public static final String BinlogFileListFailed  = "Failed to get binlog file list, error: ";
    public static final String MasterStatusFailed  = "Failed to get Master Status, error: ";
    public static final String CdcTargetTableNotFound  = "Cannot find the target table in CDC Source, table: ";
    public static final String StartingBinlogEmpty  = "The starting binlog name and position cannot be empty.";
    public static final String DatabaseNameEmpty  = "The database name is empty.";
	/**
	 * Connection-setting checks for host, protocol, and service name or SID, each without
	 * arguments.
	 */
	public static final String MissingHost = "To connect please provide a value for host.";
	public static final String MissingProtocol = "To connect please provide a value for protocol.";
	public static final String MissingServiceOrSid = "To connect please provide a value for ServiceName or SID.";
	public static final String InvalidOracleDecimal = "Invalid Oracle Decimal internal format was found.";
	/**
	 * {0} is what was expected, {1} what was found and {2} the position; for example, arguments
	 * ")", "," and 7 read "Expected ) but found , instead at position 7."
	 */
	public static final String UnexpectedTokenAtPosition = "Expected {0} but found {1} instead at position {2}.";
	public static final String MalformedOracleParams = "Malformed Oracle Parameters: ";
	
	/**
	 * LogParseFailed and UnknownOperationType end after ": ", so the raw data is appended.
	 */
	public static final String LogParseFailed = "Failed to parse log data, raw value: ";
	public static final String UnknownOperationType = "Unknown operation type, data: ";
	public static final String Wal2JsonParseFailed = "Failed to parse wal2json result, data";
	
	/**
	 * In the slot-setup texts, the property check and the empty-plugin check stand alone; the
	 * plugin, CDC info, log position, replication, old-changes and consume texts end after "error:
	 * " or ": " for an appended detail.
	 */
	public static final String MissingLogicalSlot = "The 'LogicalReplicationSlot' property cannot be empty";
	public static final String GetPluginFailed = "Failed to get the plugin, error: ";
	public static final String DecodingPluginEmpty = "The decoding plugin of slot cannot be empty";
	public static final String UnsupportedDecodingPlugin = "Unsupported decoding plugin: ";
	public static final String GetCdcInfoError = "Failed to get the CDC info, error: ";	
	public static final String GetLogLsnFailed = "Failed to get the log lsn, error: ";	
	public static final String CdcReplicationFailed = "Failed to execute CDC replication, error: ";	
	public static final String QueryOldChangesFailed = "Failed to query changes older than 5 days, error: ";	
	public static final String ConsumeSlotFailed = "Failed to consume slot changes, error: ";	
	
    /**
     * Ends in "Error:" without a space, so appended error text sits right after the colon;
     * TestConnectionFailed has the same kind of "ERROR:" ending.
     */
    public static final String OpenConnectionFailed = "Opening connection is failed. Error:";	
	public static final String ConnectionOpened = "The connection is opened.";	
	public static final String DataConnectionNotSet = "IDataConnection must be set.";	
	/**
	 * {0} is the driver that produced no connection.
	 */
	public static final String NullConnectionDriver = "Create Connection failed. The connection is null. Driver: {0}.";	
	public static final String TestConnectionFailed = "Error testConnection. ERROR:";	
	
	/**
	 * Both take two arguments: {0} names what was executed or closed, and {1} follows after a
	 * comma.
	 */
	public static final String ExecuteFailed = "Failed to execute {0}, {1}.";
	public static final String CloseStatementFailed = "Failed to close statement {0}, {1}.";
	public static final String ConnectionNotOpen = "The connection is not open.";	
	/**
	 * DropTableFailedPrefix ends in an opening quote for the table name; DropTableError takes the
	 * table in {0} and the detail in {1}.
	 */
	public static final String DropTableFailedPrefix = "Failed to drop table '";
	public static final String DropTableError = "Dropping '{0}' table is failed. {1}";
	
	/**
	 * Ends after ": ", so the column name is appended.
	 */
	public static final String ColumnNotFound = "Cannot find the column: ";
	
    /**
     * Merge failures end after "error: " for the appended error, while the lock, unlock and
     * statement-type texts stand alone.
     */
    public static final String MergeRowsFailed = "Failed to merge table rows, error: ";
    public static final String MergeInsertUpdateFailed = "Failed to merge the insert and update rows, error: ";
    public static final String MergeDeleteFailed = "Failed to merge the delete rows, error: ";
    public static final String LockTablesUnsupported = "Locking tables is not supported.";
    public static final String UnlockTablesUnsupported = "Unlocking tables is not supported.";
    public static final String IncorrectStatementType = "Incorrect statement type.";
    /**
     * These two begin with a closing quote and a space, so they follow a quoted value; for
     * example, "'abc" followed by InvalidBinaryData reads "'abc' is not a valid binary data."
     */
    public static final String InvalidBinaryData = "' is not a valid binary data.";
    public static final String InvalidBlobData = "' is not a valid blob data.";
    /**
     * Ends after ": ", so the unsupported type name is appended.
     */
    public static final String UnsupportedDataType = "Does not support data type: ";
    public static final String LastResultSetFailed = "Getting \"{0}\" LastResultSet failed. Error:{0}";
    public static final String QueryNoResults = "query does not return results";
    /**
     * Ends after ": ", so the driver's error is appended.
     */
    public static final String DataSourceInfoFailed = "Failed to retrieve the driver's DataSourceInformation: ";
    public static final String AllColumnsMissing = "All columns can not be found in source.";
    /**
     * Each transfer-mode text names the capabilities that mode needs, and none of them take
     * arguments.
     */
    public static final String UpsertModeUnsupported = "The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.";
    public static final String InsertModeUnsupported = "The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.";
    public static final String TempInsertModeUnsupported = "The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.";
    public static final String TempMergeModeUnsupported = "The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.";
    public static final String GetDeleteModeUnsupported = "The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.";
    public static final String RenameBackupManagerUnsupported = "The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.";
    public static final String RowsBackupManagerUnsupported = "The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.";
    public static final String NotImplemented = "Not implemented";
    
    /**
     * UserConnectionIdFailed and ProviderNameFailed end at "ConnectionType:" and
     * ProviderNameNotFound at ": ", so the connection type is appended.
     */
    public static final String UserConnectionIdFailed = "Retrieving the userConnectionId is failed. ConnectionType:";
    public static final String RealDbContextFailed = "Creating the RealDb data context is failed.";
    
    public static final String ConnectionStringEmpty = "The connection string is null or empty.";
    public static final String ProviderNameNotFound = "The providerName is not found. Connection Type: ";
    public static final String ProviderNameFailed = "Retrieving the ProviderName is failed. ConnectionType:";
    /**
     * {0} is the error and {1} the trace.
     */
    public static final String RealDbGetObjectFailed = "RealDbQueryResultSet.getObjectInternal is failed.. Error: {0}, Trace: {1}";
    /**
     * Ends after "Exception: ", so the exception text is appended.
     */
    public static final String SqlBulkCopyFailed = "Creating the SQLServerBulkCopy is failed. Exception: ";
    public static final String SqlServer2005OffsetUnsupported = "The SQLServer 2005 and below does not support OFFSET keyword.";
    public static final String SqlServerEditionFailed = "Unable to get SQLServer edition.";
    /**
     * {0} is the identity string and {1} the error.
     */
    public static final String IdentityEncodeFailed = "Unable to encode identity '{0}' string. Error: {1}";
    /**
     * Alter and drop column actions each require exactly one column definition, and both texts
     * stand alone.
     */
    public static final String AlterColumnDefinitionRequired = "Alter column action must have one column definition.";
    public static final String DropColumnDefinitionRequired = "Drop column action must have one column definition.";
    /**
     * The unsupported-operation texts from here on name the method, such as getCursorName() or
     * setBytes(), and take no arguments.
     */
    public static final String GetCursorNameUnsupported = "getCursorName() is not supported.";
    public static final String FeatureUnsupported = "Feature is not supported.";
    public static final String NotSupportedYet = "Not supported yet.";
    public static final String PositionUnsupported = "position() is not supported.";
    public static final String SetBytesUnsupported = "setBytes() is not supported.";
    public static final String SetBinaryStreamUnsupported = "setBinaryStream() is not supported.";
    public static final String TruncateUnsupported = "truncate() is not supported.";
    public static final String SetStringUnsupported = "setString() is not supported.";
    public static final String SetAsciiStreamUnsupported = "setAsciiStream() is not supported.";
    public static final String SetCharacterStreamUnsupported = "setCharacterStream() is not supported.";

    /**
     * {0} receives the failure detail.
     */
    public static final String WriteToServerFailed = "Invoke WriteToServer is failed. {0}";

}
