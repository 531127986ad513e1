package WelveVex;

/**
 * An outside controller of the MySQL server's logins (ScopeConfig.lockStore): when one is set, the
 * server has it reload the users before checking a password, asks it to authorize each user that
 * logged in, attaches the session to it and takes from it the column store the session works on.
 */
interface SessionController
{
    /**
     * Reloads what the controller knows of the user of the connection; the detail may be null.
     * The controller may set changed[0] and tell more in message.
     */
    void refresh(String connectionId, String user, String detail, boolean[] changed, StringBuilder message);

    /**
     * Throws when the user may not use the connection; ssl tells whether the client asked for TLS.
     */
    void authorize(String connectionId, String user, boolean ssl) throws Exception;

    /**
     * Binds the connection to the user once authorized.
     */
    void attach(String connectionId, String user);

    /**
     * Puts in info[0] the ColumnStore the session of the connection works on; info[0] left null
     * keeps the configured one.
     */
    void fetchInfo(String connectionId, String user, Object[] info);
}
