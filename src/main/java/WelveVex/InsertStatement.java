package WelveVex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An insert query executor.
 *
 */
class InsertStatement extends BaseStatement2 {

	/** No optimization.
	 */
	public static final int NONE = 0;
	
	/** Use bulk insert.
	 */
	public static final int BULK = 1;
	
	/** Execute each row as a single statement.
	 */
	public static final int MULTIPLE = 2;
	
	/** Use the batch update manager.
	 */
	public static final int BATCH_MANAGER = 3;

	/** The action that the this executor performs when executes the insert statement. */
	protected int insertMode;
	
	/** The columns to be inserted. */
	protected ColumnInfo2[] columns;
	
	/** Indicates if the parameters of a row are cleared once the row has been added to the batch. */
protected boolean preBuildBatchParameters = false;

	/** Cached null type.
	 */
	protected int cachedNullType = 0;
	
	/** Indicates if the connection allow insert rows to a table without create the table.
	 */
	protected boolean supportsInsertWithoutCreate = false;

	/** Creates a <code>InsertStatement</code> instance.
	 */
	public InsertStatement() {
		this.insertMode = NONE;
	}

	@Override
	public void computeQueryKey() {
		super.computeQueryKey();
		
		// Read on every key computation, so changes to these connection properties take effect on
		// the next statement; the pre-build flag is only ever set here, never cleared.
		supportsInsertWithoutCreate = connection.getBoolean(ConnectorProperty.SupportInsertWithoutCreateTable, false);
		if (StringUtils2.contains(connection.getStringArrayOption(ConnectorProperty.OptimizationEtc, (String[]) null), "PreBuildBatchParameters"))
			preBuildBatchParameters = true;
	}

	@Override
	public void close() 
		throws Exception {
		// Remove the insert source table if required.
		if (this.hasInsertSource() && closeOnCompletion) {
			// Drops the insert source table only when the statement closes on completion; a source
			// that no longer exists is skipped, so closing twice does not fail.
			BulkRowsManager br = connection.getBulkRowsManager();
			TableReference source = this.getInsertSource();
			
			if (source != null) {
				if (br.tableExists(source)) br.dropTable(source);
			}
		}
		
		// The superclass close runs after the source table is dropped, so the connection is still
		// usable for the drop.
		super.close();
	}
	
	public int getInsertMode() {
		return insertMode;
	}

	@Override
	protected ResultSet2 executeQuery() 
		throws Exception {
		// Any value other than NONE, BULK or BATCH_MANAGER falls through to row-by-row execution.
		if (insertMode == NONE)
			return this.executeSingleRow();
		else if (insertMode == BULK)
			return this.executeBulk();
		else if (insertMode == BATCH_MANAGER)
			return this.executeBatchManager();
		else // if (insertMode == MULTIPLE)
			return this.executeMultiple();
	}
	
	protected ResultSet2 executeSingleRow() 
		throws Exception {
		ConnectionFacade factory = getFactory();
		ResultSet2 result = null;
		
		try {
			// Reuses the prepared statement only when both it and a result cursor exist; otherwise
			// the key is recomputed before preparing, so the statement matches the current query.
			if (preparedStatement != null && resultCursor != null){
				result = factory.executeStatement(preparedStatement, this.parameters, flags);
			}
			else {
				queryKey = computeKey();
				preparedStatement = createStatement(factory, new DataMetadata(query, maxRows, null, getStatementName()));
				
				result = factory.executeStatement(preparedStatement, this.parameters, flags);
		    }
    	} catch (Exception e) {
    		// On failure, one row is written to the last-result table: success "false", the error
    		// text in the third slot and "0" affected rows, padded with nulls up to the table's
    		// column count so its shape matches the success rows.
    		if (connection.getOption("UpdateLastResultInfo", false)) {
    			if (!hasInsertSource()) {
    				BulkRowsManager br = connection.getBulkRowsManager();
	    			this.clearResultBuffer();
	    			
	    			int cc = br.getColumns().size();
	    			
	    			Vector row = new Vector();
	    			row.add("false");
	    			row.add(null);
	    			row.add(StringUtils2.describe(e));
	    			row.add(null);
	    			row.add("0");
	    			while (row.size() < cc)
	    				row.add(null);
	    			
	    			br.addRows(BulkRowsManager.LAST_RESULT_INFO_TABLE, row);
    			}
    		}
    		
    		// The original exception is always rethrown after recording; recording does not
    		// swallow it.
    		throw e;
			
    	} finally {
    		// Runs on both success and failure, so the insert source is dropped even when
    		// execution throws.
    		if (closeOnCompletion && hasInsertSource()) {
    			BulkRowsManager br = connection.getBulkRowsManager();
    			TableReference source = this.getInsertSource();
    			
    			if (source != null) {
	    			if (br.tableExists(source)) br.dropTable(source);
    			}
    		}
    	}

    	// Release the result if refreshing the cache fails.
    	try {
    		// The cache refresh happens only after a successful execution; if it throws, the open
    		// result is closed before rethrowing, so it is not leaked.
    		refreshCache();
    		return result;
    	} catch (Exception dex) {
			if (result != null)
	    		try { result.close(); } catch (Exception rex) {}
    		
	    	throw dex;
    	}
	}
	
