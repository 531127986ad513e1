/*
 * Adapts the JDBC-backed data access base so that catalog, schema and table names pass through
 * toIdentifierCase before metadata lookups, temp-table creation and merges. A temp table is made
 * by reading the original table's columns and handing them to TableBuilder.createTable. It is
 * later merged back with TableBuilder.mergeInto, using the temp table's own columns. Failures in
 * those two steps are rewrapped through Messages3.create with the provider name taken from the
 * providername connection setting, and the identifier case storage flags are read from connection
 * settings too.
 */
package WelveVex;

import java.sql.ResultSet;
import java.util.HashMap;

public class TempTableMetaData extends RealDbDataAccess {
	public TempTableMetaData(ConnectionProperties props) {
		super(props);
	}

	@Override
	protected void openConnectionInternal(boolean exist) throws Exception {
		super.openConnectionInternal(exist);
		// Applies the identifier case settings to the driver.
		this.driver.applyIdentifierCase(this.identifierCase);
	}

	@Override
	public NameList[] getCatalogs2() throws Exception {
		this.ensureConnected();
		this.logMessageWithParams(5, "Invoking getCatalogs()", null);
		// Lists catalogs through the JDBC DatabaseMetaData of the open connection, so
		// ensureConnected has to run first.
		RowReader reader = new RowReader(this.connection.getMetaData().getCatalogs());
		return this.readCatalogs(reader);
	}

	@Override
	public SchemaDescriptor[] getTables2(final String catalog) throws Exception {
		this.ensureConnected();
		// The catalog is case-converted before both the log message and the lookup. A null schema
		// pattern passed to getSchemas applies no schema filter, so every schema of that catalog
		// is read.
		String qual = this.toIdentifierCase(catalog);
		this.logMessageWithParams(5, "Invoking getSchemas({0})", new String[] { qual });
		RowReader reader = new RowReader(this.connection.getMetaData().getSchemas(qual, null));
		return this.readSchemas(reader, qual);
	}

	@Override
	public ColumnInfo2[] getColumns2(final String catalog, final String schema,
			final String table) throws Exception {
		// Each name is converted by toIdentifierCase before the base lookup. createTempTableFrom
		// and mergeTables reach the columns through this override.
		return super.getColumns2(this.toIdentifierCase(catalog), this.toIdentifierCase(schema), this
				.toIdentifierCase(table));
	}

	@Override
	public ImmutableCatalogEntry[] getPrimaryKeys2(final String catalog, final String schema,
			final String table) throws Exception {
		return super.getPrimaryKeys2(this.toIdentifierCase(catalog), this.toIdentifierCase(schema),
				this.toIdentifierCase(table));
	}
	
	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(final String catalog, final String schema,
			final String table) throws Exception {
		return super.fetchProcedureParameters(this.toIdentifierCase(catalog),
				this.toIdentifierCase(schema),
				this.toIdentifierCase(table));
	}

	@Override
	public ResultAccumulator execute2(ResultSet2 sourceRs, TableReference tableName,
			TableTransferSettings options) throws Exception {
		TableTransferSettings options2 = options.copy();
		// Acts only when mode flag 1 and state flag 32 are both set. The change goes to options2,
		// which is what the base call receives.
		if (options2.hasModeFlag(1) && options2.hasStateFlag(32)) {
			// Column data type alteration is not supported, so clear the flag.
			int n = options2.flags;
			final TableTransferSettings settings = options2;
			// Masking with -33 (every bit but 32) clears only that bit, so flags 43 (32+8+2+1)
			// becomes 11.
			settings.flags = (n &= -33);
			String previousPart = "[" + this.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache "
					+ "] ";
			this.writeLog(2, previousPart, "The column data type alteration is disabled.", null);
		}
		return super.execute2(sourceRs, tableName, options2);
	}

	@Override
	public TableReference createTempTableFrom(final TableReference oriTable, TableReference tempTable,
			final boolean needDropTempTable, final TableTransferSettings mt) throws Exception {
		// The temp name is rebuilt from case-converted parts, with parentheses in the table name
		// turned into underscores. The DROP, the creation and the returned reference all use this
		// same name.
		tempTable = new TableReference(this.toIdentifierCase(tempTable.getCatalog()), this
				.toIdentifierCase(tempTable.getSchema()), this.toIdentifierCase(this
				.stripParentheses(tempTable.getTable())));
		if (needDropTempTable) {
			String qualifiedName = this.getTableNameSql(tempTable);
			String query = StringUtils2.format("DROP TABLE IF EXISTS {0}", qualifiedName);
			ParsedStatement cmd = new ParsedStatement(query, null, QueryType.UNKNOWN);
			try {
				// A failed DROP is only logged at level 2, and creation still goes ahead.
				this.executeCommand(new Binding(cmd, 1), null, 0);
			} catch (Exception ex) {
				String msg = "Unable to drop the temp table[{0}], error: {1}";
				String[] args = { qualifiedName, StringUtils2.errorMessage(ex) };
				this.logMessageWithParams(2, msg, args);
			}
		}
		try {
			// Every failure in this block leaves through the catch below as a Messages3 error
			// naming the temp table, including this check, the column lookup and any TableBuilder
			// error.
			if (oriTable == null || StringUtils2.isEmpty(oriTable.getTable()) || tempTable == null
					|| StringUtils2.isEmpty(tempTable.getTable())) {
				throw new Exception("Lack of the original table name or temp table name.");
			}
			ColumnInfo2[] cols = this.getColumns2(oriTable.getCatalog(), oriTable.getSchema(),
					oriTable.getTable());
			if (cols == null || cols.length < 1) {
				throw new Exception("Lack of the column information.");
			}
			TableBuilder.createTable(this, tempTable, cols, null, null, mt);
			return tempTable;
		} catch (Exception ex2) {
			String sName = this.getProviderName();
			String msg = "Failed to create the temp table \'{0}\'. Error message: [{1}].";
			Object[] args = { (tempTable == null) ? "" : tempTable.getQuoted(),
					StringUtils2.errorMessage(ex2) };
			throw Messages3.create(sName, msg, args);
		}
	}

