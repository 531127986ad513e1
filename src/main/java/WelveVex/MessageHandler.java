/*
 * Callback that handles a connection configuration and may throw any exception.
 */
package WelveVex;

public interface MessageHandler {
    public void process(ConnectionConfig config) throws Exception;
}
