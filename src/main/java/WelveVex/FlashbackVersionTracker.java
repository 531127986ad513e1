/*
 * Serves rows from a table's version history, keeping for each table a range of the lowest and
 * highest start version found. getRange fills the cache on first use: it checks whether the table
 * is listed as archive-enabled and reads its version bounds. openStream then narrows the lower
 * bound from the query's where clause and asks the subclass for the version query. It runs that
 * query in place of the original statement and drops the cached range. executeUpdate classifies a
 * version value against the same range.
 */
package WelveVex;

import java.util.ArrayList;

abstract class FlashbackVersionTracker implements SessionOperations2 {

	protected static final String VERSION_COLUMN = "version";

	private RealDbDataAccess connection;

	/**
	 * Cache of ranges keyed by the quoted name from buildKey and searched linearly; getRange adds
	 * an entry only after a lookup misses.
	 */
	private ArrayList<VersionRange> ranges = new ArrayList<>();

	public FlashbackVersionTracker(RealDbDataAccess connection) {
		this.connection = connection;
	}

	@Override
	public void setAttribute(Object target, Object attribute) throws Exception {}

	@Override
	public String getValue(String catalog, String userName, String objectName) throws Exception {
		// Reads the cached or freshly loaded lower bound, so the first call for a table runs both
		// the enablement query and the bounds query.
		return StringUtil2.valueOf(getRange(catalog, userName, objectName).minVersion);
	}

	@Override
	public String getFormat(String catalog, String userName, String objectName) throws Exception {
		// Returns the upper bound, found in the same way as the lower bound.
		return StringUtil2.valueOf(getRange(catalog, userName, objectName).maxVersion);
	}

	@Override
	public String getName(String catalog, String userName, String objectName) throws Exception {
		return VERSION_COLUMN;
	}

	@Override
	public ResultSet2 openStream(CdcReader source, ParamList query) throws Exception {
		ResultSet2 drivedResultSet = null;
		ColumnInfo2[] columns = null;

		// Without a select statement there is nothing to rewrite, so a result set with no source
		// rows and no columns is returned.
		if(source == null || source.getBinding() == null || source.getBinding().getStatement() == null
			|| source.getBinding().getStatement().asSelect() == null)
			return new ConvertedResultSet(drivedResultSet, columns);

		TableReference table = source.getBinding().getStatement().asSelect().getFirstTable();

		VersionRange range = getRange(table.getCatalog(), table.getSchema(), table.getName());
		// Thrown when the table was not found among the archive-enabled tables.
		if(range == null || !range.enabled)
			throw new DatabaseException("OracleFlashBack", "The feature is disabled");

		columns = connection.getColumns2(table.getCatalog(), table.getSchema(), table.getName());

		CloneableArrayList<NamedNode> cols = source.getBinding().getStatement().asSelect().getSelectList();

		// One slot per select item, filled with the table column of the same name; a name with no
		// match leaves its slot null.
		ColumnInfo2[] timelineCols = new ColumnInfo2[cols.size()];
		for(int i = 0; i < cols.size(); i++) {

			NamedNode temp = cols.get(i);
			if(temp instanceof WildcardSelectItem) {
				// A wildcard replaces the whole array with every table column, so it must be the
				// only select item.
				if(cols.size() > 1)
					throw new DatabaseException("OracleFlashback",
						"Cannot support replicating both wildcard column and general columns, table: " + table.getQuoted());

				// the wildcard selects all columns of the table
				timelineCols = columns;

			} else {

				// just match the selection with columns for the order and type
				for(ColumnInfo2 column : columns) {
					if(StringUtil2.isSame(column.getName(), temp.getName()))
						timelineCols[i] = column;
				}
			}
		}

		AbstractExpression where = source.getBinding().getStatement().asSelect().getWhereClause();
		// The where clause is converted into a value for the version column and bound with the
		// query's parameters. With a range of 100 to 200, a value "150" sets minVersion to 150,
		// while text that is not a number keeps 100.
		if(where != null) {
			range.minVersion = StringUtil2.toLong(
				Converters.convertParam(query,
					(ValueExpression) Converters.convertExpression(where, VERSION_COLUMN, false)).getValueText(),
				range.minVersion);
		}

		// The subclass builds the query text from the narrowed range and the matched columns.
		String q = buildVersionQuery(range, timelineCols);

		// replace the statement with the version query
		source.setBinding(new Binding(ParsedStatement.parse(q), 1));

		// query manually
		drivedResultSet = connection.executeStatement(
			source, null, 0);

		// The cached range is dropped after the query, so the next call reloads both bounds from
		// the table.
		removeRange(table.getCatalog(), table.getSchema(), table.getName());

		// wrap the columns
		return new ConvertedResultSet(drivedResultSet, timelineCols);
	}

