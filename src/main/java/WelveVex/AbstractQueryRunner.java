package WelveVex;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/*
 * This abstract class provides a common set of methods for query runner
 * implementations, which execute a fully parsed query and handle its result.
 */
public abstract class AbstractQueryRunner implements Visitable2 {
	
	/*
	 * Returns a description of this runner; none by default.
	 */
	@Override
	public String describe() {
		return null;
	}
	
	/*
	 * Runs a query and sets the result into the record-store. This method calls
	 * the following sequence of methods:
	 * 
	 * 1. setup
	 * 2. initialize
	 * 3. runQueries
	 * 4. fetch result set
	 * 5. handleResult
	 */
	@Override
	public void accept(RecordStore context) throws DatabaseException {

		// Setup must run first: it fills the connection, query, parameters, metadata and facade
		// fields that every later step reads.
		setup(context);
		initialize();
		// Local tables are created before the query is prepared, so the query can resolve every
		// table it names.
		runQueries();

		CdcReader metaDataStatement = null;
		ResultSet2 resultSet = null;
		try {
			DataMetadata metaData = new DataMetadata(query, 1);
			metaDataStatement = statement.prepare(metaData);
			resultSet = statement.execute(metaDataStatement, parameters, 0);
			handleResult(resultSet);
		} catch (Exception e) {
			throw new DatabaseException("Core",
					StringUtils2.getMessage(e), e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e1) {
				}
			}

			if (metaDataStatement != null) {
				try {
					metaDataStatement.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	/*
	 * Handle an executed result set. This method is implemented by individual
	 * query runner implementations.
	 */
	protected abstract void handleResult(ResultSet2 resultSet)
			throws Exception;

	/*
	 * Performs application-specific initialization.
	 */
	protected void initialize() throws DatabaseException {
	}

	/*
	 * Prepares the query runner for execution (a.k.a. prepare phase) on a
	 * specific record-store, which allows all fields to be populated using the
	 * passed record-store.
	 */
	protected void setup(RecordStore context) throws DatabaseException {
		this.context = context;

		// These casts throw ClassCastException, not DatabaseException, when the record-store holds
		// a value of another type.
		connection = (CDataConnection) context
				.getObjectValue("connection");
		query = (ParsedStatement) context
				.getObjectValue("query");
		parameters = (ParamList) context
				.getObjectValue("parameters");

		metaData = new ScriptedDatabaseMetaData(connection, null);

		try {
			statement = connection.createFacade(false);
		} catch (Exception e) {
			throw new DatabaseException("Core",
					StringUtils2.getMessage(e), e);
		}
	}

	/*
	 * Prepares a local table for each table the query uses.
	 */
	protected void runQueries() throws DatabaseException {
		StatementNode queryNode = query.getNode();
		if (queryNode instanceof SelectQuery) {
			SelectQuery selectQuery = (SelectQuery) queryNode;
			for (TableReference tableSource : selectQuery.getTableSources()) {
				runTableQuery(tableSource);
			}
		} else {
			// A non-select query is handled as a single table, taken from the parent of its node.
			runTableQuery(queryNode.getParent());
		}
	}

	/*
	 * Copies the rows of the given result set into the current table of the
	 * record-store.
	 */
	protected void fillResultSet(ResultSet2 resultSet) throws Exception {
		if (resultSet == null)
			return;

		ColumnInfo2[] columns = resultSet.getColumns();
		if (columns == null)
			return;

		// Keys are lower-cased labels mapped to column positions, so lookups by label ignore case;
		// a repeated label keeps only its last position.
		HashMap map = new HashMap();
		for (int i = 0; i < columns.length; i++) {
			map.put(columns[i].getLabel().toLowerCase(), i);
		}
		MetadataTable resultTable = context.getCurrent();
		resultTable.setFlag(true);

		while (resultSet.next()) {
			// setSize fills the vector with nulls so set(i) can place each column by index.
			Vector data = new Vector(columns.length);
			data.setSize(columns.length);

			resultTable.setMap(map);
			for (int i = 0; i < columns.length; i++) {
				// Every value is read as VARCHAR, so the current table receives strings only.
				data.set(i, (String) resultSet.getValue(i, Types.VARCHAR));
			}
			resultTable.setVector(data);
			// Each row is flushed on its own, so the current table holds one row at a time.
			context.flush();
		}
	}

	/*
	 * Sets the number of affected rows on the resultSet to the current
	 * record-store passed on to this query runner.
	 */
	protected void setAffectedRows(ResultSet2 resultSet) throws Exception {
		if (resultSet == null)
			return;

		int affectedRows = resultSet.getRowCount();
		context.writeString("@affectedrows", affectedRows + "");
		context.flush();
	}

	/*
	 * Prepare an empty table in plugin space so the query itself can be
	 * executed locally.
	 */
	private void runTableQuery(TableReference table) throws DatabaseException {
		// An existing table is kept as it is, so the call is a no-op for tables already prepared.
		if (TableUtil.tableExists(statement, table)) {
			return;
		}

		CdcReader detailsStatement = null;
		ResultSet2 resultSet = null;
		try {
			ColumnInfo2[] columns = metaData.getColumns(
					connection.getCatalog(), connection.getSchema(),
					table.getTableName());

			String schemaQuery = buildSchemaSql(table, columns);

			ParsedStatement q = ParsedStatement
					.parse(schemaQuery);
			DataMetadata metaData = new DataMetadata(q, 1);
			detailsStatement = statement.prepare(metaData);
			// Only the table is created here; no rows are copied into it.
			resultSet = statement.execute(detailsStatement, null, 0);
		} catch (Exception e) {
			throw new DatabaseException("Core",
					StringUtils2.getMessage(e), e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e1) {
				}
			}
			if (detailsStatement != null) {
				try {
					detailsStatement.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	private static String buildSchemaSql(TableReference table, ColumnInfo2[] columns)
			throws Exception {
		QueryBuilder b = QueryBuilder.create();
		b.setStatement(new CreateTableStatement(null));
		b.setTable(table);
		CloneableArrayList schema = new CloneableArrayList();
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 column = columns[i];

			ColumnInfo2 schemaColumn = new ColumnInfo2();
			schemaColumn.name = column.getColumnName();
			// Size and scale are passed as text, so a size of 10 becomes "10".
			schemaColumn.size = "" + column.getSize();
			schemaColumn.scale = "" + column.getScale();
			schemaColumn.typeName = SqlTypeNames.getTypeName(column.getSqlType());
			schemaColumn.autoIncrement = column.isAutoIncrement() ? "true" : "";
			schemaColumn.nullable = column.isNullable();

			schema.add(schemaColumn);
		}
		b.setColumns(schema);
		return b.build();
	}

	protected ParamList parameters;
	protected RecordStore context;
	protected ParsedStatement query;
	protected CDataConnection connection;
	protected ScriptedDatabaseMetaData metaData;
	protected ConnectionFacade statement;
}
