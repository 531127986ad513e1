package WelveVex;

/**
 * Wraps a result set and reports three extra sync columns: the first always false, the start
 * and end always null.
 */
class CachedColumnResultSet implements ResultSet2
{
    private ResultSet2 delegate;
    private ColumnInfo2[] cachedColumns;
    public String lastValue;
    
    public CachedColumnResultSet(final ResultSet2 delegate)
    {
        super();
        this.delegate = delegate;
    }
    
    /**
     * Returns the name of the first key column; with no key column the previous lastValue is
     * kept, null at first. The cache is dropped either way.
     */
    public String readNextValue() throws Exception
    {
        if (this.cachedColumns == null)
        {
            this.cachedColumns = this.delegate.getColumns();
        }
        final ColumnInfo2[] ci = this.cachedColumns;
        for (int i = 0; i < ci.length; ++i)
        {
            if (ci[i].isKey())
            {
                this.lastValue = ci[i].getName();
                break;
            }
        }
        this.cachedColumns = null;
        return this.lastValue;
    }
    
    @Override
    public boolean previous() throws Exception
    {
        return this.delegate.previous();
    }
    
    @Override
    public boolean next() throws Exception
    {
        return this.delegate.next();
    }
    
    @Override
    public boolean absolute(final int index) throws Exception
    {
        return this.delegate.absolute(index);
    }
    
    @Override
    public void close() throws Exception
    {
        this.delegate.close();
        this.cachedColumns = null;
    }
    
    @Override
    public ColumnInfo2[] getColumns() throws Exception
    {
        if (this.cachedColumns == null)
        {
            final ColumnInfo2[] arr = this.delegate.getColumns();
            // room for the three sync columns appended below
            final ColumnInfo2[] newColumns = new ColumnInfo2[arr.length + 3];
            int x = 0;
            for (int i = 0; i < arr.length; ++i)
            {
                // Key columns are copied as new UpperCaseColumnInfo entries with the same name,
                // type, size, precision and scale; other columns are copied as they are.
                if (arr[i].isKey())
                {
                    newColumns[i] = new UpperCaseColumnInfo(x, "", "", "", "", arr[i].getName(), arr[i].getName(), arr[i].getSqlType(), arr[i].getSubType(), arr[i].getSize(), arr[i].getPrecision(), arr[i].getScale(), false, false, false, false, false, false, false, null, null, null);
                    ++x;
                }
                else
                {
                    newColumns[x] = arr[x];
                    ++x;
                }
            }
            // Sync columns use SQL type 16 (BOOLEAN) and 93 (TIMESTAMP) from java.sql.Types.
            final UpperCaseColumnInfo activeColumn = new UpperCaseColumnInfo(x, "", "", "", "", "_cdatasync_active", "_cdatasync_active", 16, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            final UpperCaseColumnInfo startColumn = new UpperCaseColumnInfo(x + 1, "", "", "", "", "_cdatasync_start", "_cdatasync_start", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, null, null, null);
            final UpperCaseColumnInfo endColumn = new UpperCaseColumnInfo(x + 2, "", "", "", "", "_cdatasync_end", "_cdatasync_end", 93, 0, 20, 0, 0, false, false, false, true, false, false, false, null, null, null);
            newColumns[x] = activeColumn;
            newColumns[x + 1] = startColumn;
            newColumns[x + 2] = endColumn;
            this.cachedColumns = newColumns;
        }
        return this.cachedColumns;
    }
    
    @Override
    public Object getValue(final int column) throws Exception
    {
        // The index just past the delegate's columns is the active column and always yields
        // false; the start and end columns after it yield null.
        if (column == this.delegate.getColumnCount())
        {
            return false;
        }
        if (column > this.delegate.getColumnCount())
        {
            return null;
        }
        return this.delegate.getValue(column);
    }
    
    @Override
    public Object getValue(final int rowIndex, final int columnIndex) throws Exception
    {
        if (rowIndex == this.delegate.getColumnCount())
        {
            return false;
        }
        if (rowIndex > this.delegate.getColumnCount())
        {
            return null;
        }
        return this.delegate.getValue(rowIndex, columnIndex);
    }
    
    @Override
    public int getColumnCount()
    {
        // Counts the three sync columns that getColumns lists.
        return this.delegate.getColumnCount() + 3;
    }
    
    @Override
    public int getRowCount() throws Exception
    {
        return this.delegate.getRowCount();
    }
    
    @Override
    public void setListener(final Options2 listener)
    {
        this.delegate.setListener(listener);
    }
}
