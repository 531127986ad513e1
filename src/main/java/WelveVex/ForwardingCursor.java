package WelveVex;

/**
 * Forwards every Cursor2 call to the delegate. Without one, results mean empty: next false, no
 * columns, row count -1, null values, and close does nothing.
 */
public abstract class ForwardingCursor implements ResultSet2 {
    protected Cursor2 delegate;
    private boolean closed;

    protected ForwardingCursor(Cursor2 fb) {
        this.delegate = fb;
    }

    /**
     * Leaves delegate null; subclasses either set it or override the methods.
     */
    protected ForwardingCursor() {
    }

    public Cursor2 getDelegate() {
        return this.delegate;
    }

    public int getAvailable() throws Exception {
        // -1 means unknown; it never consults the delegate.
        return -1;
    }

    /**
     * Whether there is no result behind the cursor.
     */
    public boolean isNull() throws Exception {
        return this.delegate == null;
    }

    /**
     * The result type: its update count.
     */
    public int getType() {
        try {
            return getUpdateCount();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean previous() throws Exception {
        if (this.delegate != null) {
            return this.delegate.previous();
        }
        return false;
    }

    @Override
    public boolean next() throws Exception {
        if (this.delegate != null) {
            return this.delegate.next();
        }
        return false;
    }

    /**
     * Whether close was called on this cursor.
     */
    public boolean isClosed() throws Exception {
        return this.closed;
    }

    @Override
    public boolean absolute(int row) throws Exception {
        if (this.delegate != null) {
            return this.delegate.absolute(row);
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        this.closed = true;
        if (this.delegate != null) {
            this.delegate.close();
        }
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        if (this.delegate != null) {
            return this.delegate.getColumns();
        }
        return null;
    }

    @Override
    public Object getValue(int index) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getValue(index);
        }
        return null;
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getValue(index, type);
        }
        return null;
    }

    public Object getValueOfType(int index, int type) throws Exception {
        return getValue(index, type);
    }

    /**
     * Whether the value of the column in the current row is null.
     */
    public boolean wasNull(int index) throws Exception {
        return getValue(index) == null;
    }

    /**
     * The value of the column in the row given: the cursor moves to that row.
     */
    public Object getValueAt(int row, int index) throws Exception {
        if (this.delegate != null && this.delegate.absolute(row)) {
            return this.delegate.getValue(index);
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        if (this.delegate != null) {
            return this.delegate.getColumnCount();
        }
        return 0;
    }

    @Override
    public int getRowCount() throws Exception {
        if (this.delegate != null) {
            return this.delegate.getRowCount();
        }
        return -1;
    }

    @Override
    public void setListener(Options2 h) {
        if (this.delegate != null) {
            this.delegate.setListener(h);
        }
    }

    public void setRowHandler(Options2 h) throws Exception {
        setListener(h);
    }

    public void setOptions(RowHandler2 handler) throws Exception {
        setListener(handler);
    }
}
