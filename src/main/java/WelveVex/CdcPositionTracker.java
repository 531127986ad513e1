/*
 * Looks up change-data-capture settings for a table through the
 * sys.sp_cdc_help_change_data_capture and sys.sp_cdc_get_captured_columns procedures and uses them
 * to read changes and classify positions. getCdcInfo fills a SettingsBean whose label holds the
 * capture instance, name the start LSN, value the end LSN and options the index columns, and
 * caches it under the quoted qualified table name. openStream turns a SELECT into the change query
 * that a subclass builds in buildChangeQuery, runs it, then drops the cache entry; setParameter
 * drops it too. getValue, getFormat and executeUpdate all read through that same cache.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

abstract class CdcPositionTracker implements SessionOperations2 {
  protected static final String POSITION_COLUMN = "position";
  private static final String START_LSN_COLUMN = "start_lsn";
  private static final String END_LSN_COLUMN = "end_lsn";
  private static final String CAPTURE_INSTANCE_COLUMN = "capture_instance";
  private static final String INDEX_COLUMNS_COLUMN = "index_column_list";
  private static final String COLUMN_NAME_COLUMN = "column_name";
  protected static final String CT_SUFFIX = "_CT";
  private static final String HEX_PREFIX = "0x";

  /**
   * Maps the quoted name from buildQualifiedName to its SettingsBean; only tables for which the
   * procedure returned a row are stored.
   */
  private Hashtable cache = new Hashtable();
  protected BaseDatabase connector;

  public CdcPositionTracker(BaseDatabase connector) {
    this.connector = connector;
  }

  public SettingsBean getCdcInfo(String catalog, String schema, String table)throws Exception {
    ResultSet2 rs = null;
    CdcReader stmt = null;
    SettingsBean cdcInfo = new SettingsBean();
    // The key uses the caller's names, not the ones the lookup below may substitute, so later
    // calls with the same arguments hit the same entry.
    String cacheKey = buildQualifiedName(catalog, schema, table);

    try {
      if (!cache.containsKey(cacheKey)) {
        // When exactly one table matches, use its schema and table name.
        TableInfo2[] myDatabaseObjects = connector.getProcedures2(catalog, schema, table,
            new String[] { "table" });

        // With zero or several matching tables the schema and table stay as given.
        if (null != myDatabaseObjects && 1 == myDatabaseObjects.length) {
          schema = myDatabaseObjects[0].getSchemaName();
          table = myDatabaseObjects[0].getTableName();
        }

        CallStatement query = new CallStatement(null);
        query.setProcedureName("sys.sp_cdc_help_change_data_capture");

        ParamList parms = new ParamList();
        parms.add(new ColumnValue("@source_schema", schema));
        parms.add(new ColumnValue("@source_name", table));

        QueryBuilder builder = QueryBuilder.createDefault();
        builder.append(query);
        stmt = connector.prepareQuery(new DataMetadata(ParsedStatement.parse(builder.getSql()), 4));
        rs = connector.executeStatement(stmt, parms, 0);

        ColumnInfoList schemaTable = new ColumnInfoList(rs.getColumns());
        int startLsnIndex = schemaTable.indexOfColumn(START_LSN_COLUMN, null);
        int endLsnIndex = schemaTable.indexOfColumn(END_LSN_COLUMN, null);
        int captureInstanceIndex = schemaTable.indexOfColumn(CAPTURE_INSTANCE_COLUMN, null);
        int indexColumnsIndex = schemaTable.indexOfColumn(INDEX_COLUMNS_COLUMN, null);

        // Only the first row is read. With no row nothing is cached and the final cache.get
        // returns null, which callers treat as CDC being disabled.
        if (rs.next()) {
          cdcInfo.setEnabled(true);

          if ((captureInstanceIndex >= 0) && (rs.getObject(captureInstanceIndex) != null)) {
            cdcInfo.setLabel((String) rs.getObject(captureInstanceIndex));
          }

          if ((startLsnIndex >= 0) && (rs.getObject(startLsnIndex) != null)) {
            // LSN bytes become hex text through StringUtils2.toHex, upper-cased and prefixed with
            // 0x, the form executeUpdate compares.
            cdcInfo.setName(HEX_PREFIX + StringUtils2.toHex((byte[]) rs.getObject(startLsnIndex)).toUpperCase());
          }

          if ((endLsnIndex >= 0) && (rs.getObject(endLsnIndex) != null)) {
            cdcInfo.setValue(HEX_PREFIX + StringUtils2.toHex((byte[]) rs.getObject(endLsnIndex)).toUpperCase());
          } else {
            // With no end LSN in the row, the end falls back to the highest start LSN in the
            // change table, or to the start LSN itself when that table holds none.
            cdcInfo.setValue(getMaxStartLsn(cdcInfo.getLabel(), cdcInfo.getName()));
          }

          if ((indexColumnsIndex >= 0) && (rs.getObject(indexColumnsIndex) != null)) {
            // The index column list arrives as one comma-separated string.
            cdcInfo.setOptions(StringUtils2.split((String) rs.getObject(indexColumnsIndex), ","));
          }

          cache.put(cacheKey, cdcInfo);
        }
      }
    } catch (Exception e) {
      // Any failure during lookup or reading is rethrown as a DatabaseException wrapping the
      // cause.
      throw new DatabaseException("SQLServerCDC", "Get CDC info failed", e);
    } finally {
      if (null != rs) {
        rs.close();
      }

      if (null != stmt) {
        stmt.close();
      }
    }

    return (SettingsBean) cache.get(cacheKey);
  }

  @Override
  public ResultSet2 openStream(CdcReader stmt, ParamList params) throws Exception {
    ResultSet2 result = null;

    // Only statements that parse as a SELECT are handled; anything else returns null without
    // touching the connector.
    if (stmt != null && stmt.getQuery() != null
        && stmt.getQuery().getStatement() != null && stmt.getQuery().getStatement().asSelect() != null) {
      TableReference name = stmt.getQuery().getStatement().asSelect().getTable();

      SettingsBean cdcInfo = getCdcInfo(name.getCatalog(), name.getSchema(), name.getName());
      if (cdcInfo == null || !cdcInfo.isEnabled()) {
        throw new DatabaseException("SQLServerCDC", "The CDC feature is disabled");
      }

      ArrayList cols = getCapturedColumns(cdcInfo.getLabel());
      ArrayList indexColumns = cdcInfo.getOptions() == null ? null
          : StringUtils2.toArrayList(cdcInfo.getOptions());

      AbstractExpression root = stmt.getQuery().getStatement().asSelect().getWhere();

      if (root != null) {
        // A WHERE clause on the position column supplies the start position, overwriting the start
        // LSN on the cached bean itself.
        cdcInfo.setName(Converters.convertParam(params,
            (ValueExpression) Converters.convertExpression(root, POSITION_COLUMN, false)).getValueText());
      }

      String sql = buildChangeQuery(cdcInfo, cols, indexColumns);

      // The SQL from the subclass is parsed and re-rendered by toBinary, then parsed once more for
      // the statement that runs.
      stmt.setQuery(new DataMetadata(ParsedStatement.parse(toBinary(sql)), 1));
      result = connector.executeStatement(stmt, null, 0);
      // Evicting here means the next call re-runs the procedure instead of seeing the start
      // position set above.
      removeCacheEntry(buildQualifiedName(name.getCatalog(), name.getSchema(),
          name.getName()));
    }

    return result;
  }

  protected abstract String buildChangeQuery(SettingsBean cdcInfo, ArrayList<String> cols, ArrayList<String> indexColumns);

  @Override
  public void setAttribute(Object attribute, Object objValue) throws Exception {
  }

  @Override
  public String getValue(String catalog, String schema, String table)throws Exception {
    SettingsBean cdcInfo = getCdcInfo(catalog, schema, table);
    if (cdcInfo == null) {
      throw new DatabaseException("SQLServerCDC", "The CDC feature is disabled");
    }
    // The start position is stored in the bean's name.
    return cdcInfo.getName();
  }

  @Override
  public String getFormat(String catalog, String schema, String table)throws Exception {
   SettingsBean cdcInfo = getCdcInfo(catalog, schema, table);
    if (cdcInfo == null) {
      throw new DatabaseException("SQLServerCDC", "The CDC feature is disabled");
    }
    // The end position is stored in the bean's value.
    return cdcInfo.getValue();
  }

  @Override
  public String getName(String catalog, String schema, String table)throws Exception {
    // Every table reports the same position column name.
    return POSITION_COLUMN;
  }

  @Override
  public void setParameter(String catalog, String schema, String table, Object parameter)
      throws Exception {
    // The parameter is ignored; the call only forces the next lookup to query again.
    String cacheKey = buildQualifiedName(catalog, schema, table);
    removeCacheEntry(cacheKey);
  }

  @Override
  public boolean isOpen() {
    return false;
  }

  @Override
  public boolean isClosed() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public int executeUpdate(String catalog, String schema, String table,Object status) throws Exception {
    if (status == null) {
      // Without a status the result matches that of a position before the start.
      return BaseDatabase.VERBOSITY_MEDIUM;
    }

    String startPosition = getValue(catalog, schema, table);
    String endPosition = getFormat(catalog, schema, table);

    String position = (String) status;

    // positions are compared as hex strings prefixed with "0x"
    if (position.startsWith(HEX_PREFIX) && startPosition.startsWith(HEX_PREFIX)
        && endPosition.startsWith(HEX_PREFIX)) {
      // With start 0x0010 and end 0x0020, 0x0005 gives VERBOSITY_MEDIUM, 0x0015 VERBOSITY_LOW and
      // 0x0020 or later VERBOSITY_HIGH; String.compareTo works character by character, so this
      // order holds for strings of equal length and case.
      if (startPosition.compareTo(position) > 0) {
        return BaseDatabase.VERBOSITY_MEDIUM;
      }

      if (position.compareTo(endPosition) < 0) {
        return BaseDatabase.VERBOSITY_LOW;
      }

      return BaseDatabase.VERBOSITY_HIGH;
    }

    // Reached when any of the three values lacks the 0x prefix.
    throw new DatabaseException("ReplicationCore", "Unsupported status value");
  }

  @Override
  public void close() {
  }

  public ArrayList<String> getCapturedColumns(String captureInstance)throws Exception {
    ResultSet2 rs = null;
    CdcReader stmt = null;
    ArrayList<String> cols = new ArrayList<String>();

    try {
      CallStatement query = new CallStatement(null);
      query.setProcedureName("sys.sp_cdc_get_captured_columns");

      ParamList parms = new ParamList();
      parms.add(new ColumnValue("@capture_instance", captureInstance));

      QueryBuilder builder = QueryBuilder.createDefault();
      builder.append(query);
      stmt = connector.prepareQuery(new DataMetadata(ParsedStatement.parse(builder
          .getSql()), 4));
      rs = connector.executeStatement(stmt, parms, 0);

      ColumnInfoList schemaTable = new ColumnInfoList(rs.getColumns());
      int columnNameIndex = schemaTable.indexOfColumn(COLUMN_NAME_COLUMN, null);

      // Rows whose column name is null are skipped; unlike getCdcInfo, errors here propagate
      // without wrapping.
      while (rs.next()) {
        if ((columnNameIndex >= 0) && (rs.getObject(columnNameIndex) != null)) {
          cols.add((String) rs.getObject(columnNameIndex));
        }
      }  
    } finally {
      if (null != rs) {
        rs.close();
      }

      if (null != stmt) {
        stmt.close();
      }
    }

    return cols;
  }

  private void removeCacheEntry(String cacheKey) {
    if (cache.containsKey(cacheKey)) {
      cache.remove(cacheKey);
    }
  }

  protected String buildQualifiedName(String catalog, String schema, String table) {
    StringBuilder buffer = new StringBuilder();

    // Catalog and schema are left out when null or empty, so schema "cdc" and table "x_CT" give
    // the quoted schema, a dot and the quoted table; the table is always present.
    if (!StringUtils2.isNullOrEmpty(catalog)) {
      buffer.append(connector.quoteIdentifier(catalog)).append(".");
    }

    if (!StringUtils2.isNullOrEmpty(schema)) {
      buffer.append(connector.quoteIdentifier(schema)).append(".");
    }

    buffer.append(connector.quoteIdentifier(table));
    return buffer.toString();
  }

  // Reads the highest start LSN from the capture instance's change table in the cdc schema.
  private String getMaxStartLsn(String captureInstance, String currentPos) throws Exception {
    CdcReader stmt = null;
    ResultSet2 rs = null;
    String startPosition = null;
    // The change table is named after the capture instance plus the _CT suffix, in the cdc schema.
    String qualifiedCdcIdentifier = buildQualifiedName(null, "cdc", captureInstance
        + CT_SUFFIX);

    try {
      String query = "SELECT max(__$start_lsn) FROM " + qualifiedCdcIdentifier;
      stmt = connector.prepareQuery(new DataMetadata(ParsedStatement.parse(query), 1));
      rs = connector.executeStatement(stmt, new ParamList(), 0);

      // If no row comes back the result stays null.
      if (rs.next()) {
        // A null maximum means the change table is empty, so the caller's current position is
        // returned instead.
        if (rs.getObject(0) != null) {
          startPosition = HEX_PREFIX
              + StringUtils2.toHex((byte[]) rs.getObject(0)).toUpperCase();
        } else {
          startPosition = currentPos;
        }
      }
    } catch (Exception e) {
      throw new DatabaseException("SqlServerCDC", "Failed to get the end position", e);
    } finally {
      if (null != rs) {
        rs.close();
      }

      if (null != stmt) {
        stmt.close();
      }
    }

    return startPosition;
  }

  private String toBinary(String sql) throws Exception {
    QueryBuilder builder = QueryBuilder.createDefault();
    // Parses the SQL and renders the parsed node back through the default builder.
    ParsedStatement stmt = ParsedStatement.parse(sql);
    return builder.render(stmt.getNode());
  }
}
