package WelveVex;

import java.util.ArrayList;

/**
 * A rows event of a binlog: WRITE_ROWS (20, 23, 30), UPDATE_ROWS (21, 24, 31) or DELETE_ROWS (22,
 * 25, 32), in the pre-GA, v1 and v2 layouts. rowsBefore holds the first image of each row (the
 * row written, the row before an update, the row deleted), rowsAfter the row after an update.
 * Each image has one value per column of the table; a column the event does not carry is null.
 */
class RowEvent extends BoundedCursor
{
  public int eventType;
  /** The time of the event, in seconds since 1970-01-01 UTC. */
  public long timestamp;
  public long tableId;
  public ArrayList<Object[]> rowsBefore = new ArrayList<Object[]>();
  public ArrayList<Object[]> rowsAfter = new ArrayList<Object[]>();

  public RowEvent(int eventType)
  {
    super(eventType);
    this.eventType = eventType;
  }

  public boolean isUpdate()
  {
    return eventType == 21 || eventType == 24 || eventType == 31;
  }
}
