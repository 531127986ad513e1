/*
 * Supplies MySQL binlog positions for change-data capture. It checks that binary logging is on and
 * in row format, lists the server's binary log files and current master position, and opens a
 * binlog reader for a table from a caller-given start position. getBinlogInfo runs those server
 * queries and caches the result per table. getValue, getFormat and executeUpdate build on that
 * cached info, and setParameter drops an entry so the next call re-queries. Positions travel as
 * keys built and split by BinlogResultSet, with the file name at index 1 and the offset at index
 * 2.
 */
package WelveVex;

import java.util.Hashtable;

class MysqlBinlogSource implements SessionOperations2 {
  private MySqlDataContext connection;
  private ConnectionProperties config;
  /**
   * Set once both variable checks pass. It belongs to the instance rather than to a table, so
   * after success the checks are not run again.
   */
  private boolean binlogChecked = false;
  /**
   * Maps lowercased table keys from buildCacheKey to their BinlogFileInfo.
   */
  private Hashtable cache = new Hashtable();
  private static final String logPrefix = "[MySQL CDC]";
  public static final String logPosKey = "log_pos";

  public MysqlBinlogSource(MySqlDataContext connection, ConnectionProperties config) {
    this.connection = connection;
    this.config = config;
  }

  /**
   * Closes whichever of the two is non-null and swallows close errors, so cleanup in a finally
   * block does not replace the exception being thrown.
   */
  private void closeQuietly(RowReader cursor, CdcReader reader) {
    if (cursor != null) {
      try {
        cursor.close();
      } catch (Exception ex) {
      }
    }
    if (reader != null) {
      try {
        reader.close();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Joins the non-empty parts in schema, catalog, table order, lowercased and dot-separated. For
   * example, schema null, catalog Shop and table Orders give shop.orders. table must not be null.
   */
  private String buildCacheKey(String schema, String catalog, String table) {
    StringBuilder builder = new StringBuilder();
    if (!StringUtils2.isNullOrEmpty(schema)) {
      builder.append(schema.toLowerCase()).append(".");
    }
    if (!StringUtils2.isNullOrEmpty(catalog)) {
      builder.append(catalog.toLowerCase()).append(".");
    }
    builder.append(table.toLowerCase());
    return builder.toString();
  }

  public BinlogFileInfo getBinlogInfo(String schema, String catalog, String table) throws Exception {
    String cacheKey = buildCacheKey(schema, catalog, table);
    if (!cache.containsKey(cacheKey)) {
      BinlogFileInfo binlogInfo = new BinlogFileInfo();
      // The catalog argument, not the schema argument, is stored as the binlog schema.
      binlogInfo.schema = catalog;
      binlogInfo.table = table;
      RowReader cursor = null;
      if (!binlogChecked) {
        try {
          cursor = connection.executeSimpleQuery("show variables like '%log_bin%'", null);
          while (cursor.next()) {
            // Any log_bin value other than ON, compared case-insensitively, fails. The inner
            // exception is wrapped by the catch below with the log prefix.
            if (StringUtils2.equalsIgnoreCase(cursor.getString(1), "log_bin")) {
              if (!StringUtils2.equalsIgnoreCase(cursor.getString(2), "ON")) {
                throw new Exception("The variable 'log_bin' is not enabled.");
              }
            }
          }
        } catch (Exception ex) {
          throw new DatabaseException(logPrefix, "Binlog variables check failed, error: "
              + StringUtils2.getErrorMessage(ex), ex);
        } finally {
          closeQuietly(cursor, null);
        }
        try {
          cursor = connection.executeSimpleQuery("show variables like '%binlog%'", null);
          while (cursor.next()) {
            String name = cursor.getString(1);
            if (StringUtils2.equalsIgnoreCase(name, "binlog_format")) {
              // Only ROW format is accepted; binlog_row_event_max_size and all other variables are
              // passed over.
              if (!StringUtils2.equalsIgnoreCase(cursor.getString(2), "ROW")) {
                throw new Exception("Only support 'binlog_format=ROW', current value is: " + cursor.getString(2));
              }
            } else if (StringUtils2.equalsIgnoreCase(name, "binlog_row_event_max_size")) {
              continue;
            }
          }
        } catch (Exception ex) {
          throw new DatabaseException(logPrefix, "Binlog variables check failed, error: "
              + StringUtils2.getErrorMessage(ex), ex);
        } finally {
          closeQuietly(cursor, null);
        }
        // Reached only when both checks succeed, so a failed check is repeated on the next
        // uncached call.
        binlogChecked = true;
      }
      try {
        cursor = connection.executeSimpleQuery("show binary logs", null);
        while (cursor.next()) {
          // The file name from column 1 and the value from column 2 are added together, so the two
          // lists stay index-aligned.
          binlogInfo.binlogFiles.add(cursor.getString(1));
          binlogInfo.binlogPositions.add(cursor.getString(2));
        }
        if (binlogInfo.binlogFiles.size() == 0) {
          throw new Exception("Binlog file list is empty.");
        }
      } catch (Exception ex) {
        throw new DatabaseException(logPrefix, "Failed to get binlog file list, error: " + StringUtils2.getErrorMessage(ex), ex);
      } finally {
        closeQuietly(cursor, null);
      }
      try {
        cursor = connection.executeSimpleQuery("show master status", null);
        // If several rows come back, the last one wins.
        while (cursor.next()) {
          binlogInfo.masterFile = cursor.getString(1);
          binlogInfo.masterPosition = cursor.getString(2);
        }
      } catch (Exception ex) {
        throw new DatabaseException(logPrefix, "Failed to get Master Status, error: " + StringUtils2.getErrorMessage(ex), ex);
      } finally {
        closeQuietly(cursor, null);
      }
      // Cached only after every query succeeds, so a failure leaves no partial entry.
      cache.put(cacheKey, binlogInfo);
    }
    return (BinlogFileInfo) cache.get(cacheKey);
  }

  @Override
  public void setAttribute(Object unusedKey, Object unusedValue) throws Exception {
  }

  @Override
  public String getValue(String schema, String catalog, String table) throws Exception {
    BinlogFileInfo binlogInfo = getBinlogInfo(schema, catalog, table);
    // The starting key points at the first listed binlog file with offset 0.
    return BinlogResultSet.buildKey(binlogInfo.binlogFiles.get(0), "0");
  }

  @Override
  public String getFormat(String schema, String catalog, String table) throws Exception {
    BinlogFileInfo binlogInfo = getBinlogInfo(schema, catalog, table);
    // Current end of the log, built from the master file and position reported by show master
    // status.
    return BinlogResultSet.buildKey(binlogInfo.masterFile, binlogInfo.masterPosition);
  }

  @Override
  public String getName(String schema, String catalog, String table) throws Exception {
    return logPosKey;
  }

  @Override
  public int executeUpdate(String schema, String catalog, String table, Object targetPosition) throws Exception {
    // Classifies a saved position. No position gives medium, and the exact current master key
    // gives high. A key whose file is still in the listed binlogs gives low, and anything else
    // gives medium, such as a key naming a file no longer in the list.
    if (targetPosition == null) {
      return RealDbDataAccess.VERBOSITY_MEDIUM;
    }
    if (getFormat(schema, catalog, table).equals(targetPosition)) {
      return RealDbDataAccess.VERBOSITY_HIGH;
    }
    boolean inRange = false;
    // Index 1 of the split key is the binlog file name.
    String binlogName = BinlogResultSet.splitKey((String) targetPosition)[1];
    BinlogFileInfo binlogInfo = getBinlogInfo(schema, catalog, table);
    for (String file : binlogInfo.binlogFiles) {
      if (binlogName.equals(file)) {
        inRange = true;
        break;
      }
    }
    if (inRange) {
      return RealDbDataAccess.VERBOSITY_LOW;
    } else {
      return RealDbDataAccess.VERBOSITY_MEDIUM;
    }
  }

  @Override
  public ResultSet2 openStream(CdcReader cdcReader, ParamList parameters) throws Exception {
    // The command's target table must resolve to exactly one table entry; otherwise the method
    // throws after the if block.
    TableReference sourceTable = cdcReader.getCommand().getStatement().asSelect().getTable();
    TableInfo2[] tableInfo = this.connection.getProcedures2(sourceTable.getCatalog(),
        sourceTable.getSchema(), sourceTable.getName(), new String[] { "TABLE" });
    if (tableInfo != null && tableInfo.length == 1 && tableInfo[0] != null) {
      TableReference table = new TableReference(tableInfo[0].getCatalog(), tableInfo[0].getSchema(), tableInfo[0].getName());
      ColumnInfo2[] readColumns = null;
      ColumnInfo2[] allColumns = this.connection.getColumns2(table.getCatalog(), table.getSchema(), table.getName());
      CloneableArrayList selectList = cdcReader.getCommand().getStatement().asSelect().getSelectItems();
      if (selectList != null && selectList.size() > 0) {
        // A lone wildcard reads all columns. Otherwise each named item is matched
        // case-insensitively, and a name with no match leaves a null slot. An empty select list
        // leaves readColumns null.
        if (selectList.size() == 1 && selectList.get(0) instanceof WildcardSelectItem) {
          readColumns = allColumns;
        } else {
          readColumns = new ColumnInfo2[selectList.size()];
          for (int i = 0; i < readColumns.length; i++) {
            NamedNode columnNode = (NamedNode) selectList.get(i);
            if (columnNode instanceof WildcardSelectItem) {
              throw new DatabaseException(logPrefix,
                  "Cannot support replicating both wildcard column and general columns, table: "
                      + table.getQuoted());
            }
            String columnName = columnNode.getName();
            for (ColumnInfo2 colInfo : allColumns) {
              if (StringUtils2.equalsIgnoreCase(colInfo.getColumnName(), columnName)) {
                readColumns[i] = colInfo;
                break;
              }
            }
          }
        }
      }
      Object startPosition = null;
      // The first parameter must hold a non-empty position key, such as one returned by getValue
      // or getFormat.
      if (parameters == null || parameters.size() == 0 || parameters.get(0) == null
          || StringUtils2.isNullOrEmpty((String) parameters.get(0).getValue())) {
        throw new DatabaseException(logPrefix, "The starting binlog name and position cannot be empty.");
      }
      startPosition = parameters.get(0).getValue();
      String[] startPostionArray = BinlogResultSet.splitKey((String) startPosition);
      String startBinlogName = startPostionArray[1];
      String startBinlogPosition = startPostionArray[2];
      BinlogResultSet resultSet = new BinlogResultSet(this.connection, table, readColumns, allColumns);
      // The offset uses 4 as the fallback when toInt cannot read it.
      resultSet.setPosition(0, startBinlogName, StringUtils2.toInt(startBinlogPosition, 4));
      return resultSet;
    }
    throw new DatabaseException(logPrefix, "Cannot find the target table in CDC Source, table: "
        + sourceTable.getQuoted());
  }

  @Override
  public void setParameter(String schema, String catalog, String table, Object unusedParam) throws Exception {
    // Drops the cached info so the next lookup re-reads the binary log list and master status. The
    // variable checks are not repeated, because binlogChecked stays set.
    String cacheKey = buildCacheKey(schema, catalog, table);
    if (cache.containsKey(cacheKey)) {
      cache.remove(cacheKey);
    }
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
    return true;
  }

  @Override
  public void close() {
  }

}
