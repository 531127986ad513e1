/*
 * Callback interface for column results: column count, per-column definitions and flags, name
 * lists, and blob data with source and start.
 */
package WelveVex;

public abstract interface ColumnSink4
{
  public abstract void setColumnFlags(int column, boolean[] flags);
  
  public abstract void setColumnCount(int count);
  
  public abstract void addColumn(String columnName, int dataType, int bufferLength, String sourceName, boolean[] flags);
  
  public abstract void setColumnNames(String[] names, boolean[] flags);
  
  public abstract void addBlob(byte[] data, String source, long start, int cblob);
}
