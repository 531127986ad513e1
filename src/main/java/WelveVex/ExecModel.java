/*
 * Runs SQL statements against a data source that may execute only part of a query, and decides for
 * each statement what is pushed down and what is evaluated locally. executeStatement checks
 * passthrough first. It hands non-SELECT statements, and SELECTs that a context-capable source can
 * take whole, to the data source. For any other SELECT it asks for a PushdownAnalysis, whose
 * completeness decides between pushing the whole statement down and letting a ClauseTracker and
 * ResultCursor2 evaluate the rest here. An UPDATE with extra FROM tables is rewritten into one
 * SELECT plus one UPDATE per row, and static debug helpers trace nested evaluations on a shared
 * context stack.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/*
 * Execution model for queries that the data source cannot run by itself.
 * Parts the source supports are pushed down to it; the rest is evaluated locally.
 */
public class ExecModel implements ExecutionContext
{
	/*
	 * Handler to source which could execute some part of final query without any extension
	 */
	private ConnectionFacade dataSource;

	/*
	 * Source for connection/environment configuration
	 */
	private Connection2 connection;

	/*
	 * Whether the data source is an execution context itself
	 */
	private boolean dataSourceIsContext;

	/*
	 * Cancellation state of the running query
	 */
	private CancellationToken cancellation = new CancellationToken();