	@Override
	protected void startTiming()
	throws Exception {
		// With an insert source, the last-result table is emptied or created before timing starts,
		// so results from earlier runs are not mixed in.
		if (hasInsertSource()) this.clearResultBuffer();
		
		super.startTiming();
	}
	
	@Override
	protected void preprocess() 
		throws Exception {
		// Pass-through connections skip binding, rewrites, view and read-only checks, and mode
		// selection; the mode then stays at its current value, NONE unless it was set earlier.
		if (!connection.isQueryPassthrough()) {
			bindValues();
	
			// Recompute the key if the rewrites changed the query.
			if (applyRewrites())
				queryKey = computeKey();
			
			if (bindParameters)
			    checkNotView();
		
			if (connection.getBoolean(ConnectorProperty.ValidateInsertColumns, false))
				InsertStatement.checkReadOnlyColumns(query.asInsert(), getColumns(getMetadataProvider()));
			
			if (!hasInsertSource()) {
				// An explicit behavior property wins over automatic choice; an unrecognized value
				// leaves the previous mode unchanged.
				if (!StringUtils2.isEmpty(connection.getString(ConnectorProperty.InsertOptimizationBehavior))) {
					String mode = connection.getString(ConnectorProperty.InsertOptimizationBehavior);
					
					if (StringUtils2.equalsIgnoreCase(mode, "NONE"))
						insertMode = NONE;
					else if (StringUtils2.equalsIgnoreCase(mode, "BULK"))
						insertMode = BULK;
					else if (StringUtils2.equalsIgnoreCase(mode, "MULTIPLE"))
						insertMode = MULTIPLE;
					else if (StringUtils2.equalsIgnoreCase(mode, "BATCH_MANAGER"))
						insertMode = BATCH_MANAGER;
				} else {
					// Mode selection is skipped entirely when the insert has a table or view
					// source.
					insertMode = chooseInsertMode(this.getMetadataProvider(), query.getNode());
				}
			}
		}
	}

