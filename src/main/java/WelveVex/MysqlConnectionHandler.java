package WelveVex;

/**
 * A remoting connection handler that speaks the MySQL protocol, and so keeps MySQL privileges for
 * the users it serves.
 */
interface MysqlConnectionHandler extends ConnectionHandler
{
    /**
     * Grants the user a privilege on the database, or on every database when database is null.
     */
    void grantPrivilege(String database, String userName, MysqlPrivilege privilege) throws Exception;
}
