package WelveVex;

/**
 * Helpers of the statements: the log lines of a query's execution.
 */
public final class Converters {

    private Converters() {
    }

    /**
     * The text of the statement for the log: its SQL, or the statement tree rendered when it was
     * built without SQL text.
     */
    public static String toLogString(ParsedStatement query) {
        if (query == null) {
            return "<NULL>";
        }
        String sql = query.getSql();
        if (sql == null && query.getNode() != null) {
            sql = query.getNode().toString();
        }
        return sql;
    }

    /**
     * Logs the query about to run, noting a schema-only run.
     */
    public static void logQuery(SessionContext connection, String sql, int flags) {
        StringBuilder msg = new StringBuilder(LogMessages.format("Executing query: [{0}]", sql));
        if (FlagUtils.isSchemaOnly(flags)) {
            msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
        }
        connection.logEvent(msg.toString(), 2, "EXEC", "Orignl");
    }

    /**
     * Logs a query that has run, with its row count when known (not -1) and the time since start
     * in ms.
     */
    public static void logExecution(SessionContext connection, ParsedStatement query, int flags, long rowCount, long start) {
        long elapsed = System.currentTimeMillis() - start;
        StringBuilder msg = new StringBuilder(LogMessages.format("Executed query: [{0}]", toLogString(query)));
        if (FlagUtils.isSchemaOnly(flags)) {
            msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
        }
        if (rowCount >= 0) {
            msg.append(" ").append(LogMessages.format("Success: {0} results ({1} ms)", rowCount, elapsed));
        } else {
            msg.append(" ").append(LogMessages.format("Success: ({0} ms)", elapsed));
        }
        connection.logEvent(msg.toString(), 1, "EXEC", "Messag");
    }
}