	@Override
	protected void initialize() 
		throws Exception {
		// The read-only and operation checks run after superclass initialization, so connection
		// state is available before any rejection.
		super.initialize();
		
		// Check if it's read-only data source
		if (connection.getOption("readonly", false) && !connection.isQueryPassthrough())
			throw Messages3.createException("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
	
		// Check if the provider allows the insert operation
		if (finished && !connection.hasPermission(2) && query.asInsert() != null)
			throw Messages3.createException("InsertStatement", "The provider does not allow the \"{0}\" operation.",
				new Object[] { "INSERT" });
		
		// Check if batch operations are supported
		if (!connection.isQueryPassthrough() && hasInsertSource() && !isBatchMode())
			throw Messages3.createException("", Messages3.localize("Batch operations are not supported."), new Object[0]);
	}
	
	@Override
	protected ResultSet2 wrapWithTrace(ResultSet2 result) 
		throws Exception {
		result = super.wrapWithTrace(result);
		
		ExecutionResult execResult = connection.getExecutionResult();
		// The raw result is recorded in the execution result before it is converted and closed
		// below.
		execResult.setRequest(queryKey, query, result);
		
		// If UpdateLastResultInfo is true, record the result info of each row
		if (connection.getOption("UpdateLastResultInfo", false)){
			if (!hasInsertSource()) {
				this.clearResultBuffer();
				
				BulkRowsManager br = connection.getBulkRowsManager();
				List rows = execResult.getRows();
				for (int i = 0; i < rows.size(); i++) {
					MetadataTable row = (MetadataTable) rows.get(i);
					Vector values = new Vector();
					
					values.add("true");
					values.add(null);
					values.add(null);
					values.add(null);
					values.add(execResult.getRowCount() + "");
					
					List columns = br.getColumns();
					// The first five slots hold the fixed status fields, so per-row values start
					// at column index 5; for example, a table with 7 columns adds 2 raw values per
					// row.
					for (int j = 5; j < columns.size(); j++) {
						values.add(row.getRaw(((ColumnInfo2) columns.get(j)).getName()));
					}
					
					br.addRows(BulkRowsManager.LAST_RESULT_INFO_TABLE, values);
				}
			}
		} 
		
		// Convert to an update result.
		int count;
		try {
			// The source result is always closed, even if reading the count fails; only the count
			// survives, wrapped in a fresh update result.
			count = result.getUpdateCount();
		} finally {
			result.close();
		}
		
		return (new UpdateResult(connection, null)).fetchCount(count).getResultSet();
	}

	////////////////////////////////////////////////////////////////////////
	// Implementation of the sql rewriter
	
	@Override
	public boolean applyRewrites() 
		throws Exception {
		// Apply converter
		if (!connection.isQueryPassthrough()) {
			DataTypeConverter converter = new DataTypeConverter(connection);
			
			// Optionally normalize BIT(1) as boolean data type
			if (connection.getOption("AllowNormalizeBitAsBool", false))
				converter.setColumnInfos(getColumns(getMetadataProvider()));
			
			if (converter.convert(query))
				this.setQueryAndBind(query);
		}
			
		// Apply syntax normalization
		NormalizationOptionSet context = NormalizationOptionSet.create(this.shouldCache() ? (String []) connectionProperties.get(ConnectorProperty.NormalizationOptions) : NormalizationOptionSet.DEFAULT_OPTIONS);
		this.normalizeWith(query, context);
		
		// A non-short-circuit OR, so the superclass rewrites always run, even when normalization
		// already modified the query.
		return context.isModified() | super.applyRewrites();
	}
	
	////////////////////////////////////////////////////////////////////////
	// Helper methods

	/** Check if it has a table or inline view as the insert source.
	 * 
	 * @return true if it has an insert source.
	 */
	protected boolean hasInsertSource() {
		return query != null && query.asInsert() != null && query.asInsert().getSource() != null;
	}
	
	/** Obtain the identifier of the table or view providing source data for the insert operation, if present
	 * @return identifier of insert source
	 */
	protected TableReference getInsertSource() {
		if (query != null && query.asInsert() != null && query.asInsert().getSource() != null)
			return query.asInsert().getSource().getParent();
		else
			return null;
	}
	
	/** Check if the current query operates under the batch mode.
	 * @return true if the current query is in the batch mode
	 */
	protected boolean isBatchMode() {
		return StringUtils2.equalsIgnoreCase("General", connection.getString(ConnectorProperty.BatchOperationMode)) ||
		  StringUtils2.contains(connection.getBulkOperations(query.getNode()), "BULK_INSERT");
	}
	
	/** Construct the insert select sql, in which the column names will be quoted.
	 *
	 * @param columns the columns of the insert table.
	 * @param ci the column metadata (not used)
	 * @return sql 
	 * @exception Exception for any error.
	 */
	protected String buildInsertSelectSql(CloneableArrayList<NamedNode> columns, ColumnInfo2 [] ci) 
		throws Exception {
		QueryBuilder builder = QueryBuilder.createDefault();
		String names = builder.quoteColumnNames(columns);
		StringBuilder sql = new StringBuilder();
		// Reads the same columns, in the same order, from the bulk table derived from the target
		// key; for example, columns (a, b) give INSERT INTO target (a, b) SELECT a, b FROM the
		// bulk table.
		sql.append("INSERT INTO ").append(builder.quoteTable(queryKey)).append(" (").
			append(names).append(") ").
			append("SELECT ").append(names).append(" FROM " + builder.quoteTable(BulkRowsManager.getBulkTable(queryKey)));
		
		return sql.toString();
	}
	
	/** Choose the insert mode based on the statement.
	 * 
	 * @return insert mode
	 */
	protected int chooseInsertMode(Criteria metaProvider, StatementNode query) 
		throws Exception {
		// Single-row VALUES always run as one statement; a "General" batch operation mode takes
		// precedence over the statement's BULK_INSERT option.
		if (query instanceof InsertStatement2) {
			if (((InsertStatement2) query).getValues().size() <= 1) {
				return InsertStatement.NONE;
			} else if (StringUtils2.equalsIgnoreCase("General", connection.getString(ConnectorProperty.BatchOperationMode))) {
				return InsertStatement.BATCH_MANAGER;
			} else {
				if (isBatchMode()) {
					return InsertStatement.BULK;
				} else {
					return InsertStatement.MULTIPLE;
				}
			}
		}
		return InsertStatement.NONE;
	}
	
	/**
	 * Determine if statement applies to a view (determined via metadata).
	 * If so (and the AllowUpdateView property is not set) throw an exception.
	 * @throws java.lang.Exception
	 */
	protected void checkNotView() 
		throws Exception{
	    //Check if query can update views via <code>AllowUpdateView</code> property    
	    if (connection.isOptionEnabled(ConnectorProperty.AllowUpdateView))
		    return;
	    // With no resolved table key, the view check is skipped without error.
	    if((queryKey!=null)){
		    TableInfo2 [] views=this.getViewDescriptors(this.getMetadataProvider());
		    if (views!=null && views.length>0){
		        throw Messages3.createException("Statement", "Views cannot be inserted, updated or deleted.", new Object[0]);
		    }
	    }	    
	}

	/**
	 * Get the Cached Null Type used for binding NULL 'values'
	 * @return <code>int</code> : the null type
	 */
	protected int getCachedNullType(){
		// Zero marks an unset cache, so if the helper itself returned 0, it would be queried again
		// on every call.
		if (cachedNullType==0)
			cachedNullType = BatchUpdateHelper.getNullType(connection, 1);
		return cachedNullType;
	}

	protected ColumnInfo2 [] getColumns(Criteria provider) 
		throws Exception {
		// Column metadata is fetched once and kept for the statement's lifetime, even if the query
		// key changes later.
		if (columns == null)
			columns = provider.getColumns(this.queryKey.getCatalog(), this.queryKey.getSchema(), this.queryKey.getTable());
		return columns;
	}
	
	/** Execute an SQL statement.
	 * @param query parsed statement
	 * @param params parameters
	 * @return the result set
	 * @exception Exception for any error.
	 */
	protected ResultSet2 executeStatement(ParsedStatement query, ParamList params) 
		throws Exception {
		StatementNode tree = query.getNode();
		
		// Quote column/table/field names of the sql.
		QueryBuilder builder = QueryBuilder.createDefault();
		// Names are quoted by re-parsing the quoted SQL text, so the parameter replaces the
		// caller's parsed tree from here on.
		query = ParsedStatement.parse(builder.quoteNames(tree));
				
		// Rewrite the query.
		this.normalizeQuery(query);
			
		// Bind parameters for unbound statements.
		if (params != null && params.size() > 0)
			bindQueryParameters(query, params, connectionProperties.getParameterStyle());
			
		ConnectionFacade factory = this.getFactory();
		int maxRows = this.getMaxRows();

		preparedStatement = createStatement(factory, new DataMetadata(query, maxRows, null, null));
		return factory.executeStatement(preparedStatement, params, this.getFlags());
	}
	
	protected void clearResultBuffer() 
		throws Exception {
		// Clear up the last execute result
		BulkRowsManager br = connection.getBulkRowsManager();
		if (br.tableExists(BulkRowsManager.LAST_RESULT_INFO_TABLE))
			br.clearTable(BulkRowsManager.LAST_RESULT_INFO_TABLE);
		else
			br.createResultsTable();
	}
	
	/** Execute an sql statement and count the affected rows.
	 * 
	 * @param query statement
	 * @param params the parameter list
	 * 
	 * @return the statement result
	 * @throws Exception for any error
	 */
	protected ResultSet2 executeAndCountRows(ParsedStatement query, ParamList params)
		throws Exception {
		// The buffer is cleared first, so only rows produced by this execution are counted.
		this.clearResultBuffer();
		
		// Execute the statement
		executeStatement(query, params);
		ExternalDataSource result = connection.getBulkRowsManager().openResultSet(BulkRowsManager.LAST_RESULT_INFO_TABLE);
		
		// Count the affected rows of the operation
		int count = 0;
		int idxSuccess = result.findColumn("Success");
		int idxRowCount = result.findColumn("AffectedRows");
		while (result.hasMore()) {
			// A row that succeeded but has a missing, unparsable or non-positive count still
			// counts as 1; failed rows count as 0.
			int rowCount = StringUtils2.toInt(result.getString(idxRowCount), 1);
			boolean success = StringUtils2.toBoolean(result.getString(idxSuccess), false);
			if (success)
				count += rowCount > 0 ? rowCount : 1;
		}
		
		return (new UpdateResult(connection, null)).fetchCount(count).getResultSet();
	}
	
	/** Get the view descriptors of the table.
	 *
	 * @param metaProvider meta data provider
	 */
	protected TableInfo2[] getViewDescriptors(Criteria metaProvider) throws Exception {
		if (queryKey == null) {
			return null;
		}
		
		String catalog=null;
		// An empty catalog or schema on the key falls back to the connection's value, and an empty
		// connection value becomes null.
		if(!StringUtils2.isEmpty(queryKey.getCatalog()))
			catalog=queryKey.getCatalog();
		else{
			catalog=connectionProperties.getCatalog();
			if (catalog!=null && catalog.length()==0)catalog=null;
		}
		
		String schema=null;
		if(!StringUtils2.isEmpty(queryKey.getSchema()))
			schema=queryKey.getSchema();
		else{
			
			schema=connectionProperties.getSchema();
			if (schema!=null && schema.length()==0)schema=null;
		}
		
		return metaProvider.getViews(catalog,schema,queryKey.getTable());
	}
	
	private ResultSet2 executeBatchManager() 
		throws Exception{
		RowHandler3 dataHandler = connection.createExecutor(query.getNode());
		InsertStatement2 insert = query.asInsert();
		CloneableArrayList names = insert.getColumnNames();
		int affectedRows = 0;
		
		// Get metadata for the column types
		ColumnInfo2 [] ci = null;
		// If metadata lookup fails and insert-without-create is allowed, column types are inferred
		// from the values; if that also fails, the first, original error is thrown.
		try { 
			ci = this.getColumns(this.getMetadataProvider());
		} catch (Exception ex) {
			if (supportsInsertWithoutCreate) {
				try {
					ci = this.buildColumnsFromMetadata(insert.getColumnNames()); 
				} catch (Exception x) {
					throw ex;
				}
			} else {
				throw ex;
			}
		}
		// Filter out the actually read columns
		ci = filterColumns(names, ci);
		
		// Get the rows of values
		CloneableArrayList vals = insert.getValues();
	
		// Build the parameterized insert statement
		StringBuilder insertSql = new StringBuilder();
		QueryBuilder builder = QueryBuilder.createDefault();
		insertSql.append("INSERT INTO ").append(queryKey.getQuoted()).
			append(" (").append(builder.quoteColumnNames(names)).append(") VALUES (");
		// Each column is bound by a named placeholder "@name", so parameter names must match the
		// column names exactly.
		for (int col = 0; col < names.size(); col++) {
			if (col != 0) insertSql.append(", ");
			insertSql.append("@" +((NamedNode) names.get(col)).getName());
		}
		insertSql.append(")");
		ParsedStatement query = ParsedStatement.parse(insertSql.toString());
		
		// Add each row to the batch
		int size = vals.size();
		for (int pkg = 0; pkg < size; pkg++) {
			// The capacity is the row count, not the column count, but it is only a size hint.
			ParamList params = new ParamList(size);
			AbstractTaggedValue [] valList = (AbstractTaggedValue[]) vals.get(pkg);
			for (int col = 0; col < valList.length; col++) {
				Object val = valList[col].getTagValue().getValue();
				// Assumes the filtered metadata is in the same order as the listed names; ci[col]
				// is paired with names[col] by position.
				params.add(new ColumnValue(((NamedNode) names.get(col)).getName(), ci[col].getDataType(), val));
			}
			
			dataHandler.visitWith(query, params);
			
			// Each row is nulled once handed to the batch, and the list is emptied afterwards, so
			// value arrays can be released during large batches.
			vals.set(pkg, null);
	
			if (preBuildBatchParameters)
				params.clear();
		}
		vals.clear();
		
		// Apply batch params and clean up
		try {
			int [] result = dataHandler.getIndexes2();
			
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					// The first failed batch entry aborts the sum and is rethrown; the handler is
					// still finished in the finally block.
					Exception ex = dataHandler.errorAt(i);
					if (ex != null)
						throw ex;
					else
						affectedRows += result[i];
				}
			}
		} finally {
			dataHandler.finish();
		}

