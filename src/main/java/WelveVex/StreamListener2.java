package WelveVex;

/**
 * Receives the events of a connection's writer: messages, named events, the bytes that arrive,
 * warnings, failures, the end of the connection, status text and data payloads.
 */
interface StreamListener2 {

    void onMessage(int code, String message);

    void onNamedEvent(String name, int code, String message);

    /**
     * Bytes that arrived; the flag tells whether they are text of a response.
     */
    void onBytes(byte[] data, boolean flag);

    void onWarning(int code, String message);

    void onFailure(int code, String message);

    void onDone();

    void onText(String message);

    void onPayload(byte[] payload, String label, String format, String tag, boolean[] flags);
}
