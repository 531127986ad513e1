package WelveVex;

import java.sql.Connection;

/**
 * What a connection hook (MessageHandler) is handed when a database opens: the connection it may
 * replace, and whether the database owns that connection (autoCommit: it closes it on disconnect)
 * and its transaction (trackStatements). Both start true, as when no hook is set.
 */
public class ConnectionConfig {
    public Connection connection;
    public boolean autoCommit = true;
    public boolean trackStatements = true;

    public ConnectionConfig(Connection connection) {
        this.connection = connection;
    }
}
