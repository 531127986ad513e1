/*
 * Builds the change-capture query over V$LOGMNR_CONTENTS for one table and wraps the inherited
 * change stream in a SyncColumnCursor. The SQL reads deletes, inserts and updates whose inherited
 * scnColumn is above a bound value and decodes each column from the log entry. For each primary
 * key it keeps only the most recent change, and it adds an active flag and a UTC commit timestamp
 * to every row.
 */
package WelveVex;

class LogMinerQueryBuilder extends LogMinerSource {
	public LogMinerQueryBuilder(RealDbDataAccess owner) {
		super(owner);
	}

	@Override
	public ResultSet2 openStream(CdcReader source, ParamList resumeArgs) throws Exception {
		ResultSet2 streamCursor = super.openStream(source, resumeArgs);

		// The parent's stream is cast to ConvertedResultSet, so the parent must return that type
		// or a ClassCastException follows.
		ConvertedResultSet logminerRS = (ConvertedResultSet) streamCursor;
		return new SyncColumnCursor(logminerRS);
	}

	@Override
	public String buildSelectSql(String schemaName, String tableName, CloneableArrayList<NamedNode> columns, PrimaryKeyInfo[] pks) throws Exception {
		// This filter is appended in both subqueries, so the finished SQL has two ? placeholders.
		// Owner and name go in as given, while the MINE_VALUE paths below use upper case.
		String sql2 = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = '{0}' AND SEG_NAME = '{1}' AND OPERATION IN ('DELETE','INSERT','UPDATE') AND "
				+ scnColumn + " > ?";

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append(scnColumn).append(", ");
		for (int i = 0; i < columns.size(); i++) {
			sb.append(columns.get(i).getName());
			if (i != columns.size() - 1)
				sb.append(", ");
		}
		sb.append(" ,").append("_cdatasync_active").append(", ");
		sb.append("_cdatasync_start");

		sb.append(" FROM (");
		sb.append("SELECT ").append(scnColumn);
		// Deletes get _cdatasync_active 0 and every other operation gets 1.
		sb.append(", CASE WHEN OPERATION = 'DELETE' THEN 0 ELSE 1 END AS ").append("_cdatasync_active").append(", ");
		sb.append("SEQUENCE#, ");
		// COMMIT_TIMESTAMP is rendered as text with a literal T between date and time, then read
		// back as a UTC timestamp with time zone.
		sb.append("TO_UTC_TIMESTAMP_TZ(TO_CHAR(COMMIT_TIMESTAMP,'yyyy-mm-dd\"T\"HH24:MI:SS')) AS ").append("_cdatasync_start").append(", ");
		for (int i = 0; i < columns.size(); i++) {
			// For deletes the value is mined from UNDO_VALUE, the row before removal; for inserts
			// and updates it comes from REDO_VALUE. The path is SCHEMA.TABLE.COLUMN in upper case.
			sb.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
			sb.append("'").append(schemaName.toUpperCase()).append(".").append(tableName.toUpperCase()).append(".").append(columns.get(i).getName().toUpperCase()).append("') ");
			sb.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
			sb.append("'").append(schemaName.toUpperCase()).append(".").append(tableName.toUpperCase()).append(".").append(columns.get(i).getName().toUpperCase()).append("') ");
			sb.append("END AS ").append(columns.get(i).getName());
			if (i != columns.size() - 1)
				sb.append(", ");
		}
		sb.append(StringUtil2.format(sql2, new String[] { schemaName, tableName }));
		// The right join keeps every subQuery2 row, so each output row is one key's latest change,
		// matched back to its full column values by SCN and SEQUENCE#.
		sb.append(") ").append("subQuery1 RIGHT JOIN (");

		sb.append("SELECT ").append(scnColumn).append(" AS LAST_SCN");
		sb.append(", SEQUENCE# AS LAST_SEQUENCE FROM (");

		sb.append("SELECT ").append(scnColumn).append(", SEQUENCE#");
		// Numbers each key's changes from the newest SCN down, with ties broken by SEQUENCE#: a
		// key changed at SCN 100 sequence 1 and again at SCN 100 sequence 2 keeps the sequence 2
		// row as _INDEX 1.
		sb.append(", ROW_NUMBER() OVER(PARTITION BY ");
		for (int i = 0; i < pks.length; i++) {
			sb.append(pks[i].getColumnName());
			if (i != pks.length - 1)
				sb.append(",");
		}
		sb.append(" ORDER BY ").append(scnColumn).append(" desc, SEQUENCE# desc) AS _INDEX FROM (");

		sb.append("SELECT ").append(scnColumn).append(", SEQUENCE#, ");
		// Key values are mined the same way as the columns, so deleted rows are still grouped
		// under their key.
		for (int i = 0; i < pks.length; i++) {
			sb.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
			sb.append("'").append(schemaName.toUpperCase()).append(".").append(tableName.toUpperCase()).append(".").append(pks[i].getColumnName().toUpperCase()).append("') ");
			sb.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
			sb.append("'").append(schemaName.toUpperCase()).append(".").append(tableName.toUpperCase()).append(".").append(pks[i].getColumnName().toUpperCase()).append("') ");
			sb.append("END AS ").append(pks[i].getColumnName());
			if (i != pks.length - 1)
				sb.append(", ");
		}
		sb.append(StringUtil2.format(sql2, new String[] { schemaName, tableName }));

		sb.append(")) WHERE _INDEX = 1");

		sb.append(") subQuery2 ON subQuery1.").append(scnColumn).append("  = subQuery2.LAST_SCN");
		sb.append(" AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE");

		return sb.toString();
	}
}
