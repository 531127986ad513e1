package WelveVex;

/**
 * The newest CDATA_SYNC_STATUS layout, the one SyncStatusTable creates and writes: _id,
 * ReplicateId, Source, Destination, Query, LastModTime, LastRunTime, Status, Info, AffectedRows
 * and Other, with one row per replicate statement keyed by "_id" or "ReplicateId".
 */
class ReplicateStatusTableV4 implements SyncStatusLayout
{
  private static final String[] COLUMNS = { "_id", "ReplicateId", "Source", "Destination", "Query", "LastModTime", "LastRunTime", "Status", "Info", "AffectedRows", "Other" };
  private static final String HASH_PREFIX = "MD5:";
  private CDataConnection connectionInfo;
  private Connection3 connector;
  private TableReference table;
  private CacheOptions options;
  /**
   * The keys of the statement last looked up by readStatus; null until then.
   */
  private String id;
  private String replicateId;

  /**
   * Every column of the layout must be present; the names are compared without case.
   */
  public boolean matches(ColumnInfo2[] columns)
  {
    if (columns == null)
      return false;

    for (String name : COLUMNS)
    {
      boolean found = false;
      for (ColumnInfo2 column : columns)
      {
        if (column != null && name.equalsIgnoreCase(column.getName()))
        {
          found = true;
          break;
        }
      }
      if (!found)
        return false;
    }
    return true;
  }

  public SyncStatusLayout open(CDataConnection connectionInfo, Connection3 connector, TableReference table, CacheOptions options)
  {
    ReplicateStatusTableV4 handler = new ReplicateStatusTableV4();
    handler.connectionInfo = connectionInfo;
    handler.connector = connector;
    handler.table = table;
    handler.options = options;
    return handler;
  }

  public boolean isLatest()
  {
    return true;
  }

  /**
   * Looks the row up by the same keys SyncStatusTable gives it, and keeps those keys for a
   * following insertStatus or updateStatus.
   */
  public SyncStatus readStatus(ReplicateNode stmt, String source, String destination)
    throws Exception
  {
    this.replicateId = SyncStatusTable.computeKey(stmt);
    this.id = SyncStatusTable.computeId(stmt, this.replicateId, source, destination);

    ParamList params = new ParamList();
    String sql = "SELECT * FROM " + formatTable() + " WHERE " + addCondition(params, keyColumn(), keyValue());

    CdcReader command = null;
    ResultSet2 results = null;
    try
    {
      command = this.connector.prepare(new DataMetadata(ParsedStatement.parse(sql), 1));
      results = this.connector.execute(command, params, 0);
      if (!results.next())
        return null;

      QueryStats meta = new QueryStats(results.getColumns());
      SyncStatus status = new SyncStatus();
      // Type codes follow java.sql.Types: 93 is TIMESTAMP, 4 INTEGER, 12 VARCHAR.
      Object value = results.getValue(meta.indexOfColumn("LastModTime", null), 93);
      if (value != null)
        status.setModTime(((DateTimeValue)value).getTicks());
      value = results.getValue(meta.indexOfColumn("LastRunTime", null), 93);
      if (value != null)
        status.setRunTime(((DateTimeValue)value).getTicks());
      value = results.getValue(meta.indexOfColumn("AffectedRows", null), 4);
      if (value != null)
        status.setAffectedRows(((Number)value).intValue());
      status.setSource((String)results.getValue(meta.indexOfColumn("Source", null), 12));
      status.setDestination((String)results.getValue(meta.indexOfColumn("Destination", null), 12));
      status.setQuery((String)results.getValue(meta.indexOfColumn("Query", null), 12));
      status.setStatus((String)results.getValue(meta.indexOfColumn("Status", null), 12));
      status.setInfo((String)results.getValue(meta.indexOfColumn("Info", null), 12));
      status.setOther((String)results.getValue(meta.indexOfColumn("Other", null), 12));
      return status;
    }
    finally
    {
      if (results != null)
        results.close();
      if (command != null)
        command.close();
    }
  }

  public void insertStatus(SyncStatus status)
    throws Exception
  {
    String[] keys = keysOf(status);
    ParamList params = new ParamList();
    StringBuilder names = new StringBuilder();
    StringBuilder values = new StringBuilder();
    addValue(names, values, params, "_id", 12, keys[0]);
    addValue(names, values, params, "ReplicateId", 12, keys[1]);
    addValues(names, values, params, status);

    execute("INSERT INTO " + formatTable() + " (" + names + ") VALUES (" + values + ")", params);
  }

  /**
   * Writes the row over the one with the same key; both identifiers are written so they stay
   * current, as SyncStatusTable does.
   */
  public void updateStatus(SyncStatus status)
    throws Exception
  {
    String[] keys = keysOf(status);
    ParamList params = new ParamList();
    StringBuilder sets = new StringBuilder();
    addValues(sets, null, params, status);
    boolean byReplicateId = "ReplicateId".equals(keyColumn());
    addValue(sets, null, params, byReplicateId ? "_id" : "ReplicateId", 12, byReplicateId ? keys[0] : keys[1]);
    String where = addCondition(params, keyColumn(), byReplicateId ? keys[1] : keys[0]);

    execute("UPDATE " + formatTable() + " SET " + sets + " WHERE " + where, params);
  }

