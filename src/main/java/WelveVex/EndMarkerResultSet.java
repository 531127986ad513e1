/*
 * Wraps another ResultSet2 and presents one extra trailing column named "_cdatasync_end" whose
 * value is always null, passing navigation, row counts, close and listener calls straight to the
 * delegate. Column metadata is built once, lazily, and cached. sentinelIndex, the position of the
 * extra column, is set in the same step, which is why getValue calls getColumns first when needed.
 */
package WelveVex;

/**
 * A result set that adds an end marker column.
 */
class EndMarkerResultSet implements ResultSet2 {
    private UpperCaseColumnInfo[] columnsCache;
    private ResultSet2 delegate;
    private int sentinelIndex = -1;

    public EndMarkerResultSet(ResultSet2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean previous() throws Exception {
        return delegate.previous();
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean absolute(int col) throws Exception {
        return delegate.absolute(col);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        // Once built, the cache is returned on every later call, so changes to the delegate's
        // columns after the first call are not reflected.
        if (columnsCache == null) {
            ColumnInfo2[] columns = delegate.getColumns();
            UpperCaseColumnInfo[] newColumns = new UpperCaseColumnInfo[columns.length + 1];
            for (int ii = 0; ii < columns.length; ii++) {
                // Each delegate column is copied at its own index, with the table name and the
                // column name each passed twice and the same boolean flags for every column.
                UpperCaseColumnInfo ci = new UpperCaseColumnInfo(ii, columns[ii].getCatalogName(), columns[ii].getSchemaName(), columns[ii].getTableName(), columns[ii].getTableName(),
                    columns[ii].getColumnName(), columns[ii].getColumnName(), columns[ii].getDataType(),
                    columns[ii].getColumnSize(), columns[ii].getNullability(), columns[ii].getPrecision(), columns[ii].getScale(), false, false,
                    false, true, false, false, false, columns[ii].getDescription(), columns[ii].getDefaultValue(),
                    HeaderListUtil.toList(columns[ii]));
                newColumns[ii] = ci;
            }
            // The end marker column goes after all delegate columns.
            sentinelIndex = columns.length;
            newColumns[sentinelIndex] = new UpperCaseColumnInfo(sentinelIndex, "", "", "", "", "_cdatasync_end", "_cdatasync_end", 93,
                0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            columnsCache = newColumns;
        }
        return columnsCache;
    }

    @Override
    public Object getValue(int col) throws Exception {
        // Routing through the two-argument form applies the marker check to both.
        return getValue(col, -99);
    }

    @Override
    public Object getValue(int col, int type) throws Exception {
        // sentinelIndex stays -1 until getColumns runs; without forcing it here, a request for the
        // marker column would go to the delegate.
        if (sentinelIndex < 0)
            getColumns();
        if (col == sentinelIndex)
            return null;
        return delegate.getValue(col, type);
    }

    @Override
    public int getColumnCount() {
        // Computed from the delegate on each call rather than from the cache.
        return delegate.getColumnCount() + 1;
    }

    @Override
    public int getRowCount() throws Exception {
        return delegate.getRowCount();
    }

    @Override
    public void setListener(Options2 listener) {
        delegate.setListener(listener);
    }
}
