/*
 * Builds index metadata rows across every configured schema, one row per column that is a
 * primary-key member or has an index definition. createResult gathers table names per schema:
 * either the single table filter or each table the schema reports. It fetches each table's columns
 * and passes them to buildIndexRow, which returns null for a column in no index. The kept rows
 * come back as a RowSet2 with the inherited columns and mode.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class IndexInfoQuery extends RoutineColumnsBase {
	public IndexInfoQuery(ConnectionContext2 context, UpperCaseColumnInfo[] fields) throws Exception {
		super(context, fields);
	}

	@Override
	public ResultSet2 createResult() throws Exception {
		List tmpRows = new ArrayList();
		List tables = new ArrayList();

		for (NamedType schema : getConfig().schemas) {
			// A non-empty table filter becomes the only table name in every schema.
			if (this.tableFilter != null && this.tableFilter.length() > 0) {
				tables.add(this.tableFilter);
			} else {
				TableInfo2[] tableInfo = new TableInfo2[0];
				// A failure to list tables is logged when a logger exists, and the schema then
				// counts as having no tables instead of ending the query.
				try {
					tableInfo = schema.type.getTables(null, null, null);
				} catch (Exception e) {
					if (this.logger != null) {
						this.logger.log(0, logSource,
								StringUtils2.describeException(e));
					}
				}

				for (TableInfo2 ti : tableInfo) {
					tables.add(ti.getName());
				}
			}

			for (String tn : (List<String>) tables) {
				ColumnInfo2[] columns = schema.type.getColumns(null, null, tn);
				// k counts only the columns that are key members, so a primary key's
				// sequence is its position among the key columns and starts at 1.
				int k = 1;

				for (ColumnInfo2 col : columns) {
					MetadataTable newRow = this.buildIndexRow(schema, col, col.isPrimaryKey() ? k++ : k);

					if (newRow != null) {
						tmpRows.add(newRow);
					}
				}
			}
			// The list is reused for the next schema, so clearing it keeps one schema's table
			// names from being queried again in the next.
			tables.clear();
		}

		return new RowSet2(columns, tmpRows, defaultMode);
	}

	private MetadataTable buildIndexRow(NamedType schema, ColumnInfo2 col, int kseq) throws DatabaseException {
		MetadataTable row = RowFactory.createRow();
		row.setRaw("TABLE_CATALOG", "def");
		row.setRaw("TABLE_SCHEMA", schema.name);
		row.setRaw("TABLE_NAME", col.getTableName());
		row.setRaw("COLUMN_NAME", col.getColumnName());
		row.setRaw("INDEX_SCHEMA", schema.name);

		String indexDef = col.getIndexDefinition();
		boolean hasName = !StringUtils2.isNullOrEmpty(indexDef);

		// The primary-key test comes first, so a key column that also has an index definition is
		// still reported as PRIMARY.
		if (col.isPrimaryKey()) {
			// PRIMARY Key
			row.setRaw("SEQ_IN_INDEX", kseq + "");
			row.setRaw("ORDINAL_POSITION", kseq + "");
			row.setRaw("KEY_SEQ", kseq + "");
			row.setRaw("INDEX_NAME", "PRIMARY");
		} else if (hasName) {
			ParameterExpression param = null;
			try {
				param = ExpressionParser.parseExpression(new TokenStream(indexDef));
			} catch (Exception pe) {
				// A parse failure surfaces as a DatabaseException that carries the original
				// exception as its cause.
				throw new DatabaseException("Daemon", ErrorCodeException.messageOf(pe), pe);
			}

			row.setRaw("INDEX_NAME", col.getColumnName() + "_" + param.getName());
			row.setRaw("SEQ_IN_INDEX", "1");
		} else {
			return null;
		}

		return row;
	}
}
