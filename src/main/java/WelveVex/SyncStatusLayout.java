package WelveVex;

/**
 * One layout of the CDATA_SYNC_STATUS table. A handler kept in SyncStatusManager only recognises
 * its layout; open gives a handler bound to one table that reads and writes its status row.
 */
interface SyncStatusLayout
{
  /**
   * Whether a table with these columns has this handler's layout.
   */
  boolean matches(ColumnInfo2[] columns);

  /**
   * A handler of this layout that works on the given table through the given connection.
   */
  SyncStatusLayout open(CDataConnection connectionInfo, Connection3 connector, TableReference table, CacheOptions options);

  boolean isLatest();

  /**
   * The status row of the statement for this source and destination, or null when the table
   * holds none.
   */
  SyncStatus readStatus(ReplicateNode stmt, String source, String destination)
    throws Exception;

  void insertStatus(SyncStatus status)
    throws Exception;

  void updateStatus(SyncStatus status)
    throws Exception;

  void createTable()
    throws Exception;

  void dropTable()
    throws Exception;
}
