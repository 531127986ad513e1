package WelveVex;

/**
 * Routes socket data into a packet buffer and hands out one ByteQueue per result.
 */
class ConnectionWrapper implements StreamListener4 {

    private PacketBuffer2 queryResult; // A buffer of received packet data.
    private ByteQueue currentResult; // The current packet.
    private LogWrapper connection;
    private boolean autoCommit;

    public ConnectionWrapper(String host, int port) {
        this.connection = new LogWrapper(host, port);

        connection.getOption("ReduceMemoryAllocation=true");
        // Registers this object as the data filter, so received bytes arrive through onData.
        connection.setFilter(this);
        queryResult = new PacketBuffer2();
        currentResult = null;
    }

    public void addLoggingOptions(ConnectionProperties options) {
        if (options != null) connection.addLoggingOptions(options);
    }

    public PacketBuffer2 getQueryResult() {
        return queryResult;
    }

    public void releaseBytes(byte[] data) {
        queryResult.releaseBytes(data);
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        connection.setLoggingEnabled(autoCommit);
        // Registers the filter again after the logging change, so that data keeps arriving through
        // onData.
        connection.setFilter(this);
    }

    public void setCertificate(RowEventSink rowEventSink) {
        connection.setCertificate(rowEventSink);
    }

    public void addLogOption(String option) {
        connection.addLogOption(option);
    }

    public void setLogLevel(int level) {
        connection.setLogLevel(level);
    }

    public void setLogFile(String filePath) {
        connection.setLogFile(filePath);
    }

    public void setLogPrefix(String filePath) {
        connection.setLogPrefix(filePath);
    }

    public void setLogSuffix(String str) {
        connection.setLogSuffix(str);
    }

    public void setLogTarget(int value, String key, String msgId, String value2) {
        connection.setLogTarget(value, key, msgId, value2);
    }

    public void setLogHost(String logStreamId) {
        connection.setLogHost(logStreamId);
    }

    public void setProtocolName(String senderId) {
        connection.setProtocolName(senderId);
    }

    public void setSslProtocols(int value) {
        connection.setSslProtocols(value);
    }

    public void setTraceLogger(TraceLogger2 logger) {
        connection.setTraceLogger(logger);
    }

    // Appends received bytes to the result buffer.
    public void appendBytes(byte[] data, boolean send, int offset, int length) {
        queryResult.appendBytes(data, offset, length);
    }

    /**
     * Throws any pending connection error first. It then waits for packets and fails on timeout,
     * on a closed connection, or on a query-timeout cancel.
     */
    public ByteQueue fetchResult() throws DatabaseException {
        if (getError() != null)
            throw getError();

        // Wait up to timeout seconds for results.
        long time = System.currentTimeMillis() + 1000 * connection.read();
        while (!queryResult.hasPackets()) {
            if (System.currentTimeMillis() > time && connection.read() > 0) {
                if (connection.isConnected())
                    connection.flush();
                throw MessageCatalog.formatException("Receiving", "The operation timed out.");
            }
            if (!connection.isConnected())
                throw MessageCatalog.formatException("Receiving", "The connection has been closed.");
            // Blocks until the buffer changes, then checks the deadline and the connection again.
            queryResult.waitWhileFull();
        }

        if (queryResult.getPacketHandler() != null && queryResult.getPacketHandler().getCancelState() == CancelState.CANCELED_BY_TIMEOUT) {
            // Query has reached its QueryTimeout.
            throw MessageCatalog.formatException(null, "The query timed out. Please specify a larger value for QueryTimeout and try again.");
        }
        // A new queue takes all buffered packets, so earlier results are not mixed into it.
        currentResult = new ByteQueue(this);
        queryResult.drainTo(currentResult);
        return currentResult;
    }

    /**
     * Resets the buffer before sending, so leftover packets from an earlier command are not read
     * as this reply.
     */
    public ByteQueue sendAndReceive(byte[] command, boolean returnValue) throws DatabaseException {
        // Clear all query results.
        queryResult.reset();

        // Send the command to the server.
        write(command);
        // Wait for the result if requested.
        if (returnValue)
            return fetchResult();
        else
            return null;
    }

    public ByteQueue getCurrentResult() {
        return currentResult;
    }

    public String getOption(String option) {
        return connection.getOption(option);
    }

    public void setTrustStore(String path) {
        connection.setTrustStore(path);
    }

    public void setSchema(String newTrustStore) {
        connection.setSchema(newTrustStore);
    }

    public void setFetchSize(int reportId) {
        connection.setFetchSize(reportId);
    }

    public void setTimeout(int queryTimeout) {
        connection.setTimeout(queryTimeout);
        // The query timeout is also passed to the buffer as its pending count.
        queryResult.setPendingCount(queryTimeout);
    }

    public void setUser(String user) {
        connection.setUser(user);
    }

    public void setPassword(String user) {
        connection.setPassword(user);
    }

    public void setBufferSize(int size) {
        connection.setBufferSize(size);
    }

    public void setDatabase(String user) {
        connection.setDatabase(user);
    }

    public void setCharset(String newCharset) {
        connection.setCharset(newCharset);
    }

    public void setMaxRows(int offset) {
        connection.setMaxRows(offset);
    }

    public void setSocketOption(int backlog, String host, String port, String localhost) {
        connection.setSocketOption(backlog, host, port, localhost);
    }

    /**
     * Entering transaction mode changes the setting first and then begins. Leaving flushes first
     * and then changes the setting. Both begin and flush happen only when autoCommit is set.
     */
    public void setTransactionMode(boolean transactionMode) {
        if (transactionMode) {
            connection.setAutoCommit(transactionMode);
            if (autoCommit)
                connection.begin();
        } else {
            if (autoCommit)
                connection.flush();
            connection.setAutoCommit(transactionMode);
        }
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void reset() {
        connection.reset();
    }

    public int read() {
        return connection.read();
    }

    public DatabaseException getError() {
        return connection.getSocketInfo();
    }

    public void write(byte[] command) throws DatabaseException {
        // Send the command to the server.
        connection.write(command);
    }

    public int getRowCount() {
        return connection.getRowCount();
    }

    // Receives incoming bytes and stores them in the result buffer.
    @Override
    public boolean onData(byte[] data, int offset, int length) throws Exception {
        appendBytes(data, true, offset, length);
        return true;
    }
}
