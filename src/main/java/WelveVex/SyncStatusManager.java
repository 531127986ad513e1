/*
 * Keeps the CDATA_SYNC_STATUS table and its backup table in line with the newest known layout.
 * findHandler reads a table's columns and opens the first layout in handlers that matches them.
 * refreshStatus uses that result to copy one status row between the tables. An outdated table is
 * renamed to the backup name and a new table in the primary layout receives its row. writeStatus
 * creates the table when needed and otherwise updates or inserts the row.
 */
package WelveVex;

public class SyncStatusManager
{
  private static String STATUS_TABLE_NAME = "CDATA_SYNC_STATUS";
  private static String BACKUP_TABLE_NAME = "CDATA_SYNC_STATUS_BACKUP";
  /**
   * Layouts are tried from first to last and the first match wins, so order matters if several
   * could match one column set. handlers[0] is the layout used to create new status tables.
   */
  private static SyncStatusLayout[] handlers = { new ReplicateStatusTableV4(), new ReplicateStatusTableV3(), new ReplicateStatusTable(), new ReplicateStatusTableV1() };
  private CDataConnection connectionInfo;
  private Connection3 connector;
  private TableReference statusTable;
  private TableReference backupTable;
  private CacheOptions options;

  public SyncStatusManager(CDataConnection paramConnectionSettings, Connection3 paramConnection3, CacheOptions paramCacheOptions)
  {
    this.connectionInfo = paramConnectionSettings;
    this.options = paramCacheOptions;
    this.connector = paramConnection3;
    String str1 = this.connectionInfo.getCatalog();
    String str2 = this.connectionInfo.getSchema();
    // Both tables live in the connection's catalog and schema.
    this.statusTable = new TableReference(str1, str2, STATUS_TABLE_NAME);
    this.backupTable = new TableReference(str1, str2, BACKUP_TABLE_NAME);
  }

  /**
   * Returns 1 when a row was written and 0 otherwise; the tables' states pick one of three paths.
   */
  public int refreshStatus(ReplicateNode paramReplicateNode, String paramString1, String paramString2)
    throws Exception
  {
    int i = 0;
    SyncStatusLayout localStatusHandler1 = findHandler(this.statusTable);

    // No usable status table: a row found in the backup is written with a null layout, so
    // writeStatus creates the table in the primary layout and then inserts the row.
    if (localStatusHandler1 == null)
    {
      SyncStatusLayout localStatusHandler3 = findHandler(this.backupTable);

      if (localStatusHandler3 != null)
      {
        SyncStatus localStatusRow3;
        try
        {
          localStatusRow3 = localStatusHandler3.readStatus(paramReplicateNode, paramString1, paramString2);
        }
        catch (Exception localException2)
        {
          throw new Exception("Unable to query the status table.", localException2);
        }

        if (localStatusRow3 != null)
        {
          try
          {
            i = writeStatus(localStatusHandler1, localStatusRow3, paramReplicateNode, paramString1, paramString2);
          }
          catch (Exception localException3)
          {
            throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", localException3);
          }
        }
      }
    }
    else if (localStatusHandler1.isLatest())
    {
      // Status table is current: a backup row is copied only if the status table has no row for
      // the same key. An exception from that status-table lookup is thrown without being wrapped.
      SyncStatusLayout localStatusHandler2 = findHandler(this.backupTable);

      if (localStatusHandler2 != null)
      {
        SyncStatus localStatusRow2;
        try
        {
          localStatusRow2 = localStatusHandler2.readStatus(paramReplicateNode, paramString1, paramString2);
        }
        catch (Exception localException1)
        {
          throw new Exception("Unable to query the status table.", localException1);
        }

        // A backup row is merged only while the status table has none of its own, so a newer row
        // is never overwritten; the backup keeps the rows of the other statements.
        if (localStatusRow2 != null && localStatusHandler1.readStatus(paramReplicateNode, paramString1, paramString2) == null)
        {
          try
          {
            i = writeStatus(localStatusHandler1, localStatusRow2, paramReplicateNode, paramString1, paramString2);
          }
          catch (Exception localException4)
          {
            throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", localException4);
          }
        }
      }
    }
    else
    {
      // Outdated status table: move it to the backup table and copy its row into a freshly created one.
      SyncStatusLayout localStatusHandler4 = findHandler(this.backupTable);

      // Any old backup is dropped first so that the status table can be renamed to the backup
      // name.
      if (localStatusHandler4 != null)
      {
        localStatusHandler4.dropTable();
        // Left null, so the writeStatus call below always creates a fresh status table in the
        // primary layout.
        localStatusHandler4 = null;
      }

      try
      {
        // From here on the handler points at the renamed backup table, so the row read next is the
        // old data.
        localStatusHandler1 = upgradeStatusTable(localStatusHandler1);
      }
      catch (Exception localException5)
      {
        throw new Exception("Failed to backup the old status row.", localException5);
      }

      SyncStatus localStatusRow4;
      try
      {
        localStatusRow4 = localStatusHandler1.readStatus(paramReplicateNode, paramString1, paramString2);
      }
      catch (Exception localException6)
      {
        throw new Exception("Unable to query the status table.", localException6);
      }

      if (localStatusRow4 != null)
      {
        try
        {
          i = writeStatus(localStatusHandler4, localStatusRow4, paramReplicateNode, paramString1, paramString2);
        }
        catch (Exception localException7)
        {
          throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", localException7);
        }
      }
    }

    return i;
  }

