/*
 * A system table, sys_querystats, that lists session statistics. initColumns fixes five columns by
 * the COL_ constants. fetchColumns takes the Id and ConnectionId values from the query's where
 * clause and parameters, gets the matching sessions from ConnectionRegistry, and turns each one
 * into a row whose values line up with those column positions.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class QueryStatsTable extends PropertyListBase
{
    // Column indexes
    public final static int COL_ID            = 0;
    public final static int COL_SQL           = 1;
    public final static int COL_START_TIME    = 2;
    public final static int COL_IS_RUNNING    = 3;
    public final static int COL_AFFECTED_ROWS = 4;
    
    public QueryStatsTable()
    {
        super("sys_querystats");
    }

    @Override
    public void initColumns() throws Exception
    {
        // There are five fixed columns and no extra column definitions, so the columns array has
        // exactly five slots, indexed by the COL_ constants.
        super.columnOffset = 5;
        super.columnDefs = new TypeInfo2[0];
        columns = new ColumnInfo2[super.columnOffset + super.columnDefs.length];
        columns[COL_ID] = this.createVarchar(COL_ID, "Id", 255);
        columns[COL_SQL] = this.createVarchar(COL_SQL, "Sql", 255);
        columns[COL_START_TIME] = this.createTimestamp(COL_START_TIME, "StartTime");
        columns[COL_IS_RUNNING] = this.createBoolean(COL_IS_RUNNING, "IsRunning");
        columns[COL_AFFECTED_ROWS] = this.createBigint(COL_AFFECTED_ROWS, "AffectedRows");

        // The base setup runs only after every slot is filled.
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(ConnectionFacade rsb, Query where,
        ParamList params) throws Exception
    {
        // Either value may be absent from the where clause; it is passed as resolved to
        // ConnectionRegistry.findAll.
        String uniqueId = resolveValue(where, "Id", params);
        String connectionUid = resolveValue(where, "ConnectionId", params);

        return queryStats(connectionUid, uniqueId);
    }

    private List<MetadataTable> queryStats(String connectionUid, String id) throws DatabaseException
    {
        List<MetadataTable> res = new ArrayList<MetadataTable>();
        SessionContext3[] statsList = ConnectionRegistry.findAll(connectionUid, id);
        for(SessionContext3 stats : statsList)
        {
            res.add(toRow(stats));
        }
        return res;
    }

    private MetadataTable toRow(SessionContext3 stats) throws DatabaseException
    {
        // setSize fills the vector with nulls so that set() can write by index; without it, set on
        // an empty Vector throws ArrayIndexOutOfBoundsException.
        Vector values = new Vector(columns.length);
        values.setSize(columns.length);
        values.set(COL_ID, stats.uniqueId);
        // The Sql column holds the session's databaseName.
        values.set(COL_SQL, stats.databaseName);
        // The start time is left null when the session has no eventListener.
        values.set(COL_START_TIME, stats.eventListener == null ? null : stats.eventListener.format("yyyy-MM-dd HH:mm:ss"));
        // IsRunning is written as the text "true" or "false", taken from the closed flag.
        values.set(COL_IS_RUNNING, stats.closed ? "true" : "false");
        // AffectedRows holds lastUsed converted to a string.
        values.set(COL_AFFECTED_ROWS, "" + stats.lastUsed);
        return new RssItemWrapper(new Appender("", new AttributeRow(false, super.columnIndex, values, null)), true);
    }
}
