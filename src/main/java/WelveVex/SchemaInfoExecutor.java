/*
 * Answers SHOW-style statements by building result sets. execute casts the current statement's
 * node to ShowStatement and dispatches on its numeric type to one private builder; any other type
 * throws a "not supported" exception carrying the SQL text. Most builders fill MemoryDataItem rows
 * from charset mappings, column and table metadata from config, or server variables from the
 * session. getProcedures, getRoutines and getDbDefinitions instead run an INFORMATION_SCHEMA
 * SELECT through executor and wrap its live result. Several builders filter rows with the
 * statement's condition through ParserHelper, and some return empty or fixed rows under a fixed
 * schema. setStatement must be called before execute.
 */
package WelveVex;

import java.util.Vector;

final class SchemaInfoExecutor extends AbstractDataOperation {
	/**
	 * Supplies the group-name store listed by getDatabases and the variable stores read by
	 * getVariables.
	 */
	private final ScopeConfig session;
	/**
	 * Runs the SELECT statements that getDbDefinitions, getProcedures and getRoutines build.
	 */
	private final ColumnStore executor;
	/**
	 * Passed to MetadataConstants when field descriptors are built from a schema or a query
	 * result.
	 */
	private final int connectionId;
	/**
	 * Set by setStatement and read by execute; it is null until setStatement is called.
	 */
	private ParsedStatement statement;
	private RowSet getCharacterSets(AbstractExpression source)
			throws DatabaseException {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.CHARSET_FIELDS;
		// One candidate name per CharsetMapping2.CHARSETS entry; filterNames copies into selected
		// the names that the condition accepts.
		String[] characterSetNames = new String[CharsetMapping2.CHARSETS.length];
		for (int i = 0; i < CharsetMapping2.CHARSETS.length; i++) {
			characterSetNames[i] = CharsetMapping2.CHARSETS[i].getName();
		}
		Vector selected = new Vector();
		// Filter the rows based on the selection condition.
		ParserHelper.filterNames(characterSetNames, source, selected);
		Vector<MetadataTable> rows = new Vector();
		// Determine the field values for each remaining row.
		for (int j = 0; j < selected.size(); j++) {
			String charset = (String) selected.get(j);
			// Each surviving name is looked up again, and a name that findByName cannot resolve
			// produces no row.
			CharsetMapping2 rec = CharsetMapping2.findByName(charset);
			if (rec == null)
				continue;
			MetadataTable row = new MemoryDataItem();
			row.setRaw("CHARSET", rec.getName());
			row.setRaw("DESCRIPTION", rec.getCollationDescription());
			row.setRaw("DEFAULT_COLLATION", rec.getCollationName() + "");
			// MAXLEN is the charset's maximum bytes per character, turned into text by appending
			// "".
			row.setRaw("MAXLEN", rec.getMaxBytesPerChar() + "");
			rows.add(row);
		}
		return new RowSet("INFORMATION_SCHEMA", columns, rows);
	}
	private RowSet getCollations(AbstractExpression source)
			throws DatabaseException {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.COLLATION_FIELDS;
		// Candidate names here are collation names, so the condition filters on the collation
		// rather than the charset.
		String[] characterSetNames = new String[CharsetMapping2.CHARSETS.length];
		for (int i = 0; i < CharsetMapping2.CHARSETS.length; i++) {
			characterSetNames[i] = CharsetMapping2.CHARSETS[i].getCollationName();
		}
		Vector<String> selected = new Vector();
		// Filter the rows based on the selection condition.
		ParserHelper.filterNames(characterSetNames, source, selected);
		Vector<MetadataTable> rows = new Vector();
		// Determine the field values for each remaining row.
		for (int j = 0; j < selected.size(); j++) {
			String collation = selected.get(j);
			CharsetMapping2 rec = CharsetMapping2.findByCollation(collation);
			if (rec == null)
				continue;
			MetadataTable row = new MemoryDataItem();
			row.setRaw("COLLATION", rec.getCollationName());
			row.setRaw("CHARSET", rec.getName());
			row.setRaw("ID", rec.getId() + "");
			// DEFAULT and COMPILED are rendered as "Yes" or "No" from isDefault and isSupported;
			// SORTLEN takes the minimum bytes per character.
			row.setRaw("DEFAULT", rec.isDefault() ? "Yes" : "No");
			row.setRaw("COMPILED", rec.isSupported() ? "Yes" : "No");
			row.setRaw("SORTLEN", rec.getMinBytesPerChar() + "");
			rows.add(row);
		}
		return new RowSet("INFORMATION_SCHEMA", columns, rows);
	}
	private RowSet getColumns(String defaultSchema,
			String columnSelector, String tableName, AbstractExpression source)
			throws Exception {
		ColumnInfo2[] columns;
		String columnPattern = null;
		// The qualifier "FULL", compared without regard to case, selects the wider field set from
		// columnFields; a null qualifier selects the narrow one.
		boolean displayAdditionalInfo = columnSelector == null ? false
				: columnSelector.equalsIgnoreCase("FULL");
		FieldDescriptor[] metaColumns = MetadataConstants
				.columnFields(displayAdditionalInfo);
		columns = config.getColumns(null, null,
				tableName);
		// Find the value of the wildcard, if any.
		if (source != null) {
			if (source instanceof ComparisonCondition) {
				ComparisonCondition cond = (ComparisonCondition) source;
				columnPattern = cond.getRight().getTagValue().getString("");
			}
		}
		// Determine the field values for each row.
		Vector<MetadataTable> selection = new Vector();
		for (ColumnInfo2 column : columns) {
			// For example, with pattern "id%" each column name is tested with
			// ParserHelper.likeMatch, and when there is no pattern every column yields a row.
			if (columnPattern == null
					|| ParserHelper.likeMatch(columnPattern, column.getName())) {
				MetadataTable row = new MemoryDataItem();
				row.setRaw("FIELD", column.getName());
				row.setRaw("TYPE", MysqlTypes.toTypeName(column.getDataType(),
						new int[2]));
				row.setRaw("NULL", column.isNullable() ? "YES" : "NO");
				row.setRaw("KEY", column.isPrimaryKey() ? "PRI" : "");
				// DEFAULT is always null, and EXTRA holds "auto_increment" only for auto-increment
				// columns and is empty otherwise.
				row.setRaw("DEFAULT", null);
				String extra = "";
				if (column.isAutoIncrement()) {
					extra += "auto_increment";
				}
				row.setRaw("EXTRA", extra);
				row.setRaw("PRIVILEGES", "select,insert,update,references");
				row.setRaw("COMMENT", "");
				selection.add(row);
			}
		}
		return new RowSet(defaultSchema, metaColumns, selection);
	}
	private RowSet getCreateTable(String tableName) throws Exception {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.TABLE_CREATE_FIELDS;
		ColumnInfo2[] tableColumns;
		// Column metadata for the table comes from config with the name field as the first
		// argument, and it is rendered into a single CREATE_TABLE cell.
		tableColumns = config.getColumns(name, null,
				tableName);
		StringBuilder ddl = new StringBuilder(), pk = new StringBuilder();
		boolean first;
		String newLine;
		String spaces;
		String columnName;
		String columnDefinition;
		String nullConstraintIn;
		String defaultConstraint;
		int data_type, column_size;
		boolean column_primary;
		newLine = "\n";
		spaces = "  ";
		ddl.append("CREATE TABLE `").append(tableName).append("` (");
		first = true;
		// Append the definition of each column.
		for (ColumnInfo2 tableColumn : tableColumns) {
			columnName = tableColumn.getName();
			data_type = tableColumn.getDataType();
			column_size = tableColumn.getColumnSize();
			column_primary = tableColumn.isPrimaryKey();
			// Cap the size of primary key columns at 255.
			if (column_primary && column_size > 255)
				column_size = 255;
			columnDefinition = MysqlTypes.toColumnDefinition(data_type,
					column_size, true);
			nullConstraintIn = tableColumn.isNullable() ? "" : "NOT NULL";
			// defaultConstraint is always empty, so the default clause below is never appended.
			defaultConstraint = "";
			if (!first)
				ddl.append(",");
			first = false;
			ddl.append(newLine).append(spaces).append("`").append(columnName)
					.append("`");
			ddl.append(" ").append(columnDefinition);
			if (nullConstraintIn != null && !nullConstraintIn.equals(""))
				ddl.append(" ").append(nullConstraintIn);
			if (defaultConstraint != null && !defaultConstraint.equals(""))
				ddl.append(" ").append(defaultConstraint);
			if (column_primary) {
				if (pk.length() > 0)
					pk.append(", ");
				pk.append("`").append(columnName).append("`");
			}
		}
		// For example, columns id (primary key, not nullable) and name give "CREATE TABLE `t` (\n
		// `id` <def> NOT NULL,\n  `name` <def>, \n  PRIMARY KEY(`id`)\n)  DEFAULT CHARSET=utf8".
		if (pk.length() > 0) {
			ddl.append(", ").append(newLine).append(spaces)
					.append("PRIMARY KEY(").append(pk.toString()).append(")");
		}
		ddl.append(newLine).append(")").append("  DEFAULT CHARSET=utf8");
		MetadataTable row = new MemoryDataItem();
		row.setRaw("CREATE_TABLE", ddl.toString());
		Vector<MetadataTable> vector = new Vector();
		vector.add(row);
		return new RowSet(name, columns, vector);
	}
	private RowSet getDatabases() throws Exception {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.schemataFields(
				"Database",
				"Database",
				"Database",
				connectionId);
		// Get all available databases.
		String[] schemas = session.valueStore.listGroupNames();
		Vector vector = new Vector();
		// Determine the field values for each database.
		for (String schemaName : schemas) {
			MetadataTable row = new MemoryDataItem();
			row.setRaw("Database", schemaName);
			vector.add(row);
		}
		return new RowSet("INFORMATION_SCHEMA", columns, vector);
	}
	private RowSet getDbDefinitions() throws Exception {
		String sql = "SELECT * FROM INFORMATION_SCHEMA.DB_DEFINITIONS";
		ParsedStatement parsedStmt;
		parsedStmt = ParsedStatement.parse(sql);
		ResultSet2 rs = null;
		try {
			// On success the open result is handed to the RowSet and not closed here; it is closed
			// only when building the field list or the RowSet throws.
			rs = executor.execute(parsedStmt, null, 0);
			FieldDescriptor[] columns = MetadataConstants
					.fieldsFromResult(rs, connectionId);
			return new RowSet("INFORMATION_SCHEMA", columns, rs);
		} catch (Exception ex) {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}
			throw ex;
		}
	}
	/**
	 * Returns the stored procedures of a schema. This function is equivalent
	 * to the following SELECT statement: SELECT SPECIFIC_NAME AS Procedure,
	 * SQL_MODE AS sql_mode, ROUTINE_DEFINITION AS [Create Procedure],
	 * CHARACTER_SET_CLIENT AS character_set_client, COLLATION_CONNECTION AS
	 * collation_connection, DATABASE_COLLATION AS [Database Collation] FROM
	 * INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = @schema [AND
	 * ROUTINE_NAME = @routine]
	 */
	private RowSet getProcedures(String defaultSchema,
			String routineName) throws Exception {
		SelectQuery query = new SelectQuery(null);
		// Set the list of fields to display.
		CloneableArrayList templist1 = new CloneableArrayList();
		templist1.add(new ParameterExpression("SPECIFIC_NAME", "Procedure"));
		templist1.add(new ParameterExpression("SQL_MODE", "sql_mode"));
		templist1.add(new ParameterExpression("ROUTINE_DEFINITION",
				"Create Procedure"));
		templist1.add(new ParameterExpression("CHARACTER_SET_CLIENT",
				"character_set_client"));
		templist1.add(new ParameterExpression("COLLATION_CONNECTION",
				"collation_connection"));
		templist1.add(new ParameterExpression("DATABASE_COLLATION",
				"Database Collation"));
		// setTableRefs receives the select list of source column and alias pairs built above.
		query.setTableRefs(templist1);
		// Set the list of FROM tables.
		query.setFirstTable(new TableReference((String) null,
				"INFORMATION_SCHEMA", "ROUTINES"));
		// Add conditions.
		AbstractExpression schema_condition = new ComparisonCondition(
				new ParameterExpression("ROUTINE_SCHEMA"),
				CompareOperator.EQUAL, new ValueExpression(
						ValueType.STRING, ((defaultSchema != null) ? defaultSchema
								: name)));
		AbstractExpression condition1 = schema_condition;
		// The routine-name equality is ANDed on only when a routine name is given; otherwise every
		// routine in the schema is returned.
		if (routineName != null) {
			AbstractExpression name1_condition = new ComparisonCondition(
					new ParameterExpression("ROUTINE_NAME"),
					CompareOperator.EQUAL, new ValueExpression(
							ValueType.STRING, routineName));
			condition1 = new LogicalExpression(schema_condition,
					LogicalOperator.And, name1_condition);
		}
		query.setWhereClause(condition1);
		ParsedStatement stmt = new ParsedStatement(query);
		ResultSet2 rs = executor.execute(stmt, null, 0);
		FieldDescriptor[] columns = MetadataConstants
				.fieldsFromResult(rs, connectionId);
		return new RowSet(name, columns, rs);
	}
	private RowSet getIndexes(String database, String tableName)
			throws Exception {
		FieldDescriptor[] columns = MetadataConstants.STATISTICS_FIELDS;
		// Only primary key columns produce rows; for example, key columns id and code give
		// KEY_NAME "id_UNIQUE" with SEQ_IN_INDEX 1 and "code_UNIQUE" with SEQ_IN_INDEX 2, numbered
		// in column order.
		ColumnInfo2[] tableColumns = this.config
				.getColumns(null, null, tableName);
		int idx = 0;
		// Select all keys in the table.
		Vector<MetadataTable> selection = new Vector();
		for (ColumnInfo2 tableColumn : tableColumns) {
			if (tableColumn.isPrimaryKey()) {
				MetadataTable row = new MemoryDataItem();
				row.setRaw("TABLE", tableColumn.getTableName());
				row.setRaw("NON_UNIQUE", "0");
				row.setRaw("KEY_NAME", tableColumn.getName() + "_UNIQUE");
				row.setRaw("SEQ_IN_INDEX", ++idx + "");
				row.setRaw("COLUMN_NAME", tableColumn.getName());
				row.setRaw("NULL", "");
				row.setRaw("INDEX_TYPE", "BTREE");
				row.setRaw("COMMENT", "");
				row.setRaw("INDEX_COMMENT", "");
				selection.add(row);
			}
		}
		return new RowSet(database, columns, selection);
	}
	private RowSet getRoutines(String name, AbstractExpression source)
			throws DatabaseException {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.PROCEDURE_FIELDS;
		SelectQuery query = new SelectQuery(null);
		// Set the list of fields.
		CloneableArrayList fields = new CloneableArrayList<ParameterExpression>();
		// Each PROCEDURE_FIELDS entry contributes its source column, selected under its label.
		for (int i = 0; i < MetadataConstants.PROCEDURE_FIELDS.length; i++) {
			fields.add(new ParameterExpression(
					MetadataConstants.PROCEDURE_FIELDS[i].getSourceName(),
					MetadataConstants.PROCEDURE_FIELDS[i].getLabel()));
		}
		query.setTableRefs(fields);
		query.setFirstTable(new TableReference("ROUTINES"));
		// Set the selection condition.
		if (source != null) {
			SchemaNameRewriter rule = new SchemaNameRewriter();
			source = (AbstractExpression) ExpressionUtils.transform(source, null, rule);
			query.addWhereCondition(source);
		} else {
			query.addWhereCondition(new ComparisonCondition(new ParameterExpression(
					"ROUTINE_SCHEMA"), CompareOperator.EQUAL,
					new ValueExpression(new Value(ValueType.STRING, name))));
		}
		// Execute the underlying SELECT query and fetch the result.
		try {
			ParsedStatement stmt = new ParsedStatement(null, query,
					QueryType.SELECT);
			return new RowSet(name, columns, executor.execute(stmt, null, 0));
		} catch (Exception ex) {
			throw new DatabaseException(null, StringUtils2.getMessage(ex),
					ex);
		}
	}
	private RowSet getEmptyEngines(AbstractExpression source)
			throws DatabaseException {
		// Always returns an empty result under SESSION_VARIABLE_FIELDS; the condition is not read.
		FieldDescriptor[] columns = MetadataConstants.SESSION_VARIABLE_FIELDS;
		Vector<MetadataTable> vector = new Vector();
		return new RowSet("INFORMATION_SCHEMA", columns, vector);
	}
	private RowSet getPlugins() throws DatabaseException {
		Vector<MetadataTable> vector = new Vector();
		// Builds one fixed row whose values fill the first four PLUGIN_FIELDS entries, so that
		// array needs at least four entries.
		MetadataTable row = RowFactory.createRow();
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[0].getName(),
				"mysql_native_password");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[1].getName(),
				"ACTIVE");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[2].getName(),
				"AUTHENTICATION");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[3].getName(),
				"GPL");
		vector.add(row);
		return new RowSet("INFORMATION_SCHEMA",
				MetadataConstants.PLUGIN_FIELDS, vector);
	}
	private RowSet getPluginList() throws DatabaseException {
		Vector<MetadataTable> vector = new Vector();
		// Produces exactly the same single row as getPlugins.
		MetadataTable row = RowFactory.createRow();
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[0].getName(),
				"mysql_native_password");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[1].getName(),
				"ACTIVE");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[2].getName(),
				"AUTHENTICATION");
		row.setRaw(MetadataConstants.PLUGIN_FIELDS[3].getName(),
				"GPL");
		vector.add(row);
		return new RowSet("INFORMATION_SCHEMA",
				MetadataConstants.PLUGIN_FIELDS, vector);
	}
	private RowSet getEmptyPrivileges(AbstractExpression expr)
			throws DatabaseException {
		// Always empty under ROUTINE_FIELDS with the name field as schema; the condition is not
		// read.
		FieldDescriptor[] columns = MetadataConstants.ROUTINE_FIELDS;
		Vector vector = new Vector();
		return new RowSet(name, columns, vector);
	}
	// Gets the table(s) and store engine(s) information for the current session.
	private RowSet getTableEngines(String database, String session,
			AbstractExpression source) throws Exception {
		// Define the schema of the resulting table.
		FieldDescriptor[] columns = MetadataConstants.TABLES_FIELDS;
		// Fetch all available tables and views.
		TableInfo2[] tables;
		TableInfo2[] views;
		Vector vector = new Vector();
		ColumnStore ds = this.config;
		// Tables and views are fetched from config with null filters; a null array is skipped.
		// Each entry becomes a row with ENGINE fixed to "InnoDB", kept when matchesRow accepts the
		// condition against its NAME. The database and session parameters are not read.
		tables = ds.getTables(null, null, null);
		views = ds.getViews(null, null, null);
		if (tables != null) {
			// Determine the field values for each table.
			for (TableInfo2 tableName : tables) {
				MetadataTable row = new MemoryDataItem();
				row.setRaw("NAME", tableName.getTableName());
				row.setRaw("ENGINE", "InnoDB");
				row.setRaw("COMMENT", "");
				if (ParserHelper.matchesRow(source, row, "NAME")) {
					vector.add(row);
				}
			}
		}
		if (views != null) {
			// Determine the field values for each view.
			for (TableInfo2 viewName : views) {
				MetadataTable row = new MemoryDataItem();
				row.setRaw("NAME", viewName.getTableName());
				row.setRaw("ENGINE", "InnoDB");
				row.setRaw("COMMENT", "");
				if (ParserHelper.matchesRow(source, row, "NAME")) {
					vector.add(row);
				}
			}
		}
		return new RowSet("INFORMATION_SCHEMA", columns, vector);
	}
	// Gets the table(s) information for the current session.
	private RowSet getTables(String database, String session,
			AbstractExpression source) throws Exception {
		FieldDescriptor[] columns;
		String fieldName;
		Vector<MetadataTable> tables;
		// The field list is FULL when the qualifier is "FULL" without regard to case, and the
		// display name is "Tables_in_" plus the database, for example "Tables_in_sales" for
		// database sales.
		Vector<MetadataTable> vector = new Vector();
		// Define the schema of the resulting table.
		columns = MetadataConstants.tableNameFields(
				session == null ? false : session.equalsIgnoreCase("FULL"),
				"TableName",
				fieldName = "Tables_in_" + database,
				fieldName);
		// Fetch all available tables and views.
		tables = listTablesAndViews(database, this.config);
		for (MetadataTable table : tables) {
			// Rows from listTablesAndViews are kept when the condition matches their TableName
			// value.
			if (ParserHelper.matchesRow(source, table, "TableName")) {
				vector.add(table);
			}
		}
		return new RowSet("INFORMATION_SCHEMA", columns, vector);
	}
	private RowSet getEmptyKeys(String database,
			AbstractExpression source) throws DatabaseException {
		// Always empty under STATISTICS_FIELDS; neither parameter is read.
		FieldDescriptor[] columns = MetadataConstants.STATISTICS_FIELDS;
		Vector vector = new Vector();
		return new RowSet(name, columns, vector);
	}
	// Gets values of configuration variables.
	private RowSet getVariables(String variableType,
			AbstractExpression source) throws DatabaseException {
		FieldDescriptor[] columns = MetadataConstants.VARIABLES_FIELDS;
		// Obtain the list of variable names.
		ServerVariables s = session.storeFor(variableType);
		String[] values = s.getVariableNames();
		Vector vector = new Vector();
		// Filter the rows based on the selection condition.
		ParserHelper.filterNames(values, source, vector);
		Vector<MetadataTable> rows = new Vector();
		// Determine the field values for each remaining row.
		for (int i = 0; i < vector.size(); i++) {
			String name = (String) vector.get(i);
			String value = s.getVariable(name);
			if (value != null) {
				MetadataTable row = new MemoryDataItem();
				row.setRaw("VARIABLE_NAME", name);
				row.setRaw("VALUE", value);
				rows.add(row);

			}
		}
		return new RowSet("INFORMATION_SCHEMA", columns, rows);
	}
	private RowSet getEmptyProcesses()
			throws DatabaseException {
		// Always empty under WARNING_FIELDS, with an empty schema name.
		FieldDescriptor[] columns = MetadataConstants.WARNING_FIELDS;
		Vector<MetadataTable> result = new Vector();
		return new RowSet("", columns, result);
	}
	// Create the lists of tables and views.
	private Vector<MetadataTable> listTablesAndViews(String schemaName,
			ColumnStore store) throws Exception {
		// All tables are listed first as BASE TABLE, then all views as VIEW, each row holding its
		// schema and table name; schemaName is not used for filtering.
		Vector<MetadataTable> vector = new Vector();
		TableInfo2[] tables = store.getTables(null, null,
				null);
		TableInfo2[] views = store.getViews(null, null,
				null);
		if (tables != null) {
			for (TableInfo2 res : tables) {
				// Determine the field values for each table.
				MetadataTable row = new MemoryDataItem();
				row.setRaw("SchemaName", res.getSchemaName());
				row.setRaw("TableName", res.getTableName());
				row.setRaw("TABLE_TYPE", "BASE TABLE");
				vector.add(row);
			}
		}
		if (views != null) {
			for (TableInfo2 res : views) {
				// Determine the field values for each view.
				MetadataTable row = new MemoryDataItem();
				row.setRaw("SchemaName", res.getSchemaName());
				row.setRaw("TableName", res.getTableName());
				row.setRaw("TABLE_TYPE", "VIEW");
				vector.add(row);
			}
		}
		return vector;
	}
	// Initializes members of this class.
	public SchemaInfoExecutor(ScopeConfig conn, ColumnStore proc,
			int connectionId) {
		this.session = conn;
		this.executor = proc;
		this.connectionId = connectionId;
	}
	// Sets the current statement.
	public void setStatement(ParsedStatement stmt) {
		// execute dereferences this statement, so it must be set first.
		this.statement = stmt;
	}
	@Override
	public AbstractPlaceholder execute() throws Exception {
		// A node that is not a ShowStatement makes this cast throw ClassCastException before any
		// dispatch.
		ShowStatement cmd = (ShowStatement) statement.getNode();
		switch (cmd.getType()) {
		case 2: {
			return getCharacterSets(cmd.getCondition());
		}
		case 3: {
			return getCollations(cmd.getCondition());
		}
		case 4: {
			// The columns, indexes, routines, table engines and tables cases pass the name field
			// as the schema for the result.
			return getColumns(name, cmd.getQualifier(), cmd.getTableName(),
					cmd.getCondition());
		}
		case 7: {
			return getProcedures(cmd.getSchemaName(), cmd.getRoutineName());
		}
		case 8: {
			return getCreateTable(cmd.getTableName());
		}
		case 10: {
			return getDatabases();
		}
		case 12: {
			return getPluginList();
		}
		case 15: {
			return getEmptyPrivileges(cmd.getCondition());
		}
		case 17: {
			return getIndexes(name, cmd.getTableName());
		}
		case 25: {
			return getRoutines(name,
					cmd.getCondition());
		}
		case 31: {
			return getEmptyEngines(cmd.getCondition());
		}
		case 32: {
			return getTableEngines(name, cmd.getQualifier(), cmd.getCondition());
		}
		case 33: {
			return getTables(name, cmd.getQualifier(), cmd.getCondition());
		}
		case 34: {
			// The table name is passed in the database position, and getEmptyKeys ignores it.
			return getEmptyKeys(cmd.getTableName(),
					cmd.getCondition());
		}
		case 35: {
			return getVariables(cmd.getQualifier(), cmd.getCondition());
		}
		case 36: {
			return getEmptyProcesses();
		}
		case 38: {
			return getPlugins();
		}
		case 39: {
			return getDbDefinitions();
		}
		default: {
			throw MessageCatalog.formatException(
					"Connection",
					"The SQL statement '{0}' is not supported.",
					new Object[] { statement.getSql() });
		}
		}
	}
	/**
	 * Matches any comparison with a ParameterExpression on at least one side; rewrite maps a Db
	 * column to ROUTINE_SCHEMA, so Db = 'shop' becomes ROUTINE_SCHEMA = 'shop'.
	 */
	class SchemaNameRewriter implements NodeRule {
		@Override
		public boolean matches(AbstractTaggedValue node, AbstractTaggedValue ctx) {
			if (!(node instanceof ComparisonCondition)) {
				return false;
			}
			ComparisonCondition comparison1 = (ComparisonCondition) node;
			if (!(comparison1.getLeft() instanceof ParameterExpression)
					&& !(comparison1.getRight() instanceof ParameterExpression)) {
				return false;
			}
			return true;
		}
		@Override
		public AbstractTaggedValue rewrite(AbstractTaggedValue node, AbstractTaggedValue ctx) {
			// Replace "Db" in expression node.
			ComparisonCondition comparison = (ComparisonCondition) node;
			AbstractTaggedValue left = comparison.getLeft();
			AbstractTaggedValue right = comparison.getRight();
			// Both sides are tested against the comparison's single column name, so any
			// ParameterExpression side is replaced when that name is "Db" without regard to case.
			if ((left instanceof ParameterExpression)
					&& StringUtils2
							.equalsIgnoreCase("Db", comparison.getColumnName())) {
				left = new ParameterExpression("ROUTINE_SCHEMA");
			}
			if ((right instanceof ParameterExpression)
					&& StringUtils2
							.equalsIgnoreCase("Db", comparison.getColumnName())) {
				right = new ParameterExpression("ROUTINE_SCHEMA");
			}
			// Identity comparison detects a replacement; when nothing changed, the original node
			// is returned unchanged.
			if (left != comparison.getLeft() || right != comparison.getRight()) {
				return new ComparisonCondition(left,
						comparison.getOperator(), right);
			} else {
				return node;
			}
		}
	}
}
