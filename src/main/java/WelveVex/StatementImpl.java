package WelveVex;

/**
 * Reader for one SQL text; the executor is built lazily on first use, and the result set kind
 * follows resultSetType (MODE_BUFFERED, MODE_CURSOR, anything else plain).
 */
public class StatementImpl implements CdcReader {
    // ~ Static fields/initializers
    // ---------------------------------------------

    /**
     * Constants
     */
    public static final int MODE_PLAIN = 1;
    public static final int MODE_BUFFERED = 4;
    public static final int MODE_CURSOR = 18;
    /**
     * Equal to Integer.MAX_VALUE.
     */
    private static final int NO_LIMIT = 2147483647;

    // ~ Instance fields
    // --------------------------------------------------------
    /**
     * Statement properties
     */
    private DataMetadata session;
    private TextBuffer sqlBuilder = new TextBuffer();
    private int resultSetType;
    private MysqlConnectionImpl connection;
    private TraceLogger2 connectionInfo;
    // ResultSet
    private QueryResultSet resultSet;
    private StatementBase executor;
    private StatementBase plainExecutor;
    private StoredProcedureCall cursorExecutor;
    private IndexedResult lastResult;
    private QueryType queryKind = QueryType.UNKNOWN;
    private int updateCount = -1;
    private boolean active;

    // ~ Constructors
    // -----------------------------------------------------------

    /**
     * Creates a new StatementImpl for the given SQL text and result set type.
     */
    public StatementImpl(String sql, int resultSetType, MysqlConnectionImpl connection) {
        // The builder appends, so SQL given here and through setSqlAndResultType is joined rather
        // than replaced.
        sqlBuilder.append(sql);
        this.resultSetType = resultSetType;
        this.connection = connection;
        this.connectionInfo = connection == null ? null : connection.getActiveLogger();
    }

    /**
     * Leaves the SQL empty and resultSetType at 0, which selects the plain result set and plain
     * executor unless setSqlAndResultType is called first.
     */
    public StatementImpl(MysqlConnectionImpl connection, DataMetadata session) {
        this.session = session;
        this.connection = connection;
        this.connectionInfo = connection == null ? null : connection.getActiveLogger();
    }

    /**
     * Appends to any SQL already held; the text is fixed once ensureExecutor has built the
     * executor, so later calls do not reach it.
     */
    public void setSqlAndResultType(String sql, int resultSetType) {
        this.sqlBuilder.append(sql);
        this.resultSetType = resultSetType;
    }

    @Override
    public ConnectionProperties getOptions() {
        return this.connection.getConnectionProperties();
    }

    @Override
    public String getId() {
        return "0";
    }

    public ResultMetadata getLastResult() {
        return this.lastResult;
    }

    @Override
    public DataMetadata getSession() {
        return this.session;
    }

    @Override
    public void setSession(DataMetadata session) {
    }

    @Override
    public ParamList getLastWarning() {
        return null;
    }

    @Override
    public void setWarning(ParamList msg) {
    }

    /**
     * The order matters: the open result index is closed on the executor before the result set is
     * drained, and the connection is either closed or reset last.
     */
    @Override
    public void closeResources() throws Exception {
        // lastResult is set only by executeAndGetKeys, after runQuery has built the executor, so
        // executor is not null here.
        if (this.lastResult != null)
            this.executor.closeStatement(this.lastResult.getIndex());
        if (this.resultSet != null) {
            this.resultSet.fetchAll();
        }
        if (this.connection != null) {
            // With the flag set the connection is closed and dropped, so any later call on this
            // object that uses the connection fails.
            if (this.connection.isExtraFlagSet()) {
                this.connection.close();
                this.connection = null;
            }
            else {
                this.connection.resetQueryTimeout();
                if (this.connection.isSimpleMode())
                    this.connection.setSimpleMode(false);
            }
        }
        this.lastResult = null;
    }

    /**
     * Stores the value unchanged, so isClosed reports whatever was last passed here.
     */
    @Override
    public void setClosed(boolean value) {
        active = value;
    }

    @Override
    public boolean isClosed() {
        return this.active;
    }

    public MysqlConnectionImpl getConnection() {
        return this.connection;
    }

    public QueryResultSet executeAndGetResult() throws Exception {
        return executeInternal(false);
    }

