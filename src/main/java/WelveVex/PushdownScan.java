/*
 * Runs the query for one table reference of a join against a connection and feeds its rows to the
 * join. createCursor hands each table to executePushdown, which picks an inner query by table kind
 * (pivot or unpivot, nested join, table-valued function, subquery) and runs it through
 * executeSubquery or, when no such query applies, through buildPushedResult. That method also
 * covers dummy and VALUES tables, empty-result shortcuts, sliced and vertically sliced queries,
 * locked cursors and function checks. A settings value of 2 requests the schema only. Rows are
 * then read by calling initRowIteration and then collectRows repeatedly, which share the
 * rowsPending flag.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PushdownScan extends AbstractJoinOperator {
	/**
	 * Connection for ordinary pushed queries and unmarked ParseContext subqueries; semi-joins in
	 * buildPushedResult use the context's delegate instead.
	 */
	private ConnectionFacade pushTarget;
	private ExecutionContext executionContext;
	/**
	 * Set by initRowIteration and readRowIndexAndFlag, cleared by collectRows when the result runs
	 * out; collectRows returns null while it is false.
	 */
	private boolean rowsPending = false;
	private boolean isSemiJoin;
	/**
	 * UseRSBTime option of the transaction (false by default), passed into every DecimalValue and
	 * returned by limitReached.
	 */
	private boolean useRSBTime;
	
	PushdownScan(ConnectionFacade connector, ExecutionContext context, TableReference table, 
				 JoinType joinType, CancellationToken cancellation)
	{
		super(table, joinType, cancellation);
		pushTarget = connector;
		executionContext = context;
		// Left semi-joins open their cursors in semi-join mode and execute on the context's
		// delegate connection.
		isSemiJoin = joinType == JoinType.LEFT_SEMI;
		useRSBTime = context.getTransaction().getBooleanOption(ConnectorProperty.UseRSBTime, false);
	}
	
	protected ColumnInfo2[] fetchColumns(ResultSet2 result, ResultSource source) throws Exception {
		return result.getColumns();
	}
	
	protected void closeResult(ResultSet2 result) throws Exception {
		if (result != null)
			result.close();
	}
	
	// A settings value of 2 requests the schema only
	protected ResultSet2 executePushdown(ResultSource source, TableReference table, ColumnInfo2[] columns,
										 ItemList6 row, int settings) throws Exception
	{
		// Work out the query that is pushed for the table
		String tracing = DebugFlags.enabled ? "Composing query to push into '" + pushTarget + "'" : "";
		// Stays null for pushed joins and table-valued functions, which sends them to
		// buildPushedResult.
		Query innerSelect = null;
		
		if (table.getSettings() != null) {
			// Build the internal pivot/unpivot query with the column names resolved for it
			Query openPivotQuery = source.openCursor(isSemiJoin, table, new ParamList(), executionContext.getTransaction())
										 .getRows()[0].asSelect();
			// The filter receives the column names resolved for the pivot, which are null when no
			// column search was needed.
			Query preparedPivot = source.applyFilter(openPivotQuery, table, 
										 resolvePivotColumns(openPivotQuery.getSelectList(),table,source,columns,row));

			innerSelect = preparedPivot;
			if (innerSelect != null && DebugFlags.enabled)
				tracing = "*** Construct and execute internal " + (table.getSettings().getColumn() == PivotType.PIVOT ? "pivot" : "unpivot") + " query ***\n\t" + preparedPivot;
		} else if (table.getParent() != null) {
			boolean fakeJoin = false;
			// this prefix marks a join that is pushed as a whole
			if (!StringUtils.isEmpty(table.getTable()) && table.getTable().startsWith("mj1234567890")) {
				fakeJoin = true;
			} else {
				// Other nested joins run the first select the cursor yields for the table.
				innerSelect = source.openCursor(isSemiJoin, table, new ParamList(), executionContext.getTransaction()).getRows()[0].asSelect();
			}
			if (DebugFlags.enabled)
					tracing = fakeJoin ? "*** Pushing join ***" : "*** Executing nested join ***";
		} else if (table.hasSource()) {
			// no inner query, the table-valued function is executed directly
			if (DebugFlags.enabled)
				tracing = "*** Executing TVF-query ***";
		} else {
			innerSelect = table.getNested();
			if (innerSelect != null) {
				if (DebugFlags.enabled)
					tracing = "*** Executing sub-query ***\n\t" + innerSelect;
				// An explicit schema-only request skips the analysis; otherwise a subquery whose
				// conditions show it returns no rows is downgraded to schema only.
				if (settings != 2) {
					source.analyzeConditions(table);
					if (source.expectsEmptyResult(table)) {
						settings = 2;
						if (DebugFlags.enabled)
							tracing = "*** Executing sub-query (schema-only detected) ***\n\t" + innerSelect;
					}
				}
			}
		}

		ResultSet2 rs = null;
		Exception exc = null;
		try {
			// The trace opened here is closed in the finally block, which passes DebugFlags.end
			// the exception, if any, and the result; the exception is rethrown unchanged.
			DebugFlags.begin(tracing);
			// Only select, composite-source and composite-element queries go through
			// executeSubquery; anything else, including no query at all, goes through
			// buildPushedResult.
			rs = innerSelect != null && ( innerSelect instanceof SelectQuery ||
					 	innerSelect instanceof CompositeSource ||
					 	innerSelect instanceof CompositeElement) ? executeSubquery(innerSelect, row, settings, source)
						: buildPushedResult(table, source, settings);
		} catch (Exception ex) {
			exc = ex;
			throw ex;
		} finally {
			DebugFlags.end(exc, rs);
		}
		return rs;
	}
	
	// Resolves the column names the pivot/unpivot query works with
	private String[] resolvePivotColumns(CloneableArrayList<NamedNode> outerSelectItems,
										 TableReference table, 
                                         ResultSource source,
                                         ColumnInfo2[] columns,
                                         ItemList6 row) throws Exception
	{
		// A pivot always needs the table's real columns; an unpivot needs them only when the outer
		// select list has a wildcard.
		boolean separateSearch = table.getSettings().getColumn() == PivotType.PIVOT;
		if (!separateSearch) {
            for (NamedNode item : outerSelectItems) {
                if (item instanceof WildcardSelectItem || StringUtils.equalsIgnoreCase(item.getName(), "*")) {
                    separateSearch = true;
                    break;
                }
            }
		}

		ColumnInfo2[] foundCols = null;
		if (separateSearch) {
			// Simple tables are answered from the transaction's column metadata; others are run in
			// schema-only mode.
			if (table.isSimple()) {
				foundCols = executionContext.getTransaction().getTableColumns(table.getCatalog(), 
																	  table.getSchema(), 
																	  table.getTable());
			} else {
				// Query the table without its last setting, for the schema only
				ResultSet2 rs = executePushdown(source, new TableReference(table.getCatalog(), table.getSchema(), table.getTable(),
						table.getAlias(), table.getCondition(), table.getParent(), table.getNested(), table.getSource(),
						table.getOptions(), null), columns, row, 2);
		    	foundCols = rs.getColumns();
			}
		}
	    
    	String[] inferredNames = null;
		if (foundCols != null) 
		{
			inferredNames = new String[foundCols.length];
			HashSet<String> uniqueNames = new HashSet<String>();
			for (int i=0; i < foundCols.length; i++) {
		        ColumnInfo2 inferredItem = foundCols[i];
		        // Each column is named by its alias if it has one, else by its name, and two names
		        // equal ignoring case go to ColumnResolver.throwAmbiguousColumn with the pivot's
		        // name. Example: columns Id and ID clash, while Id aliased Key and ID do not.
		        String columnOrAlias = StringUtils.isEmpty(inferredItem.getAlias()) ? inferredItem.getName() : inferredItem.getAlias(); 
		        String lowered = columnOrAlias.toLowerCase();
		        if (uniqueNames.contains(lowered)) {
		        	ColumnResolver.throwAmbiguousColumn(columnOrAlias, new TableReference(table.getSettings().getName()));
		        }
		        uniqueNames.add(lowered);
			    inferredNames[i] = columnOrAlias;
	        }
		}
		
		return inferredNames;
	}
	
	private ResultSet2 buildPushedResult(TableReference table, ResultSource source, int settings) throws Exception
	{
		// Dummy and VALUES tables are produced without building any request.
		if (SysDummyTable.isDummy(table))
			return SysDummyTable.createInstance();

		if (ValuesTableIterator.isValuesTable(table))
			return ValuesTableIterator.create(table.getSource());
		 
		ParamList parameters = new ParamList();
		Connection2 transaction = executionContext.getTransaction();
		// The cursor yields one parsed select per slice; sliceSelects[0] drives logging, parameter
		// filtering and the single-slice request.
		RowBatch batch = source.openCursor(isSemiJoin, table, parameters, transaction);
		ParsedStatement[] sliceSelects = batch.getRows();

		// An empty result is expected: a simple table is answered from its metadata,
		// any other table is queried for the schema only
		if (source.expectsEmptyResult(table)) {
			// When expectsEmptyResult holds for a simple table, only getTableColumns is called and
			// its columns become an EmptyResult; no request is built.
			if (table.isSimple()) {
				if (DebugFlags.enabled)
					DebugFlags.log(sliceSelects.length > 1 ? "!!! Sliced pushed query suppressed because the empty " +
							"resultset is expected. Metadata request only !!!" : 
							"!!! Pushed query suppressed because the empty resultset is expected." +
							" Metadata request only !!! -> \n\t" + sliceSelects[0].asSelect());
				return emptyResult(HeaderListUtil.toMlbArray(transaction.getTableColumns(
					table.getCatalog(), table.getSchema(), table.getTable())));
			} else {
				settings = 2;
				if (DebugFlags.enabled)
					DebugFlags.log("!!! Pushed query assigned with CCmdBehavior.SCHEMA_ONLY because the " +
							"empty resultset is expected !!! -> \n\t" + sliceSelects[0].asSelect());
			}
		}
				
		Query underlyingQuery = sliceSelects[0].asSelect();
		if (underlyingQuery != null)
			parameters = filterParams(parameters, underlyingQuery);
		// The lock flag goes to the sliced and vertical paths too, and on the single-slice path it
		// routes execution through executeLocked.
		boolean cursorLock = source.isRowLocked(table) || batch.isEmpty();
		
		// Several slices are combined in a SelectListCopy and read through one opened
		// SlicedResultSet.
		if (sliceSelects.length > 1) {
			CompositeElement composite = new SelectListCopy();
			if (DebugFlags.enabled)
				DebugFlags.log("*** Sliced! Composing united resultset with ");
			for (int idx = 0; idx < sliceSelects.length; idx ++) {
				ParsedStatement curSelect = sliceSelects[idx];
				if (DebugFlags.enabled)
					System.out.println("\t\tslice (" + idx + ") >>> " + curSelect.getNode());
				composite.addChild(curSelect.asSelect());
			}
			return createSlicedResult(composite, parameters, settings, source, cursorLock);			
		} else {
			if (settings != 2) {
				Object cursorDesc = source.getCursorInfo().getQueryContext().getParameter(table);
				// A vertical access level wraps the single slice in a QueryNode; if that execution
				// returns null, a warning is logged and the ordinary path below runs instead.
				if (cursorDesc instanceof AccessLevel && ((AccessLevel)cursorDesc).isVertical()) {  
					CompositeElement vsCombinator = new QueryNode(((AccessLevel)cursorDesc).getLevel());
					vsCombinator.addChild(sliceSelects[0].asSelect());
					if (DebugFlags.enabled)
						DebugFlags.log("*** Slicing the pushed query vertically *** -> \n\t" + sliceSelects[0].asSelect());
					ResultSet2 vsRs = createVerticalSlice(vsCombinator, parameters, settings, source, cursorLock);
					if (vsRs != null)
						return vsRs;
					DebugFlags.log("*** (Warning!) Slicing the pushed query vertically did not succeed *** -> \n\t" + sliceSelects[0].asSelect());
				}
			}
		}
		
		ExtendedConnection rq = executionContext.buildRequest(source.getCursorInfo().getConnection(), sliceSelects[0], 
													  source.getCursorInfo().getProcessorChain());		
	
		if (DebugFlags.enabled) {
			Query connStatement = sliceSelects[0].asSelect();
			String line = connStatement == null ? sliceSelects[0].getSql() : connStatement.toString();
			DebugFlags.log("*** Pushed query " + 
					(settings == 2 ? "(schema only) " : "") + "*** -> \n\t" + line);
		}
		executionContext.releaseSession(rq);
			
		// Locked cursors go to executeLocked and skip the function checks below.
		if (cursorLock) 
			return executionContext.executeLocked(rq, parameters, settings);
	
		// Semi-joins execute on the context's delegate, everything else on pushTarget.
		ConnectionFacade target = isSemiJoin ? executionContext.getDelegate() : pushTarget;
		if (table.hasSource()) {
			if (ColumnResolver.isNativeQuery(table)) {
				rq.setNativeQuery(true);
			} else {
				// Unless the QueryPassthrough property is true, a non-native table-valued function
				// must be a passthrough select, run by ExecPassthroughSelect, or appear ignoring
				// case in the ServerSideFunctions option, else an exception is thrown; with the
				// property true any function is sent as is.
				boolean allowAsteriskAll = transaction.getBooleanProperty("QueryPassthrough", false);
				if (!allowAsteriskAll) {
					if (ExecPassthroughSelect.isPassthrough(table)) {
						ExecPassthroughSelect passthrough = new ExecPassthroughSelect(transaction, transaction.getCursorState());
						return passthrough.execute(rq, parameters, settings);
					}
					String[] allowed = transaction.getStringArrayOption(ConnectorProperty.ServerSideFunctions, (String[]) null);
					boolean isSupportedTableFunc = false;
					for(int idx = 0; allowed != null && idx < allowed.length && !isSupportedTableFunc; idx++)
					    isSupportedTableFunc = StringUtils.equalsIgnoreCase(table.getTable(), allowed[idx]);   
					if (!isSupportedTableFunc)
						throw new Exception("Table value function [" + table.getTable() + "] is not supported");
				}
			}
		}
		DebugFlags.logParameters(parameters, "Pushed parameters: ");
		return target.executeStatement(rq, parameters, settings);
	}
	
	// Keeps only the parameters that the query's placeholders refer to
	private ParamList filterParams(ParamList params, Query query) {
		// Example: placeholders @id, an unnamed one and @name with parameters id, name and extra
		// give id then name, and extra is dropped. Order follows the placeholders, the first
		// parameter with an equal name (ignoring case) wins, and a name used by two placeholders
		// is added twice.
		ParamList target = new ParamList();
		iteratePlaceholders:
		for (ValueExpression ph : query.getPlaceholders()) {
			if (!ph.hasName()) {
				continue;	
			}
			for (ColumnValue param : params) {
				if (StringUtils.equalsIgnoreCase(param.getName(), ph.getName())) {
					target.add(param);
					continue iteratePlaceholders;
				}
			}
		}
		return target;
	}
	
	/**
	 * Result with columns but no rows: every cursor move returns false, every value is null and
	 * the row count is 0.
	 */
	class EmptyResult implements ResultSet2 {
		private ColumnInfo2[] columns;
		
		public EmptyResult(ColumnInfo2[] columns) {
			this.columns = columns;
			if (columns == null) {
				this.columns = new ColumnInfo2[0];
			} else {
				List<ColumnInfo2> temp = new ArrayList<ColumnInfo2>();
				for(ColumnInfo2 col : columns) {
					// Columns whose IsPseudoColumn property is true, ignoring case, are left out;
					// the given array is kept as is when none are removed.
					if (!StringUtils.equalsIgnoreCase(col.getProperty("IsPseudoColumn"), "true")) {
						temp.add(col);
					}
				}
				if (temp.size() < this.columns.length) {
					this.columns =  temp.toArray(new ColumnInfo2[temp.size()]);
				}
			}
		}
		@Override
		public boolean previous() throws Exception {
			return false;
		}
		@Override
		public boolean next() throws Exception {
			return false;
		}
		@Override
		public boolean absolute(int count) throws Exception {
			return false;
		}
		@Override
		public void close() throws Exception {
		}
		@Override
		public ColumnInfo2[] getColumns() throws Exception {
			return columns;
		}
		@Override
		public Object getValue(int index) throws Exception {
			return null;
		}
		@Override
		public Object getValue(int row, int column) throws Exception {
			return null;
		}
		@Override
		public int getColumnCount() {
			return columns.length;
		}
		@Override
		public int getRowCount() throws Exception {
			return 0;
		}
		@Override
		public void setListener(Options2 target) {
		}
	}
	
	private ResultSet2 emptyResult(ColumnInfo2[] inferredTypes) {
		return new EmptyResult(inferredTypes);
	}
	
	private ResultSet2 createSlicedResult(CompositeElement vsCombinator, ParamList parameters, 
												   int settings, ResultSource source, 
												   boolean cursorLock) throws Exception 
	{
		SlicedResultSet slicedRs = new SlicedResultSet(vsCombinator.getChildQueries(),
										  pushTarget, executionContext, 
										  parameters, settings, source, cursorLock);
		slicedRs.open();
		return slicedRs;
	}
	
	private ResultSet2 createVerticalSlice(CompositeElement vsCombinator, ParamList parameters, 
			   							   int settings, ResultSource source, 
			   							   boolean cursorLock) throws Exception 
	{
		// Built with no processor chain; the query context executes it, and a null return makes
		// buildPushedResult fall back to the ordinary path.
		ExtendedConnection rq = executionContext.buildRequest(source.getCursorInfo().getConnection(),
													  new ParsedStatement(vsCombinator), null);		
		ClauseTracker taskVector = source.getCursorInfo().getQueryContext();
		return taskVector.execute(rq, parameters, settings, executionContext, executionContext.getTransaction());
	}
	
	private ProcessorChain resolveSubquery(Query subquery, ResultSource source) throws Exception 
	{
	    // Metadata, when found, is bound to the source here, whereas resolveSubqueryWithContext
	    // binds it to the current row.
	    ProcessorChain metadata = source.getMetadata(subquery); 
	    if (metadata != null) 
	    	metadata.attach(source);
	    return metadata;
	} 
	
	private ProcessorChain resolveSubqueryWithContext(Query subquery, 
													  ResultSource source,
													  ItemList6 row) throws Exception 
	{
		ProcessorChain metadata = source.getMetadata(subquery); 
	    if (metadata != null) 
	    	metadata.attachRow(row);
	    return metadata;
	} 
	
	protected boolean limitReached() {
		return useRSBTime;
	}
	
	protected ResultSet2 executeSubquery(Query subquery, ItemList6 row, 
										 int settings, ResultSource source) throws Exception 
	{
		ParamList parameters = new ParamList();
		// Every placeholder of the subquery becomes a parameter with its name, integer value and
		// raw value.
		for (ValueExpression ph : subquery.getPlaceholders())
			parameters.add(new ColumnValue(ph.getName(), ph.getIntValue(), ph.getRawValue()));
		ExtendedConnection rq = executionContext.buildRequest(source.getCursorInfo().getConnection(), new ParsedStatement(subquery), null);		
		boolean hasCursorLock = false;
		// A simple inner side gets the subquery's metadata, bound to the row when one is given,
		// and runs with a cursor lock.
		if (isInnerSimple()) {
			ProcessorChain meta = row == null ? resolveSubquery(subquery, source) 
											  : resolveSubqueryWithContext(subquery, source, row);
			if (meta != null) {
				rq.setMetadata(meta);
			}
			hasCursorLock = true;
		} else if (subquery instanceof ParseContext) {
			ParseContext localSeach = (ParseContext)subquery;
			// An unmarked ParseContext goes straight to pushTarget with settings 0, so a
			// schema-only request does not apply to it; a marked one runs locked.
			if (!localSeach.isMarked()) {
				if (DebugFlags.enabled) {
					DebugFlags.log("*** Part of the mocked query pushed directly to provider " +
								" -> \n\t" + subquery);
				}
				return pushTarget.executeStatement(rq, parameters, 0);
			}
			hasCursorLock = true;	
		}
		// All other subqueries run through the execution context without a cursor lock.
		return executionContext.execute(rq, parameters, settings, hasCursorLock);
	}
						
	
	protected void initRowIteration(ResultSet2 result) throws Exception {
	  // Rewinding before the first row and setting rowsPending lets collectRows read from the
	  // start; without this call collectRows returns null.
	  result.absolute(ResultCursor2.BEFORE_FIRST_ROW);
	  rowsPending = true;
	}
	
	protected ItemList6 collectRows(ResultSet2 result, ItemList6 row) throws Exception {
		// On success each column value is appended to the caller's row as a DecimalValue with that
		// column's data type; when the result is null or next() fails, null is returned and
		// rowsPending cleared, so later calls also return null until iteration is re-armed.
		boolean moved = result != null && rowsPending && result.next();
        if (moved) {
            ColumnInfo2[] inferredTypes = result.getColumns();
            for (int  idx = 0; idx < inferredTypes.length; idx ++) 
            	row.addItem(new DecimalValue(result.getValue(idx), 
            							   inferredTypes[idx].getDataType(), useRSBTime));
        } else {
        	row = null;
        	rowsPending = false;
        }
        return row;
	}
	
	protected int readRowIndex(ResultSet2 result) throws Exception {
		// Returns the cursor size after a successful advance(-1), else -1, without touching
		// rowsPending.
		return ((RowCursor3)result).advance(-1) ? ((RowCursor3)result).size() : -1;
	}
	
	protected int readRowIndexAndFlag(ResultSet2 result) throws Exception {
		// Only a cursor past its last row is advanced; success re-arms rowsPending so collectRows
		// can read again.
		if (((RowCursor3)result).isAfterLast()) {
			if (((RowCursor3)result).advance(-1)) {
				rowsPending = true;
				return ((RowCursor3)result).size();
			}
		}
		return -1;
	}
	
	protected void setCallback(ResultSet2 result, RowHandler2 callback) {
		result.setListener(callback);
	}
	
	/**
	 * These overrides cast the untyped result to ResultSet2 and delegate; readRowIndexForResult
	 * uses readRowIndexAndFlag, while readRowIndexWithFlag uses readRowIndex.
	 */
	@Override
	protected void setCallbackForResult(Object result, RowHandler2 callback) {
		setCallback((ResultSet2)result, callback);
	}
	
	@Override
	protected int readRowIndexForResult(Object result) throws Exception {
		return readRowIndexAndFlag((ResultSet2)result);
	}
	
	@Override
	protected int readRowIndexWithFlag(Object result) throws Exception {
		return readRowIndex((ResultSet2)result);
	}
	
	@Override
	protected ItemList6 collectRowsForResult(Object result, ItemList6 row) throws Exception {
		return collectRows((ResultSet2)result, row);
	}
	
	@Override
	protected void initRowIterationForResult(Object result) throws Exception {
		initRowIteration((ResultSet2)result);
	}
	
	@Override
	protected Object createCursor(ResultSource source, TableReference table, ColumnInfo2[] columns, 
								   ItemList6 row, int settings) throws Exception 
	{
		return executePushdown(source, table, columns, row, settings);
	}
	
	@Override
	protected void closeResultForResult(Object result) throws Exception {
		closeResult((ResultSet2)result);
	}
	
	@Override
	protected ColumnInfo2[] fetchColumnsForResult(Object result, ResultSource source) throws Exception {
		return fetchColumns((ResultSet2)result, source);
	}
}
