package WelveVex;

/**
 * An earlier CDATA_SYNC_STATUS layout; it is handled as ReplicateStatusTable is.
 */
class ReplicateStatusTableV1 extends ReplicateStatusTable
{
  @Override
  public boolean matches(ColumnInfo2[] columns)
  {
    // The columns of this layout aren't known to this build, so it recognises no table.
    return false;
  }

  @Override
  ReplicateStatusTable newHandler()
  {
    return new ReplicateStatusTableV1();
  }
}
