package WelveVex;

/**
 * Makes the statement that runs a SQL text on a connection: the JDBC statements prepare every
 * query through the resolver of their connection.
 */
public interface StatementResolver {

    /**
     * The statement of the SQL text, bound to the session with the given flags.
     */
    BaseStatement2 resolve(SessionContext session, int flags, String sql) throws Exception;
}
