package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Forward-only cursor over the result of a prepared statement. Closing it closes the result and
 * releases the statement.
 */
final class StatementResultCursor extends ExternalDataSource {

  private CdcReader statement;
  private ResultSet2 result;
  private String[] columnNames;
  private String[] columnTypes;
  private boolean onRow = false;

  public StatementResultCursor(CdcReader statement, ResultSet2 result) throws Exception {
    this.statement = statement;
    this.result = result;
    ColumnInfo2[] columns = result == null ? null : result.getColumns();
    if (columns != null) {
      this.columnNames = new String[columns.length];
      this.columnTypes = new String[columns.length];
      for (int i = 0; i < columns.length; i++) {
        this.columnNames[i] = columns[i].getName();
        this.columnTypes[i] = JavaTypeMapper.getTypeName(columns[i].getDataType());
      }
    }
  }

  @Override
  public boolean hasMore() {
    if (this.result == null) {
      return false;
    }
    try {
      this.onRow = this.result.next();
    } catch (Exception ex) {
      this.onRow = false;
    }
    return this.onRow;
  }

  @Override
  public String[] getColumnNames() {
    return this.columnNames;
  }

  @Override
  public String[] getColumnTypes() {
    return this.columnTypes;
  }

  @Override
  public int findColumn(String columnName) {
    // The name is matched without regard to case; -1 when no column has it.
    if (this.columnNames == null || columnName == null) {
      return -1;
    }
    for (int i = 0; i < this.columnNames.length; i++) {
      if (columnName.equalsIgnoreCase(this.columnNames[i])) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getRowCount() throws DatabaseException {
    try {
      return this.result == null ? 0 : this.result.getRowCount();
    } catch (Exception ex) {
      throw new DatabaseException("", StringUtils2.getMessage(ex), ex);
    }
  }

  @Override
  public boolean moveTo(int columnIndex) throws DatabaseException {
    // Before the first row every column counts as present, as in the other cursors.
    if (!this.onRow) {
      return true;
    }
    return value(columnIndex) != null;
  }

  @Override
  public String getString(int columnIndex) throws DatabaseException {
    if (!this.onRow) {
      return null;
    }
    Object value = value(columnIndex);
    return value == null ? null : value.toString();
  }

  @Override
  public int readBytes(int columnIndex, byte[] buffer, int offset, int maxlen) throws DatabaseException {
    if (!this.onRow) {
      return -1;
    }
    Object value = value(columnIndex);
    if (value instanceof InputStream) {
      try {
        return ((InputStream) value).read(buffer, offset, maxlen);
      } catch (IOException ex) {
        throw new DatabaseException("", StringUtils2.getMessage(ex), ex);
      }
    }
    return -1;
  }

  @Override
  public void close() throws DatabaseException {
    try {
      if (this.result != null) {
        this.result.close();
      }
      if (this.statement != null) {
        this.statement.close();
      }
    } catch (Exception ex) {
      throw new DatabaseException("", StringUtils2.getMessage(ex), ex);
    } finally {
      this.result = null;
      this.statement = null;
      this.onRow = false;
    }
  }

  private Object value(int columnIndex) throws DatabaseException {
    try {
      return this.result.getValue(columnIndex);
    } catch (Exception ex) {
      throw new DatabaseException("", StringUtils2.getMessage(ex), ex);
    }
  }
}
