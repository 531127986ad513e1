/*
 * Compares the rows of one table in a data source with its copy in the cache for a CHECKCACHE
 * statement, and can repair the cache. execute finds the key columns and an optional time-check
 * column, builds one select for each side, and loads both results into hashtables keyed by encoded
 * key values. compareRows then sorts the differences into three lists. For a repair, updateRows
 * re-runs a per-row cache query for missing or out-of-date rows, and deleteMissingRows removes
 * cache rows the source no longer returns.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheChecker
{
	/**
	 * One row read by loadKeyedRows: values holds the key values as strings in select-list order,
	 * and timestamp holds the trailing time-check column when one is selected.
	 */
	class CacheRow {
		public String[] values = null;
		public DateTimeValue timestamp = new DateTimeValue(0L);
	}

	/**
	 * Patterns with {0} and {1} are filled by logRowMessage with the comma-joined key column names
	 * and the matching row values.
	 */
	private static final String unsupportedDateRangeMessage = "This table does not support a date range for the CHECKCACHE statement.";
	private static final String noPrimaryKeyMessage = "Table does not have a primary key which is required for CHECKCACHE to continue";
	private static final String checkCompleteMessage = "CheckCache complete.";
	private static final String executingQueryPrefix = "Executing query: ";
	private static final String inSyncMessage = "No inconsistencies found. Database is in-sync.";
	private static final String missingInCacheMessage = "Record from source with [{0}] = '{1}' could not be found in the cache.";
	private static final String outOfDateMessage = "Record from source with [{0}] = '{1}' is out of date in the cache.";
	private static final String missingInSourceMessage = "Record from cache with [{0}] = '{1}' could not be found in the data source.";
	private static final String deletingRecordsMessage = "Deleting record(s) from cache with [{0}] = '{1}'";

	/**
	 * Assigned to the transfer settings of each CacheStatement created for a repair query.
	 */
	private static final String tempTableName = "cdata_cc_temp";
	private static final String paramPrefix = "p";

	private CDataConnection connection;
	private ErrorListener logger;

	/**
	 * Set from the cache options at the start of execute; when true, the date range bounds are
	 * converted with toUtc before they are bound.
	 */
	private boolean convertDates;

	/**
	 * Source rows whose key is absent from the cache; refreshed by updateRows.
	 */
	private ArrayList<CacheRow> missingInCacheRows = new ArrayList<CacheRow>();
	/**
	 * Cache rows whose key the source did not return; passed to deleteMissingRows.
	 */
	private ArrayList<CacheRow> extraInCacheRows = new ArrayList<CacheRow>();
	/**
	 * Source rows whose cached copy has a different or null timestamp; refreshed by updateRows.
	 */
	private ArrayList<CacheRow> outOfDateRows = new ArrayList<CacheRow>();
	// The CHECKCACHE statement being run; the row queries issued for it are nested in it.
	private ParsedStatement checkStatement;

	public CacheChecker(CDataConnection connection) {
		this.connection = connection;
		this.logger = connection.getErrorListener();
	}


	/**
	 * Works in a fixed order: resolve the columns, load the cache rows and then the source rows,
	 * compare them, optionally repair, log, and return the count of differences.
	 */
	public  ResultSet2 execute(Connection3 sourceConnection, CheckCacheStatement node) throws Exception {
		CacheOptions cacheOptions = CacheOptions.parse(connection.getServerVersion(), null, null);
		convertDates = cacheOptions.storeGmtDateTime;

		checkStatement = new ParsedStatement(node);
		TableReference table = node.getCheckedTable();
		ColumnInfo2[] tableCols = CryptoUtils.fetchColumns((ConnectionProperties) connection, table.getCatalog(), table.getSchema(), table.getTable());
		CloneableArrayList<NamedNode> cols = getKeyColumns(tableCols);
		// Rows are matched only by their key values, so a table with no primary key column cannot
		// be checked.
		if (cols == null || cols.size() == 0)
		{
			throw Messages3.createException("", "The \"{0}\" table does not support CHECKCACHE statement, " +
						"because \"{1}\" does not have a primary key.", table.getTable(), table.getTable());
		}

		// keyName is null when no time-check column matches a table column; then no date range is
		// applied and matched rows are never out of date.
		String keyName = findMatchingKey(tableCols, table);
		ColumnInfo2 parentCol = findParentColumn(tableCols);

		CloneableArrayList<NamedNode> validCols = cols;
        CloneableArrayList<NamedNode> sourceCols = cols;

        // With the parent-id option and a primary key that has a qualified name, both sides are
        // keyed by that single column. The cache select and the repairs use its plain name, and
        // the source select uses element 1 of its qualified name split on dots.
        if (connection.isOptionEnabled(ConnectorProperty.CheckCacheUseParentId) && parentCol != null) {
        	// extract parent column and build new collection
            CloneableArrayList<NamedNode> parentColList = new CloneableArrayList<NamedNode>();
            parentColList.add(new ParameterExpression(parentCol.getName()));

            // make sure we use id for column to use as a key
            String parentColName = StringUtils2.split(parentCol.getQualifiedName(), true, ".")[1];
            CloneableArrayList<NamedNode> parentMetaList = new CloneableArrayList<NamedNode>();
            parentMetaList.add(new ParameterExpression(parentColName));

            validCols = parentColList;
            sourceCols = parentMetaList;
		}

		// Both key lists have the same length and order, so the same row gives the same map key on
		// either side.
		StatementNode sourceSelectQuery = buildSourceSelect(node, sourceCols, keyName);
		StatementNode cacheSelectQuery = buildCacheSelect(node, validCols, keyName);
		// The cache side is read through a new channel of this connection and the source side
		// through the caller's connection, with the same key name and bounds.
		Hashtable<String, CacheRow> cacheRows = loadKeyedRows(connection.createChannel(false),
			cacheSelectQuery, keyName, node.getStart(), node.getEnd());
		Hashtable<String, CacheRow> sourceRows = loadKeyedRows(sourceConnection,
			sourceSelectQuery, keyName, node.getStart(), node.getEnd());
		int affected = compareRows(cacheRows, sourceRows, sourceCols, keyName);

		// The two skip flags are independent: one stops refreshing changed rows, the other stops
		// handling extra cache rows.
		if (node.isRepair() && !node.isSkipModified()) {
			updateRows(node.getFirstTable(), table, validCols, missingInCacheRows);
			updateRows(node.getFirstTable(), table, validCols, outOfDateRows);
		}

		if (node.isRepair() && !node.isSkipDeleted()) {
			deleteMissingRows(node.getFirstTable(), table, validCols, extraInCacheRows);
		}

		// The in-sync message is logged only when all three lists are empty; the completion
		// message is logged every time.
		if (missingInCacheRows.size() == 0 && outOfDateRows.size() == 0 && extraInCacheRows.size() == 0) {
			logger.onMessage(inSyncMessage, 1);
		}

		logger.onMessage(checkCompleteMessage, 1);
		// The count is the number of differences found, not the number of rows the repairs
		// changed.
		return new ResultSetBuilder(connection, null).fetchCount(affected).getResultSet();
	}

	/**
	 * When keyName is set, the last selected column is the timestamp, because both select builders
	 * append keyName after the key columns, and the start and end values become a date range on
	 * it.
	 */
	private  Hashtable<String, CacheRow> loadKeyedRows(Connection3 selectConn, StatementNode query, String keyName, AbstractTaggedValue start, AbstractTaggedValue end) throws Exception {
		boolean useDateRange = !StringUtils2.isNullOrEmpty(keyName);

		ParamList queryParams = new ParamList();
		DateTimeValue startValue = null, endValue = null;
		ComparisonCondition startCond = null, endCond = null;
		AbstractExpression dateRange = null;

		if (useDateRange) {
			startValue = evaluateValue(start);
			endValue = evaluateValue(end);

			if (startValue != null) {
				// table has an updated time key and two valid values create a range
				startCond = new ComparisonCondition(new ParameterExpression(keyName),
					CompareOperator.BIGGER_EQUAL, new ValueExpression("@1"));
				// Parameter numbering depends on which bounds exist: start and end give @1 and @2,
				// end alone uses @1, and with neither bound no parameter or condition is added.
				queryParams.add(new ColumnValue("1", 93,
					convertDates ? startValue.toUtc() : startValue));

				if (endValue != null) {
					endCond = new ComparisonCondition(new ParameterExpression(keyName),
						CompareOperator.SMALLER_EQUAL, new ValueExpression("@2"));
					queryParams.add(new ColumnValue("2", 93,
						convertDates ? endValue.toUtc() : endValue));

					dateRange = new LogicalExpression(startCond, LogicalOperator.And, endCond);
				}
				else {
					dateRange = startCond;
				}
			}
			else if (endValue != null) {
				// only an end value is given, so the key value check is '<='
				endCond = new ComparisonCondition(new ParameterExpression(keyName),
					CompareOperator.SMALLER_EQUAL, new ValueExpression("@1"));
				queryParams.add(new ColumnValue("1", 93,
					convertDates ? endValue.toUtc() : endValue));

				dateRange = endCond;
			}

			// An existing where condition, such as one from a nested AGAINST query, is kept and
			// ANDed with the range.
			if (dateRange != null) {
				if (query.getValueNode() == null) {
					query.setValueNode(dateRange);
				}
				else {
					query.setValueNode(new LogicalExpression(query.getValueNode(), LogicalOperator.And, dateRange));
				}
			}
		}

		QueryBuilder builder = QueryBuilder.createFor(connection.getDialectConfig());
		builder.setStatement(query);
		// The statement tree is rendered to SQL for the connection's dialect and then parsed again
		// before it is prepared.
		ParsedStatement parsed = ParsedStatement.parse(builder.toSql());

		CdcReader reader = null;
		ResultSet2 results = null;
		try
		{
			reader = selectConn.prepareQuery(new DataMetadata(parsed, 1));
			results = selectConn.executeStatement(reader, queryParams, 0);
			Hashtable<String, CacheRow> rows = new Hashtable<String, CacheRow>();
			int columnCount = results.getColumnCount();
			while (results.next()) {
				// The map key is the key values each prefixed with its length, so distinct key
				// tuples give distinct map keys.
				String key = "";
				CacheRow row = new CacheRow();
				if (useDateRange) {
					// With a date range the timestamp is not part of the key, so the values array
					// is one shorter than the column count.
					row.values = new String[columnCount-1];
				}
				else {
					row.values = new String[columnCount];
				}

				for (int i = 0; i < columnCount; i++) {
					if (useDateRange && i == columnCount-1) {
						row.timestamp = (DateTimeValue) results.getValue(i, 93);
					}
					else {
						row.values[i] = (String) results.getValue(i, 12);
						// Each non-null value is prefixed with its length and a colon, and null
						// becomes N, so keys a,bc give 1:a2:bc while ab,c give 2:ab1:c.
						key = key + (row.values[i] == null ? "N" : row.values[i].length() + ":" + row.values[i]);
					}
				}
				// A later row with the same key replaces the earlier one; an empty result gives an
				// empty table.
				rows.put(key, row);
			}

			return rows;
		}
		finally
		{
			if (results != null) results.close();
			if (reader != null) reader.close();
		}
	}

	/**
	 * Uses the nested query of the AGAINST column when there is one, replacing its select list;
	 * otherwise it builds a new select over the checked table.
	 */
	private StatementNode buildSourceSelect(CheckCacheStatement node, CloneableArrayList<NamedNode> keyColumns, String keyName) {
		StatementNode select = null;
		if (node.getAgainstColumn() != null && node.getAgainstColumn().hasNested())
		{
			select = node.getAgainstColumn().getNested();
		}
		else {
			select = new SelectQuery(null);
			select.setParent(node.getCheckedTable());
		}

		// The list is cloned so that appending keyName leaves the caller's list unchanged, since
		// that list is used again by position for log messages and repair parameters.
		@SuppressWarnings("unchecked") CloneableArrayList<NamedNode> cols = (CloneableArrayList<NamedNode>) keyColumns.clone();
		if (!StringUtils2.isNullOrEmpty(keyName)) {
			cols.add(new ParameterExpression(keyName));
		}

		select.setAttributes(cols);
		return select;
	}

	/**
	 * Same shape as the source select, but it always reads from the statement's first table, which
	 * is the cache side.
	 */
	private StatementNode buildCacheSelect(CheckCacheStatement node, CloneableArrayList<NamedNode> keyColumns, String keyName) {
		SelectQuery select = new SelectQuery(null);
		select.setParent(node.getFirstTable());

		@SuppressWarnings("unchecked") CloneableArrayList<NamedNode> cols = (CloneableArrayList<NamedNode>) keyColumns.clone();
		if (!StringUtils2.isNullOrEmpty(keyName)) {
			cols.add(new ParameterExpression(keyName));
		}

		select.setAttributes(cols);
		return select;
	}

	/**
	 * Returns the primary key columns in table column order; the list is empty when there are
	 * none.
	 */
	private  CloneableArrayList<NamedNode> getKeyColumns(ColumnInfo2[] allColumns) {
		CloneableArrayList<NamedNode> keyColumns = new CloneableArrayList<NamedNode>();
		for (ColumnInfo2 col: allColumns) {
			String name = col.getName();
			if (col.isPrimaryKey())
			{
				keyColumns.add(new ParameterExpression(name));
			}
		}

		return keyColumns;
	}

	/**
	 * Returns the first primary key column that has a non-empty qualified name, or null.
	 */
	private ColumnInfo2 findParentColumn(ColumnInfo2[] allColumns) {
		for (ColumnInfo2 col: allColumns) {
			if (col.isPrimaryKey() && !StringUtils2.isNullOrEmpty(col.getQualifiedName())) {
				return col;
			}
		}

		return null;
	}

	/**
	 * Returns the first configured time-check column, in configured order, that matches a table
	 * column ignoring case, spelled as configured; null when nothing matches.
	 */
	private String findMatchingKey(ColumnInfo2[] columns, TableReference tableName) throws DatabaseException {
		String keyName = null;
		String[] keys = Converters.getTimeCheckColumns(connection, tableName, connection.getLog());
		if (keys != null) {
			for (String key: keys) {
				for (ColumnInfo2 column: columns) {
					if (StringUtils2.equalsIgnoreCase(key, column.getName())) {
						keyName = key;
						break;
					}
				}

				if (!StringUtils2.isNullOrEmpty(keyName)) {
					// key found exit
					break;
				}
			}
		}

		return keyName;
	}

	/**
	 * A source key missing from the cache goes to missingInCacheRows. A matched key, when there is
	 * a time-check column, goes to outOfDateRows if the timestamps differ or either one is null.
	 * Each difference adds one to the count.
	 */
	private  int compareRows(Hashtable<String, CacheRow> cacheRows, Hashtable<String, CacheRow> sourceRows,
			CloneableArrayList<NamedNode> keyColumns, String keyName) throws Exception {
		Enumeration<String> sourceRowKeys = sourceRows.keys();
		boolean useKey = !StringUtils2.isNullOrEmpty(keyName);

		int affected = 0;

		while (sourceRowKeys.hasMoreElements()) {
			String rowKey = sourceRowKeys.nextElement();

			CacheRow sourceRow = sourceRows.get(rowKey);

			if (cacheRows.containsKey(rowKey)) {
				if (useKey) {
					CacheRow cacheRow = cacheRows.get(rowKey);
					if (cacheRow.timestamp == null || sourceRow.timestamp == null || !cacheRow.timestamp.isEqualTo(sourceRow.timestamp)) {
						// If the timestamps differ the row in cache is out of date
						outOfDateRows.add(sourceRow);
						logRowMessage(outOfDateMessage, keyColumns, sourceRow, 2);
						affected++;
					}
				}

				// Matched keys are removed from the caller's cache table, so what remains
				// afterwards is exactly the cache rows that have no source row.
				cacheRows.remove(rowKey);
			}
			else {
				// if not in cache, it doesn't need to be the same time
				logRowMessage(missingInCacheMessage, keyColumns, sourceRow, 2);
				missingInCacheRows.add(sourceRow);
				affected++;
			}
		}

		if (cacheRows.size() > 0) {
			Enumeration<String> missingCacheRowKeys = cacheRows.keys();
			// process values from cache not found on server
			while (missingCacheRowKeys.hasMoreElements()) {
				String remainingKey = missingCacheRowKeys.nextElement();
				CacheRow remainingRow = cacheRows.get(remainingKey);
				extraInCacheRows.add(remainingRow);

				logRowMessage(missingInSourceMessage, keyColumns, remainingRow, 2);
				affected++;
			}
		}

		return affected;
	}

	/**
	 * Builds SELECT * from the checked table filtered by the key parameters, wrapped in a
	 * CacheNode whose target is the cache table.
	 */
	private String buildRowQuery(TableReference name, TableReference parent, CloneableArrayList<NamedNode> keyCols) throws Exception {
		SelectQuery select = new SelectQuery(null);
		// select from the original parent table not temp table
		select.setParent(parent);

		CloneableArrayList<NamedNode> selectList = new CloneableArrayList<NamedNode>();
		selectList.add(new WildcardSelectItem());
		select.setAttributes(selectList);

		AbstractExpression whereCondition = buildKeyCondition(keyCols);
		select.setValueNode(whereCondition);

		// wrap the query in a CacheNode for the cache statement
		CacheNode ac = new CacheNode(null);
		ac.setTable(name);
		ac.setSelect(select);

		QueryBuilder queryBuilder = QueryBuilder.createFor(connection.getDialectConfig());
		queryBuilder.setStatement((StatementNode) ac);
		return queryBuilder.toSql();
	}

	/**
	 * Uses the same key condition as the row query, so it binds the same p0, p1 parameters.
	 */
	private String buildDeleteQuery(TableReference name, CloneableArrayList<NamedNode> keyCols) throws Exception {
		DeleteStatement delete = new DeleteStatement(null);
		delete.setTable(name);
		AbstractExpression whereCondition = buildKeyCondition(keyCols);
		delete.setWhere(whereCondition);

		QueryBuilder queryBuilder = QueryBuilder.createFor(connection.getDialectConfig());
		queryBuilder.setStatement((StatementNode) delete);
		return queryBuilder.toSql();
	}

	/**
	 * Runs the row query once per row, binding that row's key values by position, and sums the
	 * update counts.
	 */
	private  int updateRows(TableReference tempTableName, TableReference checkedTableName, CloneableArrayList<NamedNode> keyCols, ArrayList<CacheRow> rows) throws Exception {
		int affected = 0;
		ParamList params = new ParamList();
		String query = buildRowQuery(tempTableName, checkedTableName, keyCols);

		// The parameter objects are created once and only their values change for each row, so
		// row.values[j] must line up with keyCols[j].
		for (int i = 0; i < keyCols.size(); i++) {
			params.add(new ColumnValue(paramPrefix + i, null));
		}

		for (int i = 0; i < rows.size(); i++) {
			CacheRow row = rows.get(i);
			for (int j = 0; j < params.size(); j++) {
				params.get(j).setValue((Object) row.values[j]);
			}

			// A new statement is created for each row and nested under the CHECKCACHE statement.
			BaseStatement2 statement = new QueryStatementFactory().createStatement(connection, 1, query);
			statement.getQuery().setOuterStatement(checkStatement);

			ResultSet2 results = null;

			if (statement instanceof CacheStatement) {
				((CacheStatement)statement).transferSettings.tempTableName = CacheChecker.tempTableName;
			}

			try {
				results = statement.execute(params);
				affected = affected + results.getUpdateCount();
			}
			finally {
				if (results != null) {
					results.close();
					results = null;
				}
			}
		}

		return affected;
	}

	/**
	 * For each extra cache row, the row query runs first, and the row is deleted from the cache
	 * only when that query reports zero updated rows.
	 */
	private  int deleteMissingRows(TableReference tempTableName, TableReference checkedTableName, CloneableArrayList<NamedNode> keyCols, ArrayList<CacheRow> rows) throws Exception {
		int affected = 0;
		ParamList params = new ParamList();
		String query = buildRowQuery(tempTableName, checkedTableName, keyCols);
		String delete = buildDeleteQuery(tempTableName, keyCols);

		CdcReader reader = null;
		ResultSet2 results = null;

		QueryStatementFactory handler = new QueryStatementFactory();
		// Deletes go through one separate channel shared by all rows.
		Connection3 deleteConnection = connection.createChannel(false);

		for (int i = 0; i < keyCols.size(); i++) {
			params.add(new ColumnValue(paramPrefix + i, null));
		}

		for (int i = 0; i < rows.size(); i++) {
			CacheRow row = rows.get(i);
			for (int j = 0; j < params.size(); j++) {
				params.get(j).setValue((Object) row.values[j]);
			}

			BaseStatement2 statement = handler.createStatement(connection, 1, query);
			statement.getQuery().setOuterStatement(checkStatement);
			if (statement instanceof CacheStatement) {
				((CacheStatement)statement).transferSettings.tempTableName = CacheChecker.tempTableName;
			}

			// Starts at -1 so that only an update count of exactly zero leads to a delete.
			int queryResult = -1;

			try {
				results = statement.execute(params);
				queryResult = results.getUpdateCount();
			}
			finally {
				if (results != null) {
					results.close();
					results = null;
				}
			}

			// If the row no longer exists in the source, delete it from the cache.
			if (queryResult == 0) {
				try {
					// The delete reuses the parameters just bound for the row query, so it targets
					// the same key values.
					reader = deleteConnection.prepareQuery(new DataMetadata(ParsedStatement.parse(delete), 1));
					results = deleteConnection.executeStatement(reader, params, 0);
				}
				finally {
					if (results != null) {
						results.close();
						results = null;
					}
					if (reader != null) {
						reader.close();
						reader = null;
					}
				}
			}
		}

		return affected;
	}

	private AbstractExpression buildKeyCondition(CloneableArrayList<NamedNode> keyCols) {
		ComparisonCondition comp;
		AbstractExpression whereCondition = null;

		for (int i = 0; i < keyCols.size(); i++) {
			NamedNode node = keyCols.get(i);
			comp = new ComparisonCondition(node, CompareOperator.EQUAL, new ValueExpression("@"+paramPrefix+i));
			if (whereCondition == null) {
				whereCondition = comp;
			}
			else {
				whereCondition = new LogicalExpression(whereCondition, LogicalOperator.And, comp);
			}
		}

		return whereCondition;
	}

	private void logRowMessage(String pattern, CloneableArrayList<NamedNode> keyColumns, CacheRow row, int level) {
		// Level -1 is always logged; any other level is skipped when it exceeds the connection's
		// log level.
		if (level != -1 && level > connection.getLogLevel()) {
			return;
		}

		String cols = "", values = "";
		for (int i = 0; i < keyColumns.size(); i++) {
			if (cols.length() > 0) {
				cols += ",";
				values += ",";
			}

			cols += keyColumns.get(i).getName();
			// Values are taken by position, so a row with Id 5 and Name x logs the names Id,Name
			// and the values 5,x.
			values += row.values[i];
		}

		logger.onMessage(StringUtils2.formatMessage(pattern, new String[] {cols, values}), level);
	}

	/**
	 * A null bound means no limit, a literal is parsed as date text, and a function is evaluated
	 * in the connection's row context and must yield a DateTimeValue; any other expression throws.
	 */
	private DateTimeValue evaluateValue(AbstractTaggedValue expression) throws Exception {
		if (expression == null) {
			return null;
		}
		else if (expression instanceof ValueExpression) {
			return DateTimeValue.parse(expression.getTagValue().getValue().toString());
		}
		else if (expression instanceof FunctionExpression) {
			FunctionExpression function = (FunctionExpression)expression;
			EvaluationContext context = connection.getRowDecoder();
			StreamHandler formula = new FormulaConverter().transform(expression);
			Object value = formula.execute(context, null);
			if (value instanceof DateTimeValue) {
				return (DateTimeValue) value;
			}
			else {
				throw Messages3.createException("", "The method '{0}' is not supported yet.", function.getName());
			}
		}
		else {
			// The token text appears in the message only when the expression is constructed;
			// otherwise the message gets an empty string.
			String function = (expression.isConstructed()) ? expression.getTagValue().getValue().toString() : "";
			throw Messages3.createException("", "Unexpected token encountered: [{0}].", function);
		}
	}
}