    /**
     * The streaming flag is passed to runQuery as its finish argument; the result set field is
     * replaced on every call.
     */
    public QueryResultSet executeInternal(boolean streaming) throws Exception {
        if (this.resultSetType == MODE_BUFFERED) {
            this.resultSet = new ProcedureCallResultSet(null, this.connection);
        }
        else if (this.resultSetType == MODE_CURSOR) {
            // Cursor mode reads executor.parameters here, before runQuery creates the executor, so
            // the executor must already exist from an earlier bind or send call.
            this.resultSet = new BinlogDumper(null, this.connection, this.executor.parameters);
        }
        else {
            this.resultSet = new QueryResultSet(null, this.connection);
        }
        this.resultSet.setZeroDateToNull(getConnection().isTransactionActive());
        // The bit-as-boolean setting is taken from isConvertDateTimeToGmt, as shown.
        this.resultSet.setTreatBitAsBoolean(getConnection().isUsingSomething());
        runQuery(false, streaming);
        return this.resultSet;
    }

    public void bindParameters(ProcessingContext context) throws Exception {
        ensureExecutor();
        executor.executeBatch(context);
    }

    /**
     * Prepares without executing and keeps the cursor row as an IndexedResult; closeResources
     * later closes it by its index.
     */
    public ResultMetadata executeAndGetKeys() throws Exception {
        this.resultSet = new QueryResultSet(this, this.connection);
        this.resultSet.setZeroDateToNull(getConnection().isTransactionActive());
        this.resultSet.setTreatBitAsBoolean(getConnection().isUsingSomething());
        runQuery(true, false);
        this.lastResult = new IndexedResult(HeaderListUtil.toMlbArray(this.resultSet.getColumns()), null,
                this.resultSet.getCursorRow());
        return this.lastResult;
    }

    /**
     * Returns 0 when the result is not an OK packet, so a query that returns rows gives 0.
     */
    public int executeIntQuery() throws Exception {
        QueryResultSet result = executeAndGetResult();
        if (result.isOkPacket())
            return result.getUpdateCount();
        else
            return 0;
    }

    /**
     * Queues a command with opcodes 1 and 254; it is only sent when a later execute runs the
     * executor.
     */
    public void execute(String paramName, String paramValue) throws DatabaseException {
        sendCommand(1, 254, paramName, paramValue);
    }

    public void executeWithFlag(String paramName, int flag, String paramValue) throws DatabaseException {
        sendCommand(1, flag, paramName, paramValue);
    }

    public void executeStatement(String query) throws DatabaseException {
        sendCommand(2, -1, query, null);
    }

    public void changeDatabase(String database) throws DatabaseException {
        sendCommand(6, -1, database, null);
    }

    public void clearPending() {
        if (executor != null)
            this.executor.clearParameters();
    }

    /**
     * @param queryKind the queryKind to set
     */
    public void setResultMode(QueryType queryKind) {
        this.queryKind = queryKind;
    }

    /**
     * Every command goes through the same lazily built executor, so the mode in force at the first
     * call decides the executor kind.
     */
    private void sendCommand(int opcode1, int opcode2, String param1, String param2) throws DatabaseException {
        ensureExecutor();
        executor.addParameter(opcode1, opcode2, param1, param2);
    }

    public void sendRaw(String line) {
        ensureExecutor();
        executor.addNamedParameter(line);
    }

    // Creates the executor on first use; buffered mode uses a StoredProcedureCall.
    private void ensureExecutor() {
        if (this.executor == null) {
            if (this.resultSetType == MODE_BUFFERED) {
                this.cursorExecutor = new StoredProcedureCall();
                this.cursorExecutor.init(this.connection.getServerSession(), sqlBuilder.getText(), connectionInfo);
                this.executor = this.cursorExecutor;
            }
            else {
                this.plainExecutor = new StatementBase();
                this.plainExecutor.init(this.connection.getServerSession(), sqlBuilder.getText(), connectionInfo);
                this.executor = this.plainExecutor;
            }
        }
    }

    /**
     * Runs finish on the result set before the query unless the connection flag is set; any
     * failure there is rethrown as a DatabaseException.
     */
    private void runQuery(boolean prepareOnly, boolean finish) throws Exception {
        ensureExecutor();
        try {
            if (!this.connection.isExtraFlagSet())
                this.resultSet.fetchAll();
        }
        catch (Exception ex) {
            throw new DatabaseException("Statement", ErrorCodeException.messageOf(ex));
        }
        // For SELECT the connection is switched to simple mode; closeResources turns it off again.
        if (queryKind == QueryType.SELECT)
            this.connection.setSimpleMode(true);
        if (prepareOnly) {
            this.executor.prepare(this.resultSet);
        }
        else {
            this.executor.executeAndFinish(this.resultSet, finish);
        }
    }

    public String getSql() {
        return sqlBuilder.getText();
    }

    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }

    /**
     * The same value is also passed to the connection as the query timeout.
     */
    @Override
    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        this.connection.setQueryTimeout(updateCount);
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void setEscapeProcessing(boolean enable) {
    }

}
