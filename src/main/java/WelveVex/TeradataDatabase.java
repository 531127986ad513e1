/*
 * Adapts the shared database layer to a Teradata JDBC driver, supplying its type table, a query
 * builder, global temporary tables, a MERGE between two tables and a nested task that alters
 * column types. createTempTableFrom and mergeTables both cut each part of the temp table name to
 * maxNameLength, so the same untruncated name passed to both reaches the same table. The MERGE and
 * ALTER statements are built as text, parsed into a Binding and run through prepareQuery and
 * executeStatement, with the cursor and handle closed afterwards. Failures in temp table creation
 * and merging are rethrown as provider exceptions naming the tables, except a failed drop, which
 * is only logged.
 */
package WelveVex;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class TeradataDatabase extends CDataDatabase
{
	/**
	 * The same class name appears as a literal in splitList and createDriver.
	 */
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.teradata.TeradataDriver";


	public TeradataDatabase(ConfigSource configSource)
	{
		super(configSource);
	}




	@Override
	protected QualifierStrippingDataAccess createQueryBuilder()
	{
		return new QualifierStrippingDataAccess(this, false, true);
	}








	@Override
	public TableReference createTempTableFrom(TableReference sourceTable, TableReference tempTableName, boolean dropExisting, TableTransferSettings settings)
			throws Exception
			{
		// Each name part is cut to the longest name allowed, so the returned table and every later
		// statement built from it use the same names.
		TableReference tempTable = new TableReference(truncateName(tempTableName.getCatalog(), maxNameLength), truncateName(tempTableName.getSchema(), maxNameLength), truncateName(tempTableName.getTable(), maxNameLength));
		// A failed drop, for example of a table that does not exist yet, is only logged at level
		// 2, and creation goes on.
		if (dropExisting) {
			String quotedName = tempTable.getQuoted();
			String sql = StringUtil2.format("DROP TABLE {0} ALL", quotedName);
			ParsedStatement dropStatement = new ParsedStatement(sql, null, QueryType.UNKNOWN);
			try
			{
				executeCommand(new Binding(dropStatement, 1), null, 0);
			} catch (Exception ex) {
				logMessageWithParams(2, "Unable to drop the temp table[{0}], error: {1}", new String[] { quotedName, StringUtil2.getErrorMessage(ex) });
		 }
		}
		try
		{
			// These checks sit inside the try, so a missing name is reported through the wrapped
			// provider error below rather than as a bare exception.
			if ((sourceTable == null) || (StringUtil2.isNullOrEmpty(sourceTable.getTable())) || (tempTable == null) || (StringUtil2.isNullOrEmpty(tempTable.getTable())))
			{
				throw new Exception("Lack of the original table name or temp table name.");
			}
			// The temp table copies the source table's columns, so a source with no column
			// metadata is refused.
			ColumnInfo2[] columns = getColumns2(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTable());
			if ((columns == null) || (columns.length < 1))
			{
				throw new Exception("Lack of the column information.");
			}
			// Created as GLOBAL TEMPORARY with PRESERVE, so the structure follows the source
			// columns and settings.
			TableBuilder.createTable(this, tempTable, columns, "GLOBAL TEMPORARY",
					"PRESERVE", settings);
			// Any failure after the drop, including the checks above and createTable itself, is
			// rethrown as one provider exception that quotes the temp table name.
			return tempTable; } catch (Exception ex) { throw SqlErrors.createException(getProviderName(),
					"Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { tempTable == null ? "" : tempTable.getQuoted(), StringUtil2.getErrorMessage(ex) });
		}
	}








	@Override
	public void mergeTables(TableReference sourceTable, TableReference tempTableName, TableTransferSettings settings)
			throws Exception
			{
		// Names are checked before they are used, so this error reports UNKNOWN for both tables
		// instead of reading a missing name.
		if ((sourceTable == null) || (StringUtil2.isNullOrEmpty(sourceTable.getTable())) || (tempTableName == null) || (StringUtil2.isNullOrEmpty(tempTableName.getTable())))
		{
			throw SqlErrors.createException(getProviderName(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { "UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required." });
		}

		ColumnInfo2[] columns = null;
		Exception error = null;
		// Truncated the same way as in createTempTableFrom, so the merge reaches the table that
		// method created.
		TableReference tempTable = new TableReference(truncateName(tempTableName.getCatalog(), maxNameLength), truncateName(tempTableName.getSchema(), maxNameLength), truncateName(tempTableName.getTable(), maxNameLength));
		try
		{
			columns = getColumns2(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTable());
		} catch (Exception ex) {
			error = ex;
		}
		finally
		{
			// This runs whether or not getColumns2 threw. A caught exception supplies the message,
			// and otherwise a null or empty column list gets a fixed message; when columns were
			// found, nothing happens and the merge proceeds.
			if ((columns == null) || (columns.length == 0)) {
				throw SqlErrors.createException(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { sourceTable.getQuoted(), getTableNameSql(tempTable), error == null ? "Failed to retrieve the source table schema" : StringUtil2.getErrorMessage(error) });
			}
		}
		try
		{
			// The truncated temp table is passed as executeMerge's targetTable, so it is the MERGE
			// INTO table and sourceTable is the USING table.
			executeMerge(this, sourceTable, columns, tempTable, settings);
		} catch (Exception ex) {
			throw SqlErrors.createException(getProviderName(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { sourceTable.getQuoted(), getTableNameSql(tempTable), StringUtil2.getErrorMessage(ex) });
		}
	}




	@Override
	public String buildSql(StatementNode node)
			throws Exception
			{
		// A parent database, when present, builds all of the SQL, and this instance's query
		// builder is not consulted.
		BaseDatabase parent = getParent2();
		if (parent != null) {
			return parent.buildSql(node);
		}
		ParsedStatement statement = new ParsedStatement(node);
		if (queryBuilder != null) {
			queryBuilder.rewriteQuery(statement);
		}
		// Otherwise the statement is rewritten by the query builder, if there is one, and rendered
		// with a MySQL SQL builder.
		return DialectBase.createFor(new MysqlSqlBuilder()).render(statement.getNode());
	}



	/**
	 * True only for a non-empty name that equals the Teradata driver class name, ignoring case;
	 * null or empty input gives false.
	 */
	public static boolean splitList(String driverName)
	{
		return (!StringUtil2.isNullOrEmpty(driverName)) && (StringUtil2.equalsIgnoreCase(driverName, "cdata.jdbc.teradata.TeradataDriver"));
	}




	/**
	 * url, user and properties are ignored; the dialect is chosen by the driver class name alone.
	 */
	@Override
	protected DatabaseDialect createDriver(String url, String user, HashMap<String, String> properties)
			throws Exception
			{
		return DatabaseDialect.forDriver("cdata.jdbc.teradata.TeradataDriver");
	}






	/**
	 * Column type changes during a transfer go to the nested ColumnTypeChanger, which reports to
	 * the connection's error sink.
	 */
	@Override
	protected ExpressionEvaluator createTransferHandler()
	{
		return new ColumnTypeChanger(this, dataConnection.getErrorSink());
	}


	@Override
	protected Vector createTypeInfos()
			throws SQLException
			{
		// Each entry pairs a Teradata type name with a java.sql.Types code, a maximum precision, a
		// create format and flags for fixed length and scale; aliases attaches extra names to an
		// entry.
		Vector typeInfos = new Vector();
		TypeInfo typeInfo = new TypeInfo();

		typeInfo.typeName = "VARCHAR";
		typeInfo.dataType = 12;
		typeInfo.precision = 2000;
		typeInfo.createFormat = "VARCHAR";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedLength = false;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;typeInfo.aliases = new String[] { "uuid" };
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "BYTEINT";
		// BYTEINT is reported under 16, the java.sql.Types code for BOOLEAN.
		typeInfo.dataType = 16;
		typeInfo.precision = 1;
		typeInfo.createFormat = "BYTEINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BYTEINT";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "VARBYTE";
		// VARBYTE uses -2, which is java.sql.Types.BINARY, with a maximum length of 64000.
		typeInfo.dataType = -2;
		typeInfo.precision = 64000;
		typeInfo.createFormat = "VARBYTE";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARBYTE";
		typeInfo.fixedLength = false;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "BIGINT";
		typeInfo.dataType = -5;
		typeInfo.precision = 19;
		typeInfo.createFormat = "BIGINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BIGINT";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "INTEGER";
		typeInfo.dataType = 4;
		typeInfo.precision = 0;
		typeInfo.createFormat = "INTEGER";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "INTEGER";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "SMALLINT";
		typeInfo.dataType = 5;
		typeInfo.precision = 5;
		typeInfo.createFormat = "SMALLINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "SMALLINT";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "FLOAT";
		typeInfo.dataType = 6;
		typeInfo.precision = 24;
		typeInfo.createFormat = "FLOAT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "FLOAT";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;typeInfo.aliases = new String[] { "float", "double", "real" };
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "DECIMAL";
		typeInfo.dataType = 3;
		typeInfo.precision = 38;
		// DECIMAL is the only entry whose create format has placeholders and whose fixedScale is
		// false; createParams names its two values, and their defaults are 38 and 0.
		typeInfo.createFormat = "DECIMAL({0},{1})";
		typeInfo.createParams = "precision, scale";
		typeInfo.localTypeName = "DECIMAL";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = false;
		typeInfo.defaultPrecision = "38";typeInfo.defaultScale = "0";
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "DATE";
		typeInfo.dataType = 91;
		typeInfo.precision = 3;
		typeInfo.createFormat = "DATE";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "DATE";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "TIME";
		typeInfo.dataType = 92;
		typeInfo.precision = 5;
		typeInfo.createFormat = "TIME";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIME";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfo();

		typeInfo.typeName = "TIMESTAMP";
		typeInfo.dataType = 93;
		typeInfo.precision = 8;
		typeInfo.createFormat = "TIMESTAMP";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIMESTAMP";
		typeInfo.fixedLength = true;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);
		typeInfo = new TypeInfo();

		typeInfo.typeName = "VARCHAR";
		// A second VARCHAR entry under a different data type code and with precision 16, so the
		// list holds two entries with the same type name.
		typeInfo.dataType = 66647;
		typeInfo.precision = 16;
		typeInfo.createFormat = "VARCHAR";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedLength = false;
		typeInfo.fixedScale = true;
		typeInfo.defaultPrecision = null;typeInfo.defaultScale = null;
		typeInfos.add(typeInfo);
		return typeInfos;
			}






	private void executeMerge(BaseDatabase database, TableReference sourceTable, ColumnInfo2[] columns, TableReference targetTable, TableTransferSettings settings)
			throws Exception
			{
		String sourceName = database.getTableNameSql(sourceTable);
		// Fixed aliases are used: S for the source table and D for the target, in every condition
		// and value below.
		String sourceAlias = "S";
		String targetName = database.getTableNameSql(targetTable);
		String targetAlias = "D";

		// key column conditions, non-key column conditions, update assignments, insert columns, insert values
		StringBuilder keyConditions = new StringBuilder();
		StringBuilder columnConditions = new StringBuilder();
		StringBuilder updateSet = new StringBuilder();
		StringBuilder insertColumns = new StringBuilder();
		StringBuilder insertValues = new StringBuilder();

		for (ColumnInfo2 column : columns) {
			String sourceColumn = database.quoteIdentifier(column.getName());
			// One quoted name serves both tables, because the column list comes from the source
			// table only.
			String targetColumn = sourceColumn;


			// Key columns feed only the ON conditions, other columns feed both the fallback ON
			// conditions and the UPDATE SET list, and every column goes into the INSERT lists. For
			// example, key id and column name give ON (D.id=S.id) WHEN MATCHED THEN UPDATE SET
			// name=S.name WHEN NOT MATCHED THEN INSERT (id, name) VALUES (S.id, S.name), with
			// names as quoteIdentifier returns them.
			if (TableBuilder.isKeyColumn(column, settings))
			{
				if (keyConditions.length() > 0)
					keyConditions.append(" AND ");
				keyConditions.append(targetAlias).append(".").append(targetColumn);
				keyConditions.append("=");
				keyConditions.append(sourceAlias).append(".").append(sourceColumn);
			}
			else
			{
				if (columnConditions.length() > 0)
					columnConditions.append(" AND ");
				columnConditions.append(targetAlias).append(".").append(targetColumn);
				columnConditions.append("=");
				columnConditions.append(sourceAlias).append(".").append(sourceColumn);

				if (updateSet.length() > 0)
					updateSet.append(", ");
				// SET targets carry no alias, unlike the conditions.
				updateSet.append(targetColumn);
				updateSet.append("=");
				updateSet.append(sourceAlias).append(".").append(sourceColumn);
			}

			if (insertColumns.length() > 0)
				insertColumns.append(", ");
			insertColumns.append(targetColumn);

			if (insertValues.length() > 0)
				insertValues.append(", ");
			insertValues.append(sourceAlias).append(".").append(sourceColumn);
		}

		StringBuilder sql = new StringBuilder();
		// With no key columns, rows are matched on all non-key columns; with only key columns,
		// updateSet is empty and the WHEN MATCHED clause is left out.
		sql
		.append("MERGE INTO ")
		.append(targetName)
		.append(" AS ")
		.append(targetAlias)
		.append(" USING ")

		.append(" ")
		.append(sourceName)
		.append(" AS ")
		.append(sourceAlias)
		.append(" ON (")
		.append(keyConditions.length() > 0 ? keyConditions : columnConditions)
		.append(")")
		.append(updateSet.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updateSet : "")
		.append(" WHEN NOT MATCHED THEN")
		.append(" INSERT (")
		.append(insertColumns)
		.append(")")
		.append(" VALUES (")
		.append(insertValues)
		.append(");");

		Binding binding = new Binding(ParsedStatement.parse(sql
				.toString()), 1);

		CdcReader handle = null;
		ResultSet2 cursor = null;
		// The cursor is closed before the handle, and close failures are swallowed so they cannot
		// replace an exception from execution.
		try {
			handle = database.prepareQuery(binding);
			cursor = database.executeStatement(handle, new ParamList(), 0);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {}
			}
			if (handle != null)
				try {
					handle.close();
				} catch (Exception ignored) {}
		}
		}

	/**
	 * Handles column type changes for the transfer task by issuing an ALTER TABLE for one column
	 * through provider.
	 */
	class ColumnTypeChanger extends TableSyncTask
	{
		public ColumnTypeChanger(BaseDatabase database, Logger3 errorSink)
		{
			super(database, errorSink, 1);
		}




		@Override
		protected void changeColumnType(TableReference table, ColumnInfo2 sourceColumn, ColumnInfo2 targetColumn, int sizeMultiplier)
				throws Exception
				{
			// All three arguments are needed: the table to alter and both column descriptions.
			if ((table == null) || (sourceColumn == null) || (targetColumn == null))
			{
				throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
			}

			CloneableArrayList columnList = new CloneableArrayList<>();
			ColumnInfo2 columnSpec = TableUtil.toColumnInfo(targetColumn);
			// The spec keeps the target's type but takes the source column's name.
			columnSpec.name = sourceColumn.getName();
			// Only VARCHAR and DECIMAL targets are resized, and other types keep the spec built
			// from targetColumn. A VARCHAR length is scaled, e.g. length 100 with sizeMultiplier 2
			// gives size 200.
			if (targetColumn.getDataType() == 12) {
				columnSpec.size = ("" + targetColumn.getLength() * sizeMultiplier);
			}
			else if (targetColumn.getDataType() == 3) {
				// For DECIMAL, precision and scale each rise to the source value when it is
				// larger, e.g. source 18,4 against target 10,2 gives size 18 and scale 4; smaller
				// source values leave the target's.
				if (sourceColumn.getPrecision() > targetColumn.getPrecision()) {
					columnSpec.size = ("" + sourceColumn.getPrecision());
				}
				if (sourceColumn.getScale() > targetColumn.getScale()) {
					columnSpec.scale = ("" + sourceColumn.getScale());
				}
			}

			columnList.add(columnSpec);
			AddColumnOperation addColumnOperation = new AddColumnOperation(columnList, false, false);

			AlterTableNode alterTableNode = new AlterTableNode(false, addColumnOperation);
			alterTableNode.setTable(table);

			// The statement is rendered with the default dialect rather than the MySQL builder
			// used by buildSql, and it is logged at level 4 before it runs.
			DialectBase dialect = DialectBase.createDefault();
			dialect.generate(alterTableNode);
			Binding binding = new Binding(ParsedStatement.parse(dialect.getSql()), 1);

			logQuery(logger, 4, binding.getPayload(), null);

			CdcReader handle = null;
			ResultSet2 cursor = null;
			// Uses the same close order and swallowed close errors as executeMerge.
			try {
				handle = provider.prepareQuery(binding);
				cursor = provider.executeStatement(handle, new ParamList(), 0);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ignored) {}
				}
				if (handle != null)
					try {
						handle.close();
					} catch (Exception ignored) {}
			}
				}
	}
	}
