/*
 * Adapts a change-log result set into a row reader for sync. Cursor moves, row counts, close and
 * the listener pass straight through to the source, and three bookkeeping columns are added to the
 * source's metadata. Each successful next also tells the source to update its state for the new
 * row. Column metadata is built from the source on the first getColumns call and cached. getValue
 * and getColumnCount read that cache, so getColumns must run before values are read.
 */
package WelveVex;

class CdcSyncRowReader
  implements ResultSet2
{
  private ChangeLogResultSet source;
  /**
   * Cached metadata, null until getColumns first builds it.
   */
  private UpperCaseColumnInfo[] columns;

  public CdcSyncRowReader(ChangeLogResultSet source)
  {
    this.source = source;
  }

  @Override
  public boolean previous()
    throws Exception
  {
    return this.source.previous();
  }

  @Override
  public boolean next() throws Exception {
    if (this.source.next()) {
      // Called only when the source actually moved to a row, and before the caller reads that
      // row's values.
      this.source.updateState();
      return true;
    }
    return false;
  }

  @Override
  public boolean absolute(int columnIndex) throws Exception {
    return this.source.absolute(columnIndex);
  }

  @Override
  public void close() throws Exception
  {
    this.source.close();
  }

  @Override
  public ColumnInfo2[] getColumns()
    throws Exception
  {
    if (this.columns == null) {
      ColumnInfo2[] sourceColumns = this.source.getColumns();

      UpperCaseColumnInfo[] newColumns = new UpperCaseColumnInfo[sourceColumns.length + 2];
      // maxIndex tracks the largest ordinal among the copied columns and decides the slots of the
      // three extra columns.
      int maxIndex = sourceColumns[0].getOrdinal();
      // Copies the source columns up to but not including the last one, keeping name, type, size,
      // default and remarks and setting the same fixed flags on each. For example, three source
      // columns with ordinals 0, 1 and 2 give two copies, maxIndex ends at 1, and the extra
      // columns land at slots 2, 3 and 4 of a five-slot array.
      for (int i = 0; i < sourceColumns.length - 1; i++) {
        newColumns[i] = new UpperCaseColumnInfo(sourceColumns[i].getOrdinal(), sourceColumns[i].getCatalog(), sourceColumns[i].getSchema(), sourceColumns[i].getTableName(), sourceColumns[i].getTableName(), sourceColumns[i].getColumnName(), 
          sourceColumns[i].getColumnName(), sourceColumns[i].getDataType(), sourceColumns[i].getPrecision(), sourceColumns[i].getColumnSize(), sourceColumns[i].getScale(), 
          sourceColumns[i].getRadix(), false, false, false, 
          true, false, false, false, 
          sourceColumns[i].getDefaultValue(), sourceColumns[i].getRemarks(), HeaderListUtil.toList(sourceColumns[i]));

        maxIndex = sourceColumns[i].getOrdinal() > maxIndex ? sourceColumns[i].getOrdinal() : maxIndex;
      }

      // The sync bookkeeping columns follow the copied source columns
      newColumns[(maxIndex + 1)] = new UpperCaseColumnInfo(maxIndex + 1, sourceColumns[0].getCatalog(), sourceColumns[0].getSchema(), sourceColumns[0].getTableName(), sourceColumns[0].getTableName(), 
        "_cdatasync_active", "_cdatasync_active", 16, 0, 
        5, 0, 0, 
        false, false, false, 
        true, false, false, false, 
        "", null, null);

      newColumns[(maxIndex + 2)] = new UpperCaseColumnInfo(maxIndex + 2, sourceColumns[0].getCatalog(), sourceColumns[0].getSchema(), sourceColumns[0].getTableName(), sourceColumns[0].getTableName(), 
        "_cdatasync_start", "_cdatasync_start", 93, 0, 
        2, 0, 0, 
        false, false, false, 
        true, false, false, false, 
        null, null, null);

      newColumns[(maxIndex + 3)] = new UpperCaseColumnInfo(maxIndex + 3, sourceColumns[0].getCatalog(), sourceColumns[0].getSchema(), sourceColumns[0].getTableName(), sourceColumns[0].getTableName(), 
        "_cdatasync_end", "_cdatasync_end", 93, 0, 
        2, 0, 0, 
        false, false, false, 
        true, false, false, false, 
        null, null, null);

      this.columns = newColumns;
    }

    return this.columns;
  }

  @Override
  public Object getValue(int columnIndex)
    throws Exception
  {
    // Reads the declared type from the cached metadata, so this fails if getColumns has not run
    // yet.
    return getValue(columnIndex, this.columns[columnIndex].getDataType());
  }

  @Override
  public Object getValue(int columnIndex, int targetType)
    throws Exception
  {
    // The active flag is the negation of the source's value at that position
    if (columnIndex == this.columns.length - 3)
    {
      return !((Boolean)this.source.getValue(columnIndex, targetType)).booleanValue();
    }if (columnIndex == this.columns.length - 2)
    {
      return this.source.getChangeTime();
    }

    // All other positions, including the last (end) column, go to the source with the same index
    // and target type.
    return this.source.getValue(columnIndex, targetType);
  }

  @Override
  public int getColumnCount()
  {
    if (this.columns != null) {
      return this.columns.length;
    }
    // Zero until getColumns has cached the metadata.
    return 0;
  }

  @Override
  public int getRowCount() throws Exception {
    return this.source.getRowCount();
  }

  @Override
  public void setListener(Options2 options) {
    this.source.setListener(options);
  }
}