	@Override
	public void mergeTables(final TableReference tempTable, final TableReference oriTable,
			final TableTransferSettings mt) throws Exception {
		// Both names are required. If either is missing, the error reports UNKNOWN for both
		// tables.
		if (tempTable == null || StringUtils2.isEmpty(tempTable.getTable()) || oriTable == null
				|| StringUtils2.isEmpty(oriTable.getTable())) {
			final String sName = this.getProviderName();
			final String msg = "Failed to merge temp table \'{0}\' to table \'{1}\'. Error message: [{2}].";
			final Object[] args = { "UNKNOWN", "UNKNOWN",
					"Both the source table name and the temp table name are required." };
			throw Messages3.create(sName, msg, args);
		}
		ColumnInfo2[] cols = null;
		Exception ex = null;
		// The destination is case-converted here, while the temp table is passed on as given and
		// converted inside getColumns2.
		final TableReference destTable = new TableReference(this.toIdentifierCase(oriTable.getCatalog()),
				this.toIdentifierCase(oriTable.getSchema()), this.toIdentifierCase(oriTable
						.getTable()));
		try {
			cols = this.getColumns2(tempTable.getCatalog(), tempTable.getSchema(), tempTable
					.getTable());
		} catch (Exception ex2) {
			ex = ex2;
			if (cols == null || cols.length == 0) {
				final String sName2 = this.getProviderName();
				final String msg2 = "Failed to merge temp table \'{0}\' to table \'{1}\'. Error message: [{2}].";
				final Object[] args2 = { tempTable.getQuoted(), this.getTableNameSql(destTable),
						(ex != null) ? StringUtils2.errorMessage(ex) : "Failed to retrieve the source table schema" };
				throw Messages3.create(sName2, msg2, args2);
			}
		} finally {
			// Also rejects a lookup that returned null or no columns without throwing, so
			// mergeInto always gets at least one column.
			if (cols == null || cols.length == 0) {
				final String sName3 = this.getProviderName();
				final String msg3 = "Failed to merge temp table \'{0}\' to table \'{1}\'. Error message: [{2}].";
				final Object[] args3 = { tempTable.getQuoted(), this.getTableNameSql(destTable),
						(ex != null) ? StringUtils2.errorMessage(ex) : "Failed to retrieve the source table schema" };
				throw Messages3.create(sName3, msg3, args3);
			}
		}
		try {
			// Any merge failure is rewrapped with the quoted temp name and the destination's SQL
			// name.
			TableBuilder.mergeInto(this, tempTable, cols, destTable, mt);
		} catch (Exception ex3) {
			final String sName4 = this.getProviderName();
			final String msg4 = "Failed to merge temp table \'{0}\' to table \'{1}\'. Error message: [{2}].";
			final Object[] args4 = { tempTable.getQuoted(), this.getTableNameSql(destTable),
					StringUtils2.errorMessage(ex3) };
			throw Messages3.create(sName4, msg4, args4);
		}
	}

	@Override
	public String getProviderName() {
		String name = this.getConnectionSetting("providername");
		if (!StringUtils2.isEmpty(name)) {
			return name;
		}
		return "SQLStandardDriver";
	}

	@Override
	protected DatabaseDialect createDriver(final String providerName, final String dataSource,
			final HashMap<String, String> cfg) throws Exception {
		// Only the provider name picks the dialect, and the data source and settings map go
		// unused.
		return DatabaseDialect.forProvider(providerName);
	}

	@Override
	protected QualifierStrippingDataAccess createQueryBuilder() {
		return null;
	}

	@Override
	protected String buildConnectionString(final HashMap<String, String> settings) throws Exception {
		return null;
	}

	@Override
	public Object convertValue(Object val, final int valueType, final int nativeValueType)
			throws Exception {
		if (val instanceof DateTimeValue) {
			// A DateTimeValue becomes a timestamp, honouring storeGmtDateTime. Every other value
			// goes to the base conversion.
			return this.toTimestamp((DateTimeValue) val, this.storeGmtDateTime);
		}
		return super.convertValue(val, valueType, nativeValueType);
	}

	@Override
	public SqlSyntax createIdentifierCase() throws Exception {
		// Takes the base syntax's copy() result and sets the two storage flags from connection
		// settings, with false as the fallback passed to toBoolean.
		SqlSyntax info = super.createIdentifierCase().copy();
		final String s1 = this.getConnectionSetting("storeslowercaseidentifiers");
		final String s2 = this.getConnectionSetting("storesuppercaseidentifiers");
		info.setStoresLowerCaseIdentifiers(StringUtils2.toBoolean(s1, false));
		info.setStoresUpperCaseIdentifiers(StringUtils2.toBoolean(s2, false));
		return info;
	}

	private String stripParentheses(final String expr) {
		// Replaces each '(' and ')' with '_' and keeps the length, so "tmp(1)" becomes "tmp_1_".
		// Empty input comes back unchanged.
		if (StringUtils2.isEmpty(expr)) {
			return expr;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < expr.length(); ++i) {
			char c = expr.charAt(i);
			if (c == '(' || c == ')') {
				c = '_';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