  public void createTable()
    throws Exception
  {
    // The statement SyncStatusTable creates the table with.
    QueryBuilder writer = QueryBuilder.forDialect("Sqlite");
    String sql = "CREATE TABLE " + writer.formatTable(this.table) + " ([" + "_id" + "] " + "VARCHAR" + "(255), [" + "ReplicateId" + "] " + "VARCHAR" + "(255), [" + "Source" + "] " + "VARCHAR" + "(4000), [" + "Destination" + "] " + "VARCHAR" + "(4000), [" + "Query" + "] " + "VARCHAR" + "(4000), [" + "LastModTime" + "] " + "TIMESTAMP" + ",[" + "LastRunTime" + "] " + "TIMESTAMP" + ", [" + "Status" + "] " + "VARCHAR" + "(1), [" + "Info" + "] " + "VARCHAR" + "(4000), [" + "AffectedRows" + "] " + "INTEGER" + ",[" + "Other" + "] " + "VARCHAR" + "(4000))";
    execute(sql, null);
  }

  public void dropTable()
    throws Exception
  {
    TableUtil.dropTable(this.connector, this.table);
  }

  private String keyColumn()
  {
    return "ReplicateId".equals(this.options.statusIdentifier) ? "ReplicateId" : "_id";
  }

  private String keyValue()
  {
    return "ReplicateId".equals(keyColumn()) ? this.replicateId : this.id;
  }

  /**
   * The keys kept by readStatus; without a lookup they are worked out from the row itself. Its
   * Query holds the statement text without column values (or "MD5:" and the digest of a longer
   * text), and SyncStatusTable's replicate key is the digest of that text.
   */
  private String[] keysOf(SyncStatus status)
    throws Exception
  {
    if (this.id != null)
      return new String[] { this.id, this.replicateId };

    String query = status.getQuery();
    String key;
    if (query != null && query.startsWith(HASH_PREFIX))
      key = query.substring(HASH_PREFIX.length());
    else
      key = StringUtils2.encode(Converters.digest(StringUtils2.getBytes(query)));
    return new String[] { SyncStatusTable.hashId(key, status.getSource(), status.getDestination()), key };
  }

  /**
   * The layout's columns other than the two keys. LastModTime is only written when set, so an
   * update keeps the earlier value.
   */
  private static void addValues(StringBuilder names, StringBuilder values, ParamList params, SyncStatus status)
  {
    if (status.getModTime() != 0)
      addValue(names, values, params, "LastModTime", 93, new DateTimeValue(status.getModTime()));
    addValue(names, values, params, "LastRunTime", 93, status.getRunTime() != 0 ? new DateTimeValue(status.getRunTime()) : null);
    addValue(names, values, params, "Status", 12, status.getStatus());
    addValue(names, values, params, "Info", 12, status.getInfo());
    addValue(names, values, params, "Source", 12, status.getSource());
    addValue(names, values, params, "Destination", 12, status.getDestination());
    addValue(names, values, params, "Query", 12, status.getQuery());
    addValue(names, values, params, "AffectedRows", 4, Integer.valueOf(status.getAffectedRows()));
    addValue(names, values, params, "Other", 12, status.getOther());
  }

  /**
   * With a values list the column goes to names and its parameter to values (INSERT); without
   * one, names gets "column = parameter" (UPDATE).
   */
  private static void addValue(StringBuilder names, StringBuilder values, ParamList params, String columnName, int paramType, Object paramValue)
  {
    String p = "p_" + params.size();
    params.add(new ColumnValue(p, paramType, paramValue));
    if (names.length() > 0)
      names.append(", ");
    names.append("[").append(columnName).append("]");
    if (values == null)
    {
      names.append(" = @").append(p);
    }
    else
    {
      if (values.length() > 0)
        values.append(", ");
      values.append("@").append(p);
    }
  }

  private static String addCondition(ParamList params, String columnName, String paramValue)
  {
    String cp = "cp_" + params.size();
    params.add(new ColumnValue(cp, 12, paramValue));
    return "[" + columnName + "] = @" + cp;
  }

  private String formatTable()
    throws Exception
  {
    return QueryBuilder.forDialect("Sqlite").formatTable(this.table);
  }

  private void execute(String sql, ParamList params)
    throws Exception
  {
    CdcReader command = null;
    ResultSet2 results = null;
    try
    {
      command = this.connector.prepare(new DataMetadata(ParsedStatement.parse(sql), 1));
      results = this.connector.execute(command, params, 0);
    }
    finally
    {
      if (results != null)
        results.close();
      if (command != null)
        command.close();
    }
  }
}
