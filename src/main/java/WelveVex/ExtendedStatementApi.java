/*
 * Extends the row event callbacks with operations that report status flags, run one SQL statement
 * with its connection and charset settings, and open a connection.
 */
package WelveVex;

public interface ExtendedStatementApi extends RowEventHandler{
    void handleFlags(int sqlStatus, int cuType, boolean[] warnings);

    void executeStatement(String catalog, String sql, String user,
                          int port, String mode, long timeout, int arraySize,
                          String charset, String authMechanism, boolean secureAuth);

    void openConnection(String nls, String password, String host,String user, int port,
                int flags,
                String mode);
}
