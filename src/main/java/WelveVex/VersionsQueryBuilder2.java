package WelveVex;

/**
 * Builds flashback VERSIONS queries for change data: each row carries its version, the selected
 * columns and a deleted flag.
 */
class VersionsQueryBuilder2 extends FlashbackVersionTracker
{
  public VersionsQueryBuilder2(RealDbDataAccess database)
  {
    super(database);
  }

  @Override
  protected String buildVersionQuery(FlashbackVersionTracker.VersionRange vrange, ColumnInfo2[] columns)
  {
    StringBuilder queryString = new StringBuilder();

    queryString.append("SELECT versions_startscn AS \"").append(VERSION_COLUMN).append("\", ");
    for (int k = 0; k < columns.length; k++)
    {
      queryString.append("\"").append(columns[k].getName()).append("\"");
      if (k < columns.length - 1)
      {
        queryString.append(", ");
      }
    }
    queryString.append(", ");
    // A delete row gives 1; inserts and updates give 0.
    queryString.append("CASE versions_operation WHEN 'D' THEN 1 ELSE 0 END AS \"").append("_cdatasync_deleted").append("\"");

    // The bounds are the numeric SCNs of the range, read from the database.
    queryString.append(" FROM ").append(vrange.name).append(" VERSIONS ").append("BETWEEN SCN ");
    queryString.append(vrange.minVersion).append(" AND ").append(vrange.maxVersion);
    queryString.append(" where ");
    queryString.append(" ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
    queryString.append(" (versions_operation = 'D')) ");
    queryString.append(" AND versions_startscn > ").append(vrange.minVersion);

    return queryString.toString();
  }
}
