package WelveVex;

/**
 * Where the engine runs the queries of a statement: a connection (Connection3) that builds
 * statement handles for parsed queries, opens cursors over them, and hands what it cannot run
 * itself to the connection it delegates to.
 */
public interface ExecutionContext extends Connection3 {

    /**
     * The session the queries run in.
     */
    Connection2 getTransaction();

    /**
     * The connection queries are delegated to.
     */
    ConnectionFacade getDelegate();

    /**
     * The statistics of the parser.
     */
    ParserOptions getStatistics();

    /**
     * Runs a bound statement that gives no rows.
     */
    PushdownAnalysis executeQuery(Binding statement) throws Exception;

    /**
     * A statement handle for a parsed query on a connection, with the processor chain of the
     * query.
     */
    ExtendedConnection buildRequest(CdcReader connection, ParsedStatement statement, ProcessorChain chain);

    /**
     * A cursor over the rows of a query.
     */
    ResultCursor5 prepareQuery(StatementNode query, TableReference table, JoinType joinType) throws Exception;

    /**
     * Opens a cursor over a statement handle; maxRows 0 means all.
     */
    ResultSet2 createCursor(ExtendedConnection handle, ParamList parameters, int maxRows, boolean recursive) throws Exception;

    /**
     * Frees the session a statement handle holds.
     */
    void releaseSession(CdcReader handle);

    /**
     * Runs a statement handle while holding this context's lock, so no other statement uses its
     * cursors meanwhile.
     */
    default ResultSet2 executeLocked(ExtendedConnection handle, ParamList parameters, int maxRows) throws Exception {
        synchronized (this) {
            return executeStatement(handle, parameters, maxRows);
        }
    }

    /**
     * Runs a statement handle, holding this context's lock when asked to.
     */
    default ResultSet2 execute(ExtendedConnection handle, ParamList parameters, int maxRows, boolean locked) throws Exception {
        return locked ? executeLocked(handle, parameters, maxRows) : executeStatement(handle, parameters, maxRows);
    }

    /**
     * Converts values from one type to another with the formats of the values read from the
     * source, as the functions of a statement convert their results.
     */
    default ValueConverter3 getEvaluator() {
        return new ValueConverter3(getTransaction().getReader());
    }

    /**
     * The catalog of the session.
     */
    default String getCatalog() {
        Connection2 session = getTransaction();
        return (session == null) ? null : session.getCatalog();
    }
}
