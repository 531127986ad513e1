package WelveVex;

/**
 * An earlier CDATA_SYNC_STATUS layout, followed by ReplicateStatusTableV3 and then the newest,
 * ReplicateStatusTableV4. Its row can't be read or written here; only dropping the table works.
 */
class ReplicateStatusTable implements SyncStatusLayout
{
  private Connection3 connector;
  private TableReference table;

  public boolean matches(ColumnInfo2[] columns)
  {
    // The columns of this layout aren't known to this build, so it recognises no table.
    return false;
  }

  public SyncStatusLayout open(CDataConnection connectionInfo, Connection3 connector, TableReference table, CacheOptions options)
  {
    ReplicateStatusTable handler = newHandler();
    handler.connector = connector;
    handler.table = table;
    return handler;
  }

  /**
   * A fresh handler of the same version, for open.
   */
  ReplicateStatusTable newHandler()
  {
    return new ReplicateStatusTable();
  }

  public boolean isLatest()
  {
    return false;
  }

  public SyncStatus readStatus(ReplicateNode stmt, String source, String destination)
    throws Exception
  {
    throw new Exception("The layout of the '" + this.table.getName() + "' table is unknown.");
  }

  /**
   * Rows are only written to the newest layout, as SyncStatusManager.writeStatus requires.
   */
  public void insertStatus(SyncStatus status)
    throws Exception
  {
    throw new Exception("Internal error: The '" + this.table.getName() + "' table is not the latest version.");
  }

  public void updateStatus(SyncStatus status)
    throws Exception
  {
    throw new Exception("Internal error: The '" + this.table.getName() + "' table is not the latest version.");
  }

  /**
   * New tables are created with the newest layout only (SyncStatusManager.getPrimaryHandler).
   */
  public void createTable()
    throws Exception
  {
    throw new Exception("Internal error: The '" + this.table.getName() + "' table is not the latest version.");
  }

  /**
   * Dropping does not depend on the layout.
   */
  public void dropTable()
    throws Exception
  {
    TableUtil.dropTable(this.connector, this.table);
  }
}
