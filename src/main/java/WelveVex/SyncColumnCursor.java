/*
 * Result-set wrapper that passes navigation, values, row counts and listeners straight to a
 * ConvertedResultSet but reports one extra column. getColumns keeps every source column except the
 * last two and appends three bookkeeping columns, _cdatasync_active, _cdatasync_start and
 * _cdatasync_end. It builds that list once and then caches it.
 */
package WelveVex;

class SyncColumnCursor implements ResultSet2
{
    private ConvertedResultSet source;
    /**
     * Filled lazily by getColumns; holds the source column count plus one entries.
     */
    private UpperCaseColumnInfo[] columnCache;

    public SyncColumnCursor(ConvertedResultSet source) throws Exception
    {
        this.source = source;
    }

    @Override
    public boolean previous() throws Exception
    {
        return source.previous();
    }

    @Override
    public boolean next() throws Exception
    {
        return source.next();
    }

    @Override
    public boolean absolute(int index) throws Exception
    {
        return source.absolute(index);
    }

    @Override
    public void close() throws Exception
    {
        if (source != null)
        {
            source.close();
        }
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception
    {
        // Needs at least two source columns, since the bookkeeping columns go at positions n-2 to
        // n. With five source columns, entries 0 to 2 are copied and entries 3, 4 and 5 hold the
        // new columns in an array of six.
        if (columnCache == null)
        {
            ColumnInfo2[] sourceColumns = source.getColumns();
            columnCache = new UpperCaseColumnInfo[sourceColumns.length + 1];
            // The last two source columns are replaced by the sync bookkeeping columns below.
            for (int i = 0; i < sourceColumns.length - 2; i++)
            {
                // Each kept column is first built with the catalog, schema, table and base table
                // of source column 0. It is then replaced by a plain conversion of the first
                // source column whose name matches case-insensitively; if none matches, the
                // owner-based version stays.
                columnCache[i] = createColumnWithMeta(sourceColumns[i], sourceColumns[0].getCatalogName(), sourceColumns[0].getSchemaName(), sourceColumns[0].getTableName(), sourceColumns[0].getBaseTableName());
                for (int j = 0; j < sourceColumns.length; j++)
                {
                    if (StringUtil.equalsIgnoreCase(columnCache[i].getColumnName(), sourceColumns[j].getColumnName()))
                    {
                        columnCache[i] = createColumn(sourceColumns[j]);
                        break;
                    }
                }
            }
            columnCache[sourceColumns.length - 2] = new UpperCaseColumnInfo(sourceColumns.length - 2, sourceColumns[0].getCatalogName(), sourceColumns[0].getSchemaName(), sourceColumns[0].getTableName(), sourceColumns[0].getBaseTableName(), "_cdatasync_active", "_cdatasync_active", 16, 0, 5, 0, 0, false, false, false, true, false, false, false, null, null, null);
            columnCache[sourceColumns.length - 1] = new UpperCaseColumnInfo(sourceColumns.length - 1, sourceColumns[0].getCatalogName(), sourceColumns[0].getSchemaName(), sourceColumns[0].getTableName(), sourceColumns[0].getBaseTableName(), "_cdatasync_start", "_cdatasync_start", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            columnCache[sourceColumns.length] = new UpperCaseColumnInfo(sourceColumns.length, sourceColumns[0].getCatalogName(), sourceColumns[0].getSchemaName(), sourceColumns[0].getTableName(), sourceColumns[0].getBaseTableName(), "_cdatasync_end", "_cdatasync_end", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
        }
        return columnCache;
    }

    @Override
    public Object getValue(int index) throws Exception
    {
        // Indexes pass through unchanged, so values are read from the source at the same positions
        // the columns report.
        return source.getValue(index);
    }

    @Override
    public Object getValue(int index, int index2) throws Exception
    {
        return source.getValue(index, index2);
    }

    @Override
    public int getColumnCount()
    {
        // Matches getColumns, which has one more entry than the source.
        return source.getColumnCount() + 1;
    }

    @Override
    public int getRowCount() throws Exception
    {
        return source.getRowCount();
    }

    @Override
    public void setListener(Options2 handler)
    {
        source.setListener(handler);
    }

    private UpperCaseColumnInfo createColumn(ColumnInfo2 column)
    {
        return source.toColumn(column);
    }

    private UpperCaseColumnInfo createColumnWithMeta(ColumnInfo2 column, String catalog, String schema, String table, String baseTable)
    {
        return source.toColumnWithOwner(column, catalog, schema, table, baseTable);
    }
}
