package WelveVex;

/**
 * The server that answers MySQL clients: each connection gets a handler that runs the MySQL
 * handshake and then the commands of the client, with its own copy of the server's global
 * variables, and the server's catalog as the store of users and databases. TLS is offered when
 * the server has a certificate.
 */
class MysqlServer extends AbstractServer {

    protected final ServerVariables globalVariables = new ServerVariables(null);

    public MysqlServer(String serverName) {
        super(serverName);
    }

    /**
     * Refuses a client whose address is blocked for its failed logins, besides telling the
     * listeners of the request.
     */
    @Override
    public void onReadComplete(String remoteHost, int remotePort, boolean[] accept) {
        super.onReadComplete(remoteHost, remotePort, accept);
        if (isBlocked(remoteHost)) {
            accept[0] = false;
        }
    }

    @Override
    protected ByteSink2 createHandler(String connectionId) {
        ScopeConfig config = new ScopeConfig();
        config.globalStore = globalVariables;
        config.valueStore = catalog;
        config.enabled = getErrorArgs() != null;
        ErrorHandlingStatement handler = new ErrorHandlingStatement(this, connectionId, logger, storage);
        handler.configure(config);
        handler.start();
        return handler;
    }
}
