/*
 * Builds a SQL Server change-tracking query over CHANGETABLE(CHANGES table, minVersion). Key
 * columns are read from the change rows [B] and all other columns from the base table [A]. The
 * LEFT OUTER JOIN on the key columns keeps deleted rows, flagged by _cdatasync_deleted, even
 * though they no longer exist in [A].
 */
package WelveVex;

class ChangeTableSelectBuilder extends ChangeTrackingBase implements SessionOperations2
{
    public ChangeTableSelectBuilder(final BaseDatabase baseDatabase) {
        super(baseDatabase);
    }

    @Override
    protected String buildChangeQuery(final TableState tableState, final ColumnInfo2[] columns) {
        final StringBuilder joinCondition = new StringBuilder();
        final StringBuilder query = new StringBuilder();
        query.append("SELECT [B].[SYS_CHANGE_VERSION] AS ").append("version").append(", ");
        query.append("CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 1 ELSE 0 END) AS BIT) AS ").append("_cdatasync_deleted").append(", ");
        // Example: key Id and column Name give "[B].[Id], [A].[Name]" and the join "[A].[Id] =
        // [B].[Id]"; a second key adds " AND ...".
        for (int i = 0; i < columns.length; ++i) {
            if (columns[i].isKey()) {
                query.append("[B].[").append(columns[i].getName()).append("], ");
                if (joinCondition.length() > 0) {
                    joinCondition.append(" AND ");
                }
                joinCondition.append("[A].[").append(columns[i].getName());
                joinCondition.append("] = [B].[").append(columns[i].getName()).append("]");
            }
            else {
                query.append("[A].[").append(columns[i].getName()).append("], ");
            }
        }
        // Drops the trailing ", " left by the last column.
        query.setLength(query.length() - 2);
        query.append(" FROM CHANGETABLE(CHANGES ");
        query.append(tableState.name).append(", ").append(tableState.minVersion).append(") AS [B]");
        query.append(" LEFT OUTER JOIN ").append(tableState.name).append(" AS [A]");
        query.append(" ON ").append(joinCondition);
        return query.toString();
    }
}