	@Override
	public int executeUpdate(String catalog, String userName, String objectName, Object value) throws Exception {
		// A null value is classed as medium without loading a range.
		if(value == null)
			return RealDbDataAccess.VERBOSITY_MEDIUM;

		long minVersion = getRange(catalog, userName, objectName).minVersion;
		long maxVersion = getRange(catalog, userName, objectName).maxVersion;
		long version = StringUtil2.toLong((String) value, -1L);

		// Example with bounds 100 and 200: "150" is low, "200" is high, and "250" or "abc" (parsed
		// as -1) is medium.
		if(version >= minVersion && version < maxVersion)
			return RealDbDataAccess.VERBOSITY_LOW;

		else if(version == maxVersion)
			return RealDbDataAccess.VERBOSITY_HIGH;

		return RealDbDataAccess.VERBOSITY_MEDIUM;
	}

	@Override
	public void setParameter(String catalog, String userName, String objectName, Object attributes) throws Exception {
		// Dropping the range makes the next lookup query the table again.
		removeRange(catalog, userName, objectName);
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void close() {

	}

	/**
	 * Get the range for the version value.
	 */
	private VersionRange getRange(String catalog, String userName, String objectName) {
		String name = buildKey(catalog, userName, objectName);
		// Matching uses the quoted key, so the same table name under a different catalog or schema
		// gets its own entry.
		if(ranges != null && ranges.size() > 0) {
			for(int i = 0; i < ranges.size(); i++)
				if(StringUtil2.isSame(ranges.get(i).name, name))
					return ranges.get(i);
		}

		// On a miss the range is built and stored even when the table is not enabled or the bounds
		// query fails, and later lookups reuse it until removeRange.
		VersionRange range = new VersionRange();
		range.name = name;

		// Determine whether flashback is enabled for the table.
		range.enabled = isFlashbackEnabled(objectName);

		loadVersionBounds(range);
		ranges.add(range);
		return range;
	}

	/**
	 * Determine whether flashback is enabled for the table.
	 */
	private boolean isFlashbackEnabled(String tableName) {
		ResultSet2 result = null;
		CdcReader pStmt = null;

		String name = "";

		try {
			// select "TABLE_NAME" from "DBA_FLASHBACK_ARCHIVE_TABLES" where "TABLE_NAME" = <table_name>
			// and "STATUS" = <enabled>

			ParamList params = new ParamList();

			// The table name and status are bound as parameters rather than placed in the SQL
			// text.
			params.add(new ColumnValue("@p1", java.sql.Types.VARCHAR, tableName));
			params.add(new ColumnValue("@p2", java.sql.Types.VARCHAR, "ENABLED"));

			ComparisonCondition tableCond = new ComparisonCondition(
				new ParameterExpression("TABLE_NAME"), CompareOperator.EQUAL,
				new ValueExpression("@p1"));

			ComparisonCondition statusCond = new ComparisonCondition(
				new ParameterExpression("STATUS"), CompareOperator.EQUAL,
				new ValueExpression("@p2"));

			LogicalExpression andCond = new LogicalExpression(tableCond, LogicalOperator.And, statusCond);

			CloneableArrayList<NamedNode> tableRefs = new CloneableArrayList<>();

			tableRefs.add(new ParameterExpression("TABLE_NAME", "TABLE_NAME", null));

			SelectQuery select = new SelectQuery(null);
			// The archive-tables view is queried with an empty catalog and schema.
			select.setFirstTable(new TableReference("", "", "DBA_FLASHBACK_ARCHIVE_TABLES"));

			select.setTableRefs(tableRefs);
			select.addWhereCondition(andCond);

			QueryBuilder builder = QueryBuilder.createDefault();
			builder.write((StatementNode) select);

			pStmt = connection.prepareQuery(new Binding(
				ParsedStatement.parse(builder.toSql()), 1));

			result = connection.executeStatement(pStmt, params, 0);

			// Only the first row is read, and the method returns true only when that row's table
			// name matches the one asked for.
			if(result.next()) {
				name = (String) result.getValue(0, java.sql.Types.VARCHAR);
			}

		} catch(Exception e) {
			// Failures are logged rather than thrown, and the comparison below then runs without
			// any row name having been read.
			connection.logMessage(StringUtil2.getErrorMessage(e), 2);

		} finally {
			// The result and the statement are closed separately, each ignoring close errors, so a
			// failure on one does not skip the other.
			if(result != null) try {
				result.close();
			} catch(Exception ignore) {}
			if(pStmt != null) try {
				pStmt.close();
			} catch(Exception ignore) {}
		}

		return StringUtil2.isSame(name, tableName);
	}

	/**
	 * Load the minimum and current version of the table.
	 */
	private void loadVersionBounds(VersionRange range) {
		ResultSet2 result = null;
		CdcReader pStmt = null;

		try {

			StringBuilder q = new StringBuilder();
			q.append("SELECT MIN(versions_startscn) AS MINIMUM_VERSION, MAX(versions_startscn) AS CURRENT_VERSION");

			// The quoted key goes straight into FROM, and the versions clause spans every recorded
			// version.
			q.append(" FROM ").append(range.name);
			q.append(" versions between SCN MINVALUE AND MAXVALUE");

			// The text is parsed and written back through the default builder before it is
			// prepared, as the other statements here are.
			Query subQuery = ExpressionParser.parseQuery(new TokenStream(q.toString()), null);

			QueryBuilder builder = QueryBuilder.createDefault();
			builder.write(subQuery);

			pStmt = connection.prepareQuery(new Binding(
				ParsedStatement.parse(builder.toSql()), 1));

			result = connection.executeStatement(pStmt, null, 0);

			ColumnInfoList columns = new ColumnInfoList(result.getColumns());
			int indexMinVer = columns.indexOfColumn("MINIMUM_VERSION", null);
			int indexCurrVer = columns.indexOfColumn("CURRENT_VERSION", null);

			// The bounds keep their prior values (0 for a new range) when no row comes back, a
			// column is missing or a value is null.
			if(result.next()) {

				if(indexMinVer > -1) {
					Object value = result.getValue(indexMinVer, java.sql.Types.BIGINT);
					if(value != null)
						range.minVersion = (Long) value;
				}
				if(indexCurrVer > -1) {
					Object value = result.getValue(indexCurrVer, java.sql.Types.BIGINT);
					if(value != null)
						range.maxVersion = (Long) value;
				}
			}

		} catch(Exception e) {
			connection.logMessage(StringUtil2.getErrorMessage(e), 2);

		} finally {
			if(result != null) try {
				result.close();
			} catch(Exception ignore) {}
			if(pStmt != null) try {
				pStmt.close();
			} catch(Exception ignore) {}
		}
	}

	/**
	 * Build the key name of the table.
	 */
	private String buildKey(String catalog, String userName, String objectName) {
		StringBuilder sb = new StringBuilder();

		// Empty parts are left out; e.g. catalog "", user "S" and object "T" give "S"."T".
		if(!StringUtil2.isEmpty(catalog))
			sb.append("\"").append(catalog).append("\".");
		if(!StringUtil2.isEmpty(userName))
			sb.append("\"").append(userName).append("\".");

		sb.append("\"").append(objectName).append("\"");

		return sb.toString();
	}

	/**
	 * Remove the range for the version value.
	 */
	private void removeRange(String catalog, String userName, String objectName) {
		String name = buildKey(catalog, userName, objectName);

		if(ranges != null && ranges.size() > 0) {
			// Entries are matched by the same quoted key that getRange uses.
			for(int i = 0; i < ranges.size(); i++)
				if(StringUtil2.isSame(ranges.get(i).name, name))
					ranges.remove(i);
		}
	}

	/**
	 * Build the select query to get flashback records.
	 */
	protected abstract String buildVersionQuery(VersionRange range, ColumnInfo2[] columns);

	/**
	 * Mutable bounds for one table, where name is the quoted key and enabled stays false until
	 * getRange sets it.
	 */
	class VersionRange {

		public String name;
		public boolean enabled = false;
		public long minVersion;
		public long maxVersion;
	}
}
