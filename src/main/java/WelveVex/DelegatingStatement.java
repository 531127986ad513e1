package WelveVex;

/**
 * The result of a statement as handed to the caller when usage is counted: every call goes to the
 * result it wraps, and subclasses count the reads of output parameters on the reporter, under the
 * statement's connection.
 */
class DelegatingStatement implements ResultSet2 {
    protected final ResultSet2 delegate;
    /**
     * The connection the counts are kept under.
     */
    protected final SessionContext resultSet;
    protected final VersionCheckReporter reporter;

    protected DelegatingStatement(SessionContext connection, ResultSet2 delegate, VersionCheckReporter reporter) {
        this.resultSet = connection;
        this.delegate = delegate;
        this.reporter = reporter;
    }

    public ResultSet2 getDelegate() {
        return this.delegate;
    }

    @Override
    public boolean hasRows() throws Exception {
        return this.delegate.hasRows();
    }

    @Override
    public boolean next() throws Exception {
        return this.delegate.next();
    }

    @Override
    public boolean previous() throws Exception {
        return this.delegate.previous();
    }

    @Override
    public boolean absolute(int index) throws Exception {
        return this.delegate.absolute(index);
    }

    @Override
    public void close() throws Exception {
        this.delegate.close();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.delegate.getColumns();
    }

    @Override
    public Object getValue(int index) throws Exception {
        return this.delegate.getValue(index);
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        return this.delegate.getValue(index, type);
    }

    @Override
    public Object getRawValue(int index) throws Exception {
        return this.delegate.getRawValue(index);
    }

    @Override
    public int getColumnCount() {
        return this.delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return this.delegate.getRowCount();
    }

    @Override
    public void setListener(Options2 listener) {
        this.delegate.setListener(listener);
    }
}