	/**
	 * Requires a non-null source other than this instance. No connection is assigned here, so
	 * registerFunctions is not called and the options stay ParserOptions.DEFAULT_INSTANCE.
	 */
	public ExecModel(ConnectionFacade source)
	{
		dataSource = source;
		Assertions.check(dataSource != null, "You should pass data source instance to ExecModel c-tor");
		Assertions.check(dataSource != this,
				"When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
		// Computed once per instance; through shouldDelegate it later decides whether prepareQuery
		// and executeStatement hand whole statements to the data source.
		dataSourceIsContext = dataSource instanceof ExecutionContext;
		options = ParserOptions.DEFAULT_INSTANCE;
		if (connection != null) configurePageSize();
	}

	public ExecModel(Connection2 source, ConnectionFacade parent)
	{
		this(source, parent, ParserOptions.DEFAULT_INSTANCE);
	}

	/**
	 * Registers the aggregate functions on the connection before the options are stored.
	 * configurePageSize then writes the page limit into these options, so construction throws when
	 * a Fixed or ConnectionString page size is missing or invalid.
	 */
	public ExecModel(Connection2 source, ConnectionFacade parent, ParserOptions options)
	{
		connection = source;
		dataSource = parent;
		Assertions.check(dataSource != null, "You should pass data source instance to ExecModel c-tor");
		Assertions.check(dataSource != this,
				"When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
		dataSourceIsContext = dataSource instanceof ExecutionContext;
		registerFunctions();
		this.options = options;
		configurePageSize();
	}

	/**
	 * No data source is kept, so the on* hooks must be overridden, and SELECT statements skip the
	 * pushdown analysis and are evaluated locally through runWithContext.
	 */
	protected ExecModel(Query source)
	{
		connection = (Connection2) source;
		dataSource = null;
		options = ParserOptions.DEFAULT_INSTANCE;
	}

	@Override
	public Connection2 getTransaction()
	{
		return connection;
	}

	@Override
	public PushdownAnalysis executeQuery(Binding stmt) throws Exception
	{
		// A data source that can run queries itself answers the pushdown analysis; otherwise a
		// session opened from the transaction does. Elapsed time is measured and printed only in
		// debug mode.
		QueryRunner source = dataSource instanceof QueryRunner ? (QueryRunner) dataSource : getTransaction()
				.openSession();
		long timeMark = System.currentTimeMillis();
		PushdownAnalysis state = source.query(DataMetadata.of(stmt));
		if (debug)
		{
			Completeness status = state.getStatus();
			String mesg = String.format(" (evaluated in %d msec)", System.currentTimeMillis() - timeMark);
			System.out.println("Evaluation result -> " + status + mesg);
		}
		return state;
	}

	/**
	 * Shared with every ClauseTracker this model creates; configurePageSize stores the page limit
	 * here and release consults isGrouped.
	 */
	private ParserOptions options;

	@Override
	public ParserOptions getStatistics()
	{
		return options;
	}

	@Override
	public ConnectionFacade getDelegate()
	{
		// Returns the connection's own facade rather than dataSource; createCursor and
		// executeUpdate send their statements there.
		return getTransaction().getTransaction();
	}

	@Override
	public ExtendedConnection buildRequest(CdcReader con, ParsedStatement stmt, ProcessorChain chain)
	{
		// executeUpdate passes a null chain both for its SELECT and for each per-row UPDATE
		// request.
		return new StatementWrapper(con, new DataMetadata(stmt, 1), chain);
	}

	/**
	 * Delegates to the data source when it is an execution context and the query is not composite,
	 * otherwise builds a local cursor.
	 */
	@Override
	public ResultCursor5 prepareQuery(StatementNode columns, TableReference tableArguments, JoinType additionalWhere)
	throws Exception
	{
		return shouldDelegate(columns) ? ((ExecutionContext) dataSource).prepareQuery(columns, tableArguments,
				additionalWhere) : buildCursor(columns, tableArguments, additionalWhere);
	}

	@Override
	public void releaseSession(CdcReader h)
	{
		Connection2 connection = getTransaction();
		Logger3 log = connection.getErrorSink();
		// Logging happens only when the connection has an error sink; otherwise the call has no
		// effect.
		if (log != null)
		{
			String query = h.getBinding().getPayload().getSql();
			// Falls back to the parsed node's string form when the payload carries no SQL text.
			if (query == null)
			{
				query = h.getBinding().getPayload().getNode().toString();
			}
			String catalog = connection.quoteIdentifier("_userconnection");
			String message = LogMessages.format("Executing query: [{0}]", new Object[] {
					query
			});
			log.log(3, "", "[{0}|Q-Id]\t[{2}|{3}] {1}", new String[] {
					catalog,
					message,
					"EXEC",
					"Normlz"
			}, "EXEC", "Normlz");
		}
	}
	/**
	 * Taken from the static counter at construction, so instances are numbered 0, 1, 2 in creation
	 * order; only contextPrefix reads it.
	 */
	private int instanceId = instanceCounter++;

	public static boolean flagOne = false;

	public static boolean traceSilent = false;

	/**
	 * Picks the page limit by the PageSizeValueSource option: Fixed multiplies FixedPageSize by 5,
	 * ConnectionString parses the PageSize value and multiplies it by 5, and any other value reads
	 * SQLEngineCacheSize unscaled. Example: Fixed with FixedPageSize 100 gives a limit of 500.
	 */
	private void configurePageSize() throws RuntimeException
	{
		boolean strict = true;
		int size = -1;
		String flag = connection.getStringOption(ConnectorProperty.PageSizeValueSource, "Other");
		if (StringUtils.equalsIgnoreCase(flag, "Fixed"))
		{
			// An absent FixedPageSize yields 5 * -1 = -5, which fails the strict check at the end.
			size = 5 * connection.getIntOption(ConnectorProperty.FixedPageSize, -1);
		}
		else if (StringUtils.equalsIgnoreCase(flag, "ConnectionString"))
		{
			Logger3 log = null;
			String limitStr = connection.quoteIdentifier("PageSize");
			if (limitStr == null)
			{
				if ((log = connection.getErrorSink()) != null)
				{
					QueryContextImpl.logMessage(2,
							"Connection property 'PageSize' is not initialized", log);
				}
			}
			else
			{
				size = -1;
				try {
					size = new Integer(limitStr).intValue();
				} catch (Exception ex) {
					if ((log = connection.getErrorSink()) != null)
					{
						QueryContextImpl.logMessage(2,
								"Wrong connection property 'PageSize' value: " + limitStr + "[" + ex.getMessage()
								+ "]", log);
					}
				}
			}
			// A missing or unparsable PageSize leaves -1 here, which becomes -5 and makes the
			// strict check throw.
			size *= 5;
		}
		else
		{
			// The fallback is not strict: an unparsable SQLEngineCacheSize is logged, and a
			// missing or unparsable one stores -1 as the limit.
			strict = false;
			size = -1;
			String paramStr = connection.quoteIdentifier("SQLEngineCacheSize");
			if (paramStr != null)
			{
				try {
					size = new Integer(paramStr).intValue();
				} catch (Exception ex) {
					Logger3 log = connection.getErrorSink();
					if (log != null)
					{
						QueryContextImpl.logMessage(2,
								"Wrong connection property 'SQLEngineCacheSize' (default value will be used): "
								+ paramStr + "[" + ex.getMessage() + "]", log);
					}
				}
			}
		}
		// A zero or negative size passes through only in the non-strict fallback.
		if (size <= 0 && strict) throw new RuntimeException("Page size is either wrong or not assigned.");
		options.setLimit(size);
	}

	/**
	 * A composite statement becomes a UnionQuery over its parts; anything else becomes a
	 * PushdownScan of the table arguments. Both share this model's cancellation token, which
	 * release sets and executeStatement clears before each SELECT.
	 */
	private ResultCursor5 buildCursor(StatementNode columns, TableReference args, JoinType additionalWhere)
	throws Exception
	{
		if (columns instanceof CompositeSource)
		{
			CompositeSource compositeMapping = (CompositeSource) columns;
			return new UnionQuery(dataSource, this, compositeMapping, additionalWhere, cancellation);
		}
		else
		{
			return new PushdownScan(dataSource, this, args, additionalWhere, cancellation);
		}
	}

	private static int instanceCounter = 0;

	/**
	 * Reads debug during class initialization, so it starts false and does not follow later
	 * changes to debug; it gates logUnsupported in executeStatement.
	 */
	public static boolean traceEvaluation = ExecModel.debug;

	/**
	 * Number of the context whose result is dumped when it is exited
	 */
	public static int lastExitContext = 0;

	/**
	 * Debug-only. Numbers each context with a counter shared by all instances and pushes [info,
	 * number] onto the stack that contextPrefix, logMessage and exitContext read. The stack is
	 * static, so every access locks it.
	 */
	public static void enterContext(String info) throws Exception
	{
		if (!debug) return;
		synchronized (contextStack)
		{
			contextIndex++;
			System.out.println(String.format("\n<< Enter (IN) context #%d [%s] >>", contextIndex, info));
			contextStack.add(new Object[] {
					info,
					contextIndex
			});
		}
	}

	private String contextPrefix()
	{
		// Returns an empty string when debug is off so callers can concatenate it unconditionally;
		// otherwise it names the instance and the innermost open context, or "[First entry]" when
		// none is open.
		if (!debug) return "";
		synchronized (contextStack)
		{
			String prefix = "Execmodel(" + instanceId + " instance) "
			+ (contextStack.size() == 0 ? "[First entry]" : " loop in [Context #"
					+ contextStack.get(contextStack.size() - 1)[1].toString() + "]") + " -> \n\t";
			return prefix;
		}
	}

	public static List<Object[]> contextStack = new ArrayList<Object[]>();

	public static void logMessage(String message)
	{
		if (!debug) return;
		synchronized (contextStack)
		{
			// Prefixes the message with the innermost open context number, if any.
			String prefix = contextStack.size() == 0 ? "" : "[Current context #"
					+ contextStack.get(contextStack.size() - 1)[1].toString() + "] ";
			message = prefix + message;
			System.out.println(message);
		}
	}

	public static void logParams(ParamList p, String info)
	{
		// Appends " name = value ," for each non-null parameter after the info text; prints
		// nothing for a null or empty list or when debug is off.
		if (!debug || p == null || p.size() == 0) return;
		synchronized (contextStack)
		{
			String message = info;
			for (ColumnValue param : p)
			{
				if (param != null)
				{
					message = String.format("%s %s = %s ,", message, param.getName(), param.formatDefault());
				}
			}
			System.out.println(message + "\n");
		}
	}

	public static boolean traceSkipped = false;

	private static int contextIndex = 0;

	private static int lastExitedIndex = 0;

	/**
	 * Pops the innermost context and reports whether it ended with an exception. Schema and rows
	 * are dumped only after a successful exit of the context whose number equals lastExitContext,
	 * and the dump happens outside the lock. Example: with lastExitContext set to 3, only the exit
	 * of context #3 prints its data.
	 */
	public static void exitContext(Exception cause, ResultSet2 res) throws Exception
	{
		if (!debug) return;
		synchronized (contextStack)
		{
			if (contextStack.size() == 0) return;
			Object[] cur = contextStack.get(contextStack.size() - 1);
			if (lastExitedIndex == ((Integer) cur[1]).intValue()) return;
			lastExitedIndex = ((Integer) cur[1]).intValue();
			contextStack.remove(contextStack.size() - 1);
			if (cause != null)
			{
				System.out.println(String.format("<< Exception while Exit (OUT) and getting result of context #%d [%s] (%s) >> \n\t", cur[1], cur[0], cause));
				return;
			}
			else
			{
				System.out.println(String.format("<< Exit (OUT) and getting result of context #%d [%s] >> \n\t", cur[1], cur[0]));
				if (cur == null || ((Integer) cur[1]).intValue() != lastExitContext) return;
			}
		}
		printSchema(res.getColumns());
		dumpResult(res);
	}

	public static void printSchema(ColumnInfo2[] cols)
	{
		// Prints one line: "#00000" followed by "| table(tableType).column(columnType)" for each
		// column.
		System.out.println("@@@@@@ Intermediate schema");
		String schema = String.format("#%05d ", 0);
		for (int i = 0; i < cols.length; i++)
		{
			schema = String.format("%s| %s.%s ", schema, cols[i].getTableName() + "(" + cols[i].getTableType() + ")",
					cols[i].getColumnName() + "(" + cols[i].getColumnType() + ")");
		}
		System.out.println(schema);
		System.out.println("\n\t");
	}

	/**
	 * Prints each remaining row as "#00001|v1|v2…", showing nulls as <NULL>. Any failure is
	 * rethrown as a plain Exception carrying only the original message, and the closing marker is
	 * printed either way.
	 */
	public static void dumpResult(ResultSet2 res) throws Exception
	{
		ColumnInfo2[] cols = res.getColumns();
		System.out.println("@@@@@@ Intermediate data");

		try {
			int rowcnt = 0;
			while (res.next())
			{
				String message = String.format("#%05d ", ++rowcnt);
				for (int i = 0; i < cols.length; i++)
				{
					Object o = res.getObject(i);
					message = String.format("%s|%s", message, o == null ? "<NULL>" : o);
				}
				System.out.println(message);
			}
		} catch (Exception ex) {
			throw new Exception("[Tracing info] Getting result set while tracing has been interrupted by exception: "
			+ ex.getMessage());
		} finally {
			System.out.println("@@@@@@ \n\t");
		}
	}

	/**
	 * Opens a local result cursor inside a traced execution context.
	 */
	private ResultSet2 runWithContext(CdcReader con, ParamList paramValues, int maxRows, 
			ClauseTracker tracker, String contextMessage) throws Exception
	{
		// The cursor evaluates the statement locally, with this model as its context and the
		// tracker passed to open.
		ResultCursor2 res = new ResultCursor2(this);
		Exception cause = null;
		// The context is entered before open, so nested contexts and output produced while opening
		// fall inside it. exitContext in finally receives the failure, so the trace records it
		// while the exception still propagates.
		try {
			enterContext(contextMessage);
			res.open(con, paramValues, maxRows, tracker);

		} catch (Exception ex) {
			cause = ex;
			throw ex;
		} finally {
			exitContext(cause, res);
		}
		return res;
	}

	/**
	 * UPDATE with additional FROM tables: selects the new values together with the target
	 * table's columns, then runs one UPDATE per selected row.
	 */
	private ResultSet2 executeUpdate(CdcReader con, UpdateStatement2 spec, ParamList paramValues, int maxRows)
	throws Exception
	{
		TableReference table = spec.getTargetTable();
		CloneableArrayList additionalTables = spec.getFromTables();
		CloneableArrayList assignments = spec.getColumns();
		CloneableArrayList target = new CloneableArrayList<>();
		// Each assignment's parent node becomes a select item: a named node as is, a value
		// expression wrapped in SystemVariableNode. Any other parent aborts the UPDATE.
		for(NamedNode a: (CloneableArrayList<NamedNode>) assignments)
		{
			final AbstractTaggedValue p = a.getParent();
			if (!(p instanceof NamedNode))
			{
				if (p instanceof ValueExpression)
				{
					target.add(new SystemVariableNode((ValueExpression)p));
				}
				else
				{
					throw new Exception("Expression cannot be assigned in UPDATE statement");
				}
			}
			else
			{
				target.add((NamedNode) a.getParent());
			}
		}
		// The target table's wildcard comes last. Select columns 0..n-1 therefore hold the new
		// values, and the rest are the target table's current columns, which identify each row
		// below.
		target.add( new WildcardSelectItem(table));
		SelectQuery sel = new SelectQuery(spec.getContext());
		sel.setTableRefs(target);
		// The SELECT keeps the UPDATE's WHERE, extra FROM tables and ORDER BY, so it picks rows by
		// the UPDATE's own clauses.
		sel.setWhereClause(spec.getValueNode());
		sel.setTableSources(additionalTables);
		sel.setOrderBy(spec.getOrderByClause());
		ExtendedConnection req = buildRequest(con, new ParsedStatement(sel), null);
		// Runs with a row limit of 0; maxRows applies only to the per-row UPDATEs.
		ResultSet2 res = getDelegate().executeStatement(req, paramValues, 0);
		StringBuilder buf = new StringBuilder("UPDATE ");
		buf.append(DialectBase.createDefault().quoteTable(table)).append(" SET ");
		ParamList params = new ParamList();
		ColumnInfo2[] cols = res.getColumns();
		// Every selected column gets a parameter named by its 1-based position, but only the first
		// n, one per assignment, enter the SET list. Example: assignments x and y give "UPDATE t
		// SET [x]=@1, [y]=@2".
		for(int i = 0; i < cols.length; i++)
		{
			String name = Integer.valueOf(i + 1).toString();
			params.add(new ColumnValue(name, cols[i].getTypeCode(), null));
			if (i < assignments.size())
			{
				if (i > 0) buf.append(", ");
				buf.append("[").append(((NamedNode) assignments.get(i)).getName()).append("]");
				buf.append("=@").append(name);
			}
		}
		// The result is the sum of the per-row update counts, and 0 when the SELECT returns no
		// rows.
		int updated = 0;
		ConnectionFacade delegate = getDelegate();
		while (res.next())
		{
			// Each row appends to the shared SET text a WHERE clause over the target-table
			// columns, compared with that row's values. Nulls use IS NULL because "=" never
			// matches null. Example: with two assignments and target columns id and name, the row
			// (5, 'a', 7, null) yields WHERE [id]=@3 AND [name] IS NULL.
			StringBuilder buf$ = new StringBuilder().append(buf).append(" WHERE ");
			for(int i = 0; i < cols.length; i++)
			{
				ColumnValue param = params.get(i);
				Object val = res.getObject(i);
				// All parameter values are refreshed for every row, including the ones only the
				// SET list uses.
				param.setValue(val);
				if (i < assignments.size()) continue;
				// The first WHERE comparison sits at index n, so AND is written before every later
				// one.
				if (i > assignments.size()) buf$.append(" AND ");
				buf$.append("[").append(cols[i].getColumnName()).append("]");
				if (val == null)
				{
					buf$.append(" IS NULL");
				}
				else
				{
					buf$.append("=@").append(param.getName());
				}
			}
			req = buildRequest(con, ParsedStatement.parse(buf$.toString()), null);
			// Logged like any other statement before it runs.
			releaseSession(req);
			updated += delegate.executeStatement(req, params, maxRows).getUpdateCount();
		}
		return new UpdateResult(updated);
	}

	@Override
	public ResultSet2 createCursor(ExtendedConnection handle, ParamList parameters, int maxRowCount,
			boolean recursion) throws Exception
	{
		// The recursion branch evaluates locally. The tracker is built over the statement node
		// and, unless the select is a ParseContext whose isEnabled is false, receives a fresh
		// pushdown analysis from executeQuery before the local cursor opens.
		if (recursion)
		{
			Binding stmt = handle.getBinding();
			ClauseTracker tracker = new ClauseTracker(stmt.getPayload().getNode(), getTransaction(), options);
			boolean hasLimit = true;
			if (stmt.getPayload().asSelect() instanceof ParseContext)
			{
				hasLimit = ((ParseContext)stmt.getPayload().asSelect()).isEnabled();
			}
			if (hasLimit) tracker.setup(executeQuery(stmt), true);
			return runWithContext(
					handle,
					parameters,
					maxRowCount,
					tracker,
					debug ? contextPrefix() + "Direct recursion" : null);
		}
		else
		{
			// Without recursion only SELECT statements are accepted. They are logged and sent to
			// the connection's facade from getDelegate, not to dataSource.
			if (!SelectChecker.isSelect(handle.getBinding()))
			{
				throw new Exception("Provider doesn't support query: " +
						DialectBase.createDefault().renderNode(handle.getBinding().getPayload().getNode()));
			}
			else
			{
				if (debug)
				{
					logMessage("*** Executing via IDataAccess chain top entry *** -> \n\t" +
							handle.getBinding().getPayload().getNode().toString());
				}
				releaseSession(handle);
				return getDelegate().executeStatement(handle, parameters, maxRowCount);
			}
		}
	}

	@Override
	public void commit() throws Exception
	{
		dataSource.commit();
	}

	@Override
	public void rollback() throws Exception
	{
		dataSource.rollback();
	}

	@Override
	public ConnectionFacade getParent3() throws Exception
	{
		return dataSource;
	}

	@Override
	public ResultSet2 executeStatement(CdcReader con, ParamList paramValues, int maxRows) throws Exception
	{
		Binding stmt = con.getBinding();
		boolean queryPassthrough = false;
		// Passthrough sends the statement unchanged to dataSource and skips SELECT detection and
		// pushdown analysis.
		if (connection instanceof CDataConnection)
		{
			// With CDataConnection, the passthrough flag is the connection's QueryPassthrough setting.
			// Otherwise it comes from the QueryPassthrough property, which defaults to false.
			queryPassthrough = ((CDataConnection) connection).isQueryPassthrough();
		}
		else
		{
			queryPassthrough = StringUtils2.parseBoolean(connection.quoteIdentifier("QueryPassthrough"), false);
		}
		if (queryPassthrough)
		{
			return dataSource.executeStatement(con, paramValues, maxRows);
		}
		else if (!SelectChecker.isSelect(stmt) || shouldDelegate(stmt.getPayload().getNode()))
		{
			// Reached for a non-SELECT statement or when shouldDelegate holds; without a data
			// source such a statement cannot run.
			if (dataSource == null)
			{
				throw new Exception("Provider doesn't support query: " + stmt.getPayload().getSql());
			}
			else
			{
				StatementNode n = stmt.getPayload().getNode();
				// An UPDATE with additional FROM tables is split into row-wise updates by
				// executeUpdate; every other statement here goes to the data source unchanged.
				if (n instanceof UpdateStatement2)
				{
					UpdateStatement2 spec = (UpdateStatement2) n;
					CloneableArrayList additional = spec.getFromTables();
					if (additional != null && additional.size() > 0)
					{
						return executeUpdate(con, spec, paramValues, maxRows);
					}
				}
				return dataSource.executeStatement(con, paramValues, maxRows);
			}
		}
		else
		{
			ResultSet2 res = null;

			if (debug)
			{
				String message = contextPrefix() + stmt.getPayload().getNode().toString();
				System.out.println(message);
			}

			Query spec = stmt.getPayload().asSelect();
			// asSelect returns null when the payload holds no usable SELECT; the payload's own
			// error is rethrown when present.
			if (spec == null)
			{
				Exception error = stmt.getPayload().error;
				if (error == null) error = new Exception("Wrong query object");
				throw error;
			}
			ClauseTracker tracker;
			// Cleared before each SELECT, so a cancellation set by an earlier release does not
			// stop this run.
			getCancellation().clearCancelled();
			tracker = new ClauseTracker(spec, getTransaction(), options);
			// A passthrough handle or a missing data source skips the analysis, and the statement
			// is evaluated wholly by the local cursor with an unprimed tracker.
			boolean passthrough = con instanceof ExtendedConnection ? ((ExtendedConnection) con).isPassthrough() :
				false;
			if (!passthrough && dataSource != null)
			{
				PushdownAnalysis state = executeQuery(stmt);
				Completeness status = state.getStatus();

				// Partial sets the tracker up with the analysis and false. Complete lets the data
				// source run the whole statement inside a traced context. Any other status sets
				// the tracker up with true.
				switch (status) {
				case Partial:
					tracker.setup(state, false);
					break;
				case Complete:
					// Just push down
					Exception cause = null;
					try {
						enterContext("Execmodel bypassed ->\n\t" + spec);
						res = dataSource.executeStatement(con, paramValues, maxRows);
					} catch (Exception ex) {
						cause = ex;
						throw ex;
					} finally {
						exitContext(cause, res);
					}
					return res;
				default:
					tracker.setup(state, true);
					break;
				}
				if (traceEvaluation) logUnsupported(state.getUnsupported(), tracker.getCurrentLevel());
				// A null result from the tracker falls through to the local cursor below, which
				// opens with the same tracker.
				res = tracker.execute(con, paramValues, maxRows, this, connection);
				if (res != null) return res;
			}
			return runWithContext(con, paramValues, maxRows, tracker, debug
					? "Decompose and execute evaluated query ->\n\t" + spec : null);
		}
	}

	public static boolean debug = false;

	/**
	 * Debug output of the clause level and of each part the data source reported as unsupported.
	 * The WHERE and GROUP BY markers are compared by identity, so only those exact objects print
	 * their labels.
	 */
	private void logUnsupported(List<Object> unsupported, QueryClauseType level)
	{
		if (debug) System.out.println("Pushing level -> " + level);
		if (unsupported == null) return;

		for (Object obj : unsupported)
		{
			String message = "not supported: ";
			if (obj instanceof ComparisonCondition)
			{
				message = message + " operator " + ((ComparisonCondition) obj).getOperator();
			}
			else if (obj instanceof NamedNode)
			{
				message = message + ((NamedNode) obj).getName();
			}
			else if (obj instanceof TableReference)
			{
				message = message + ((TableReference) obj).getTable();
			}
			else if (obj == SqlCapabilityChecker2.whereMarker)
			{
				message = message + " WHERE (partial only)";
			}
			else if (obj == SqlCapabilityChecker2.nullMarker)
			{
				message = message + " GROUP BY (partial)";
			}
			else
			{
				message = message + obj;
			}
            System.out.println(message);
		}
	}

	/**
	 * True when the data source is an execution context and the query is not composite
	 */
	private boolean shouldDelegate(StatementNode columns)
	{
		return dataSourceIsContext && !(columns instanceof CompositeSource);
	}

	/**
	 * Registers eleven aggregate functions on the connection: count, big count, average, median,
	 * two standard deviations, two variances, sum, min and max. Only the constructors taking a
	 * Connection2 call it.
	 */
	private void registerFunctions()
	{
		if (connection == null) return;
		connection.addFunction(new CountAggregateFunction());
		connection.addFunction(new CountBigAggregate());
		connection.addFunction(new AvgAggregateFunction());
		connection.addFunction(new MedianAggregateFunction());
		connection.addFunction(new StdevAggregateFunction());
		connection.addFunction(new StdevpAggregateFunction());
		connection.addFunction(new VarAggregateFunction());
		connection.addFunction(new VarpAggregateFunction());
		connection.addFunction(new SumAggregateFunction());
		connection.addFunction(new MinFunction(false));
		connection.addFunction(new MaxAggregateFunction());
	}

	@Override
	public CdcReader prepareQuery(Binding payload)
	throws Exception
	{
		// The data source prepares the statement first. A PreparedQuery bound to the transaction
		// is used when there is no data source or when it returns null.
		CdcReader h = dataSource == null ? null : dataSource.prepareQuery(payload);
		return h != null ? h : new PreparedQuery(getTransaction(), payload);
	}

	@Override
	public ResultMetadata executeQuery(CdcReader context)
	throws Exception
	{
		return null;
	}

	static class SelectChecker
	{
		private SelectChecker()
		{
		}

		public static boolean isSelect(Binding stmt)
		throws Exception
		{
			// The result decides whether executeStatement and createCursor treat the statement as
			// a query or hand it on.
			return stmt.getPayload().getType().compareTo(QueryType.SELECT) == 0;
		}
	}

	@Override
	public NameList[] getCatalogs2() throws Exception
	{
		// Each public catalog and transaction method from here on, except close, which does
		// nothing, routes through an on* hook (getIndexes3 through getPrimaryKeys). By default the
		// hook calls the same-named method on dataSource, so a subclass changes behaviour by
		// overriding the hook.
		return onGetCatalogs();
	}

	@Override
	public SchemaDescriptor[] getTables2(String lq) throws Exception
	{
		return onGetSchemas(lq);
	}

	//
	// Some protected stubs below have to be overridden by leaf classes for specific purposes
	//

	@Override
	public void begin() throws Exception
	{
		onBegin();
	}

	@Override
	public boolean isClosed() throws Exception
	{
		return onGetAutoCommit();
	}

	@Override
	public void setAutoCommit(boolean value) throws Exception
	{
		onSetAutoCommit(value);
	}

	@Override
	public void flush() throws Exception
	{
		onBeginTransaction();
	}

	@Override
	public void open() throws Exception
	{
		onCommitTransaction();
	}

	@Override
	public void disconnect() throws Exception
	{
		onRollbackTransaction();
	}

	@Override
	public int getFetchSize() throws Exception
	{
		return onGetIsolationLevel();
	}

	@Override
	public void setTimeout(int level) throws Exception
	{
		onSetIsolationLevel(level);
	}

	@Override
	public void close() throws Exception
	{
	}

	@Override
	public TableInfo2[] getProcedures2(String catalog, String schema, String lq, String[] tableArgs)
	throws Exception
	{
		return onGetTables(catalog, schema, lq, tableArgs);
	}

	@Override
	public ColumnInfo2[] getColumns2(String catalog, String schema, String lq) throws Exception
	{
		// The dummy table's columns are answered here, without reaching the hook or the data
		// source.
		if (SysDummyTable.isDummyTable(lq))
		{
			return SysDummyTable.create().getColumns();
		}
		else
		{
			return onGetColumns(catalog, schema, lq);
		}
	}

	@Override
	public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String lq) throws Exception
	{
		return getPrimaryKeys(catalog, schema, lq);
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys2(String primaryCatalog, String primarySchema, String lq, int base)
	throws Exception
	{
		return onGetForeignKeys(primaryCatalog, primarySchema, lq, base);
	}

	@Override
	public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String lq) throws Exception
	{
		return onGetIndexes(catalog, schema, lq);
	}

	@Override
	public LookupSpec[] fetchProcedures(String catalog, String schema, String procedure) throws Exception
	{
		return onGetProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure)
	throws Exception
	{
		return onGetProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public void release(CdcReader context) throws Exception
	{
		// With no data source, or when the options are not grouped, releasing only cancels local
		// evaluation through the shared token; otherwise the data source releases the handle.
		if (dataSource == null || !options.isGrouped())
			getCancellation().setCancelled();
		else dataSource.release(context);
	}

	protected CancellationToken getCancellation()
	{
		return cancellation;
	}

	protected boolean onGetAutoCommit() throws Exception
	{
		// The message tells a subclass without a data source, which is built through the Query
		// constructor, to override this hook; the hooks below follow the same pattern.
		Assertions.check(dataSource != null, "You should override the method: onGetAutoCommit");
		return dataSource.isClosed();
	}

	protected void onSetAutoCommit(boolean value) throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onSetAutoCommit");
		dataSource.setAutoCommit(value);
	}

	protected void onBeginTransaction() throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onBeginTransaction");
		dataSource.flush();
	}

