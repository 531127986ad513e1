package WelveVex;

import java.util.ArrayList;

/**
 * Executes SELECT queries with a CROSS APPLY clause and table-valued
 * functions (JSONTABLE, XMLTABLE, CSVTABLE, DELIMITEDTABLE, STRING_SPLIT).
 * 
 * It runs a modified query that adds the columns required by the
 * table-valued functions, then processes the resultset of the modified query
 * with the table-valued functions to construct the rows and columns of the
 * final resultset.
 */
public class CrossApplyRewriter extends DelegatingConnection2 {
	/**
	 * Marker for intermedidate columns.
	 */
	public static final String CA_MARKER = "__ca__";

	/**
	 * Contains information about individual columns of the apply list select.
	 */
	static class ApplyColumn {
		// If set, the column belongs to this table-valued function
		private final Scope function;
		/**
		 * The select list node this entry describes; its name is looked up in the function's
		 * entries and its alias names the output column.
		 */
		private final NamedNode column;
		// Index of the matching column in the modified query, or -1
		private final int index;

		/**
		 * Index is -1 whenever function is set, and -1 for a column without a matching alias in
		 * the modified query.
		 */
		public ApplyColumn(NamedNode column, int index, Scope function) {
			this.column = column;
			this.index = index;
			this.function = function;
		}

		public int getIndex() {
			return index;
		}

		public NamedNode getColumn() {
			return column;
		}

		// The table-valued function a column belongs to
		public Scope getFunction() {
			return function;
		}

		public boolean isFunctionColumn() {
			return function != null;
		}

		// Neither a function column nor a matching column of the modified query
		public boolean isPlainColumn() {
			return (function == null) && (index < 0);
		}

	}

	private ConnectionProperties session;

	public CrossApplyRewriter(ConnectionProperties session,
			ConnectionFacade connection) {
		super(session, new PassthroughQueryHandler(session, new ExecModel(
				(CDataConnection) session, connection)));

		this.session = session;
	}

	@Override
	public ResultMetadata executeQuery(CdcReader handle)
			throws Exception {
		ParsedStatement query = handle.getRequest().getStatement();

		if (isTableFunction(query)) { // Execute the inner query
			// One-element array so addCrossApplyColumns can hand back the index of the first
			// column the functions read.
			int[] offset = new int[1]; // Column inded in the "docData".
			DataMetadata docData = TableFunctionHelper
					.addCrossApplyColumns(handle.getRequest(), offset);
			ApplyColumn[] columns = mapApplyColumns(query, docData);
			// The modified query is run in place of the original, so only its columns reach the
			// rows fetched below.
			ResultMetadata docResult = super.executeQuery(prepareQuery(docData));

			ResultSet2 docResultSet = new ResultSetBuilder(
					(SessionContext) session, null).fetchRows(
					docResult.getColumns(), null).getResultSet();

			// Run table-valued functions to evaluate rowset and column values
			// Only one streamControl object per function expression
			StreamControl[] functions = createTableFunctions(query, offset[0],
					docResultSet);
			ValueAccessor[] valueAccessors = createColumnReaders(columns,
					functions, docResultSet);

			// Create a resultset that will give access to columns and values
			// from the main query
			RowCursor2 rowCursor = new RowCursor2(docResultSet,
					(CDataConnection) session, valueAccessors, functions);

			// The header comes from the rebuilt cursor, so it lists the original select list
			// columns, not the added ones.
			return new ResultMetadata(HeaderListUtil.toMlbArray(rowCursor
					.getColumns()), null);
		}

		// Execute as normal
		return super.executeQuery(handle);
	}

