/*
 * Pairs the source columns of an INSERT, UPSERT, UPDATE or DELETE statement with target columns by
 * position. For each position it records the data source's column type, the lower-cased target
 * name and the target column's metadata from query stats. The statement-based constructors take
 * the source columns, target columns and table from the statement according to its type, and every
 * constructor ends in the seven-argument one. When no stats are given and a table is known, stats
 * are loaded from the config source; when the target list is empty, every column in the stats
 * becomes a target. Subclasses can hook into onInit and onColumn.
 */
package WelveVex;

public class ColumnMapping {
  public final String[] columnNames;
  
  public final ColumnInfo2[] columns;
  
  public final String[] targetColumnNames;
  
  public final int[] columnTypes;
  
  /**
   * Builds one expression per stats column, in stats order, for use as the default target list.
   */
  private static CloneableArrayList<NamedNode> toColumnList(TableReference tableName, QueryStats stats) throws DatabaseException {
    CloneableArrayList<NamedNode> result = new CloneableArrayList();
    for (int i = 0; i < stats.getColumnCount(); i++)
      result.add(new ParameterExpression(tableName, stats
            .getColumnName(i))); 
    return result;
  }
  
  public ColumnMapping(ExternalDataSource dataSource, ParsedStatement stmt, ConfigSource cfgSource) throws DatabaseException {
    this(dataSource, stmt, cfgSource, null, false);
  }
  
  public ColumnMapping(ExternalDataSource dataSource, ParsedStatement stmt, QueryStats qryStats, ConfigSource cfgSource) throws DatabaseException {
    this(dataSource, stmt, cfgSource, qryStats, false);
  }
  
  public ColumnMapping(ExternalDataSource dataSource, ParsedStatement stmt, ConfigSource cfgSource, boolean useIndex) throws DatabaseException {
    this(dataSource, stmt, cfgSource, null, useIndex);
  }
  
  public ColumnMapping(ExternalDataSource dataSource, ParsedStatement stmt, ConfigSource cfgSource, QueryStats qryStats, boolean useIndex) throws DatabaseException {
    this(dataSource, getSourceColumns(stmt), getTargetColumns(stmt), 
        getTableName(stmt), qryStats, cfgSource, useIndex);
  }
  
  public ColumnMapping(ExternalDataSource dataSource, CloneableArrayList<NamedNode> srcCols, CloneableArrayList<NamedNode> dstCols, TableReference tableName, ConfigSource cfgSource) throws DatabaseException {
    this(dataSource, srcCols, dstCols, tableName, cfgSource, false);
  }
  
  public ColumnMapping(ExternalDataSource dataSource, CloneableArrayList<NamedNode> srcCols, CloneableArrayList<NamedNode> dstCols, TableReference tableName, ConfigSource cfgSource, boolean useIndex) throws DatabaseException {
    this(dataSource, srcCols, dstCols, tableName, null, cfgSource, useIndex);
  }
  
  /**
   * Arrays other than columnNames are sized by the target list but indexed by source position, so
   * the source list may not be longer than the target list.
   */
  public ColumnMapping(ExternalDataSource dataSource, CloneableArrayList<NamedNode> srcCols, CloneableArrayList<NamedNode> dstCols, TableReference tableName, QueryStats qryStats, ConfigSource cfgSource, boolean useTrueIndex) throws DatabaseException {
    if (tableName != null && qryStats == null)
      qryStats = CryptoUtils.loadStats(cfgSource, tableName
          .getCatalog(), tableName.getSchema(), tableName.getTable()); 
    // Example: an INSERT without a column list has no targets, so every column known to the stats
    // is used, in stats order.
    if (dstCols.size() == 0 && qryStats != null)
      dstCols = toColumnList(tableName, qryStats); 
    this.columnNames = new String[srcCols.size()];
    this.columns = new ColumnInfo2[dstCols.size()];
    this.targetColumnNames = new String[dstCols.size()];
    this.columnTypes = new int[dstCols.size()];
    onInit();
    for (int i = 0; i < srcCols.size(); i++) {
      this.columnNames[i] = srcCols.get(i).getName();
      // The source name is lower-cased before the data source looks up its type.
      this.columnTypes[i] = dataSource.findColumn(this.columnNames[i]
          .toLowerCase());
      this.targetColumnNames[i] = dstCols.get(i)
        .getName().toLowerCase();
      // Without stats, columns stays all null. With useTrueIndex the target is found through
      // indexOfColumn and a result of -1 gives null; otherwise it is looked up by name.
      if (qryStats != null)
        if (useTrueIndex) {
          int idx = qryStats.indexOfColumn(dstCols.get(i)
              .getName(), null);
          this.columns[i] = (idx == -1) ? null : qryStats.getColumn(idx);
        } else {
          this.columns[i] = qryStats.getColumn(dstCols.get(i)
              .getName());
        }  
      onColumn(i);
    } 
  }
  
  /**
   * Runs after the arrays are allocated but before any position is filled.
   */
  public void onInit() {}
  
  /**
   * Runs once per source position, after that position's entries are set.
   */
  public void onColumn(int index) {}
  
  /**
   * UPDATE takes its source names from its select and its targets from its own list, while DELETE
   * uses the select's columns for both; other statement types give null.
   */
  private static CloneableArrayList<NamedNode> getSourceColumns(ParsedStatement stmt) {
    CloneableArrayList<NamedNode> columns = null;
    if (stmt.getType() == QueryType.INSERT) {
      columns = stmt.asInsert().getColumns();
    } else if (stmt.getType() == QueryType.UPSERT) {
      columns = stmt.asUpsert().getColumns();
    } else if (stmt.getType() == QueryType.UPDATE) {
      columns = stmt.asUpdate().getSelect().getColumns();
    } else if (stmt.getType() == QueryType.DELETE) {
      columns = stmt.asDelete().getSelect().getColumns();
    } 
    return columns;
  }
  
  private static CloneableArrayList<NamedNode> getTargetColumns(ParsedStatement stmt) {
    CloneableArrayList<NamedNode> columns = null;
    if (stmt.getType() == QueryType.INSERT) {
      columns = stmt.asInsert().getColumns();
    } else if (stmt.getType() == QueryType.UPSERT) {
      columns = stmt.asUpsert().getColumns();
    } else if (stmt.getType() == QueryType.UPDATE) {
      columns = stmt.asUpdate().getColumns();
    } else if (stmt.getType() == QueryType.DELETE) {
      columns = stmt.asDelete().getSelect().getColumns();
    } 
    return columns;
  }
  
  private static TableReference getTableName(ParsedStatement stmt) {
    TableReference table = null;
    if (stmt.getType() == QueryType.INSERT) {
      table = stmt.asInsert().getTableInfo();
    } else if (stmt.getType() == QueryType.UPSERT) {
      table = stmt.asUpsert().getTableInfo();
    } else if (stmt.getType() == QueryType.UPDATE) {
      table = stmt.asUpdate().getTableInfo();
    } else if (stmt.getType() == QueryType.DELETE) {
      table = stmt.asDelete().getTableInfo();
    } 
    return table;
  }
}
