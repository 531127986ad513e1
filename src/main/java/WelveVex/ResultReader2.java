/*
 * Callback for reading a row's column, plus a checked variant taking an exception and null flags.
 */
package WelveVex;

public interface ResultReader2 {
  void readRow(ColumnMetadataReader reader, TableReference table, NamedNode columnItem, ColumnInfo2 column);

  void readRowChecked(ColumnMetadataReader reader, TableReference table, NamedNode columnItem, DatabaseException exception, boolean[] nullFlags);
}
