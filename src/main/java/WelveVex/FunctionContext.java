package WelveVex;

/**
 * The registry of the functions a server's SQL runs with, which knows the server: a function
 * called for a connection finds the session of that connection through it.
 */
class FunctionContext extends FunctionRegistry {

    private final AbstractServer server;

    public FunctionContext(AbstractServer server) {
        this.server = server;
    }

    /**
     * The session of the connection once its user logged in; null for a connection not bound to one.
     */
    public AbstractSession getChannel(String connectionId) {
        return server.getSession(connectionId);
    }

    /**
     * The database the server answers for under the name; null for a name it does not know.
     */
    public HostedDatabase getDatabase(String dbName) {
        return server.getDatabase(dbName);
    }
}