		return (new UpdateResult(connection, null)).fetchCount(affectedRows).getResultSet();
	}
	
	/** Insert rows using bulk insert
	 */
	private ResultSet2 executeBulk() 
		throws Exception {
		InsertStatement2 insert = query.asInsert();
		TableReference tempSource = this.queryKey;
		
		CloneableArrayList names = insert.getColumnNames();
		BulkRowsManager bulkMgr = connection.getBulkRowsManager();
		ValueConverter2 val2ValConverter = connection.getValueConverter();

		// Get metadata for the column types
		ColumnInfo2 [] ci = null;
		try { 
			ci = this.getColumns(this.getMetadataProvider());
		} catch (Exception ex) {
			if (supportsInsertWithoutCreate) {
				try {
					ci = this.buildColumnsFromMetadata(insert.getColumnNames()); 
				} catch (Exception x) {
					throw ex;
				}
			} else {
				throw ex;
			}
		}
		
		try {
			// The target key itself names the staging table, which is always dropped and the
			// manager closed, even if loading or the final insert fails.
			bulkMgr.createTable(tempSource, filterColumns(insert.getColumnNames(), ci));
	
			// Create the data columns keys
			int colIdx = 0;
			NamedNode node = null;
			HashMap map = new HashMap();
			for (Iterator iter = names.iterator(); iter.hasNext();) {
				node = (NamedNode) iter.next();
				// Maps lower-cased column names to their positions, for example {a=0, b=1}, so
				// staged rows can be read by name regardless of case.
				map.put(node.getName().toLowerCase(), colIdx++);
			}

			CloneableArrayList vals = insert.getValues();
			
			for (int row = 0; row < vals.size(); row++) {
				Vector values = new Vector();
				AbstractTaggedValue [] valList = (AbstractTaggedValue[]) vals.get(row);
				
				for (int col = 0; col < valList.length; col++) {
					// Only value expressions are stored
					if (valList[col] instanceof ValueExpression) {
						Value tv = valList[col].getTagValue();
						if (ValueType.NULL == tv.getKind())
							values.add(BatchUpdateHelper.nullValue((Object) null, this.getCachedNullType()));
						else
							values.add(val2ValConverter.formatValue(tv.getValue()));
					}
				}
				
				// Insert one row of data into the temp table
				MetadataTable data = RowFactory.create();
				data.setFlag(true);
				data.setMap(map);
				data.setVector(values);
	
				bulkMgr.insertData(tempSource, data);
			}
			
			// Insert from the temp table and cache the result
			return executeAndCountRows(ParsedStatement.parse(this.buildInsertSelectSql(names, null)), null);
		} finally {
			bulkMgr.dropTable(tempSource);
			bulkMgr.close();
		}
	}
	
	/**
	 * Insert rows to the table one by one.
	 */
	private ResultSet2 executeMultiple() 
		throws Exception {
		InsertStatement2 insert = query.asInsert();
		CloneableArrayList names = insert.getColumnNames();

		// Get metadata for the column types
		ColumnInfo2 [] ci = null;
		try { 
			ci = this.filterColumns(names, this.getColumns(this.getMetadataProvider()));
		} catch (Exception ex) {
			if (supportsInsertWithoutCreate) {
				try {
					ci = this.buildColumnsFromMetadata(names); 
				} catch (Exception x) {
					throw ex;
				}
			} else {
				throw ex;
			}
		}

		// Get the rows of values
		CloneableArrayList vals = insert.getValues();
	
		// Build the parameterized insert statement
		StringBuilder insertSql = new StringBuilder();
		QueryBuilder builder = QueryBuilder.createDefault();
		insertSql.append("INSERT INTO ").append(queryKey.getQuoted()).
			append(" (").append(builder.quoteColumnNames(names)).append(") VALUES (");
		for (int col = 0; col < names.size(); col++) {
			if (col != 0) insertSql.append(", ");
			insertSql.append("@" +((NamedNode) names.get(col)).getName());
		}
		insertSql.append(")");
	
		// Execute each row by a single insert statement
		int affectedRows = 0;
		for (int row = 0; row < vals.size(); row++) {
			AbstractTaggedValue [] valList = (AbstractTaggedValue[]) vals.get(row);
			ParamList params = new ParamList();
			for (int col = 0; col < valList.length; col++) {
				Object val = valList[col].getTagValue().getValue();
				params.add(new ColumnValue(((NamedNode) names.get(col)).getName(), ci[col].getDataType(), val));
			}
	
			ResultSet2 result = null;
			try {
				// The SQL is re-parsed on every row because executeStatement quotes and rewrites
				// its own copy.
				result = executeStatement(ParsedStatement.parse(insertSql.toString()), params);
				affectedRows += result.getUpdateCount();
			} finally {
				if (result != null) result.close();
			}
		}
	
		return (new UpdateResult(connection, null)).fetchCount(affectedRows).getResultSet();
	}
	
	/** Filter out columns after linking the metadata and actually read columns.
	 *
	 * @param names names
	 * @param ci column metadata
	 * @return column info
	 */
	private ColumnInfo2[] filterColumns(CloneableArrayList<NamedNode> names, ColumnInfo2 [] ci) {
		ColumnInfoList filterColumn = new ColumnInfoList();
		
		// Output follows the order of the names, not of the metadata; an unmatched name is dropped
		// and a duplicate name adds the column twice.
		for (NamedNode node : names) {
			for (ColumnInfo2 column : ci) {
				if (StringUtils2.equalsIgnoreCase(node.getName(), column.getName()))
					filterColumn.add(column);
			}
		}
		
		return filterColumn.buildNameIndex(); 
	}
	
	/** Construct column metadata based on read value types.
	 * 
	 * @param names names
	 * @return column info
	 */
	private ColumnInfo2[] buildColumnsFromMetadata(CloneableArrayList<NamedNode> names) 
		throws Exception {
		ColumnInfoList columns = new ColumnInfoList();
		AbstractTypeDescriptorProvider installation = connection.getTypeProvider();
		
		for (int i = 0; i < names.size(); i++) {
			NamedNode node = names.get(i);
			Value value = node.getParent().getTagValue();
			String table = node.getNamespaceName();
			String column = node.getName();
			// Table and column names are used as both the name and its alias; the size is the
			// provider's default for the value's SQL type.
			columns.add(new ColumnInfo2(table, table, column, column, value.getSqlType(), installation.getDefaultColumnSize(value.getSqlType())));
		}
		
		return columns.buildNameIndex();
	}
	
	/** Clears the cached expiry of the inserted table; failures are only logged.
	 */
	private void refreshCache() throws DatabaseException {
		try {
			// Cache errors are logged and never thrown, so a successful insert is not reported as
			// failed.
			ExpiringKeyTracker cache = connection.getCacheConnector().getMemoryCache(false);
			if (cache != null)
				cache.clearExpiry(StringUtils2.normalize(queryKey.getTable()));
		} catch (Exception ex) {
			connection.log(LogMessages.format("Cache failed: {0}", new Object[] {StringUtils2.describe(ex)}),
						4, "META", "Cache ");
		}
	}

	private String describeResultError(MetadataTable row) 
		throws Exception {
		String errors = "";
		String success = row.getRaw("Success");
		String errorMsg = row.getRaw("ErrorMessage");
		String errorCode = row.getRaw("ErrorStatusCode");
		// Returns "" when the row succeeded without a message; a failure with no code returns
		// "FAILED", otherwise "code:message".
		if (StringUtils2.equalsIgnoreCase("false", success) || !StringUtils2.isEmpty(errorMsg))  {  
			errors = StringUtils2.isEmpty(errorCode) ? "FAILED" : errorCode + ":" + errorMsg;
		} 
		
		return errors;
	}

	/**
	 * Checks if the columns to be inserted are read-only.
	 * 
	 * @param is insert statement
	 * @param metaColumns metadata columns
	 * @throws Exception throws exception if any column is read-only
	 */
	private static void checkReadOnlyColumns(InsertStatement2 is, ColumnInfo2[] metaColumns)
			throws Exception {
		// A missing insert node or missing metadata skips validation rather than failing.
		if (is == null || metaColumns == null)
			return;
		
		for (NamedNode node : is.getColumnNames()) {
			for (ColumnInfo2 ci : metaColumns) {
				if (StringUtils2.equalsIgnoreCase(node.getName(), ci.getName()) && ci.isReadOnly()) {
					throw Messages3.createException("ReadOnlyException", "Column [{0}] could not be inserted. This column is read-only.", 
							new Object[] {node.getName()});
				}
			}
		}
	}
}
