package WelveVex;

/**
 * The prepared statement that the engine's own connections hand out from prepareQuery: the bound
 * statement and the connection settings it runs with. A stored procedure statement that runs
 * through it registers itself as its listener, so the connection can read the parameters of the
 * procedure (getDriverResult).
 */
public class PreparedQuery implements CdcReader {
    private final ConnectionProperties options;
    private DataMetadata session;
    private StoredProcedureStatement listener;
    private boolean closed;

    /**
     * Binds the statement; a plain Binding is taken over as a DataMetadata with its id, label and
     * properties. The connection settings may be null where the statement runs on no connection.
     */
    public PreparedQuery(ConnectionProperties options, Binding binding) {
        this.options = options;
        this.setBinding(binding);
    }

    @Override
    public ConnectionProperties getOptions() {
        return this.options;
    }

    @Override
    public DataMetadata getSession() {
        return this.session;
    }

    @Override
    public void setSession(DataMetadata session) {
        this.session = session;
    }

    /**
     * The SQL text of the bound statement, or null when nothing is bound.
     */
    @Override
    public String getSql() {
        ParsedStatement statement = this.getStatement();
        return statement == null ? null : statement.getSql();
    }

    public StoredProcedureStatement getListener() {
        return this.listener;
    }

    public void setListener(StoredProcedureStatement listener) {
        this.listener = listener;
    }

    /**
     * The input parameters of the stored procedure that runs through this statement, in the order
     * of its bound values; null when no procedure statement listens.
     */
    public CallableParameterInfo getDriverResult() throws Exception {
        return this.listener == null ? null : this.listener.getInputParams();
    }

    /**
     * The statement holds nothing on the connection but its tie to the procedure statement, which
     * is dropped.
     */
    @Override
    public void closeResources() throws Exception {
        this.listener = null;
    }

    @Override
    public void setClosed(boolean value) {
        this.closed = value;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }
}
