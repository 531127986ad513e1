/*
 * Adapts a result cursor to the cursor tree. visit records the cursor info, lets the base class
 * visit, replaces any open cursor through initialize, then caches column metadata and the null
 * row. Each resolve lazily opens a cursor through createCursor and advances it one row. It returns
 * a new row value holding every column, or the shared null row once rows run out. Subclasses
 * supply the cursor, the column metadata and the reading of each column value.
 */
package WelveVex;

public abstract class AbstractRowSource
  extends BaseCursor
  implements MetadataSource2
{
  /**
   * Shared row of nulls, built once and reused for every resolve that has no data row.
   */
  private RowValue2 nullRow;
  private ResultSet2 rowSet;
  private ColumnInfo2[] columns;
  private EvalContext cursorInfo;
  
  protected AbstractRowSource(String name, TreeNode3 parent)
  {
    super(name, parent);
  }
  
  private void processRow(ResultSource source) throws Exception
  {
    // Closing first keeps a new visit from reading the cursor left open by the previous source.
    closeRowSet();
    
    initialize(source);
  }
  
  private void ensureRowSet(ItemList6 evaluator) throws Exception
  {
    if (rowSet == null) {
      rowSet = createCursor(evaluator);
    }
  }
  
  protected void closeRowSet() throws Exception
  {
    if (rowSet != null) {
      rowSet.close();
    }
    rowSet = null;
  }
  
  private void initColumns() throws Exception
  {
    // getRows runs only on the first visit; later visits reuse the cached array.
    if (columns == null) {
      columns = getRows();
    }
    // The fallback row has one null per column, so getRows must have run first.
    if (nullRow == null) {
      // fallback row of null values returned when no data is available
      nullRow = new RowValue2(getName(), null, cursorInfo);
      for (int i = 0; i < columns.length; i++) {
        nullRow.add(TypedValue.NULL_VALUE);
      }
    }
  }
  
  private RowValue2 buildRowValue() throws Exception
  {
    RowValue2 result = new RowValue2(getName(), null, cursorInfo);
    // Every column value of the current row becomes part of one row value compared with the
    // visit's cursor info.
    for (int i = 0; i < columns.length; i++) {
      result.append(readValue(rowSet, i));
    }
    return result;
  }
  
  protected abstract void initialize(ResultSource source) throws Exception;
  
  protected abstract ResultSet2 createCursor(ItemList6 evaluator) throws Exception;
  
  protected abstract ColumnInfo2[] getRows() throws Exception;
  
  protected abstract RowValue readValue(ResultSet2 resultSet, int column) throws Exception;
  
  protected BaseCursor getParentRow(ItemList6 cacheLocator) throws Exception
  {
    // Calls BaseCursor.resolve directly, bypassing this class's cursor-reading override.
    return (BaseCursor)super.resolve(cacheLocator);
  }
  
  protected TreeNode3[] getParentTypes()
  {
    // Returns the base class child array, not the per-column array built by the override below.
    return super.getChildArray();
  }
  
  protected ColumnInfo2[] getColumnMeta()
  {
    return columns;
  }
  
  @Override
  public void visit(ResultSource tree) throws Exception
  {
    cursorInfo = tree.getCursorInfo();
    super.visit(tree);
    processRow(tree);
    initColumns();
  }
  
  @Override
  public BaseCursor resolve(ItemList6 cacheLocator) throws Exception
  {
    ensureRowSet(cacheLocator);
    // createCursor may return null; callers then get the null fallback row.
    if (rowSet == null) {
      return nullRow;
    }
    // After the last row the cursor is closed and nulled, so the next resolve opens a fresh one
    // through createCursor.
    if (!rowSet.next())
    {
      closeRowSet();
      return nullRow;
    }
    return buildRowValue();
  }
  
  @Override
  public void initialize() throws Exception
  {
    // The cursor is closed so the next resolve starts from a new cursor.
    closeRowSet();
    super.initialize();
  }
  
  @Override
  public TreeNode3[] getChildArray()
  {
    // Needs the columns from visit. It gives one entry per column, each pointing at this source,
    // so three columns give [this, this, this].
    int length = columns.length;
    TreeNode3[] result = new TreeNode3[length];
    while (length > 0)
    {
      length--;
      result[length] = this;
    }
    return result;
  }
  
  @Override
  public ColumnInfo2 slice(int depth, int ordinal)
  {
    // An ordinal outside the columns, such as -1 or columns.length, yields a synthetic column
    // named by the alias with empty catalog and schema. A null alias becomes "".
    if ((ordinal < 0) || (ordinal >= columns.length))
    {
      String name = getAlias();
      if (name == null) {
        name = "";
      }
      return new UpperCaseColumnInfo(depth, "", "", name, name, getName(), 
        getAlias(), 2000, 0, size(), 0, 0, false, 
        false, false, true, true, false, 
        false, null, null, null);
    }
    ColumnInfo2 column = columns[ordinal];
    // In-range ordinals rebuild the stored column as UpperCaseColumnInfo at the given depth from
    // its catalog, schema, table and column name.
    return UpperCaseColumnInfo.fromColumnInfo(depth, column
      .getCatalog(), column.getSchema(), column.getTable(), column
      .getColumnName(), column);
  }
}
