package WelveVex;

/**
 * A database the server creates on request (AbstractServer.createDatabase): its name, the type of
 * the provider that serves it (the name its ScriptResolver is bound to) and the connection string
 * given to that provider. It is a MySQL database unless the server sets another type.
 */
final class ServerDatabase extends HostedDatabase {

    public ServerDatabase(String name, String providerType, String connectionString) {
        super(name, providerType, connectionString);
    }
}
