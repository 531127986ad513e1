/*
 * Database connection for a CDC destination that stages rows in temporary tables and merges them
 * into target tables. Table names are passed through toIdentifierCase before use.
 * createTempTableFrom reads the original table's columns from sys_tablecolumns through getColumns2
 * and builds a temp table from them, while createTableAs creates one from a SELECT and then adds a
 * primary key. upsertTables runs an UPDATE that closes active target rows with matching keys. It
 * then runs an INSERT of the staged rows, except when flag 4 is set on the table-wide path.
 * buildSql also completes rename-table statements that give a bare new name.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class CdcTempTableDestination extends CDataDatabase {
	
	public CdcTempTableDestination(ConnectionProperties connectProps) {
		super(connectProps);
	}
	
	@Override
	public QueryOptions getSchema() {
		// Writes the base schema into capabilities and turns compact on before returning it.
		capabilities = super.getSchema();
		capabilities.compact = true;
		return capabilities;
	}
	
	@Override
	public String buildSql(StatementNode query) throws Exception {
		if (query instanceof AlterTableNode){
			AlterTableNode alterTableStatement = (AlterTableNode)query;
			// Only RENAME TABLE is changed; other ALTER TABLE statements reach the base builder as
			// they are.
			if(((AlterTableNode)query).getDefinition().getSource() == AlterOperation.RENAME_TABLE) {
				TableReference originalQualifier = alterTableStatement.getTableName();
				TableReference targetQualifier = ((RenameTableOperation)alterTableStatement.getDefinition()).getNewName();
				// A new name with neither catalog nor schema takes both from the original table.
				// For example, renaming cat.sch.a to b becomes a rename to cat.sch.b.
				if(StringUtils2.isNullOrEmpty(targetQualifier.getCatalog()) && StringUtils2.isNullOrEmpty(targetQualifier.getSchema())) {
					alterTableStatement.setDefinition(new RenameTableOperation(new TableReference(originalQualifier.getCatalog(), originalQualifier.getSchema(), targetQualifier.getTable())));
				}
			}
			return super.buildSql(alterTableStatement);
		}
		return super.buildSql(query);
	}
	
	@Override
	public ColumnInfo2[] getColumns2(String catalog, String schema, String table)
			throws Exception {
		ensureConnected();
		logMessage(StringUtils2.format(
				"Invoking getColumns({0}, {1}, {2})",
				new String[] { catalog, schema, table }), 5);

		StringBuilder builderWhere = new StringBuilder();
		ParamList parameters = new ParamList();

		// Each non-null argument adds one placeholder and one parameter in the same order, so the
		// parameters line up with the ? marks. A null argument adds no filter, while an empty
		// string still filters.
		if (catalog != null) {
			if (builderWhere.length() == 0) {
				builderWhere.append(" WHERE ");
			}

			builderWhere.append(" CatalogName = ?");
			parameters.add(new ColumnValue("catalog", catalog));
		}
		if (schema != null) {
			if (builderWhere.length() == 0) {
				builderWhere.append(" WHERE ");
			} else {
				builderWhere.append(" AND ");
			}
			builderWhere.append(" SchemaName = ?");

			parameters.add(new ColumnValue("schema", schema));
		}

		if (table != null) {
			if (builderWhere.length() == 0) {
				builderWhere.append(" WHERE ");
			} else {
				builderWhere.append(" AND ");
			}
			builderWhere.append(" TableName = ?");

			parameters.add(new ColumnValue("table", table));
		}

		// With all three arguments null no WHERE is added and every row is read. Schema "s" with
		// table "t" gives SELECT * FROM sys_tablecolumns WHERE  SchemaName = ? AND  TableName = ?.
		String sql = "SELECT * FROM sys_tablecolumns" + builderWhere.toString();

		return buildStoredProcParams(sql, parameters);
	}
	/**
	 * Runs the query and converts its rows; the reader is closed in finally whether reading
	 * succeeds or throws.
	 */
	private ColumnInfo2[] buildStoredProcParams(String queryString, ParamList parameters) throws Exception {

		RowReader resultReader = null;

		try {
			resultReader = executeSimpleQuery(queryString, parameters);

			ColumnInfo2[] tempResult = readColumns(resultReader);

			logMessage("Success getColumns. columnCount:"+ tempResult.length, 5);

			return tempResult;
		} finally {
			if (resultReader != null) {
				resultReader.close();
			}
		}
	}

	/**
	 * Builds one ColumnInfo2 per row, using defaults for missing values such as DataType -99,
	 * Ordinal -1 and IsNullable true.
	 */
	private ColumnInfo2[] readColumns(RowReader result_row) throws Exception {
		List resultColumns = new ArrayList();

		resultColumns = resultColumns != null ? resultColumns : new ArrayList();

		while (result_row.next()) {
			String Catalog = result_row.getString("CatalogName", "");
			String Schema = result_row.getString("SchemaName", "");
			String TableName = result_row.getString("TableName", "");
			String ColumnName = result_row.getString("ColumnName", "");

			int dbType = result_row.getInt("DataType", -99);
			// The type id passed on is always 0; only the row's DataType carries the type.
			int dbTypeId = 0;

			int maxLen = result_row.getInt("Length", 0);
			int scale = result_row.getInt("NumericScale", 0);

			boolean isNullable = result_row.getBoolean("IsNullable", true);
			String remarks = result_row.getString("Description", "");
			int ordinal = result_row.getInt("Ordinal", -1);
			boolean isAutoInc = result_row.getBoolean("IsAutoIncrement", false);
			boolean isGenerated = result_row.getBoolean(
					"IsGeneratedColumn", false);
			boolean isReadOnly = result_row.getBoolean("IsReadOnly", false);
			boolean isKey = result_row.getBoolean("IsKey", false);
			int precision = result_row.getInt("NumericPrecision", 0);
			boolean isHidden = result_row.getBoolean("IsHidden", false);
			String typeInfo = result_row.getString("InternalType", "");

			// Extra attributes are passed as a flat name/value list: SystemDataType, then the
			// row's InternalType.
			List av = new ArrayList();
			av.add("SystemDataType");
			av.add(typeInfo);

			resultColumns.add(new ColumnInfo2(ordinal, Catalog, Schema,
					TableName, ColumnName, dbType, dbTypeId, maxLen,
					precision, scale, isGenerated, true, isHidden, isNullable,
					isReadOnly, isKey, isAutoInc, remarks, null, av));
		}
		return (ColumnInfo2[]) (resultColumns
				.toArray(new ColumnInfo2[resultColumns.size()]));
	}
	
	@Override
	public String getTempKeyword(boolean permanent) throws Exception {
		// Server major version 21 and later use LOCAL TEMP, older versions use TEMP. The permanent
		// flag is not consulted.
		int platformVer = getServerVersion().majorVersion;
		return (platformVer >= 21 ? "LOCAL TEMP" : "TEMP");
	}
	
	
	@Override
	public void createTableAs(TableReference originalQualifier, String schemaSQL, String roleKeyColumn, boolean isTempTable) throws Exception {
		// Each name part goes through toIdentifierCase before the name is quoted with double
		// quotes.
		originalQualifier = new TableReference(toIdentifierCase(originalQualifier.getCatalog()), toIdentifierCase(originalQualifier.getSchema()), toIdentifierCase(originalQualifier.getTable()));
		String qualifierName = originalQualifier.quote('"');
		
		// For a non-temp table the keyword is empty, giving CREATE  TABLE "x" AS (...).
		String typeKeyword = isTempTable ? getTempKeyword(true) : "";
		String metaSql = "CREATE " + typeKeyword + " TABLE " + qualifierName + " AS (" + schemaSQL + ")";
		
		try {
			DataMetadata metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
			executeCommand(metadata, null, 0);
		} catch (Exception e) {
			throw new DatabaseException("[CDC Destination]", "Failed to create the temp table, table: '" + qualifierName + "', error: " + StringUtils2.errorMessage(e), e);
		}
		
		// The key is added in a second statement once the table exists. roleKeyColumn is inserted
		// as given, without quoting. If creation failed, this step is never reached.
		metaSql = "ALTER TABLE " + qualifierName + " ADD PRIMARY KEY(" + roleKeyColumn + ")";
		try {
			DataMetadata metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
			executeCommand(metadata, null, 0);
		} catch (Exception e) {
			throw new DatabaseException("[CDC Destination]", "Failed to add primary key for the temp table, table: '" + qualifierName + "', error: " + StringUtils2.errorMessage(e), e);
		}
	}
	
	@Override
	public TableReference createTempTableFrom(TableReference originalQualifier, TableReference targetQualifier, boolean isDrop, TableTransferSettings settings) throws Exception {
		TableReference finalQualifier = new TableReference(toIdentifierCase(targetQualifier.getCatalog()), toIdentifierCase(targetQualifier.getSchema()), toIdentifierCase(targetQualifier.getTable()));
		// A failed drop is only logged at level 2, so creation still goes ahead.
		if(isDrop) {
			String qualName = finalQualifier.getQuoted();
			String sql = StringUtils2.formatOne("DROP TABLE IF EXISTS {0}", qualName);
			ParsedStatement statement = new ParsedStatement(sql, null, QueryType.UNKNOWN);
			try{
				executeCommand(new DataMetadata(statement, 1), null, 0);
			} catch(Exception e) {
				logMessageWithParams(2, "Unable to drop the temp table[{0}], error: {1}", new String[] { qualName, StringUtils2.errorMessage(e) });
			}
		}
		
		try {
			// Both the original and the temp table names must be present before any metadata is
			// read.
			if(originalQualifier == null || StringUtils2.isNullOrEmpty(originalQualifier.getTable()) || finalQualifier == null || StringUtils2.isNullOrEmpty(finalQualifier.getTable())) {
				throw new Exception("Lack of the original table name or temp table name.");
			} else {
				// The columns come from the original table's metadata, and an empty result is
				// treated as an error.
				ColumnInfo2[] columns = getColumns2(originalQualifier.getCatalog(), originalQualifier.getSchema(), originalQualifier.getTable());
				if(columns == null || columns.length < 1) {
					throw new Exception("Lack of the column information.");
				}
				
				// Applies the same version rule as getTempKeyword, but passes null instead of TEMP
				// below version 21.
				TableBuilder.createTable(this, finalQualifier, columns, getServerVersion().majorVersion >= 21 ? "LOCAL TEMP" : null, null, settings);
				return finalQualifier;
			}
		} catch(Exception e) {
			// Any failure, including the checks above, is rethrown as a provider error that names
			// the temp table.
			throw SqlErrors.create(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", 
				new Object[] { finalQualifier == null ? "" : finalQualifier.getQuoted(), StringUtils2.errorMessage(e) });
		}
	}
	
	@Override
	public void upsertTables(TableReference sourceQualifier, TableReference targetQualifier, TableTransferSettings settings) throws Exception{
		targetQualifier = new TableReference(toIdentifierCase(targetQualifier.getCatalog()), toIdentifierCase(targetQualifier.getSchema()), toIdentifierCase(targetQualifier.getTable()));
		sourceQualifier = new TableReference(toIdentifierCase(sourceQualifier.getCatalog()), toIdentifierCase(sourceQualifier.getSchema()), toIdentifierCase(sourceQualifier.getTable()));
		String primaryKey = settings.keyColumn;
		
		String targetTableName = getTableNameSql(targetQualifier);
		String sourceTableName = getTableNameSql(sourceQualifier);
		String metaSql = "";
		// The column-aware path names each target column, and the other path uses table-wide
		// forms. In every branch the UPDATE runs first, so it closes only rows already in the
		// target before new rows are added.
		if(settings.mergeByColumns && settings.columnsAvailable) {
			metaSql = buildSyncSqlForTable(targetQualifier, sourceQualifier, primaryKey, false);
			DataMetadata metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
			executeCommand(metadata, null, 0);

			metaSql = buildSyncSqlForTable(targetQualifier, sourceQualifier, primaryKey, true);
			metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
			executeCommand(metadata, null, 0);
		} else {
			// With flag 4 set only the UPDATE runs, and no staged rows are inserted.
			if(settings.hasFlag(4)) {
				metaSql = buildSyncSql(targetTableName, sourceTableName, primaryKey, false);
				DataMetadata metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
				executeCommand(metadata, null, 0);
			} 
			else {
				metaSql = buildSyncSql(targetTableName, sourceTableName, primaryKey, false);
				DataMetadata metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
				executeCommand(metadata, null, 0);

				metaSql = buildSyncSql(targetTableName, sourceTableName, primaryKey, true);
				metadata = new DataMetadata(new ParsedStatement(metaSql, null, QueryType.UNKNOWN), 1);
				executeCommand(metadata, null, 0);
			}
		}
	}
	
	/**
	 * In the table-wide forms, the INSERT copies columns by position with SELECT *, so source and
	 * target must share column order. The UPDATE marks active target rows whose key matches a
	 * source row as inactive and sets their end to that row's start.
	 */
	protected String buildSyncSql(String targetTableName, String sourceTableName, String primaryKey, boolean insert) throws Exception {
		if(insert) { //insert
			return "INSERT INTO " + targetTableName + " SELECT * FROM " + sourceTableName;
		} else { //update
			return "UPDATE " + targetTableName + " SET _cdatasync_active = 0, _cdatasync_end = " + sourceTableName + "._cdatasync_start FROM " + sourceTableName 
				+" WHERE " + targetTableName + "." + primaryKey  + " = " +  sourceTableName + "." +primaryKey 
				+ " AND " + targetTableName + "._cdatasync_active = 1;";
		}
	}
	
	/**
	 * The column list comes from the target table. primaryKey and the sync columns are quoted with
	 * quoteIdentifier here, unlike in buildSyncSql.
	 */
	protected String buildSyncSqlForTable(TableReference targetTableInfo, TableReference sourceTableinfo, String primaryKey, boolean insert) throws Exception {
		ColumnInfo2[] columns = getColumns2(targetTableInfo.getCatalog(), targetTableInfo.getSchema(), targetTableInfo.getTable());
		String targetTableName = getTableNameSql(targetTableInfo);
		String sourceTableName = getTableNameSql(sourceTableinfo);
		StringBuilder sql = new StringBuilder();
		
		if(insert) { //insert
			sql.append("INSERT INTO " + targetTableName + " (");
			
			//append all columns name.
			for(int i = 0; i < columns.length; i++) {
				sql.append(quoteIdentifier(columns[i].getColumnName()));
				if(i != (columns.length -1)) {
					sql.append(", " );
				} else {
					sql.append(")");
				}
			}
			sql.append(" SELECT ");
			
			//append all columns name with the prefix "A"
			for(int i = 0; i < columns.length; i++) {
				sql.append("[A].");
				sql.append(quoteIdentifier(columns[i].getColumnName()));
				if(i != (columns.length -1)) {
					sql.append(", " );
				} 
			}
			
			// Subquery [B] finds the latest _cdatasync_start for each key, and the join keeps only
			// the source row with that start and an active flag of 1. For example, key 7 staged at
			// starts 10 and 20 inserts only the start-20 row, and only if it is active.
			sql.append(" FROM " + sourceTableName + " AS [A] ");
			sql.append( "INNER JOIN " 
					+ "(SELECT " +  quoteIdentifier(primaryKey) +  ", max("+ quoteIdentifier("_cdatasync_start") +") AS [T] FROM " + sourceTableName +" GROUP BY " + quoteIdentifier(primaryKey)+") AS [B] ");
			sql.append("ON [A]."+ quoteIdentifier(primaryKey) + " = [B]." +quoteIdentifier(primaryKey));
			sql.append(" WHERE [A]." + quoteIdentifier("_cdatasync_start") + " = [B].[T] AND [A]." +quoteIdentifier("_cdatasync_active") + " = 1;");
			
			return sql.toString();
			
		} else { // update
			sql.append("UPDATE " + targetTableName + " SET " 
				+ quoteIdentifier("_cdatasync_active") + " = 0, " 
				+ quoteIdentifier("_cdatasync_end") + " = " 
				+ sourceTableName + "." +  quoteIdentifier("_cdatasync_start")  
				+ " FROM " + sourceTableName 
				+ " WHERE " + targetTableName + "." + quoteIdentifier(primaryKey)  + " = " +  sourceTableName + "." +quoteIdentifier(primaryKey) 
				+ " AND " + targetTableName + "." + quoteIdentifier("_cdatasync_active") + " = 1;");
		
			return sql.toString();
		}
	}

}
