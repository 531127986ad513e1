package WelveVex;

/**
 * Forwards every Cursor2 call to the delegate. Without one, results mean empty: next false, no
 * columns, row count -1, null values, and close does nothing.
 */
public abstract class AbstractResultSet implements Cursor2 {
    protected Cursor2 delegate;

    protected AbstractResultSet(Cursor2 fb) {
        this.delegate = fb;
    }

    /**
     * Leaves delegate null; subclasses either set it or override the methods.
     */
    protected AbstractResultSet() {
    }

    public Cursor2 getDelegate() {
        return this.delegate;
    }

    public int getAvailable() throws Exception {
        // -1 means unknown; it never consults the delegate.
        return -1;
    }

    @Override
    public boolean next() throws Exception {
        if (this.delegate != null) {
            return this.delegate.next();
        }
        return false;
    }

    @Override
    public boolean isClosed() throws Exception {
        if (this.delegate != null) {
            return this.delegate.isClosed();
        }
        return false;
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
        if (this.delegate != null) {
            this.delegate.close();
        }
    }

    @Override
    public Column[] getColumns() throws Exception {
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
    public Object getValueAt(int row, int index) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getValueAt(row, index);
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
    public void setRowHandler(Options2 h) {
        if (this.delegate != null) {
            this.delegate.setRowHandler(h);
        }
    }
}
