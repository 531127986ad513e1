package WelveVex;

/**
 * Receives the events of a connection server: a client connecting, lines, bytes and close text
 * from a connection, a disconnect, and errors.
 */
public interface ServerEvents {

    /**
     * A client is connecting from the host and port; setting the first element to false refuses
     * it.
     */
    void onBooleans(String host, int port, boolean[] accept);

    /**
     * A line of text read from the connection.
     */
    void onString(String connectionId, int connectionCount, String line);

    /**
     * Bytes read from the connection.
     */
    void onBytes(String connectionId, byte[] data, boolean request);

    /**
     * The connection was closed, with the closing text.
     */
    void onText(String connectionId, int connectionCount, String text);

    /**
     * The connection was disconnected.
     */
    void onName(String connectionId);

    /**
     * An error of the connection.
     */
    void onKey(String connectionId, int code, String text);
}
