/*
 * Runs table-level SQL through a ConnectionFacade: each statement is built as text, parsed into a
 * ParsedStatement, prepared into a CdcReader with prepareQuery and run with executeStatement.
 * dropTableIf and selectRows format table names with one shared QueryBuilder made on first use,
 * while renameTable builds its own. toColumnInfo turns column metadata into display strings.
 */
package WelveVex;

import java.sql.Types;

public class TableUtil {
	/**
	 * Assigning a builder here changes how dropTableIf and selectRows format table names.
	 */
	public static QueryBuilder sqlBuilder = null;

	/**
	 * Any exception from the column lookup counts as absent, as does a null or empty column list.
	 */
	public static boolean tableExists(ConnectionFacade session, TableReference table) {
		try {
			ColumnInfo2[] cis = session.getColumns2(table.getCatalog(), table.getSchema(), table.getName());
			return (cis != null && cis.length > 0);
		} catch (Exception t) {
			return false;
		}
	}

	public static void dropTable(ConnectionFacade session, TableReference table) throws Exception {
		dropTableIf(session, table, true);
	}

	/**
	 * With checkExists false the DROP is sent without a lookup. Close errors in the finally block
	 * are swallowed so they cannot replace an exception from the statement itself.
	 */
	public static void dropTableIf(ConnectionFacade session, TableReference table, boolean checkExists) throws Exception {
		if (checkExists && !tableExists(session, table)) return;

		CdcReader connection = null;
		ResultSet2 rs = null;
		try {
			String sql = "DROP TABLE " + getSqlBuilder().formatTableName(table);
			ParsedStatement ps = ParsedStatement.parse(sql);
			connection = session.prepareQuery(new DataMetadata(ps, 1));
			rs = session.executeStatement(connection, null, 2);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception t) {
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception t) {
				}
			}
		}
	}

	/**
	 * Only newTable's name reaches the rename operation; its catalog and schema are not read.
	 */
	public static void renameTable(ConnectionFacade session, TableReference oldTable, TableReference newTable) throws Exception {
		QueryBuilder sb = QueryBuilder.createDefault();
		AlterTableNode stmt = new AlterTableNode(null);
		stmt.setTable(oldTable);
		stmt.addOperation(new RenameTableOperation(newTable.getName()));

		CdcReader connection = null;
		ResultSet2 rs = null;
		try {
			String sql = sb.toSql(stmt);
			ParsedStatement ps = ParsedStatement.parse(sql);
			connection = session.prepareQuery(new DataMetadata(ps, 1));
			rs = session.executeStatement(connection, null, 0);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception t) {
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception t) {
				}
			}
		}
	}

	/**
	 * where is appended as given, e.g. "id = ?" yields SELECT * FROM <table> WHERE id = ?, with ps
	 * passed to the execution. The reader is closed before this returns and the caller owns the
	 * result set.
	 */
	public static ResultSet2 selectRows(ConnectionProperties crd, ConnectionFacade session,
										TableReference table, String where, ParamList ps) throws Exception {
		String sql = "SELECT * FROM " + getSqlBuilder().formatTableName(table);
		if (where != null && !where.equals("")) {
			sql += " WHERE " + where;
		}
		ParsedStatement parsedStatement = ParsedStatement.parse(sql);
		CdcReader connection = session.prepareQuery(
				new DataMetadata(parsedStatement, 1));
		try {
			return session.executeStatement(connection, ps, 2);
		} finally {
			connection.close();
		}

	}

	/**
	 * The label wins over the name. Numeric types take their size from precision, DATE and
	 * TIMESTAMP from scale, the rest from length, e.g. DECIMAL with precision 10 and scale 2 gives
	 * size "10" and scale "2"; primaryKey is always false.
	 */
	public static ColumnInfo2 toColumnInfo(ColumnInfo2 info) {
		ColumnInfo2 c = new ColumnInfo2();
		int type = info.getSqlType();
		c.name = (info.getLabel() == null) ? info.getName() : info.getLabel();
		c.dataType = JavaTypeMapper.getTypeName(type);
		c.nullable = info.isNullable();
		c.description = info.getDescription();
		c.primaryKey = false;

		switch (type) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				c.size = info.getPrecision() + "";
				break;

			case Types.DATE:
			case Types.TIMESTAMP:
				c.size = info.getScale() + "";
				break;

			default:
				c.size = info.getLength() + "";
				break;
		}

		int scale = info.getScale();
		c.scale = scale + "";
		return c;
	}

	private static QueryBuilder getSqlBuilder() throws Exception {
		if (sqlBuilder == null)
			sqlBuilder = QueryBuilder.createDefault();
		return sqlBuilder;
	}
}
