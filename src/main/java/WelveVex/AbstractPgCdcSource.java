/*
 * Reads PostgreSQL logical-replication changes for one table through a named slot, accepting only
 * the test_decoding or wal2json output plugins. getCdcInfo looks up the slot's plugin once, then
 * peeks the slot for the first and last pending xid and caches them under a lower-cased table key;
 * getValue and getFormat return those two xids. openStream picks the selected columns, finds the
 * newest lsn of the start xid, and hands a cursor over the subclass-built change query to
 * ChangeLogResultSet with a plugin-specific line parser. setParameter consumes old changes and
 * drops the cached entry, so the next call peeks the slot again.
 */
package WelveVex;

import java.util.Hashtable;

abstract class AbstractPgCdcSource implements SessionOperations2 {
  public static final String xidColumn = "xid";

  /**
   * The literal "-1" that getCdcInfo stores for both ends of an empty slot, and that executeUpdate
   * and purgeOldChanges treat as no xid.
   */
  public static final String unknownXid = "-1";

  protected ConnectionContext4 connection;

  protected String slotName = null;

  private ConfigSource logger;

  /**
   * Set lazily by the first getCdcInfo call from pg_replication_slots and not refreshed
   * afterwards; openStream and purgeOldChanges branch on it, so getCdcInfo has to run before them.
   */
  protected String decodingPlugin;

  /**
   * Maps cacheKey(catalog, schema, table) to the ColumnDefinition2 built by getCdcInfo; an entry
   * stays until setParameter removes it.
   */
  private Hashtable cdcInfoCache = new Hashtable();

  public AbstractPgCdcSource(ConnectionContext4 connection, String logicalReplicationSlot, ConfigSource logger) {
    this.connection = connection;
    this.slotName = logicalReplicationSlot;
    this.logger = logger;
  }

  /**
   * Returns the slot's pending xid range for a table: name holds the schema, type the table name,
   * title the first pending xid and comment the last.
   */
  public ColumnDefinition2 getCdcInfo(String catalog, String schema, String tableName) throws Exception {
    ResultSet2 cursor = null;
    CdcReader p = null;
    // Checked before any query because every statement below embeds the slot name.
    if (StringUtil2.isEmpty(this.slotName))
      throw new DatabaseException("[PGSQL CDC]", "The 'LogicalReplicationSlot' property cannot be empty");
    // Only the first call asks for the plugin; if the slot does not exist no row comes back,
    // decodingPlugin stays empty and the check below throws.
    if (this.decodingPlugin == null)
      try {
        String sql = "select plugin from pg_replication_slots where slot_name = '" + escapeLiteral(slotName) + "'";
        p = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
        cursor = this.connection.openCursor(p, null, 8);
        if (cursor.hasRows())
          this.decodingPlugin = cursor.getString(0);
      } catch (Exception ex) {
        throw new DatabaseException("[PGSQL CDC]", "Failed to get the plugin, error: " + StringUtil2.describe(ex), ex);
      } finally {
        if (cursor != null)
          try {
            cursor.close();
          } catch (Exception exception) {}
        if (p != null)
          try {
            p.close();
          } catch (Exception exception) {}
      }
    if (StringUtil2.isEmpty(this.decodingPlugin))
      throw new DatabaseException("[PGSQL CDC]", "The decoding plugin of slot cannot be empty");
    // Only these two plugins have branches in openStream and purgeOldChanges, so any other plugin
    // is rejected here.
    if (!StringUtil2.isEqual(this.decodingPlugin, "test_decoding") && 
      !StringUtil2.isEqual(this.decodingPlugin, "wal2json"))
      throw new DatabaseException("[PGSQL CDC]", "Unsupported decoding plugin: " + this.decodingPlugin);
    String key = cacheKey(catalog, schema, tableName);
    if (!this.cdcInfoCache.containsKey(key)) {
      ColumnDefinition2 info = new ColumnDefinition2();
      info.name = schema;
      info.type = tableName;
      try {
        // Peeking leaves the changes in the slot; limit 1 returns the xid of the first pending
        // change.
        String sql = "select xid from pg_logical_slot_peek_changes('" + escapeLiteral(this.slotName) + "', NULL, NULL) limit 1";
        p = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
        cursor = this.connection.openCursor(p, null, 8);
        if (cursor.hasRows())
          info.title = cursor.getString(0);
      } catch (Exception ex) {
        throw new DatabaseException("[PGSQL CDC]", "Failed to get the CDC info, error: " + StringUtil2.describe(ex), ex);
      } finally {
        if (cursor != null)
          try {
            cursor.close();
          } catch (Exception exception) {}
        if (p != null)
          try {
            p.close();
          } catch (Exception exception) {}
      }
      try {
        // The last xid is looked up only when a first one was found; ordering by lsn descending
        // picks the newest pending change.
        if (!StringUtil2.isEmpty(info.title)) {
          String sql = "select xid from pg_logical_slot_peek_changes('" + escapeLiteral(this.slotName) + "', NULL, NULL) order by lsn desc limit 1";
          p = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
          cursor = this.connection.openCursor(p, null, 8);
          if (cursor.hasRows()) {
            info.comment = cursor.getString(0);
          } 
        } else {
          // An empty slot records "-1" for both ends, which executeUpdate reports as
          // VERBOSITY_HIGH.
          info.title = "-1";
          info.comment = "-1";
        } 
      } catch (Exception ex) {
        throw new DatabaseException("[PGSQL CDC]", "Failed to get the CDC info, error: " + StringUtil2.describe(ex), ex);
      } finally {
        if (cursor != null)
          try {
            cursor.close();
          } catch (Exception exception) {}
        if (p != null)
          try {
            p.close();
          } catch (Exception exception) {}
      } 
      log("Query CDC information completed. Begin xid: " + info.title + ", End xid: " + info.comment, 5);
      // Cached even when both ends are "-1", so the same range is returned until setParameter
      // clears this key.
      this.cdcInfoCache.put(key, info);
    } 
    return (ColumnDefinition2)this.cdcInfoCache.get(key);
  }

