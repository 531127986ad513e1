package WelveVex;

/**
 * Reads the rows of a versioned table for change data capture: the version columns are reported
 * as key columns beside the table's own keys, so each version of a row is kept as a row of its
 * own. Rows and values pass through unchanged.
 */
class VersionedCursor implements ResultSet2
{
    private ResultSet2 delegate;
    private String[] versionColumns;
    private ColumnInfo2[] columns;

    public VersionedCursor(ResultSet2 delegate, String[] versionColumns)
    {
        this.delegate = delegate;
        this.versionColumns = versionColumns;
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
    public boolean absolute(int index) throws Exception
    {
        return this.delegate.absolute(index);
    }

    @Override
    public void close() throws Exception
    {
        this.delegate.close();
        this.columns = null;
    }

    /**
     * The columns of the delegate, built once; a version column, matched by name without regard
     * to case, comes as a copy marked as a key.
     */
    @Override
    public ColumnInfo2[] getColumns() throws Exception
    {
        if (this.columns == null)
        {
            ColumnInfo2[] source = this.delegate.getColumns();
            ColumnInfo2[] result = new ColumnInfo2[source.length];
            for (int i = 0; i < source.length; i++)
            {
                result[i] = source[i];
                if (!source[i].isKey() && isVersionColumn(source[i].getName()))
                {
                    result[i] = source[i].copy();
                    result[i].primaryKey = true;
                }
            }
            this.columns = result;
        }
        return this.columns;
    }

    private boolean isVersionColumn(String name)
    {
        if (this.versionColumns != null)
        {
            for (String column : this.versionColumns)
            {
                if (StringUtils2.equalsIgnoreCase(column, name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object getValue(int index) throws Exception
    {
        return this.delegate.getValue(index);
    }

    @Override
    public Object getValue(int index, int type) throws Exception
    {
        return this.delegate.getValue(index, type);
    }

    @Override
    public int getColumnCount()
    {
        return this.delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception
    {
        return this.delegate.getRowCount();
    }

    @Override
    public void setListener(Options2 listener)
    {
        this.delegate.setListener(listener);
    }
}