  /**
   * True only when the status table exists and matches an older layout; a missing table gives
   * false.
   */
  public boolean needsUpgrade()
  {
    SyncStatusLayout localStatusHandler = findHandler(this.statusTable);

    return (localStatusHandler != null) && (!localStatusHandler.isLatest());
  }

  static SyncStatusLayout getPrimaryHandler()
  {
    return handlers[0];
  }

  /**
   * A failure while reading columns is treated the same as a missing table and returns null; so
   * does a column set that matches no layout.
   */
  private SyncStatusLayout findHandler(TableReference paramColumnInfo)
  {
    ColumnInfo2[] arrayOfColumn = null;
    try
    {
      arrayOfColumn = this.connector.getColumns2(paramColumnInfo.getCatalog(), paramColumnInfo.getSchema(), paramColumnInfo.getTable());
    }
    catch (Exception localException1)
    {
      return null;
    }

    for (SyncStatusLayout localStatusHandler : handlers)
    {
      if (localStatusHandler.matches(arrayOfColumn))
      {
        return localStatusHandler.open(this.connectionInfo, this.connector, paramColumnInfo, this.options);
      }
    }

    return null;
  }

  /**
   * Always returns 1. With a null layout the table is created and the row inserted. Otherwise the
   * layout must be the latest, and the row is updated when one is found for the key and inserted
   * when none is.
   */
  private int writeStatus(SyncStatusLayout paramStatusHandler, SyncStatus paramStatusRow, ReplicateNode paramReplicateNode, String paramString1, String paramString2)
    throws Exception
  {
    Object localObject;
    if (paramStatusHandler == null)
    {
      localObject = getPrimaryHandler().open(this.connectionInfo, this.connector, this.statusTable, this.options);
      ((SyncStatusLayout)localObject).createTable();
      ((SyncStatusLayout)localObject).insertStatus(paramStatusRow);
    }
    else
    {
      if (!paramStatusHandler.isLatest())
      {
        throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
      }

      if (paramStatusHandler.readStatus(paramReplicateNode, paramString1, paramString2) != null)
        paramStatusHandler.updateStatus(paramStatusRow);
      else {
        paramStatusHandler.insertStatus(paramStatusRow);
      }

    }

    return 1;
  }

  /**
   * Requires an existing, outdated table. After the rename it returns the same layout reopened on
   * the backup table name.
   */
  private SyncStatusLayout upgradeStatusTable(SyncStatusLayout paramStatusHandler)
    throws Exception
  {
    if (paramStatusHandler == null)
    {
      throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
    }

    if (paramStatusHandler.isLatest())
    {
      throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
    }

    TableUtil.renameTable(this.connector, this.statusTable, this.backupTable);

    return paramStatusHandler.open(this.connectionInfo, this.connector, this.backupTable, this.options);
  }
}
