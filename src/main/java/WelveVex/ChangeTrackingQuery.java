/*
 * Builds the SQL Server change-tracking query for one table and wraps the result set opened by the
 * base class. The query selects each change since the table's minimum version, joined to the
 * commit table for its commit time. Each change row is left-joined back to the live table on the
 * key columns.
 */
package WelveVex;

class ChangeTrackingQuery extends ChangeTrackingBase implements SessionOperations2 {
	public ChangeTrackingQuery(RealDbDataAccess requestContext) {
		super(requestContext);
	}

	@Override
	public ResultSet2 openStream(CdcReader connection, ParamList parameters)
			throws Exception {
		// The base class opens the stream. Only the returned result set is replaced, by wrapping
		// it in an EndMarkerResultSet.
		ResultSet2 wrapped = super.openStream(connection, parameters);
		return new EndMarkerResultSet(wrapped);
	}

	/**
	 * The select list is built in newColumns, and the join condition is built in oldColumns as the
	 * key columns are met.
	 */
	@Override
	protected String buildChangeQuery(TableState currentState, ColumnInfo2[] columns) {
		StringBuilder oldColumns = new StringBuilder();
		StringBuilder newColumns = new StringBuilder();

		newColumns.append("SELECT [B].[SYS_CHANGE_VERSION] AS ").append(
				"version").append(", ");

		// Key columns are read from the change row [B], because a deleted row has no match in [A]
		// after the left outer join. Non-key columns come from [A], so they are null for deletes.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isKey()) {
				newColumns.append("[B].[").append(columns[i].getName()).append("], ");

				// AND goes only between conditions. Keys id and region give "[A].[id] = [B].[id]
				// AND [A].[region] = [B].[region]".
				if (oldColumns.length() > 0)
					oldColumns.append(" AND ");
				oldColumns.append("[A].[").append(columns[i].getName());
				oldColumns.append("] = [B].[").append(columns[i].getName()).append(
						"]");
			} else
				newColumns.append("[A].[").append(columns[i].getName()).append("], ");
		}

		// A 'D' (delete) operation gives 0 and any other operation gives 1.
		newColumns.append("CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 0 ELSE 1 END) AS BIT) AS ").append("_cdatasync_active").append(", ");
		// This column has no trailing comma, so the FROM clause can follow it directly.
		newColumns.append("TODATETIMEOFFSET([B].[commit_time], 0) AS ").append("_cdatasync_start");
		newColumns.append(
				" FROM (SELECT * FROM CHANGETABLE(CHANGES ").append(
				currentState.name).append(", ").append(currentState.minVersion).append(
				") AS [C] JOIN sys.dm_tran_commit_table AS [D] ON [C].[SYS_CHANGE_VERSION] = [D].[commit_ts]) AS [B]");
		newColumns.append(" LEFT OUTER JOIN ").append(currentState.name).append(" AS [A]");
		newColumns.append(" ON ").append(oldColumns);

		return newColumns.toString();
	}
}
