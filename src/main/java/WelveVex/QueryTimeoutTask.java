/*
 * Lets a timeout kill a running query unless it was cancelled first. cancel and runTimeout lock
 * the same object, returned by statement.getValue(), so once cancel has run, a later runTimeout
 * does nothing. setStatement must be called before either, since both dereference statement. The
 * kill is sent over a separate connection built from the same ConfigSource and closed afterwards.
 */
package WelveVex;

class QueryTimeoutTask {

    private boolean cancelled = false;
    private ConfigSource connection;
    private int threadId;
    private StatefulHandler statement;

    public QueryTimeoutTask(ConfigSource connection, int threadId) {
        this.connection = connection;
        this.threadId = threadId;
    }

    public void setStatement(StatefulHandler statement) {
        this.statement = statement;
    }

    public void cancel() {
        synchronized (statement.getValue()) {
            cancelled = true;
        }
    }

    public void runTimeout() {
        synchronized (statement.getValue()) {
            if (cancelled) return;

            killQuery(connection, threadId);
            // The state is set even when the kill failed, because killQuery logs and swallows
            // every error.
            statement.setState(CancelState.CANCELED_BY_TIMEOUT);
        }
    }

    private static void killQuery(ConfigSource connection, int threadId) {
        MysqlConnectionImpl conn = null;

        try {
            conn = MysqlDataContext.createConnection(connection, true);
            conn.connect();

            // Sends KILL QUERY for the stored thread id; the returned count is ignored.
            new StatementImpl("KILL QUERY " + threadId, 1, conn).executeIntQuery();

        } catch (Exception e) {
            if (conn != null && conn.getActiveLogger() != null) {
                conn.getActiveLogger().log(0, "", StringUtil2.formatException(e));
            }
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    if (conn.getActiveLogger() != null) {
                        conn.getActiveLogger().log(0, "", StringUtil2.formatException(e));
                    }
                }
            }
        }
    }
}
