/*
 * Builds an Oracle LogMiner query that returns the most recent insert, update or delete for each
 * primary key of one table, counting only changes after a given SCN. Column values are mined from
 * V$LOGMNR_CONTENTS, and a second subquery ranks each key's changes so that the join keeps only
 * the latest one. The SCN column name comes from the inherited scnColumn field.
 */
package WelveVex;

class LogMinerCdcQueryBuilder extends LogMinerSource {
    public LogMinerCdcQueryBuilder(RealDbDataAccess conn) {
        super(conn);
    }

    @Override
    public String buildSelectSql(String schema, String table, CloneableArrayList<NamedNode> columns, PrimaryKeyInfo[] primaryKeys) throws Exception {
        // The template ends in a bind placeholder and is appended twice, so the finished SQL has
        // two parameters, and both take the starting SCN.
        String sqlTemplate = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = '{0}' AND SEG_NAME = '{1}' AND OPERATION IN ('DELETE','INSERT','UPDATE') AND " + scnColumn + " > ?";
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT ").append(scnColumn).append(", ");
        sb.append("_cdatasync_deleted").append(", ");
        for (int i = 0; i < columns.size(); i++) {
            sb.append(columns.get(i).getName());
            if (i != columns.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append(" FROM (");

        sb.append("SELECT ").append(scnColumn);
        // Deleted rows are flagged 1 and all others 0, so a consumer can tell removals from
        // inserts and updates.
        sb.append(", CASE WHEN OPERATION = 'DELETE' THEN 1 ELSE 0 END AS ").append("_cdatasync_deleted");
        sb.append(", ");
        sb.append("SEQUENCE#, ");
        for (int i = 0; i < columns.size(); i++) {
            // A deleted row's values exist only in UNDO_VALUE, while inserts and updates carry
            // their new values in REDO_VALUE, so each column is mined from whichever one holds the
            // row's state.
            sb.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
            sb.append("'").append(schema).append(".").append(table).append(".").append(columns.get(i).getName()).append("'").append(") ");
            sb.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
            sb.append("'").append(schema).append(".").append(table).append(".").append(columns.get(i).getName()).append("'").append(") ");
            sb.append("END AS ").append(columns.get(i).getName());
            if (i != columns.size() - 1) {
                sb.append(", ");
            }
        }

        sb.append(StringUtil2.formatTemplate(sqlTemplate, new String[] { schema, table }));

        sb.append(") subQuery1 RIGHT JOIN (");
        sb.append("SELECT ").append(scnColumn).append(" AS LAST_SCN, SEQUENCE# AS LAST_SEQUENCE FROM (");
        sb.append("SELECT ").append(scnColumn).append(", SEQUENCE#, ");
        // Rows that share the same key values are numbered from newest to oldest, by SCN and then
        // by SEQUENCE# to break ties within one SCN, so row 1 is the latest change.
        sb.append("ROW_NUMBER() OVER(PARTITION BY ");
        for (int i = 0; i < primaryKeys.length; i++) {
            sb.append(primaryKeys[i].getColumnName());
            if (i != primaryKeys.length - 1) {
                sb.append(",");
            }
        }
        sb.append(" ORDER BY ").append(scnColumn).append(" desc, SEQUENCE# desc) AS _INDEX FROM (");

        sb.append("SELECT ").append(scnColumn).append(", SEQUENCE#, ");
        for (int i = 0; i < primaryKeys.length; i++) {
            sb.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
            sb.append("'").append(schema).append(".").append(table).append(".").append(primaryKeys[i].getColumnName()).append("'").append(") ");
            sb.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
            sb.append("'").append(schema).append(".").append(table).append(".").append(primaryKeys[i].getColumnName()).append("'").append(") ");
            sb.append("END AS ").append(primaryKeys[i].getColumnName());

            if (i != primaryKeys.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(StringUtil2.formatTemplate(sqlTemplate, new String[] { schema, table }));
        sb.append(")) WHERE _INDEX = 1");
        // Joining on both SCN and SEQUENCE# keeps only the subQuery1 rows that match each key's
        // latest change; for example, a key updated at SCN 100 and deleted at SCN 120 yields only
        // the delete row.
        sb.append(") subQuery2 ON subQuery1.").append(scnColumn).append("  = subQuery2.LAST_SCN");
        sb.append(" AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE");

        return sb.toString();
    }
}