	@Override
	public ResultSet2 executeStatement(CdcReader handle, ParamList params,
			int flags) throws Exception {
		ParsedStatement query = handle.getRequest().getStatement();
		ResultSet2 combinedResult = null;

		if (isTableFunction(query)) { // Execute the inner query
			int[] offset = new int[1]; // Column inded in the "docData".
			// Add the columns needed by the table-valued functions
			DataMetadata docData = TableFunctionHelper
					.addCrossApplyColumns(handle.getRequest(), offset);
			// Gather needed info about the SELECT columns
			ApplyColumn[] columns = mapApplyColumns(query, docData);
			// Exec stmt having added cols
			handle.getRequest().setStatement(docData.getPayload());
			combinedResult = super.executeStatement(handle, params, flags);
			StreamControl[] functions;

			// Everything after the inner execution goes through this block so a failure never
			// leaves the combined result open.
			try { // Run table-valued functions to evaluate rowset and column
					// values
				functions = createTableFunctions(query, offset[0], combinedResult);
				ValueAccessor[] valueAccessors = createColumnReaders(columns,
						functions, combinedResult);

				// Create a resultset that will give access to columns and
				// values from the main query
				return new RowCursor2(combinedResult,
						(CDataConnection) session, valueAccessors, functions);
			} catch (Exception error) {
				// Release combined result on error
				if (combinedResult != null) {
					try {
						// A close failure is ignored so the original error is the one rethrown.
						combinedResult.close();
					} catch (Exception ignore) {
					}
				}
				throw error;
			}
		}
		// Execute as normal
		return super.executeStatement(handle, params, flags);
	}

	/**
	 * Maps every select list column to a function column, a column of the
	 * modified query, or neither.
	 */
	private ApplyColumn[] mapApplyColumns(ParsedStatement query,
			DataMetadata document) {
		// Find the table-valued function
		Scope tableFuction = query.asSelect().getParent().getTypeInfo();
		CloneableArrayList selectAll = query.asSelect().getSelectList();
		CloneableArrayList docCols = document.getPayload().asSelect().getSelectList();
		ApplyColumn[] applyColumns = new ApplyColumn[selectAll.size()];

		// Map every column to either a TVF-resultset accessor,
		// function column accessor, or create a NULL column indicator
		for (int i = 0; i < selectAll.size(); i++) {
			NamedNode c = (NamedNode) selectAll.get(i);
			// Only ParameterExpression columns can belong to a function; any other expression is
			// matched by alias or becomes a NULL column.
			Scope fun = c instanceof ParameterExpression ? findColumnOwner(c,
					tableFuction) : null;

			if (fun != null) { // Column from the function
				applyColumns[i] = new ApplyColumn(c, -1, fun);
				continue;
			}

			// Search of a column with matching alias
			for (int j = 0; j < docCols.size(); j++) {
				NamedNode d = (NamedNode) docCols.get(j);

				// Column alias match
				if (StringUtils2.namesEqual(c.getAlias(), d.getAlias())) {
					applyColumns[i] = new ApplyColumn(c, j, null);
					break;
				}
			}

			// No match
			if (applyColumns[i] == null) {
				applyColumns[i] = new ApplyColumn(c, -1, null);
			}
		}

		return applyColumns;
	}

	/**
	 * Locate Function that c is directly in, if one exists.
	 */
	private Scope findColumnOwner(NamedNode c, Scope tableFuction) {
		// Skip this column if it has a namespace prefix that is not a
		// placeholder
		TableReference path = c.getNamespace();

		// A real table prefix means the column comes from the base query, not from a function
		// scope.
		if (path != null && !path.isPlaceholder()) {
			return null;
		}
		Scope fun = tableFuction;

		// Walks from the outermost apply function through its parents and returns the first scope
		// that declares the column.
		while (fun != null) {
			if (fun.hasEntry(c, false)) {
				return fun;
			}
			fun = fun.getParent();
		}

		return null;
	}

	private Scope getTableFunction(ParsedStatement statement) throws Exception {
		// A parse error kept on the statement surfaces here, before any execution.
		if (statement.error != null) {
			throw statement.error;
		}
		if (statement.getType() != QueryType.SELECT) {
			return null;
		}
		return statement.asSelect().getParent().getTypeInfo();
	}

	/**
	 * Check whether this is a query with table-valued function.
	 */
	private boolean isTableFunction(ParsedStatement statement) throws Exception {
		return getTableFunction(statement) != null;
	}

