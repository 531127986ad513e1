/*
 * Exposes sync status records as the sys_syncstatus table. initColumns declares ten fixed columns.
 * fetchColumns reads the Query value, parses it into an optional replicate statement, loads the
 * matching status entries from the connection's sync store and turns each entry into a row keyed
 * by column name.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class SyncStatusTable2 extends ColumnSet2
{
  /**
   * Column positions in the columns array; each constant is the index of the slot its column is
   * stored in.
   */
  public static final int replicateIdColumn = 0;
  public static final int sourceColumn = 1;
  public static final int destinationColumn = 2;
  public static final int queryColumn = 3;
  public static final int lastModTimeColumn = 4;
  public static final int lastRunTimeColumn = 5;
  public static final int statusColumn = 6;
  public static final int infoColumn = 7;
  public static final int affectedRowsColumn = 8;
  public static final int otherColumn = 9;

  public SyncStatusTable2()
  {
    super("sys_syncstatus");
  }

  @Override
  public void initColumns() throws Exception
  {
    // With columnOffset 10 and no extra definitions, the array holds exactly the ten fixed
    // columns, one for each index constant.
    columnOffset = 10;
    columnDefs = new TypeInfo2[0];
    columns = new ColumnInfo2[columnOffset + columnDefs.length];

    columns[replicateIdColumn] = createVarchar(replicateIdColumn,
      "ReplicateId", 255);

    columns[sourceColumn] = createVarchar(sourceColumn,
      "Source", 4000);

    columns[destinationColumn] = createVarchar(destinationColumn,
      "Destination", 4000);

    columns[queryColumn] = createVarchar(queryColumn,
      "Query", 4000);

    columns[lastModTimeColumn] = createTimestamp(lastModTimeColumn,
      "LastModTime");

    columns[lastRunTimeColumn] = createTimestamp(lastRunTimeColumn,
      "LastRunTime");

    columns[statusColumn] = createVarchar(statusColumn,
      "Status", 255);

    columns[infoColumn] = createVarchar(infoColumn,
      "Info", 255);

    columns[affectedRowsColumn] = createBigint(affectedRowsColumn,
      "AffectedRows");

    columns[otherColumn] = createVarchar(otherColumn,
      "Other", 4000);

    // The base initialization runs only after every slot has been filled.
    super.initColumns();
  }

  /**
   * The facade must be a ConnectionAdapter whose state is a DriverConnection, or the casts throw
   * ClassCastException.
   */
  @Override
  public List<MetadataTable> fetchColumns(ConnectionFacade facade,
    Query query, ParamList params) throws Exception
  {
    DriverConnection connection = (DriverConnection)((ConnectionAdapter)facade).getState();
    String sql = resolveValue(query, "Query", params);

    return readRows(sql, connection);
  }

  private List<MetadataTable> readRows(String sql, DriverConnection connection)
    throws Exception
  {
    List rowList = new ArrayList();
    ReplicateNode replicateNode = null;

    // A missing or empty SQL leaves the replicate node null, and that null is passed to load.
    if (!StringUtils2.isNullOrEmpty(sql))
    {
      ParsedStatement ps = ParsedStatement.parse(sql);
      replicateNode = ps.asReplicate();
    }

    // The same connection must also be a CDataConnection for this cast to succeed.
    SyncStatusTable statusTable =
      SyncStatusTable.create((CDataConnection) connection, connection.getSyncStore());

    statusTable.load(replicateNode);

    for (; statusTable.next(); )
    {
      MetadataTable row = RowFactory.newRow();

      row.setRaw("ReplicateId",
        statusTable.getReplicateId());

      row.setRaw("Source",
        statusTable.getSource());

      row.setRaw("Destination",
        statusTable.getDestination());

      row.setRaw("Query",
        statusTable.getQuery());

      // Timestamps are stored as text in the pattern yyyy-MM-dd'T'HH:mm:ssZ, and a missing one
      // becomes a null value.
      if (statusTable.getLastModTime() != null)
      {
        row.setRaw("LastModTime",
          statusTable.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      else
      {
        row.setRaw("LastModTime", null);
      }

      if (statusTable.getLastRunTime() != null)
      {
        row.setRaw("LastRunTime",
          statusTable.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      else
      {
        row.setRaw("LastRunTime", null);
      }

      row.setRaw("Status",
        statusTable.getStatus());

      row.setRaw("Info",
        statusTable.getInfo());

      // Concatenating with "" stores the count as its text, so 42 becomes "42".
      row.setRaw("AffectedRows",
        statusTable.getAffectedRows() + "");

      row.setRaw("Other",
        statusTable.getOther());

      rowList.add(row);
    }

    return rowList;
  }
}
