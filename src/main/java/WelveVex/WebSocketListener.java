package WelveVex;

/**
 * The events of a WebSocketConnection: the connection opened, changed or closed, a message came
 * (whole, or a part of one), an error, a header of the handshake's response, a log message, the
 * connection can take data again, a redirect, and a cookie the response sets.
 */
public interface WebSocketListener {
  void onConnected(int statusCode, String description);

  void onDisconnect(String message, int statusCode, String description);

  /** type is the opcode of the frame; done is set when the message is whole. */
  void onMessage(int type, byte[] data, boolean done);

  void onDisconnected(int statusCode, String description);

  void onStatus(int errorCode, String description);

  void notifyString(String name, String value);

  void notifyClose(int level, String message, String type);

  void onFlushed();

  void notifyBooleans(String location, boolean[] accept);

  void notifyDetails(String name, String value, String expires, String domain, String path, boolean secure);
}
