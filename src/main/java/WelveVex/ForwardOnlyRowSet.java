package WelveVex;

/**
 * A row set that reads forward through another result set. Every call goes to the wrapped set;
 * subclasses that make their own rows pass none and override what they answer. The columns are
 * the wrapped set's unless a subclass sets its own.
 */
public class ForwardOnlyRowSet implements ResultSet2 {
    protected SessionContext session;
    protected ResultSet2 resultSet;
    protected ColumnInfo2[] columns;
    protected boolean closed;
    /**
     * Starts at -1, before the first row; each next() that finds a row adds one.
     */
    private int rowIndex = -1;

    public ForwardOnlyRowSet(SessionContext session, ResultSet2 resultSet) {
        this.session = session;
        this.resultSet = resultSet;
    }

    @Override
    public boolean hasRows() throws Exception {
        return this.resultSet != null && this.resultSet.hasRows();
    }

    @Override
    public boolean next() throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.next()) {
            return false;
        }
        this.rowIndex++;
        return true;
    }

    @Override
    public boolean previous() throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.previous()) {
            return false;
        }
        this.rowIndex--;
        return true;
    }

    @Override
    public boolean absolute(int index) throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.absolute(index)) {
            return false;
        }
        this.rowIndex = index;
        return true;
    }

    /**
     * The 0-based index of the current row; -1 before the first.
     */
    public int getRowIndex() throws Exception {
        return this.rowIndex;
    }

    @Override
    public boolean isNull(int index) throws Exception {
        return this.resultSet == null || this.resultSet.isNull(index);
    }

    @Override
    public void close() throws Exception {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.resultSet != null) {
            this.resultSet.close();
        }
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        if (this.columns == null && this.resultSet != null) {
            this.columns = this.resultSet.getColumns();
        }
        return this.columns;
    }

    @Override
    public Object getValue(int index) throws Exception {
        return this.resultSet == null ? null : this.resultSet.getValue(index);
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        return this.resultSet == null ? null : this.resultSet.getValue(index, type);
    }

    @Override
    public int getColumnCount() throws Exception {
        ColumnInfo2[] cols = getColumns();
        return cols == null ? 0 : cols.length;
    }

    @Override
    public int getRowCount() throws Exception {
        return this.resultSet == null ? -1 : this.resultSet.getRowCount();
    }

    @Override
    public void setListener(Options2 listener) throws Exception {
        if (this.resultSet != null) {
            this.resultSet.setListener(listener);
        }
    }
}
