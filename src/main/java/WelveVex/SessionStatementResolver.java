package WelveVex;

/**
 * The table resolver of a session: its statements are parsed and bound by the default handler.
 */
class SessionStatementResolver implements StatementResolver {

    @Override
    public BaseStatement2 resolve(SessionContext session, int flags, String sql) throws Exception {
        return new QueryStatementFactory().createStatement(session, flags, sql);
    }
}
