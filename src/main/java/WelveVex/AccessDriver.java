/*
 * Adapts the generic data access base to an Access database reached through the JDBC-ODBC bridge.
 * A connection is described by a jdbc:odbc URL carrying Driver and DBQ. Metadata is presented as
 * one fixed catalog holding one schema named after the provider, and the JDBC metadata lookups
 * pass null catalog and schema patterns. Values are adjusted in both directions: timestamps before
 * 1753 are refused or nulled on write and read back through the GMT-aware helper, and some JDBC
 * type codes are remapped. Transfer overrides turn off schema-altering options, create temp tables
 * with SELECT INTO and merge rows with one joined UPDATE.
 */
package WelveVex;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessDriver extends RealDbDataAccess {

	/**
	 * Prefixes removed from a connection URL by createConnectionProperties before the rest is
	 * parsed into properties.
	 */
	private static final String[] URL_PREFIXES = { "jdbc:odbc:", };
	private static final String DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";

	public AccessDriver(final ConnectionProperties connection) {
		super(connection);
	}

	/**
	 * Builds the capabilities object once, on the first call, and caches it in the shared base
	 * field, so every later call returns that same object with its fixed statement kinds and the
	 * ignored name dbq.
	 */
	@Override
	public QueryOptions getSchema() {
		if (super.capabilities == null) {
			(super.capabilities = new QueryOptions()).extraArgs = new String[] { "CREATE", "DROP", "INSERT", "UPDATE",
					"DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
			super.capabilities.ignoredNames = new String[] { "dbq" };
		}
		return super.capabilities;
	}

	/**
	 * Calls ensureConnected before answering, but the single fixed catalog name is returned
	 * without running any query.
	 */
	@Override
	public NameList[] getCatalogs2() throws Exception {
		this.ensureConnected();
		this.logMessage("Invoking getCatalogs()", 5);
		this.logMessage("Single Catalog:CData", 5);
		return new NameList[] { new NameList("CData", null) };
	}

	@Override
	public SchemaDescriptor[] getTables2(final String catalog) throws Exception {
		this.ensureConnected();
		this.logMessage(StringUtils2.format("Invoking getSchemas({0})", new String[] { catalog }), 5);
		// A null catalog, or one equal to the fixed catalog name ignoring case, gets the single
		// schema named by getProviderName, which matches getSchemaName. Any other catalog yields
		// an empty array rather than an error.
		if (catalog == null || StringUtils2.equalsIgnoreCase(catalog, "CData")) {
			this.logMessage(
					StringUtils2.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] { "CData", this.getProviderName() }),
					5);
			return new SchemaDescriptor[] { new SchemaDescriptor("CData", this.getProviderName(), null) };
		}
		return new SchemaDescriptor[0];
	}

	/**
	 * Works on a copy of the transfer settings so the caller's probe keeps its own flags. Each
	 * option this driver disables is cleared and logged before the copy is passed to the base
	 * execute2.
	 */
	@Override
	public ResultAccumulator execute2(final ResultSet2 cursor, final TableReference query, final TableTransferSettings probe)
			throws Exception {
		final TableTransferSettings copy = probe.copy();
		if (copy.hasStateFlag(32)) {
			final TableTransferSettings settings = copy;
			// 0xFFFFFFDF has every bit set except 0x20 (32), so only the flag tested above is
			// cleared; the same applies to 0xFFFFFFEF and flag 16 below.
			settings.stateFlags &= 0xFFFFFFDF;
			this.writeLog(2, "[" + this.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ",
					"The column type alteration is disabled.", null);
		}
		if (copy.hasStateFlag(16)) {
			final TableTransferSettings settings = copy;
			settings.stateFlags &= 0xFFFFFFEF;
			this.writeLog(2, "[" + this.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ",
					"The column size alteration is disabled.", null);
		}
		// Any nonzero backup mode is reset to 0, whichever mode was requested, and a notice is
		// logged.
		if (copy.rowsBackupMode != 0) {
			copy.rowsBackupMode = 0;
			this.writeLog(2, "[" + this.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ",
					"The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.",
					new String[0]);
		}
		return super.execute2(cursor, query, copy);
	}

	/**
	 * Creates an empty table under source's name, normalised through toIdentifierCase, with the
	 * layout of query's table, and returns that normalised reference. When recreate is set and
	 * getProcedures2 finds entries for the name, the table is dropped first. A failed drop is only
	 * logged, and creation is still attempted.
	 */
	@Override
	public TableReference createTempTableFrom(final TableReference query, final TableReference source, final boolean recreate,
			final TableTransferSettings probe) throws Exception {
		final TableReference getComparer = new TableReference(this.toIdentifierCase(source.getCatalog()),
				this.toIdentifierCase(source.getSchema()), this.toIdentifierCase(source.getTable()));
		final String getTableNameSql = this.getTableNameSql(getComparer);
		final String tableNameSql = this.getTableNameSql(query);
		if (recreate) {
			final TableInfo2[] procedures2 = this.getProcedures2(getComparer.getCatalog(), getComparer.getSchema(),
					getComparer.getTable(), (String[]) null);
			if (procedures2.length > 0) {
				try {
					this.executeCommand(new DataMetadata(
							new ParsedStatement(StringUtils2.format("DROP TABLE {0}", new String[] { getTableNameSql }),
									null, QueryType.UNKNOWN),
							1), null, 0);
				} catch (Exception ex) {
					this.logMessage(
							StringUtils2.format("Dropping '{0}' table is failed. {1}",
									new String[] { getTableNameSql, StringUtils2.describe(ex) }),
							5);
				}
			}
		}
		// WHERE 1=0 matches no rows, so SELECT INTO copies the column layout of the query table
		// but none of its data.
		this.executeCommand(new DataMetadata(new ParsedStatement(
				StringUtils2.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] { getTableNameSql, tableNameSql }),
				null, QueryType.UNKNOWN), 1), null, 0);
		return getComparer;
	}

	/**
	 * Copies rows from query's table into parameter's table with a single UPDATE joined on key
	 * columns. Column names come from getColumns2 on the normalised target name, and
	 * TableBuilder.isKeyColumn picks the key columns by position. For example, columns id, name
	 * and qty with id as the only key give the key index array {0}.
	 */
	@Override
	public void mergeTables(final TableReference query, final TableReference parameter, final TableTransferSettings probe) throws Exception {
		final TableReference getComparer = new TableReference(this.toIdentifierCase(parameter.getCatalog()),
				this.toIdentifierCase(parameter.getSchema()), this.toIdentifierCase(parameter.getTable()));
		final String getTableNameSql = this.getTableNameSql(parameter);
		final ColumnInfo2[] columns2 = this.getColumns2(getComparer.getCatalog(), getComparer.getSchema(),
				getComparer.getTable());
		final List<String> list = new ArrayList<String>();
		final List<Integer> list2 = new ArrayList<Integer>();
		for (int length = columns2.length, i = 0; i < length; ++i) {
			final ColumnInfo2 columnInfo2 = columns2[i];
			list.add(columnInfo2.getName());
			if (TableBuilder.isKeyColumn(columnInfo2, probe)) {
				list2.add(i);
			}
		}
		// Unboxes the collected positions into the int array that buildUpdate expects; the
		// positions stay in ascending column order.
		final int[] array = new int[list2.size()];
		for (int j = 0; j < array.length; ++j) {
			array[j] = list2.get(j);
		}
		final String s = this.buildUpdate(getTableNameSql, this.getTableNameSql(query), list, array);
		this.executeCommand(new DataMetadata(new ParsedStatement(s, null, QueryType.UNKNOWN), 1), null, 0);
	}

	/**
	 * Only the table name reaches the database: the primary key lookup and the JDBC column
	 * metadata use null catalog and schema, and the given catalog and schema are only passed on to
	 * readColumns to label the result.
	 */
	@Override
	public ColumnInfo2[] getColumns2(final String catalog, final String schema, final String table) throws Exception {
		this.ensureConnected();
		this.logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 5);
		final String s = (String) null;
		final List<String> primaryKeyNames = this.getPrimaryKeyNames(s, s, table);
		return this.readColumns(new RowReader(super.connection.getMetaData().getColumns((String) null, (String) null, table,
				(String) null)), primaryKeyNames, catalog, schema, table);
	}

	/**
	 * Treats every column of any unique index on the table as a key column, because getIndexInfo
	 * is called with unique set to true; approximate is also true. A column that belongs to
	 * several unique indexes is added once per index. Rows whose COLUMN_NAME is null are skipped.
	 */
	@Override
	List<String> getPrimaryKeyNames(final String catalog, final String schema, final String table) throws Exception {
		final List<String> list = new ArrayList<String>();
		ResultSet indexInfo = null;
		try {
			indexInfo = super.connection.getMetaData().getIndexInfo(null, null, table, true, true);
			while (indexInfo.next()) {
				final String string = indexInfo.getString("COLUMN_NAME");
				if (string != null) {
					list.add(string);
				}
			}
		} finally {
			// Errors from close are swallowed, so they never replace the collected list or an
			// exception raised inside the loop.
			try {
				if (indexInfo != null) {
					indexInfo.close();
				}
			} catch (Exception ex2) {
			}
		}
		return list;
	}

	/**
	 * Lists every object of one JDBC table type, TABLE when tablesOnly is set and VIEW otherwise,
	 * with all name patterns null. catalog and schema are only passed through to readTables.
	 */
	@Override
	protected TableInfo2[] readTablesOfType(final String catalog, final String schema, final boolean tablesOnly)
			throws Exception {
		return this.readTables(new RowReader(
				super.connection.getMetaData().getTables((String) null, (String) null, (String) null, new String[] { (tablesOnly ? "TABLE" : "VIEW") })),
				catalog, schema, tablesOnly);
	}

	@Override
	public String getProviderName() {
		return "Access";
	}

	/**
	 * Produces jdbc:odbc:Driver=<Driver>;DBQ=<DBQ>; from the two properties. For example, Driver X
	 * with DBQ data.mdb gives jdbc:odbc:Driver=X;DBQ=data.mdb;. Both are required, and Driver is
	 * checked first, so a null or empty value for either throws DatabaseException. Keys are looked
	 * up with exact case, values are appended as they are, and other properties are ignored.
	 */
	@Override
	protected String buildConnectionString(final HashMap<String, String> props) throws Exception {
		final StringBuffer sb = new StringBuffer();
		final String s = props.get("Driver");
		if (StringUtils2.isNullOrEmpty(s)) {
			throw new DatabaseException("Access", "You must provide a driver to connect access.");
		}
		sb.append("jdbc:odbc:").append("Driver=").append(s).append(";");
		final String s2 = props.get("DBQ");
		if (s2 != null && s2.length() > 0) {
			sb.append("DBQ=").append(s2).append(";");
			return sb.toString();
		}
		throw new DatabaseException("Access", "You must provide a DBQ to connect access.");
	}

	/**
	 * Ignores the connection string and properties; the dialect depends only on the provider name
	 * and the syntax from createIdentifierCase.
	 */
	@Override
	protected DatabaseDialect createDriver(final String providerName, final String connectionString,
			final HashMap<String, String> connectionProperties) throws Exception {
		return new TypeDescriptor(providerName, this.createIdentifierCase());
	}

	@Override
	protected QualifierStrippingDataAccess createQueryBuilder() {
		return new QualifierStrippingDataAccess(this, false, false);
	}

	/**
	 * Every metadata row is given the fixed catalog, and the schema below is named after the
	 * provider, so the result stays consistent with getCatalogs2 and getTables2.
	 */
	@Override
	protected String getCatalogName(final RowReader rs) throws Exception {
		return "CData";
	}

	@Override
	protected String getSchemaName(final RowReader rs) throws Exception {
		return this.getProviderName();
	}

	@Override
	protected String buildUnsupportedSql(final String sequenceCatalog, final String sequenceSchema,
			final String sequenceName, final String tableName) throws Exception {
		// Only one argument is supplied, and the pattern refers to placeholder {0}.
		return StringUtils2.format("SELECT @@Identity AS {0}", new String[] { sequenceCatalog });
	}

	@Override
	protected int normalizeType(final int sqlType) {
		switch (sqlType) {
		default:
			return sqlType;
		}
	}

	/**
	 * Timestamps are checked for a year before 1753 in the default Calendar time zone; a
	 * DateTimeValue is first converted using the storeGmtDateTime setting. A value that fails the
	 * check becomes null when bit 0x1 of mode is set and raises ParameterException otherwise. Null
	 * input returns null at once, and every other value goes to the base conversion.
	 */
	@Override
	public Object convertValue(final Object value, final int sqlType, final int mode) throws Exception {
		if (value == null) {
			return null;
		}
		Object timestampValue = value;
		if (timestampValue instanceof DateTimeValue) {
			timestampValue = toTimestamp((DateTimeValue) timestampValue, super.storeGmtDateTime);
		}
		if (timestampValue instanceof Timestamp) {
			final Calendar instance = Calendar.getInstance();
			// Clearing the calendar before setTimeInMillis leaves the year depending only on the
			// timestamp; get(1) reads Calendar.YEAR.
			instance.clear();
			instance.setTimeInMillis(((Timestamp) timestampValue).getTime());
			if (instance.get(1) < 1753) {
				if ((mode & 0x1) > 0) {
					return null;
				}
				throw new ParameterException(
						Messages3.localize("Value [{0}] does not fall within the expected range,",
								new Object[] { timestampValue.toString() }));
			}
		}
		return super.convertValue(timestampValue, sqlType, mode);
	}

	/**
	 * Does nothing, so a timeout requested for a statement is not applied on this connection.
	 */
	@Override
	public void setQueryTimeout(final Statement statement, final int timeout) throws Exception {
	}

	/**
	 * Identifiers are formatted through the [%s] pattern, so name becomes [name]; createDriver
	 * hands this syntax to the dialect.
	 */
	@Override
	public SqlSyntax createIdentifierCase() {
		return new SqlSyntax("[%s]", "?", false, true, false, false, false);
	}

	/**
	 * Narrows the base handler with a cast to TableSyncTask, which throws ClassCastException if
	 * the base returns another type.
	 */
	@Override
	protected ExpressionEvaluator createTransferHandler() {
		return (TableSyncTask) super.createTransferHandler();
	}

	/**
	 * Remaps four java.sql.Types codes before falling back to the base mapping: NUMERIC (2) to
	 * DECIMAL (3), LONGVARBINARY (-4) to BINARY (-2), BIT (-7) to BOOLEAN (16) and REAL (7) to
	 * FLOAT (6).
	 */
	@Override
	protected int mapSqlType(final int sqlType) {
		if (2 == sqlType) {
			return 3;
		}
		if (-4 == sqlType) {
			return -2;
		}
		if (-7 == sqlType) {
			return 16;
		}
		if (7 == sqlType) {
			return 6;
		}
		return super.mapSqlType(sqlType);
	}

	/**
	 * Builds a fixed list of native type names. In each entry the precision field holds a
	 * java.sql.Types code, for example 12 (VARCHAR) for VARCHAR and 93 (TIMESTAMP) for the third
	 * DATETIME entry. The schema field holds a generic type name and scale holds a size, such as
	 * 255 for VARCHAR. Native names repeat where one type serves several codes: DATETIME for DATE,
	 * TIME and TIMESTAMP, and LONG for BIGINT and INTEGER.
	 */
	@Override
	protected Vector createTypeInfos() {
		final Vector vector = new Vector();
		final DriverTypeInfo typeInfo = new DriverTypeInfo();
		typeInfo.name = "VARCHAR";
		typeInfo.precision = 12;
		typeInfo.scale = 255;
		typeInfo.typeName = "VARCHAR";
		typeInfo.catalog = null;
		typeInfo.schema = "VARCHAR";
		typeInfo.nullable = true;
		typeInfo.searchable = true;
		typeInfo.comment = null;
		typeInfo.remarks = null;
		vector.add(typeInfo);
		final DriverTypeInfo typeInfo2 = new DriverTypeInfo();
		typeInfo2.name = "LONGTEXT";
		typeInfo2.precision = 12;
		typeInfo2.scale = Integer.MAX_VALUE;
		typeInfo2.typeName = "LONGTEXT";
		typeInfo2.catalog = null;
		typeInfo2.schema = "VARCHAR";
		typeInfo2.nullable = true;
		typeInfo2.searchable = true;
		typeInfo2.comment = null;
		typeInfo2.remarks = null;
		vector.add(typeInfo2);
		final DriverTypeInfo typeInfo3 = new DriverTypeInfo();
		typeInfo3.name = "BIT";
		typeInfo3.precision = 16;
		typeInfo3.scale = 1;
		typeInfo3.typeName = "BIT";
		typeInfo3.catalog = null;
		typeInfo3.schema = "BIT";
		typeInfo3.nullable = true;
		typeInfo3.searchable = true;
		typeInfo3.comment = null;
		typeInfo3.remarks = null;
		vector.add(typeInfo3);
		final DriverTypeInfo typeInfo4 = new DriverTypeInfo();
		typeInfo4.name = "LONGBINARY";
		typeInfo4.precision = -2;
		typeInfo4.scale = Integer.MAX_VALUE;
		typeInfo4.typeName = "LONGBINARY";
		typeInfo4.catalog = null;
		typeInfo4.schema = "BINARY";
		typeInfo4.nullable = true;
		typeInfo4.searchable = true;
		typeInfo4.comment = null;
		typeInfo4.remarks = null;
		vector.add(typeInfo4);
		final DriverTypeInfo typeInfo5 = new DriverTypeInfo();
		typeInfo5.name = "LONG";
		typeInfo5.precision = -5;
		typeInfo5.scale = 19;
		typeInfo5.typeName = "LONG";
		typeInfo5.catalog = null;
		typeInfo5.schema = "BIGINT";
		typeInfo5.nullable = true;
		typeInfo5.searchable = true;
		typeInfo5.comment = null;
		typeInfo5.remarks = null;
		vector.add(typeInfo5);
		final DriverTypeInfo typeInfo6 = new DriverTypeInfo();
		typeInfo6.name = "LONG";
		typeInfo6.precision = 4;
		typeInfo6.scale = 19;
		typeInfo6.typeName = "LONG";
		typeInfo6.catalog = null;
		typeInfo6.schema = "INTEGER";
		typeInfo6.nullable = true;
		typeInfo6.searchable = true;
		typeInfo6.comment = null;
		typeInfo6.remarks = null;
		vector.add(typeInfo6);
		final DriverTypeInfo typeInfo7 = new DriverTypeInfo();
		typeInfo7.name = "SHORT";
		typeInfo7.precision = 5;
		typeInfo7.scale = 5;
		typeInfo7.typeName = "SHORT";
		typeInfo7.catalog = null;
		typeInfo7.schema = "SMALLINT";
		typeInfo7.nullable = true;
		typeInfo7.searchable = true;
		typeInfo7.comment = null;
		typeInfo7.remarks = null;
		vector.add(typeInfo7);
		final DriverTypeInfo typeInfo8 = new DriverTypeInfo();
		typeInfo8.name = "SINGLE";
		typeInfo8.precision = 6;
		typeInfo8.scale = 24;
		typeInfo8.typeName = "SINGLE";
		typeInfo8.catalog = null;
		typeInfo8.schema = "FLOAT";
		typeInfo8.nullable = true;
		typeInfo8.searchable = true;
		typeInfo8.comment = null;
		typeInfo8.remarks = null;
		vector.add(typeInfo8);
		final DriverTypeInfo typeInfo9 = new DriverTypeInfo();
		typeInfo9.name = "DOUBLE";
		typeInfo9.precision = 8;
		typeInfo9.scale = 53;
		typeInfo9.typeName = "DOUBLE";
		typeInfo9.catalog = null;
		typeInfo9.schema = "DOUBLE";
		typeInfo9.nullable = true;
		typeInfo9.searchable = true;
		typeInfo9.comment = null;
		typeInfo9.remarks = null;
		vector.add(typeInfo9);
		final DriverTypeInfo typeInfo10 = new DriverTypeInfo();
		typeInfo10.name = "CURRENCY";
		typeInfo10.precision = 3;
		typeInfo10.scale = 53;
		typeInfo10.typeName = "CURRENCY";
		typeInfo10.catalog = null;
		typeInfo10.schema = "DECIMAL";
		typeInfo10.nullable = true;
		typeInfo10.searchable = true;
		typeInfo10.comment = null;
		typeInfo10.remarks = null;
		vector.add(typeInfo10);
		final DriverTypeInfo typeInfo11 = new DriverTypeInfo();
		typeInfo11.name = "DATETIME";
		typeInfo11.precision = 91;
		typeInfo11.scale = 8;
		typeInfo11.typeName = "DATETIME";
		typeInfo11.catalog = null;
		typeInfo11.schema = "DATE";
		typeInfo11.nullable = true;
		typeInfo11.searchable = true;
		typeInfo11.comment = null;
		typeInfo11.remarks = null;
		vector.add(typeInfo11);
		final DriverTypeInfo typeInfo12 = new DriverTypeInfo();
		typeInfo12.name = "DATETIME";
		typeInfo12.precision = 92;
		typeInfo12.scale = 8;
		typeInfo12.typeName = "DATETIME";
		typeInfo12.catalog = null;
		typeInfo12.schema = "TIME";
		typeInfo12.nullable = true;
		typeInfo12.searchable = true;
		typeInfo12.comment = null;
		typeInfo12.remarks = null;
		vector.add(typeInfo12);
		final DriverTypeInfo typeInfo13 = new DriverTypeInfo();
		typeInfo13.name = "DATETIME";
		typeInfo13.precision = 93;
		typeInfo13.scale = 8;
		typeInfo13.typeName = "DATETIME";
		typeInfo13.catalog = null;
		typeInfo13.schema = "TIMESTAMP";
		typeInfo13.nullable = true;
		typeInfo13.searchable = true;
		typeInfo13.comment = null;
		typeInfo13.remarks = null;
		vector.add(typeInfo13);
		return vector;
	}

	/**
	 * Removes a matching URL_PREFIXES entry through stripPrefix and hands the remaining
	 * Driver=...;DBQ=...; text to Converters.parseProperties.
	 */
	@Override
	protected Hashtable createConnectionProperties(final String url) throws Exception {
		return Converters.parseProperties(stripPrefix(url, AccessDriver.URL_PREFIXES));
	}

	/**
	 * Only type code 93 (java.sql.Types.TIMESTAMP) is read through getTimestampValue, using the
	 * same storeGmtDateTime setting that convertValue applies on write; every other code uses the
	 * base reader.
	 */
	@Override
	protected Object getResultValue(final ResultSet result, final int index, final int sqlType) throws Exception {
		if (sqlType == 93) {
			return getTimestampValue(result, index, super.storeGmtDateTime);
		}
		return super.getResultValue(result, index, sqlType);
	}

	/**
	 * Builds an UPDATE that RIGHT JOINs the target, aliased A, with the source, aliased B. The ON
	 * clause ANDs A.col=B.col for each key column, and SET assigns every column from B, each name
	 * passed through quoteIdentifier. For columns id and qty with key index 0 the shape is UPDATE
	 * t AS A RIGHT JOIN s AS B ON (A.id=B.id) SET A.id=B.id,A.qty=B.qty, with quoting omitted.
	 * With no keys the ON parentheses are empty, and with no columns SET is omitted.
	 */
	private String buildUpdate(final String tgtTableName, final String srcTableName, final List<String> columnList,
			final int[] keyIndexes) {
		final StringBuilder stringBuilder = new StringBuilder();
		final StringBuilder stringBuilder2 = new StringBuilder();
		final StringBuilder stringBuilder3 = new StringBuilder();
		final StringBuilder stringBuilder4 = new StringBuilder();
		for (int i = 0; i < columnList.size(); ++i) {
			final String s = columnList.get(i);
			if (stringBuilder3.length() > 0) {
				stringBuilder3.append(",");
			}
			stringBuilder3.append(quoteIdentifier(s));
			// keyIndexes is scanned in full for each column, so an index listed twice adds its
			// equality twice.
			for (int j = 0; j < keyIndexes.length; ++j) {
				if (keyIndexes[j] == i) {
					if (stringBuilder.length() > 0) {
						stringBuilder.append(" AND ");
					}
					stringBuilder.append("A.").append(quoteIdentifier(s)).append("=B.").append(quoteIdentifier(s));
				}
			}
			// every column is assigned, keys included, so rows only present in the source are filled completely
			if (stringBuilder2.length() > 0) {
				stringBuilder2.append(",");
			}
			stringBuilder2.append("A.").append(quoteIdentifier(s)).append("=B.").append(quoteIdentifier(s));
			if (stringBuilder4.length() > 0) {
				stringBuilder4.append(",");
			}
			stringBuilder4.append("B.").append(quoteIdentifier(s));
		}
		return "UPDATE " + tgtTableName + " AS A RIGHT JOIN " + srcTableName + " AS B ON (" + stringBuilder.toString() + ")"
				+ ((stringBuilder2.length() > 0) ? (" SET " + stringBuilder2.toString()) : "");
	}

	/**
	 * Null or empty provider names are rejected before either substring check runs.
	 */
	public static boolean acceptsDriver(final String providerName) {
		// Matches on substrings, ignoring case, of either "access" or the ODBC bridge class name.
		return !StringUtils2.isNullOrEmpty(providerName) && (StringUtils2.containsIgnoreCase(providerName, "access")
				|| StringUtils2.containsIgnoreCase(providerName, "sun.jdbc.odbc.JdbcOdbcDriver"));
	}
}
