/*
 * Copies rows from a source cursor into a cache table. execute2 first makes the table's schema
 * agree with the cursor's columns, then passes the rows to a bulk executor chosen from the current
 * action and the settings. resolveColumns reads the cached column list and then creates, drops,
 * backs up or alters the table, or only models the result in memory. It stores the final columns
 * in a CacheState, and execute2 adds a source-to-cache column map there for the later steps.
 * executeTransfer may truncate the table, runs the chosen executor, then sends any rows that
 * executor reports by key through an update or insert executor. The CacheState is kept between
 * calls only when keepState is set.
 */
package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TableSyncTask implements ExpressionEvaluator
{
	public static final String TEMP_TABLE_NAME = "cdata_d_temp";

	/**
	 * Cache provider used for every metadata read, DDL statement and executor; every executor
	 * built in createTransfer also gets logger and transferMode.
	 */
	protected BaseDatabase provider;
	protected Logger3 logger;
	protected int transferMode;
	protected CacheState state;

	/**
	 * Action used whenever action is still MODE_NONE; the three-argument constructor sets it to
	 * MODE_ONE.
	 */
	private int defaultAction;
	private int action;
	/**
	 * Integer and floating JDBC type codes ordered from narrowest to widest, built on first use by
	 * compareTypes so that isWiderThan can compare positions.
	 */
	private List<Integer> intTypes;
	private List<Integer> floatTypes;

	/**
	 * Action codes; createTransfer maps ONE to BaseWriter, TWO to BatchWriter, THREE to
	 * BulkCopyInsertStatement, FOUR to MergeWriter, FIVE to ParameterizedUpdateExecutor and SIX to
	 * BulkWriter when mode flag 2 is set.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;

	public TableSyncTask(BaseDatabase provider, Logger3 logger, int transferMode)
	{
		this(provider, logger, transferMode, MODE_ONE);
	}

	public TableSyncTask(BaseDatabase provider, Logger3 logger, int transferMode, int defaultMode)
	{
		this.provider = provider;
		this.logger = logger;
		this.transferMode = transferMode;
		this.defaultAction = defaultMode;
		// MODE_NONE marks "no explicit action", so getAction falls back to defaultAction until
		// setAction is called; the state is built lazily by execute2.
		this.action = MODE_NONE;
		this.state = null;
	}

	/**
	 * Returns the explicit action, or defaultAction while none has been set. Passing MODE_NONE to
	 * setAction returns it to the default.
	 */
	public int getAction()
	{
		if(this.action == TableSyncTask.MODE_NONE)
		{
			return this.defaultAction;
		}
		return this.action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	/**
	 * Does nothing in this class.
	 */
	public void onPrepare(TableReference table)
	{
	}

	public void onFinish(TableReference table)
	{
	}

	@Override
	public ResultAccumulator execute2(ResultSet2 cursor, TableReference table, TableTransferSettings settings) throws Exception
	{
		// State is created lazily and survives between calls only when keepState is true, so
		// schema work and the backup can carry over to the next batch.
		if(this.state == null)
		{
			this.state = new CacheState();
		}

		ResultAccumulator result = new ResultAccumulator();

		// Columns are resolved once per state, or again on every call when mode flag 1 is set,
		// which forces a fresh schema check.
		if(this.state.columns == null || settings.hasModeFlag(1))
		{
			ColumnInfo2[] columns = cursor.getColumns();
			// With sync enabled and allowed, the sync marker column is removed before schema
			// resolution. The filtered array is sized one shorter than the cursor's column list,
			// so exactly one column is expected to match syncMarkerName.
			if(settings.syncEnabled && settings.syncAllowed)
			{
				ColumnInfo2[] filtered = new ColumnInfo2[columns.length - 1];
				int index = 0;
				for(int i = 0; i < columns.length; i++)
				{
					if(!StringUtils2.matchesName(columns[i].getName(), settings.syncMarkerName))
					{
						filtered[index++] = columns[i];
					}
				}
				columns = filtered;
			}
			this.state.columns = this.resolveColumns(this.state, table, columns, settings);
		}
		// The map is rebuilt on every call from the cursor's full column list, including any sync
		// marker column, against the resolved cache columns; executeTransfer reads it as an index
		// into state.columns, with -1 meaning no target.
		this.state.columnMap = provider.createUpdateMapping(cursor.getColumns(), this.state.columns, settings);

		// A batch size of 1 or less skips the transfer and returns the empty accumulator, though
		// the schema work above has already run.
		if(settings.batchSize > 1)
		{
			result = this.executeTransfer(cursor, table, settings);
		}

		// Without keepState the backup table is dropped and the state discarded, so the next call
		// re-reads the schema and starts with tableCreated and truncated reset.
		if(!settings.keepState)
		{
			if(this.state.backup != null)
			{
				this.state.backup.dropBackupTable(table);
				this.state.backup = null;
			}
			this.state = null;
		}
		return result;
	}

	protected ResultAccumulator executeTransfer(ResultSet2 cursor, TableReference table, TableTransferSettings settings) throws Exception
	{
		// Truncation happens only when the action is not the merge action (MODE_FOUR), option flag
		// 1 is set and the table was already present rather than created in this run, since a
		// freshly created table is empty anyway.
		int currentAction = this.getAction();

		if(TableSyncTask.MODE_FOUR != currentAction && settings.hasOptionFlag(1) &&
			this.state.tableExists && !this.state.tableCreated)
		{
			this.truncateTable(this.state, table, settings);
		}

		try
		{
			// The action is reconsidered only for mode flag 2 with cacheMode 0; it must run after
			// truncation because resolveAction reads state.truncated to downgrade to insert-only.
			if(settings.hasModeFlag(TableSyncTask.MODE_TWO) && settings.cacheMode == 0)
			{
				currentAction = resolveAction(this.logger, table, this.state, currentAction, settings);
			}

			AbstractBulkExecutor executor = this.createTransfer(settings, currentAction);

			// This task is registered as the executor's listener.
			executor.setListener(this);
			ResultAccumulator result = executor.runBatch(cursor, table, this.state.columns, this.state.columnMap, settings);
			// Values in this map that are Object[] rows are re-applied below; any other value,
			// null included, is ignored.
			HashMap rowKeys = executor.getRowKeys();

			if(rowKeys != null && rowKeys.size() > 0)
			{
				AbstractBulkExecutor executor2;
				QueryOptions options;
				Long start = System.currentTimeMillis();
				boolean updated = false;
				List list = new ArrayList();

				// Builds the column list for the in-memory result in source-column order, taking
				// the cache column each mapped source column points to and skipping unmapped (-1)
				// ones. Example: columnMap {2, -1, 0} yields columns[2] then columns[0].
				for(int i1 = 0; i1 < this.state.columnMap.length; i1++)
				{
					if(this.state.columnMap[i1] != -1)
					{
						list.add(this.state.columns[this.state.columnMap[i1]]);
					}
				}

				ColumnInfo2[] dupColumns = new ColumnInfo2[list.size()];
				for(int i1 = 0; i1 < list.size(); i1++)
				{
					dupColumns[i1] = (ColumnInfo2)list.get(i1);
				}

				InMemoryResult memoryResult = new InMemoryResult(dupColumns);
				// updated becomes true only if at least one Object[] row was found, so the second
				// executor runs only when there is something to apply.
				for(Object o : rowKeys.values())
				{
					if(o != null && o instanceof Object[])
					{
						memoryResult.addRow((Object[])o);
						updated = true;
					}
				}

				if(updated)
				{
					if(this.logger != null)
					{
						this.logger.log(2,
							"[" + provider.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
							"Begin updating duplicate rows.", "SQL ", "Bulk  ");
					}

					// The second executor is only created when rows were collected; note that
					// under mode flag 4 createTransfer ignores the requested mode.
					options = this.provider.getSchema();
					// Uses the parameterized update executor only when the schema arguments list
					// UPDATE and cacheMode is not 3; otherwise the rows are re-inserted.
					if(settings.cacheMode != 3 && StringUtil2.containsString(options.extraArgs, "UPDATE"))
					{
						executor2 = this.createTransfer(settings, TableSyncTask.MODE_FIVE);
					}
					else
					{
						executor2 = this.createTransfer(settings, TableSyncTask.MODE_THREE);
					}

					executor2.setListener(this);
					executor2.runBatch(memoryResult, table, this.state.columns, this.state.columnMap, settings);
				}
				// The completion message is logged even when no rows were re-applied, timing from
				// when the key map was found non-empty.
				long currentTimeMillis = System.currentTimeMillis();
				if(this.logger != null)
				{
					this.logger.log(2,
						"[" + provider.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
						"Completed updating Duplicate Rows. Elapsed time: " + (currentTimeMillis - start) + "ms",
						"SQL ", "Bulk  ");
				}
			}

			// Calls provider.open(); a failure here is only logged at level 2 so a successful
			// transfer still returns its result.
			if(settings.commitCleanup)
			{
				try
				{
					this.provider.open();
				}
				catch(Exception e)
				{
					if(this.logger != null)
					{
						this.logger.log(2,
							"[" + this.provider.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
							"Commit the cleanup actions is failed. Error:" + StringUtils2.describe(e), "SQL ", "Bulk  ");
					}
				}
			}
			return result;
		}
		catch(Exception e)
		{
			// On any failure in the transfer, a backup prepared earlier in this state is passed to
			// its execute method for this table, and the original exception is rethrown.
			if(this.state.backup != null)
			{
				this.state.backup.execute(table);
			}
			throw e;
		}
	}

	/**
	 * Returns the column list the transfer writes to, after creating, dropping, backing up or
	 * altering the cache table as needed. The result is either the source columns (after a
	 * create), the freshly re-read cached columns, merged in-memory columns for MODE_FOUR, or
	 * copies of the source columns when the provider cannot create tables and the cache is empty.
	 */
	protected ColumnInfo2[] resolveColumns(CacheState state, TableReference table, ColumnInfo2[] columns, TableTransferSettings settings)
		throws Exception
	{
		ColumnInfo2[] cached;
		try
		{
			// A failed metadata read is treated like a missing table, so the code below will try
			// to create it.
			cached = this.provider.getColumns2(table.getCatalog(), table.getSchema(), table.getTable());
		}
		catch(Exception e)
		{
			cached = null;
		}

		// recreate means history mode is on and DropExisting or option flag 1 asked to rebuild
		// the table, so the existing table is dropped and created again.
		boolean recreate = settings.historyMode && (settings.dropExisting || settings.hasOptionFlag(1));

		try
		{
			// In history mode every path leaves this block: no cached columns creates the table;
			// markers present and no rebuild returns the cache; a rebuild request drops and
			// recreates; a table without markers and no rebuild is rejected. The non-history code
			// below is therefore never reached with historyMode set.
			if(settings.historyMode)
			{
				if(settings.hasModeFlag(TableSyncTask.MODE_FOUR))
				{
					// With mode flag 4 the first source column is taken as the primary key column
					// for history mode.
					settings.pkColumn = columns[0].getName();
				}

				boolean hasCached = cached != null && !StringUtils2.isBlank(cached.toString()) && cached.length > 0;
				boolean syncMarkers = hasCached && this.hasSyncMarkers(cached);

				if(!hasCached)
				{
					createTable(table, columns, settings);
					return columns;
				}

				if(syncMarkers && !recreate)
				{
					return cached;
				}

				if(syncMarkers || recreate)
				{
					if(recreate)
					{
						this.dropTable(table);
						this.createTable(table, columns, settings);
						return columns;
					}
				}
				else
				{
					throw new Exception("This table has been previously replicated with History Mode off. " +
						"Set DropExisting to true to start using history mode.");
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}

		// The table counts as existing only if the metadata read returned at least one column.
		boolean exists = cached != null && cached.length > 0;

		boolean historyCheck = !settings.historyMode && !settings.dropExisting && !settings.hasOptionFlag(1);
		// A table carrying sync marker columns may only be reused without history mode when
		// DropExisting or option flag 1 allows replacing it.
		if(exists && this.hasSyncMarkers(cached) && historyCheck)
		{
			throw new Exception(
				"This table has been previously replicated with History Mode on. Set DropExisting to true to use Incremental Replication.");
		}

		// The merge action performs no DDL here: it records whether the table exists and returns
		// the columns it would have after the changes the state flags allow.
		if(TableSyncTask.MODE_FOUR == this.getAction())
		{
			state.tableExists = exists;
			return this.mergeColumns(columns, cached, settings);
		}

		// State flag 1 asks to replace an existing table. With backupLevel 0 it is dropped if the
		// provider supports DDL flag 4; otherwise a backup is prepared. In both replacing cases
		// exists becomes false so the table is created again below.
		if(exists && settings.hasStateFlag(1))
		{
			if(settings.backupLevel == 0)
			{
				if(provider.supportsDdlFlags(4))
				{
					this.dropTable(table);
					exists = false;
				}
				else
				{
					this.log(2,
						"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
						"Skipped table dropping operation.", null);
				}
			}
			else
			{
				if(this.state.backup == null)
				{
					state.backup = new TableBackupTask(provider, logger);
				}
				this.log(4,
					"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
					"Backup the table '{0}'", new String[] { table.getQuoted() });
				state.backup.prepare(table);
				exists = false;
			}
		}

		boolean altered = false;
		// An existing table is altered to match the source when the provider supports DDL flag 2;
		// a missing one is created when it supports DDL flag 1, and tableCreated is set so
		// resolveAction can choose insert-only.
		if(exists)
		{
			if(provider.supportsDdlFlags(2))
			{
				if(this.alterSchema(table, columns, cached, settings))
				{
					altered = true;
				}
			}
			else
			{
				this.log(2,
					"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
					"Skipped table schema alteration operation.", null);
			}
		}
		else if(provider.supportsDdlFlags(1))
		{
			table = this.createTable(table, columns, settings);
			altered = true;
			exists = true;
			state.tableCreated = true;
		}
		else
		{
			this.log(2,
				"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
				"Skipped table creation operation.", null);
		}

		state.tableExists = exists;
		// After DDL the cached metadata is stale, so it is read again; this read's exception is
		// not caught, unlike the first one.
		if(altered)
		{
			cached = this.provider.getColumns2(table.getCatalog(), table.getSchema(), table.getTable());
		}

		// When no cache metadata is available, a provider that cannot create tables falls back to
		// copies of the source columns; otherwise the missing metadata is an error.
		if(cached == null || cached.length == 0)
		{
			if(!provider.supportsDdlFlags(1) && columns != null && columns.length > 0)
			{
				return this.copyColumns(columns);
			}
			throw new Exception(
				StringUtils2.format("Unable to retrieve the column information of '{0}' table from '{1}' cache provider.",
					new String[] { table.getTable(), provider.getProviderName() }));
		}
		return cached;
	}

	/**
	 * Empties the table and sets state.truncated. When backupLevel is nonzero a backup is prepared
	 * first so a failed transfer can hand it back to the backup task; a truncate failure is logged
	 * and rethrown without setting truncated.
	 */
	protected void truncateTable(CacheState state, TableReference table, TableTransferSettings settings) throws Exception
	{
		if(settings.backupLevel != 0)
		{
			if(state.backup == null)
			{
				state.backup = new TableBackupOperation(this.provider, this.logger);
			}
			this.log(4,
				"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
				"Backup the table '{0}'", new String[] { table.getQuoted() });
			state.backup.prepare(table);

			this.log(4,
				"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
				"Truncate the table '{0}'.", new String[] { table.getQuoted() });
		}

		try
		{
			TableBuilder.truncateTable(this.provider, table);
			state.truncated = true;
		}
		catch(Exception e)
		{
			this.log(4,
				"[" + provider.getVersion() + "|Q-Id]\t[" + "Bulk  " + "|" + "Cache " + "] ",
				"Unable to truncate the table '{0}'.", new String[] { table.getQuoted() });

			throw e;
		}
	}

	/**
	 * Builds and runs a CREATE TABLE from the source columns, rendered with the "Sqlite" query
	 * builder. Each column becomes required. VARCHAR size -1 becomes length 2147483647; other
	 * VARCHAR sizes are multiplied, e.g. size 50 with sizeMultiplier 3 gives length 150. Returns
	 * the same table reference it was given.
	 */
	protected TableReference createTable(TableReference table, ColumnInfo2[] columns, TableTransferSettings settings) throws Exception
	{
		if(table == null || columns == null || columns.length < 1)
		{
			throw new Exception("Lack of table name or the column information for creating table.");
		}

		CloneableArrayList specs = new CloneableArrayList();
		for(int i = 0; i < columns.length; i++)
		{
			ColumnInfo2 column = columns[i];

			ColumnInfo2 spec = TableUtil.toColumnInfo(column);
			spec.required = true;
			if(columns[i].getType() == Types.VARCHAR)
			{
				if(columns[i].getSize() == -1)
				{
					spec.length = "2147483647";
				}
				else
				{
					spec.length = "" + columns[i].getSize() * settings.sizeMultiplier;
				}
			}

			// Unsigned columns get a mapped type when the provider schema is locked, otherwise a
			// quoted type name with the length cleared.
			if(StringUtils2.toBoolean(column.getProperty("isUnsigned"), false))
			{
				if(this.provider.getSchema().locked)
				{
					spec.dataType = TableBuilder.mapType(spec.dataType);
				}
				else
				{
					spec.dataType = StringUtils2.quoteName(TableBuilder.typeName(column.getType()));
					spec.length = "";
				}
			}

			// An explicit RealDbDataSourceDataType property overrides any type chosen above.
			if(column.getProperty("RealDbDataSourceDataType") != null)
			{
				spec.dataType = column.getProperty("RealDbDataSourceDataType");
			}

			// transferType 1 removes the identity setting from every column definition.
			if(settings.transferType == 1)
			{
				spec.identity = null;
			}
			specs.add(spec);
		}

		CreateTableStatement node = new CreateTableStatement(null);
		node.setTable(table);
		node.setColumns(specs);
		QueryBuilder qb = QueryBuilder.create("Sqlite");
		DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.render(node)), 1);

		logQuery(this.logger, 4, meta.getQuery(), null);

		CdcReader handle = null;
		ResultSet2 cursor = null;

		// The statement runs through the provider; the cursor and handle are closed in that order,
		// and close errors are swallowed so they cannot hide the statement's own exception.
		try
		{
			handle = this.provider.prepareQuery(meta);
			cursor = this.provider.executeStatement(handle, new ParamList(), 0);
		}
		finally
		{
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception localException) {}
			}
			if (handle != null) {
				try {
					handle.close();
				}
				catch (Exception localException1) {}
			}
		}

		return table;
	}

	/**
	 * Builds a DROP TABLE with the default query builder and runs it through the provider, closing
	 * cursor and handle the same way as createTable.
	 */
	protected void dropTable(TableReference table)
		throws Exception
	{
		DropTableStatement2 node = new DropTableStatement2(null);
		node.setTable(table);

		QueryBuilder qb = QueryBuilder.createDefault();
		qb.append(node);

		DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.build()), 1);

		logQuery(this.logger, 4, meta.getQuery(), null);

		CdcReader handle = null;
		ResultSet2 cursor = null;
		try
		{
			handle = this.provider.prepareQuery(meta);
			cursor = this.provider.executeStatement(handle, new ParamList(), 0);
		}
		finally
		{
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception localException) {}
			}
			if (handle != null) {
				try {
					handle.close();
				}
				catch (Exception localException1) {}
			}
		}
	}

	/**
	 * Applies the differences between the source columns and the cached ones as DDL and returns
	 * true if any statement ran. Each kind of change is gated by a state flag: 2 add, 8 rename, 32
	 * type, 16 size, 4 drop. A missing flag 2 with added columns throws; other missing flags only
	 * log and skip. Any DDL failure is rethrown after earlier statements have already been
	 * applied.
	 */
	protected boolean alterSchema(TableReference table, ColumnInfo2[] columns, ColumnInfo2[] cached, TableTransferSettings settings)
		throws Exception
	{
		if(columns == null || cached == null)
		{
			return false;
		}
		SchemaDiff diff = this.diffColumns(columns, cached, settings);
		boolean changed = false;
		// When the provider schema is explicit all added columns go into one ALTER statement, and
		// the log names only the first with "..."; otherwise each column is added by its own
		// statement.
		if(provider.getSchema().explicit && diff.addedColumns.length > 0)
		{
			if(this.logger != null)
			{
				this.logger.log(5, "",
					"[" + provider.getVersion() + "|Q-Id]\t{1}|{2}] Column [{0}] can't be found in the cache.",
					new String[] { diff.addedColumns[0].getLabel() + " ...", "META", "Cache " },
					"META", "Cache ");
			}

			if(!settings.hasStateFlag(2))
			{
				throw ErrorFactory.formatError("", "Unable to cache data. The table schema has been modified.", new Object[0]);
			}
			try
			{
				addColumns(table, diff.addedColumns, settings.sizeMultiplier);
				if(this.logger != null)
				{
					this.logger.log(5, "",
						"[" + provider.getVersion() + "|Q-Id]\t{1}|{2}] The column [{0}] has been added to the schema.",
						new String[] { diff.addedColumns[0].getLabel() + " ...", "META", "Schema" },
						"META", "Schema");
				}
				changed = true;
			}
			catch(Exception e)
			{
				if(this.logger != null)
				{
					this.logger.log(1, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to add the column [{0}] to the schema. {1}",
						new String[] { diff.addedColumns[0].getLabel() + " ...", StringUtils2.describe(e), "META",
							"Schema" },
						"META", "Schema");
				}
				throw e;
			}
		}
		else
		{
			for(ColumnInfo2 column : diff.addedColumns)
			{
				if(this.logger != null)
				{
					this.logger.log(5, "",
						"[" + provider.getVersion() + "|Q-Id]\t{1}|{2}] Column [{0}] can't be found in the cache.",
						new String[] { column.getLabel(), "META", "Cache " }, "META",
						"Cache ");
				}
				if(!settings.hasStateFlag(2))
				{
					throw ErrorFactory.formatError("", "Unable to cache data. The table schema has been modified.", new Object[0]);
				}
				try
				{
					addColumns(table, new ColumnInfo2[] { column }, settings.sizeMultiplier);
					if(this.logger != null)
					{
						this.logger.log(5, "",
							"[" + provider.getVersion() + "|Q-Id]\t{1}|{2}] The column [{0}] has been added to the schema.",
							new String[] { column.getLabel(), "META", "Schema" },
							"META", "Schema");
					}
					changed = true;
				}
				catch(Exception e)
				{
					if(this.logger != null)
					{
						this.logger.log(1, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to add the column [{0}] to the schema. {1}",
							new String[] { column.getLabel(), StringUtils2.describe(e), "META",
								"Schema" },
							"META", "Schema");
					}
					throw e;
				}

			}

		}

		// A rename that is skipped continues to the next column, so that column's type or size
		// change is skipped too. A type change (flag 2) takes precedence over a size change (flag
		// 1), which is only looked at when the type is unchanged.
		for(ColumnDiff diff1 : diff.changedColumns)
		{
			if(diff1.hasFlag(4))
			{
				if(this.logger != null)
				{
					this.logger.log(5, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Column name [{0}] does not match the name [{1}] found in the cache.",
						new String[] { diff1.leftColumn.getLabel(), diff1.rightColumn.getName(), "META",
							"Cache " },
						"META", "Cache ");
				}
				if(!settings.hasStateFlag(8))
				{
					if(this.logger != null)
					{
						this.logger.log(2, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] Skip the rename operation for column [{0}].",
							new String[] { diff1.rightColumn.getName(), "META", "Schema" },
							"META", "Schema");
					}
					continue;
				}
				try
				{
					// Renames the cached column (right) to the source column's label (left).
					this.renameColumn(table, diff1.rightColumn, diff1.leftColumn);
					if(this.logger != null)
					{
						this.logger.log(5, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] The column [{0}] has been modify from the schema.",
							new String[] { diff1.leftColumn.getLabel(), "META", "Schema" },
							"META", "Schema");
					}
					changed = true;
				}
				catch(Exception e)
				{
					if(this.logger != null)
					{
						this.logger.log(1, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] from the schema. {1}",
							new String[] { diff1.leftColumn.getLabel(), StringUtils2.describe(e), "META",
								"Schema" },
							"META", "Schema");
					}
					throw e;
				}
			}
			if(diff1.hasFlag(2))
			{
				if(this.logger != null)
				{
					this.logger.log(5, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).",
						new String[] { diff1.leftColumn.getLabel(), diff1.leftColumn.getType() + "", diff1.rightColumn.getType() + "",
							"META", "Cache " },
						"META", "Cache ");
				}
				if(!settings.hasStateFlag(32))
				{
					if(this.logger != null)
					{
						this.logger.log(2, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] Skip the data type alteration for column [{0}].",
							new String[] { diff1.rightColumn.getName(), "META", "Schema" },
							"META", "Schema");
					}
					continue;
				}
				try
				{
					this.changeColumnType(table, diff1.rightColumn, diff1.leftColumn, settings.sizeMultiplier);
					if(this.logger != null)
					{
						this.logger.log(5, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] The column [{0}] data type has been modified from the schema.",
							new String[] { diff1.leftColumn.getLabel(), "META", "Schema" },
							"META", "Schema");
					}
					changed = true;
				}
				catch(Exception e)
				{
					if(this.logger != null)
					{
						this.logger.log(1, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] data type from the schema. {1}",
							new String[] { diff1.leftColumn.getLabel(), StringUtils2.describe(e), "META",
								"Schema" },
							"META", "Schema");
					}
					throw e;
				}
			}
			else if(diff1.hasFlag(1))
			{
				if(this.logger != null)
				{
					this.logger.log(2, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{3}|{4}] Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).",
						new String[] { diff1.leftColumn.getLabel(), diff1.leftColumn.getSize() + "", diff1.rightColumn.getSize() + "",
							"META", "Cache " },
						"META", "Cache ");
				}
				if(!settings.hasStateFlag(16))
				{
					if(this.logger != null)
					{
						this.logger.log(2, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] Skip the column size alteration for column [{0}].",
							new String[] { diff1.rightColumn.getName(), "META", "Schema" },
							"META", "Schema");
					}
					continue;
				}
				try
				{
					this.changeColumnType(table, diff1.rightColumn, diff1.leftColumn, settings.sizeMultiplier);
					if(this.logger != null)
					{
						this.logger.log(5, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] The column [{0}] size has been modify from the schema.",
							new String[] { diff1.leftColumn.getLabel(), "META", "Schema" },
							"META", "Schema");
					}
					changed = true;
				}
				catch(Exception e)
				{
					if(this.logger != null)
					{
						this.logger.log(1, "",
							"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] size from the schema. {1}",
							new String[] { diff1.leftColumn.getLabel(), StringUtils2.describe(e), "META",
								"Schema" },
							"META", "Schema");
					}
					throw e;
				}
			}
		}

		// Cached columns with no source counterpart are dropped only under state flag 4.
		for(ColumnInfo2 column : diff.removedColumns)
		{
			if(this.logger != null)
			{
				this.logger.log(5, "",
					"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] Column [{0}] in the cache can't be found from the schema.",
					new String[] { column.getName(), "META", "Schema" }, "META",
					"Schema");
			}
			if(!settings.hasStateFlag(4))
			{
				if(this.logger != null)
				{
					this.logger.log(2, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] Skip the drop column operation for column [{0}].",
						new String[] { column.getName(), "META", "Schema" }, "META",
						"Schema");
				}
				continue;
			}
			try
			{
				this.dropColumn(table, column);
				changed = true;
				if(this.logger != null)
				{
					this.logger.log(5, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{1}|{2}] The column [{0}] has been drop from the schema.",
						new String[] { column.getLabel(), "META", "Schema" }, "META",
						"Schema");
				}
			}
			catch(Exception e)
			{
				if(this.logger != null)
				{
					this.logger.log(1, "",
						"[" + provider.getVersion() + "|Q-Id]\t[{2}|{3}] Unable to drop the column [{0}] from the schema. {1}",
						new String[] { column.getLabel(), StringUtils2.describe(e), "META", "Schema" },
						"META", "Schema");
				}
				throw e;
			}
		}

		return changed;
	}

	/**
	 * Builds one ALTER TABLE ADD statement for all given columns with the "Sqlite" builder, using
	 * the same required flag and VARCHAR length rules as createTable but without the unsigned or
	 * override handling; an empty column array throws.
	 */
	protected void addColumns(TableReference table, ColumnInfo2[] columns, int multiplier) throws Exception
	{
		if(table == null || columns == null || columns.length == 0)
		{
			throw new Exception("Lack of table name or the column information for adding column.");
		}

		CloneableArrayList specs = new CloneableArrayList();
		for(ColumnInfo2 column : columns)
		{
			ColumnInfo2 spec = TableUtil.toColumnInfo(column);
			spec.required = true;

			if(column.getType() == Types.VARCHAR)
			{
				if(column.getSize() == -1)
				{
					spec.length = "2147483647";
				}
				else
				{
					spec.length = "" + column.getSize() * multiplier;
				}
			}
			specs.add(spec);
		}

		AddColumnOperation op = new AddColumnOperation(specs, false, false);
		AlterTableNode node = new AlterTableNode(false, op);
		node.setTable(table);

		QueryBuilder qb = QueryBuilder.create("Sqlite");
		DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.render(node)), 1);

		logQuery(logger, 4, meta.getQuery(), null);

		CdcReader handle = null;
		ResultSet2 cursor = null;
		try
		{
			handle = this.provider.prepareQuery(meta);
			cursor = this.provider.executeStatement(handle, new ParamList(), 0);
		}
		finally
		{
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception localException) {}
			}
			if (handle != null) {
				try {
					handle.close();
				}
				catch (Exception localException1) {}
			}
		}
	}

	/**
	 * Alters one column's definition to the source column's type while keeping the cached column's
	 * name. VARCHAR length is the source size times the multiplier. For DECIMAL, a larger cached
	 * precision or scale is kept. Example: cached (18,4) and source (10,6) give length 18, and the
	 * scale stays as TableUtil.toColumnInfo set it from the source.
	 */
	protected void changeColumnType(TableReference table, ColumnInfo2 oldColumn, ColumnInfo2 newColumn, int multiplier) throws Exception
	{
		if(table != null && oldColumn != null && newColumn != null)
		{
			CloneableArrayList specs = new CloneableArrayList();
			ColumnInfo2 spec = TableUtil.toColumnInfo(newColumn);
			spec.name = oldColumn.getName();

			if(newColumn.getType() == Types.VARCHAR)
			{
				spec.length = "" + newColumn.getSize() * multiplier;
			}
			else if(newColumn.getType() == Types.DECIMAL)
			{
				if(oldColumn.getPrecision() > newColumn.getPrecision())
				{
					spec.length = "" + oldColumn.getPrecision();
				}

				if(oldColumn.getScale() > newColumn.getScale())
				{
					spec.scale = "" + oldColumn.getScale();
				}
			}
			specs.add(spec);

			//change operation
			AlterColumnStatement action = new AlterColumnStatement(specs);

			AlterTableNode node = new AlterTableNode(null);
			node.setTable(table);
			node.setAlterColumn(action);

			QueryBuilder qb = QueryBuilder.createDefault();
			qb.append(node);

			DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.build()), 1);

			logQuery(logger, 4, meta.getQuery(), null);

			CdcReader handle = null;
			ResultSet2 cursor = null;
			try
			{
				handle = this.provider.prepareQuery(meta);
				cursor = this.provider.executeStatement(handle, new ParamList(), 0);
			}
			finally
			{
				if (cursor != null) {
					try {
						cursor.close();
					}
					catch (Exception localException) {}
				}
				if (handle != null) {
					try {
						handle.close();
					}
					catch (Exception localException1) {}
				}
			}
		}
		else
			throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
	}

	/**
	 * Renames the column from the cached name to the source label with the default builder; unlike
	 * the other DDL helpers it does not log the query.
	 */
	protected void renameColumn(TableReference table, ColumnInfo2 oldColumn, ColumnInfo2 newColumn) throws Exception
	{
		if(table == null || oldColumn == null || newColumn == null)
		{
			throw new Exception("Lack of the table name or the column information for changing column name.");
		}

		ParameterExpression oldRef = new ParameterExpression(oldColumn.getName());
		ParameterExpression newRef = new ParameterExpression(newColumn.getLabel());
		RenameColumnAction rename = new RenameColumnAction(oldRef, newRef);

		AlterTableNode node = new AlterTableNode(null);
		node.setTable(table);
		node.setRename(rename);

		QueryBuilder qb = QueryBuilder.createDefault();
		qb.append(node);

		DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.build()), 1);

		CdcReader handle = null;
		ResultSet2 cursor = null;
		try
		{
			handle = this.provider.prepareQuery(meta);
			cursor = this.provider.executeStatement(handle, new ParamList(), 0);
		}
		finally
		{
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception localException) {}
			}
			if (handle != null) {
				try {
					handle.close();
				}
				catch (Exception localException1) {}
			}
		}
	}

	/**
	 * Builds a DROP COLUMN using a bare column spec holding only the name; a null table or blank
	 * name throws before any statement is built.
	 */
	protected void dropColumn(TableReference table, ColumnInfo2 column) throws Exception
	{
		String columnName = column.getName();
		if(table == null || StringUtils2.isBlank(columnName))
		{
			throw new Exception("Lack of the table name or the column name for dropping column.");
		}
		ColumnInfo2 spec = new ColumnInfo2();
		CloneableArrayList specs = new CloneableArrayList();
		specs.add(spec);
		spec.name = columnName;

		DropColumnCommand cmd = new DropColumnCommand(specs, false);
		AlterTableNode node = new AlterTableNode(false, cmd);
		node.setTable(table);

		QueryBuilder qb = QueryBuilder.create("Sqlite");
		DataMetadata meta = new DataMetadata(ParsedStatement.parse(qb.render(node)), 1);
		logQuery(logger, 4, meta.getQuery(), null);

		CdcReader handle = null;
		ResultSet2 cursor = null;
		try
		{
			handle = this.provider.prepareQuery(meta);
			cursor = this.provider.executeStatement(handle, new ParamList(), 0);
		}
		finally
		{
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception localException) {}
			}
			if (handle != null) {
				try {
					handle.close();
				}
				catch (Exception localException1) {}
			}
		}
	}

	/**
	 * Picks the executor action for mode-flag-2 transfers. History mode always uses MODE_ONE. Only
	 * MODE_ONE and MODE_TWO are reconsidered; any other action is returned unchanged.
	 */
	private int resolveAction(Logger3 logger, TableReference table, CacheState state, int action, TableTransferSettings settings)
	{
		if(settings.historyMode)
		{
			return TableSyncTask.MODE_ONE;
		}
		if(action == TableSyncTask.MODE_ONE || action == TableSyncTask.MODE_TWO)
		{
			// A table created or truncated in this run starts empty, so insert-only (MODE_THREE)
			// is used unless forceAction is set.
			if((state.tableCreated || state.truncated) && !settings.forceAction)
			{
				return TableSyncTask.MODE_THREE;
			}

			boolean hasPrimaryKey = false;
			ColumnInfo2[] stateColumns = state.columns;
			for(ColumnInfo2 column : stateColumns)
			{
				if(column.isPrimaryKey())
				{
					hasPrimaryKey = true;
					break;
				}
			}

			// Without a primary key in the resolved columns, a non-cached provider capability and
			// key-lookup columns (keyLookupMode 1), rows cannot be matched, so the action drops to
			// insert-only.
			if(!hasPrimaryKey && !provider.capabilities.cached && !(settings.keyLookupMode == 1
				&& settings.keyColumns != null && settings.keyColumns.length > 0))
			{
				if(logger != null)
				{
					logger.log(5,
						"[" + provider.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ",
						"Optimize the action to Insert Only since there's no primary key found in the table '" +
							table.quoteWith('[', ']') + "'", "SQL ", "Transc");
				}
				return TableSyncTask.MODE_THREE;
			}

			// With sync enabled and a way to match rows, MODE_SIX is used in place of MODE_ONE or
			// MODE_TWO.
			if(settings.syncEnabled)
			{
				return TableSyncTask.MODE_SIX;
			}
			return action;
		}
		return action;
	}

	/**
	 * Splits columns into added (source only), changed (matched with nonzero flags) and removed
	 * (cached only). Matching uses the label first, then the name, with settings.caseSensitive.
	 * Each matched cached column is taken out of the remaining list, which becomes the removed
	 * set.
	 */
	private SchemaDiff diffColumns(ColumnInfo2[] columns, ColumnInfo2[] cached, TableTransferSettings settings) throws Exception
	{
		List added = new ArrayList();
		List changed = new ArrayList();
		ColumnInfoList remaining = new ColumnInfoList(cached);

		for(ColumnInfo2 column : columns)
		{
			// Try matching by label first, then by name
			int index = TableBuilder.findColumnIndex(cached, column.getLabel(), settings.caseSensitive);
			if(index == -1)
			{
				index = TableBuilder.findColumnIndex(cached, column.getName(), settings.caseSensitive);
			}

			if(index > -1)
			{
				ColumnInfo2 match = cached[index];
				ColumnDiff diff = this.compareColumns(column, match, settings);

				remaining.removeColumn(match);
				if(diff.flags > MODE_NONE)
				{
					changed.add(diff);
				}
			}
			else
			{
				added.add(column);
			}
		}

		SchemaDiff result = new SchemaDiff();
		result.addedColumns = (ColumnInfo2[])added.toArray(new ColumnInfo2[added.size()]);
		result.changedColumns = (ColumnDiff[])changed.toArray(new ColumnDiff[changed.size()]);
		result.removedColumns = remaining.buildNameIndex();
		return result;
	}

	/**
	 * True only when type1 sits after type2 in the ordered list, i.e. type1 is wider; a type
	 * missing from the list has index -1 and so always compares as narrower.
	 */
	private boolean isWiderThan(int type1, int type2, List<Integer> list)
	{
		if(list.indexOf(type1) > list.indexOf(type2))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns 2 (type change) only when both types are in the same family and the source type is
	 * wider than the cached one, e.g. source BIGINT (-5) against cached INTEGER (4). Narrowing,
	 * equal types and mixed families return 0, so no type alteration is triggered for them.
	 */
	protected int compareTypes(ColumnInfo2 column1, ColumnInfo2 column2)
	{
		int type1 = column1.getType();
		int type2 = column2.getType();

		if(this.intTypes == null)
		{
			this.intTypes = new ArrayList();
			this.intTypes.add(-6); //byte
			this.intTypes.add(5);  //short
			this.intTypes.add(4);  //integer
			this.intTypes.add(-5); //long
		}

		if(this.floatTypes == null)
		{
			this.floatTypes = new ArrayList();
			this.floatTypes.add(6); //float
			this.floatTypes.add(8); //double
		}

		if(type1 != type2)
		{
			if(this.intTypes.contains(type1) && this.intTypes.contains(type2))
			{
				if(isWiderThan(type1, type2, this.intTypes))
				{
					return 2;
				}
			}
			else if(this.floatTypes.contains(type1) && this.floatTypes.contains(type2))
			{
				if(isWiderThan(type1, type2, this.floatTypes))
				{
					return 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns 1 (size change) only when both types match and the source needs more room. FLOAT and
	 * DOUBLE compare precision, DECIMAL precision or scale, VARCHAR the source size against the
	 * cached size divided by the multiplier, so multiplier must be nonzero. Example: cached 150,
	 * multiplier 3 gives 50; a source size of 60 returns 1. Source size -1 never triggers.
	 */
	protected int compareSizes(ColumnInfo2 column1, ColumnInfo2 column2, int multiplier)
	{
		int type1 = column1.getType();
		int type2 = column2.getType();

		if(type1 == type2)
		{
			switch(type1)
			{
				case 6:
				case 8:
					if(column1.getPrecision() > column2.getPrecision())
					{
						return 1;
					}
					break;
				case 3:
					if(column1.getPrecision() > column2.getPrecision() || column1.getScale() > column2.getScale())
					{
						return 1;
					}
					break;
				case 12:
					if(column1.getSize() != -1 && column1.getSize() > column2.getSize() / multiplier)
					{
						return 1;
					}
					break;
				default:
					break;
			}
		}
		return 0;
	}

	protected ColumnDiff compareColumns(ColumnInfo2 column1, ColumnInfo2 column2, TableTransferSettings settings)
	{
		int flags = 0;
		String name1 = column1.getName();
		String label1 = column1.getLabel();
		String name2 = column2.getName();

		// Flag 4 marks an aliased column: its name matches the cached name but its label does not,
		// so the cached column should be renamed to the label.
		if(!TableBuilder.namesMatch(label1, name2, settings.caseSensitive) && TableBuilder.namesMatch(name1, name2, settings.caseSensitive))
		{
			flags |= 4;
		}

		// The three checks set different bits (4, 2, 1), so OR-ing keeps every detected change.
		int combined = flags | compareTypes(column1, column2) | compareSizes(column1, column2, settings.sizeMultiplier);
		return new ColumnDiff(column1, column2, combined);
	}

	/**
	 * Copies each column with its label used as both name and label, and its raw label as both raw
	 * name and raw label; a null label falls back to the name and a null raw label to the raw
	 * name.
	 */
	private ColumnInfo2[] copyColumns(ColumnInfo2[] columns)
	{
		ColumnInfo2[] result = new ColumnInfo2[columns.length];
		for(int i = 0; i < columns.length; i++)
		{
			ColumnInfo2 column = columns[i];
			String label = column.getLabel() == null ? column.getName() : column.getLabel();
			String rawLabel = column.getRawLabel() == null ? column.getRawName() : column.getRawLabel();

			result[i] = ColumnInfo2.copyWith(column, column.getCatalog(), column.getSchema(), column.getTable(), rawLabel, rawLabel,
				label, label, column.getType(), column.getTypeName(), column.getSize(), column.getPrecision(), column.getScale(),
				column.getRadix(), column.getNullability(), column.isSearchable(), column.isSigned(), column.isReadOnly(),
				column.isPrimaryKey(), column.isAutoIncrement(), column.getDefaultValue(), column.getRemarks());
		}
		return result;
	}

	protected void log(int level, String category, String message, String[] args)
	{
		if(logger != null)
		{
			logger.log(level, category, message, args);
		}
	}

	/**
	 * Formats parameters as comma-separated name='value' pairs, naming unnamed ones p1, p2 and so
	 * on by position. A null value is written as 'NULL'. Example: two unnamed params 5 and null
	 * give p1='5',p2='NULL'. A null list yields an empty string.
	 */
	protected static String buildArgsString(ParamList params)
	{
		StringBuffer buffer = new StringBuffer();
		if(params != null)
		{
			int i = 1;
			for(ColumnValue param : params)
			{
				if(buffer.length() > 0)
				{
					buffer.append(",");
				}
				String name = param.getName() == null ? "p" + i : param.getName();
				String value = param.formatDefault();
				if(value == null)
				{
					value = "NULL";
				}
				buffer.append(name).append("=").append("'").append(value).append("'");
				i++;
			}
		}
		return buffer.toString();
	}

	protected void logQuery(Logger3 logger, int level, ParsedStatement query, ParamList params)
	{
		// Nothing is logged without a logger or statement; the Args part is appended only when
		// there are parameters to show.
		if(logger != null && query != null)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(LogMessages.format("Executing cache query: [{0}]", new Object[] { query.getSql() }));
			String args = buildArgsString(params);
			if(!StringUtils2.isBlank(args))
			{
				buffer.append(" ").append(LogMessages.format("Args: [{0}].", new Object[] { args }));
			}
			logger.log(level,
				"[" + provider.getVersion() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ",
				buffer.toString(), "META", "Cache ");
		}
	}

	/**
	 * With mode flag 2 the executor follows the requested mode, and unknown modes throw. With only
	 * mode flag 4 the mode is ignored: SoftDeleteQuery outside history mode, BaseWriter inside it.
	 * Neither flag throws.
	 */
	private AbstractBulkExecutor createTransfer(TableTransferSettings settings, int mode)
		throws Exception
	{
		if(settings.hasModeFlag(MODE_TWO))
		{
			switch(mode)
			{
				case TableSyncTask.MODE_ONE:
					return new BaseWriter(provider, this.logger, this.transferMode);
				case TableSyncTask.MODE_TWO:
					return new BatchWriter(provider, this.logger, this.transferMode);
				case TableSyncTask.MODE_THREE:
					return new BulkCopyInsertStatement(provider, this.logger, this.transferMode);
				case TableSyncTask.MODE_FOUR:
					return new MergeWriter(provider, this.logger, this.transferMode);
				case TableSyncTask.MODE_FIVE:
					return new ParameterizedUpdateExecutor(provider, this.logger, this.transferMode);
				case TableSyncTask.MODE_SIX:
					return new BulkWriter(provider, this.logger, this.transferMode);
				default:
					throw new Exception("Unable the transfer rows because the 'Bulk Write Mode' is not supported.");
			}
		}
		else if(settings.hasModeFlag(MODE_FOUR))
		{
			if(!settings.historyMode)
			{
				return new SoftDeleteQuery(provider, this.logger, this.transferMode);
			}
			return new BaseWriter(provider, this.logger, this.transferMode);
		}
		throw new Exception("Unable the transfer rows because the 'Bulk Transfer Action' is not supported.");
	}

	/**
	 * Computes the cache columns the merge action will use, without running any DDL. It applies
	 * the same state-flag rules as alterSchema to an in-memory copy of the cached list. An empty
	 * cache, or mode flag 1 with state flag 1, returns copies of the source columns.
	 */
	private ColumnInfo2[] mergeColumns(ColumnInfo2[] columns, ColumnInfo2[] cached, TableTransferSettings settings)
		throws Exception
	{
		if(cached == null || cached.length == 0)
		{
			return this.copyColumns(columns);
		}

		if(settings.hasModeFlag(TableSyncTask.MODE_ONE) && settings.hasStateFlag(1))
		{
			return this.copyColumns(columns);
		}

		SchemaDiff diff = this.diffColumns(columns, cached, settings);
		ColumnInfoList queryStats = new ColumnInfoList(cached);
		// Added columns are appended at the end of the cached list, and throw without state flag
		// 2, as in alterSchema.
		for(ColumnInfo2 added : diff.addedColumns)
		{
			if(!settings.hasStateFlag(2))
			{
				throw ErrorFactory.formatError("", "Unable to cache data. The table schema has been modified.", new Object[0]);
			}
			queryStats.add(added);
		}

		for(ColumnDiff change : diff.changedColumns)
		{
			// Flag 4 replaces the matched entry with a copy of the cached column; without state
			// flag 8 the loop continues, which also skips any type or size update for that column.
			if(change.hasFlag(4))
			{
				if(!settings.hasStateFlag(8))
				{
					continue;
				}
				ColumnInfo2 rightColumn = change.rightColumn;
				int index = queryStats.findIndex(rightColumn);
				if(index > -1)
				{
					queryStats.set(index,
						ColumnInfo2.copyWith(rightColumn, rightColumn.getCatalog(), rightColumn.getSchema(), rightColumn.getTable(),
							rightColumn.getRawName(), rightColumn.getRawLabel(), rightColumn.getName(), rightColumn.getLabel(),
							rightColumn.getType(), rightColumn.getTypeName(), rightColumn.getSize(), rightColumn.getPrecision(),
							rightColumn.getScale(), rightColumn.getRadix(), rightColumn.getNullability(),
							rightColumn.isSearchable(), rightColumn.isSigned(), rightColumn.isReadOnly(),
							rightColumn.isPrimaryKey(), rightColumn.isAutoIncrement(), rightColumn.getDefaultValue(),
							rightColumn.getRemarks()));
				}
			}

			int newSize;
			// VARCHAR sizes are scaled by the multiplier, e.g. size 40 with multiplier 2 gives 80;
			// other types keep the source size.
			if(change.leftColumn.getType() == Types.VARCHAR)
			{
				newSize = change.leftColumn.getSize() * settings.sizeMultiplier;
			}
			else
			{
				newSize = change.leftColumn.getSize();
			}

			// A type change replaces type, type name, size, precision and scale with the source
			// values but keeps the cached name and other attributes; a size-only change replaces
			// just the size.
			if(change.hasFlag(2))
			{
				if(settings.hasStateFlag(32))
				{
					ColumnInfo2 rightColumn = change.rightColumn;
					int index = queryStats.findIndex(rightColumn);
					if(index > -1)
					{
						queryStats.set(index,
							ColumnInfo2.copyWith(rightColumn, rightColumn.getCatalog(), rightColumn.getSchema(), rightColumn.getTable(),
								rightColumn.getRawName(), rightColumn.getRawLabel(), rightColumn.getName(), rightColumn.getLabel(),
								change.leftColumn.getType(), change.leftColumn.getTypeName(), newSize,
								change.leftColumn.getPrecision(), change.leftColumn.getScale(), rightColumn.getRadix(),
								rightColumn.getNullability(), rightColumn.isSearchable(), rightColumn.isSigned(),
								rightColumn.isReadOnly(), rightColumn.isPrimaryKey(), rightColumn.isAutoIncrement(),
								rightColumn.getDefaultValue(), rightColumn.getRemarks()));
					}
				}
			}
			else if(change.hasFlag(1))
			{
				if(settings.hasStateFlag(16))
				{
					ColumnInfo2 rightColumn = change.rightColumn;
					int index = queryStats.findIndex(rightColumn);
					if(index > -1)
					{
						queryStats.set(index,
							ColumnInfo2.copyWith(rightColumn, rightColumn.getCatalog(), rightColumn.getSchema(), rightColumn.getTable(),
								rightColumn.getRawName(), rightColumn.getRawLabel(), rightColumn.getName(), rightColumn.getLabel(),
								rightColumn.getType(), rightColumn.getTypeName(), newSize, rightColumn.getPrecision(),
								rightColumn.getScale(), rightColumn.getRadix(), rightColumn.getNullability(),
								rightColumn.isSearchable(), rightColumn.isSigned(), rightColumn.isReadOnly(),
								rightColumn.isPrimaryKey(), rightColumn.isAutoIncrement(), rightColumn.getDefaultValue(),
								rightColumn.getRemarks()));
					}
				}
			}
		}

		for(ColumnInfo2 removed : diff.removedColumns)
		{
			if(settings.hasStateFlag(4))
			{
				queryStats.removeColumn(removed);
			}
		}
		return queryStats.buildNameIndex();
	}

	/**
	 * True if any column is named one of the three _cdatasync marker names, which marks a table
	 * written in history mode.
	 */
	private boolean hasSyncMarkers(ColumnInfo2[] columns)
	{
		for(int i = 0; i < columns.length; i++)
		{
			String name = columns[i].getName();
			if(StringUtils2.matchesName(name, "_cdatasync_start") ||
				StringUtils2.matchesName(name, "_cdatasync_end") ||
				StringUtils2.matchesName(name, "_cdatasync_active"))
			{
				return true;
			}
		}
		return false;
	}

	/**
    Stores the cached state on column information and backup information
    */
	class CacheState
	{
		/**
		 * Backup prepared before dropping or truncating; execute2 drops its table when the state
		 * is discarded, and executeTransfer hands it the table on failure.
		 */
		public AbstractBackupTask backup = null;
		public ColumnInfo2[] columns = null;
		/**
		 * For each source column in cursor order, the index of its target in columns, or -1 when
		 * it has none.
		 */
		public Integer[] columnMap = null;
		public boolean tableExists = false;
		/**
		 * tableCreated and truncated record that the table started empty in this run;
		 * resolveAction then switches to insert-only.
		 */
		public boolean tableCreated = false;
		public boolean truncated = false;

		public CacheState()
		{
		}
	}

	/**
	 * Result of diffColumns: source-only, cache-only and changed columns.
	 */
	class SchemaDiff
	{
		public ColumnInfo2[] addedColumns;
		public ColumnInfo2[] removedColumns;
		public ColumnDiff[] changedColumns;
	}

	/**
	 * A column found on both sides whose definition changed: the source column (left), the cached
	 * column (right) and the change bits (1 size, 2 type, 4 renamed by alias).
	 */
	class ColumnDiff
	{
		public ColumnInfo2 leftColumn;
		public ColumnInfo2 rightColumn;
		public int flags;

		public ColumnDiff(ColumnInfo2 leftColumn, ColumnInfo2 rightColumn, int flags)
		{
			this.leftColumn = leftColumn;
			this.rightColumn = rightColumn;
			this.flags = flags;
		}

		public boolean hasFlag(int flag)
		{
			return (this.flags & flag) != 0;
		}
	}
}