  @Override
  public void setAttribute(Object name, Object value) throws Exception {}

  @Override
  public String getValue(String catalog, String schema, String tableName) throws Exception {
    return getCdcInfo(catalog, schema, tableName).title;
  }

  @Override
  public String getFormat(String catalog, String schema, String tableName) throws Exception {
    return getCdcInfo(catalog, schema, tableName).comment;
  }

  @Override
  public String getName(String catalog, String schema, String tableName) throws Exception {
    return "xid";
  }

  @Override
  public ResultSet2 openStream(CdcReader context, ParamList parameters) throws Exception {
    TableReference tableName = context.getContext().getStatement().asSelect().getTableInfo();
    ColumnInfo2[] cols = this.connection.getColumnsOf(tableName
        .getCatalog(), tableName.getSchema(), tableName.getTable());
    ColumnDefinition2 info = getCdcInfo(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
    ColumnInfo2[] sel_cols = null;
    CloneableArrayList col_list = context.getContext().getStatement().asSelect().getColumns();
    // A lone wildcard selects every table column; otherwise each selected name is matched exactly
    // against the table's columns and a name with no match leaves null at its position. Example:
    // selecting b and zz from a table with columns a, b gives [b, null]. A null or empty list
    // leaves sel_cols null.
    if (col_list != null && col_list.size() > 0) {
      if (col_list.size() == 1 && 
        col_list.get(0) instanceof WildcardSelectItem) {
        sel_cols = cols;
      } else {
        sel_cols = new ColumnInfo2[col_list.size()];
        for (int i = 0; i < sel_cols.length; i++) {
          NamedNode col = (NamedNode)col_list.get(i);
          if (col instanceof WildcardSelectItem)
            throw new DatabaseException("[PGSQL CDC]", "Cannot support replicating both wildcard column and general columns, table: " + tableName
                .getQuoted()); 
          String name = col.getName();
          for (ColumnInfo2 col1 : cols) {
            if (StringUtil2.isEqual(col1.getName(), name)) {
              sel_cols[i] = col1;
              break;
            } 
          } 
        } 
      } 
    } 
    Object resultSet = null;
    String start_xid = null;
    // A non-empty first parameter overrides the start xid; otherwise the cached first pending xid
    // is used.
    if (parameters == null || parameters.size() == 0 || parameters.get(0) == null || 
      StringUtil2.isEmpty((String)parameters.get(0).getValue())) {
      start_xid = info.title;
    } else {
      start_xid = (String)parameters.get(0).getValue();
    } 
    // With no cached first xid, an empty result without cursor or parser is returned.
    if (info.title == null || context == null || context.getContext() == null || context
      .getContext().getStatement() == null || context.getContext().getStatement().asSelect() == null)
      return new ChangeLogResultSet(sel_cols, cols, null, null, null); 
    String lsn = null;
    ResultSet2 cursor = null;
    CdcReader p = null;
    try {
      // Finds the newest lsn recorded for the start xid; if none matches, lsn stays null and is
      // passed as null to buildChangeQuery.
      String sql = "select lsn from pg_logical_slot_peek_changes('" + escapeLiteral(this.slotName) + "', NULL, NULL) where xid='" + escapeLiteral(start_xid) + "' order by lsn desc limit 1";
      p = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
      cursor = this.connection.openCursor(p, null, 8);
      if (cursor.hasRows())
        lsn = cursor.getString(0); 
    } catch (Exception ex) {
      throw new DatabaseException("[PGSQL CDC]", "Failed to get the log lsn, error: " + StringUtil2.describe(ex), ex);
    } finally {
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception exception) {}
      if (p != null)
        try {
          p.close();
        } catch (Exception exception) {}
    } 
    // test_decoding lines start with this prefix, so its length tells the parser where the row
    // data begins. Example: schema public and table orders give "table public.orders: ", 21
    // characters.
    String tablePrefix = "table " + quoteIdentifier(tableName.getSchema()) + "." + quoteIdentifier(tableName.getTable()) + ": ";
    String sql = null;
    ChangeLineParser parser = null;
    if (StringUtil2.isEqual(this.decodingPlugin, "test_decoding")) {
      sql = buildChangeQuery(this.slotName, tableName, this.decodingPlugin, lsn);
      parser = new TestDecodingParser(tablePrefix.length());
    } else if (StringUtil2.isEqual(this.decodingPlugin, "wal2json")) {
      sql = buildChangeQuery(this.slotName, tableName, this.decodingPlugin, lsn);
      parser = new Wal2JsonReader();
    } 
    try {
      p = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
      // Passes 0 where the lookups pass 8; the prepared query and cursor stay open and are handed
      // to the returned ChangeLogResultSet.
      cursor = this.connection.openCursor(p, null, 0);
      return new ChangeLogResultSet(sel_cols, cols, p, cursor, parser);
    } catch (Exception ex) {
      // Closed here because no result set was created to own them.
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception exception) {}
      if (p != null)
        try {
          p.close();
        } catch (Exception exception) {}
      throw new DatabaseException("[PGSQL CDC]", "Failed to execute CDC replication, error: " + StringUtil2.describe(ex), ex);
    } 
  }

  /**
   * Subclasses build the SQL that reads the slot's changes for the table from startLsn, which is
   * null when the start xid had no match.
   */
  protected abstract String buildChangeQuery(String slot, TableReference table, String plugin, String startLsn) throws Exception;

  @Override
  public void setParameter(String catalog, String schema, String tableName, Object value) throws Exception {
    purgeOldChanges(value);
    String key = cacheKey(catalog, schema, tableName);
    if (this.cdcInfoCache.containsKey(key))
      this.cdcInfoCache.remove(key); 
  }

  @Override
  public boolean isOpen() {
    return true;
  }

  @Override
  public boolean isClosed() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public int executeUpdate(String catalog, String schema, String tableName, Object value) throws Exception {
    if (value == null)
      return BaseDatabase.VERBOSITY_MEDIUM; 
    int diff = 0;
    String c_xid = getValue(catalog, schema, tableName);
    if (c_xid.equals("-1"))
      return BaseDatabase.VERBOSITY_HIGH; 
    if (!value.equals("-1")) {
      int c = StringUtil2.toInt(c_xid, 0);
      diff = c - StringUtil2.toInt((String)value, 0);
      if (diff > 1)
        return BaseDatabase.VERBOSITY_MEDIUM; 
    } 
    return BaseDatabase.VERBOSITY_LOW;
  }

  @Override
  public void close() {}

  /**
   * Joins the non-empty parts, lower-cased, with dots, so lookups ignore case. Example: ("",
   * "Public", "Orders") gives "public.orders".
   */
  private String cacheKey(String catalog, String schema, String table) {
    StringBuilder buffer = new StringBuilder();
    if (!StringUtil2.isEmpty(catalog))
      buffer.append(catalog.toLowerCase() + "."); 
    if (!StringUtil2.isEmpty(schema))
      buffer.append(schema.toLowerCase() + "."); 
    buffer.append(table.toLowerCase());
    return buffer.toString();
  }

  // Identifiers containing upper-case ASCII letters must be double-quoted to keep their case.
  protected String quoteIdentifier(String name) throws DatabaseException {
    // Scans the bytes for values 65 to 90 (A to Z). Example: Orders becomes "Orders" in double
    // quotes, while orders is returned as given.
    boolean needsQuote = false;
    byte[] bytes = StringUtil2.toBytes(name);
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] >= 65 && bytes[i] <= 90) {
        needsQuote = true;
        break;
      } 
    } 
    if (needsQuote)
      return "\"" + name + "\""; 
    return name;
  }

  // Doubles single quotes so the value can sit inside an SQL string literal.
  private static String escapeLiteral(String value) {
    // A null value is returned as null.
    if (value == null)
      return null; 
    return value.replace("'", "''");
  }

  // Consumes slot changes committed more than 5 days ago so the slot does not keep growing.
  private void purgeOldChanges(Object value) throws Exception {
    if (value == null)
      return; 
    String xid = (String)value;
    // An empty string or "-1" means no xid, so nothing is consumed.
    if (xid.equals("") || xid.equals("-1"))
      return; 
    String lsn = null;
    CdcReader context = null;
    ResultSet2 cursor = null;
    try {
      String sql = null;
      // Peeks with timestamps included, cuts the commit time text out of each data line with a
      // regex and keeps the newest lsn whose time text sorts before now minus five days; the
      // comparison is between strings. For test_decoding only COMMIT lines carry the time, while
      // for wal2json it is taken from the timestamp field of each line.
      if (StringUtil2.isEqual(this.decodingPlugin, "test_decoding")) {
        sql = "SELECT lsn, xid, timestamp FROM (SELECT lsn, xid, SUBSTRING(data, 'at (\\d\\d\\d\\d-(0?[1-9]|1[0-2])-(0?[1-9]|[12][0-9]|3[01]) (00|[0-9]|1[0-9]|2[0-3]):([0-9]|[0-5][0-9]):([0-9]|[0-5][0-9]))') AS timestamp FROM pg_logical_slot_peek_changes('" + escapeLiteral(this.slotName) + "', NULL, NULL, 'include-timestamp', 'true') WHERE data LIKE 'COMMIT%') AS S WHERE timestamp < (CURRENT_TIMESTAMP + INTERVAL '-5 day')::varchar ORDER BY lsn desc limit 1;";
      } else if (StringUtil2.isEqual(this.decodingPlugin, "wal2json")) {
        sql = "SELECT lsn, xid, timestamp FROM (SELECT lsn, xid, SUBSTRING(data, '\"timestamp\":\"(\\d\\d\\d\\d-(0?[1-9]|1[0-2])-(0?[1-9]|[12][0-9]|3[01]) (00|[0-9]|1[0-9]|2[0-3]):([0-9]|[0-5][0-9]):([0-9]|[0-5][0-9]))') AS timestamp FROM pg_logical_slot_peek_changes('" + escapeLiteral(this.slotName) + "', NULL, NULL, 'include-timestamp', 'true')) AS S WHERE timestamp < (CURRENT_TIMESTAMP + INTERVAL '-5 day')::varchar ORDER BY lsn desc limit 1;";
      } 
      context = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
      cursor = this.connection.openCursor(context, null, 8);
      if (cursor.hasRows())
        lsn = cursor.getString(0); 
    } catch (Exception ex) {
      throw new DatabaseException("[PGSQL CDC]", "Failed to query changes older than 5 days, error: " + StringUtil2.describe(ex), ex);
    } finally {
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception exception) {}
      if (context != null)
        try {
          context.close();
        } catch (Exception exception) {}
    } 
    // Nothing older than five days was found, so nothing is consumed.
    if (lsn == null)
      return; 
    try {
      // Unlike peek, get_changes removes the changes from the slot, here up to the old lsn found
      // above.
      String sql = "select lsn from pg_logical_slot_get_changes('" + escapeLiteral(this.slotName) + "', '" + escapeLiteral(lsn) + "', NULL) order by lsn desc limit 1";
      context = this.connection.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
      cursor = this.connection.openCursor(context, null, 8);
      if (cursor.hasRows())
        lsn = cursor.getString(0); 
    } catch (Exception ex) {
      // This failure is only logged, so setParameter still clears the cached range.
      log("Failed to consume slot changes, error: " + StringUtil2.describe(ex), 2);
    } finally {
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception exception) {} 
      if (context != null)
        try {
          context.close();
        } catch (Exception exception) {}
    } 
  }

  /**
   * Messages are dropped when there is no logger source or it returns no logger.
   */
  public void log(String message, int level) {
    if (this.logger != null && this.logger
      .getLogger() != null)
      this.logger.getLogger().log(level, "[PGSQL CDC]", message); 
  }
}