	protected void onCommitTransaction() throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onCommitTransaction");
		dataSource.open();
	}

	protected void onRollbackTransaction() throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onRollbackTransaction");
		dataSource.disconnect();
	}

	protected int onGetIsolationLevel() throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetIsolationLevel");
		return dataSource.getFetchSize();
	}

	protected void onSetIsolationLevel(int level) throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onSetIsolationLevel");
		dataSource.setTimeout(level);
	}

	protected TableInfo2[] onGetTables(String catalog,
			String schema,
			String lq,
			String[] tableArgs)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetTables");
		return dataSource.getProcedures2(catalog, schema, lq, tableArgs);
	}

	protected ColumnInfo2[] onGetColumns(String catalog,
			String schema,
			String lq)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetColumns");
		return dataSource.getColumns2(catalog, schema, lq);
	}

	protected PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String lq) throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: getPrimaryKeys");
		return dataSource.getIndexes3(catalog, schema, lq);
	}

	protected ForeignKeyInfo[] onGetForeignKeys(String primaryCatalog,
			String primarySchema,
			String lq,
			int base)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: getForeignKeys");
		return dataSource.getForeignKeys2(primaryCatalog, primarySchema, lq, base);
	}

	protected ImmutableCatalogEntry[] onGetIndexes(String catalog, String schema, String lq)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetIndexes");
		return dataSource.getPrimaryKeys2(catalog, schema, lq);
	}

	protected LookupSpec[] onGetProcedures(String catalog,
			String schema,
			String lq)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetProcedures");
		return dataSource.fetchProcedures(catalog, schema, lq);
	}

	protected ProcedureParamInfo[] onGetProcedureParameters(String catalog,
			String schema,
			String lq)
	throws Exception
	{
		Assertions.check(dataSource != null, "You should override the method: onGetProcedureParameters");
		return dataSource.fetchProcedureParameters(catalog, schema, lq);
	}

	public NameList[] onGetCatalogs() throws Exception
	{
		return dataSource.getCatalogs2();
	}

	public SchemaDescriptor[] onGetSchemas(String lq) throws Exception
	{
		return dataSource.getTables2(lq);
	}

	public void onBegin() throws Exception
	{
		dataSource.begin();
	}
}