	/**
	 * Create program for table-valued function processing.
	 */
	private StreamControl[] createTableFunctions(ParsedStatement query,
			int columnIndex, ResultSet2 rowSet) throws Exception {
		// SELECT <columns> FROM <resultset> CROSS APPLY <function1> CROSS APPLY
		// <function2> CROSS APPLY ...
		Scope function = query.asSelect().getParent().getTypeInfo();
		// Create cursor iterators that can decode values
		ArrayList cursorIterators = new ArrayList();

		// Each CROSS APPLY function is linked to the next through getParent; every one reads the
		// next column of the row set, starting at columnIndex.
		while (function != null) {
			String name = TableFunctionHelper.getFunctionName(function);

			// A function with no WITH column definitions has nothing to project and is rejected.
			if (function.getEntries().size() == 0) {
				throw ErrorFactory
						.formatError("SqlException",
								"Table-valued function requires '{0}' at least 1 column definition in the WITH clause.",
								new Object[] { name });
			}

			if (StringUtils2.namesEqual("JSONTABLE", name)) {
				cursorIterators.add(new JsonArrayIterator(rowSet,
						columnIndex, function));
			} else if (StringUtils2.namesEqual("XMLTABLE", name)) {
				cursorIterators.add(new QueryCursor(rowSet, columnIndex,
						function));
			} else if (StringUtils2.namesEqual("CSVTABLE", name)) {
				cursorIterators.add(new ResultReader(rowSet,
						columnIndex, function));
			} else if (StringUtils2.namesEqual("DELIMITEDTABLE", name)) {
				// DELIMITEDTABLE produces only one value per item, so more than one column
				// definition is refused.
				if (function.getEntries().size() > 1) {
					throw ErrorFactory
							.formatError("SqlException",
									"DELIMITEDTABLE expression only supports a single column definition.",
									new Object[0]);
				}
				cursorIterators.add(new SplitValueCursor(rowSet, columnIndex,
						function));
			} else if (StringUtils2.namesEqual("STRING_SPLIT", name)) {
				cursorIterators.add(new DelimitedColumnReader(rowSet, columnIndex,
						function));
			} else {
				throw ErrorFactory
						.formatError("SqlException",
								"CROSS APPLY clause is followed by unsupported table-valued function \'{0}\'.",
								new Object[] { name });
			}
			function = function.getParent();
			// Function k reads column offset + k, so functions and added columns must stay in the
			// same order.
			columnIndex++;
		}
		return (StreamControl[]) cursorIterators
				.toArray((Object[]) new StreamControl[0]);
	}

	/**
	 * Create column readers from the resultset of the modified query and the
	 * table-valued functions.
	 */
	private ValueAccessor[] createColumnReaders(ApplyColumn[] columns,
			StreamControl[] functions, ResultSet2 rowSet)
			throws Exception {
		ColumnInfo2[] cols = rowSet.getColumns();
		ValueAccessor[] readers = new ValueAccessor[columns.length];

		for (int i = 0; i < readers.length; i++) {
			NamedNode col = columns[i].getColumn();

			if (columns[i].isPlainColumn()) {
				// Columns with no source yield NULL for every row.
				readers[i] = new NullAccessor(col);
			} else if (columns[i].isFunctionColumn()) {
				// <namespace|alias>.<column> ref to a function select list
				// column
				// Find the column definition in the function and insert an
				// accessor
				Scope function = columns[i].getFunction();
				ColumnSpec cor = function.findEntry(col.getName());
				// Returns null if no control accepts the scope; createTableFunctions makes one
				// control per scope in the chain.
				StreamControl functionControl = findFunctionFor(functions,
						function);
				readers[i] = new ProjectedColumn(i, functionControl, cor,
						col.getAlias());
			} else {
				// Expose the TableReference slot for ref to column
				readers[i] = new ColumnAccessor(cols[columns[i].getIndex()],
						i);
			}
		}
		return readers;
	}

	private StreamControl findFunctionFor(StreamControl[] functions,
			Scope fun) {
		for (StreamControl fc : functions) {
			if (fc.acceptRequest(fun)) {
				return fc;
			}
		}

		return null;
	}

}
