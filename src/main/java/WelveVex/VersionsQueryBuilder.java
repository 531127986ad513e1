package WelveVex;

/**
 * Builds flashback VERSIONS queries whose rows carry a version, an active flag and a start time.
 */
class VersionsQueryBuilder extends FlashbackVersionTracker
{
  public VersionsQueryBuilder(RealDbDataAccess database)
  {
    super(database);
  }

  @Override
  public ResultSet2 openStream(CdcReader connection, ParamList params) throws Exception
  {
    // The cast assumes the superclass always returns a ConvertedResultSet.
    return new SyncColumnCursor((ConvertedResultSet)super.openStream(connection, params));
  }

  @Override
  protected String buildVersionQuery(FlashbackVersionTracker.VersionRange vrange, ColumnInfo2[] columns)
  {
    StringBuilder queryString = new StringBuilder();

    queryString.append("SELECT versions_startscn AS \"").append("version").append("\", ");
    // Column names are quoted but not escaped, so a name that contains a double quote breaks the
    // query.
    for (int k = 0; k < columns.length; k++)
    {
      queryString.append("\"").append(columns[k].getName()).append("\"");
      if (k < columns.length - 1)
      {
        queryString.append(", ");
      }
    }
    // check whether record exists at the end
    queryString.append(", ");
    // A delete row gives 0; inserts and updates give 1.
    queryString.append("CASE versions_operation when 'D' THEN 0 ELSE 1 END AS \"").append("_cdatasync_active").append("\", ");
    // use starttime for when row was created
    queryString.append("TO_UTC_TIMESTAMP_TZ(TO_CHAR(versions_starttime,'yyyy-mm-dd\"T\"HH24:MI:SS')) AS \"").append("_cdatasync_start").append("\"");

    queryString.append(" FROM ").append(vrange.name).append(" VERSIONS ").append("BETWEEN SCN ");
    queryString.append(vrange.minVersion).append(" AND ").append(vrange.maxVersion);
    queryString.append(" where ");
    // Keeps only current non-deleted versions plus delete rows.
    queryString.append(" ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
    queryString.append(" (versions_operation = 'D')) ");
    // The lower bound is exclusive, so a version exactly at minVersion is not returned again.
    queryString.append(" AND versions_startscn > ").append(vrange.minVersion);

    return queryString.toString();
  }
}
