/*
 * Declares the operations of a remote database connection: registering an event listener and
 * reading status, reconnecting and resetting, sending queries and long data, setting variables and
 * parameters, choosing a database or table, and session settings such as auto-commit, fetch size,
 * catalog, transaction level, row limit and timeouts. It also covers batching, logging, callbacks
 * and holding the current result.
 */
package WelveVex;

public interface ConnectionHandler {

    void setHandler(RemotingEventListener handle);

    String getStatus();

    void reconnect() throws Exception;

    void reset();

    void sendQuery(String goal, String userKey, String passKey) throws Exception;

    void setVariable(String varname, String varvalue) throws Exception;

    void setParameter(String varname, Object val) throws Exception;

    void closeSession();

    boolean hasDatabase(String name);

    void selectDatabase(String name) throws Exception;

    RemotingDatabase getTable(String key);

    void sendLongData(String query, String stmtId, int stmtIndex) throws Exception;

    void registerCallback(String key, ScriptResolver callback);

    void logEvent(int relObject, String message, String sectionNameRef, String name);

    void setAutoCommit(boolean autoCommit) throws Exception;

    void setFetchSize(int fetchSize) throws Exception;

    void setCatalog(String catalog) throws Exception;

    void setTransactionLevel(int level) throws Exception;

    void setMaxRows(int n) throws Exception;

    void setQueryTimeout(int seconds) throws Exception;

    /**
     * The time a command may run, in milliseconds; it counts only while the timeout is enabled.
     */
    void setTimeoutMillis(int timeoutMillis) throws Exception;

    /**
     * How often, in milliseconds, running commands are checked against the timeout.
     */
    void setCheckInterval(int intervalMillis) throws Exception;

    /**
     * Switches on or off the timeout whose length and check interval the two setters above give.
     */
    void setTimeoutEnabled(boolean enabled) throws Exception;

    void setStatementMode(int generatedKeys) throws Exception;

    void setReadOnly(boolean readOnly) throws Exception;

    void addBatch(Logger2 batchEntry) throws Exception;

    void setSessionVariable(String key, String value) throws Exception;

    ConnectionListener currentResult();

    void setResultSet(ConnectionListener resultSet);

    void flushBuffers();
}
