/*
 * Exposes the rows of a column registry as a forward-only cursor. hasMore moves to the next row,
 * and the getters read columns of that current row by index, with findColumn mapping names to
 * indexes. A cell equal to the shared sync-lock value is treated as having no value. A null
 * registry gives an empty cursor with no columns.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ResultCursor extends ExternalDataSource {
  
  private List<Column3> rows;
  /**
   * Maps column names to Integer indexes; null when no registry was given, and again after close.
   */
  private HashMap columnIndex;
  /**
   * Starts before the first row, because hasMore advances it before reading.
   */
  private int rowIndex = -1;
  private Column3 currentRow;
  private int rowCount = 0;
  private String[] columnNames;
  private String[] columnAliases;

  public ResultCursor(ColumnRegistry buffer) {
    if (buffer != null) {
      this.columnIndex = buffer.getIndexMap();
      this.rows = buffer.getScopes();
      this.rowCount = this.rows.size();
      ArrayList aliases = buffer.getNames();
      if ((aliases != null) && (aliases.size() > 0)) {
        // Names taken from the registry and returned by getColumnTypes; stays null when the
        // registry has none.
        this.columnAliases = ((String[])aliases.toArray(new String[aliases.size()]));
      }
      ColumnInfo2[] columns = buffer.getColumns();
      int count = columns.length;
      this.columnNames = new String[count];
      for (int i = 0; i < count; i++)
        this.columnNames[i] = columns[i].getName();
    }
  }

  @Override
  public int findColumn(String columnName) {
    if (this.columnIndex == null)
      return -1;
    // Tries an exact match first, then the lower-cased name, so "Name" finds an entry stored as
    // "name" but not one stored as "NAME".
    if (this.columnIndex.containsKey(columnName)) {
      return ((Integer)this.columnIndex.get(columnName)).intValue();
    }
    columnName = columnName.toLowerCase();
    if (this.columnIndex.containsKey(columnName))
      return ((Integer)this.columnIndex.get(columnName)).intValue();
    return -1;
  }

  @Override
  public boolean hasMore() {
    // Increments on every call, so past the last row the index keeps growing and each further call
    // returns false.
    this.rowIndex += 1;
    if (this.rowIndex < this.rowCount) {
      this.currentRow = this.rows.get(this.rowIndex);
      return true;
    }
    return false;
  }

  @Override
  public String[] getColumnNames() {
    return this.columnNames;
  }

  @Override
  public String[] getColumnTypes() {
    return this.columnAliases;
  }

  @Override
  public int getRowCount() throws DatabaseException
  {
    return this.rowCount;
  }

  @Override
  public boolean moveTo(int columnIndex) throws DatabaseException
  {
    // Returns true when there is no current row. With a current row, only a null cell returns
    // false, and the sync-lock value counts as present.
    if (this.currentRow != null) {
      String value = this.currentRow.getNameAt(columnIndex);
      if (RsbConnectionBase.syncLock.equals(value)) {
        return true;
      }
      return value != null;
    }
    return true;
  }

  @Override
  public String getString(int columnIndex) throws DatabaseException
  {
    if (this.currentRow != null) {
      String value = this.currentRow.getNameAt(columnIndex);
      if (RsbConnectionBase.syncLock.equals(value)) {
        return null;
      }
      return value;
    }

    return null;
  }

  @Override
  public int readBytes(int columnIndex, byte[] buffer, int offset, int numBytes)
    throws DatabaseException
  {
    if (this.currentRow != null) {
      Object value;
      if (this.columnIndex != null)
        value = ((Row)this.currentRow).getItem().getVector().get(columnIndex);
      else
        value = this.currentRow.getNameAt(columnIndex);
      if (RsbConnectionBase.syncLock.equals(value))
        return -1;
      if ((value instanceof InputStream))
        try {
          // Returns the count from InputStream.read, which is -1 at the end of the stream; an
          // IOException is wrapped in DatabaseException.
          return ((InputStream)value).read(buffer, offset, numBytes);
        } catch (IOException ex) {
          throw new DatabaseException("", StringUtil2.getMessage(ex), ex);
        }
    }
    return -1;
  }

  @Override
  public void close()
    throws DatabaseException
  {
    // Drops the references to the index map and the rows; currentRow and rowCount keep their
    // values.
    this.columnIndex = null;
    this.rows = null;
  }
}
