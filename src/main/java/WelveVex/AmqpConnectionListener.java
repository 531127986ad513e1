package WelveVex;

/**
 * Receives the events of an AMQP connection: connection state, errors, log lines, a link that is
 * ready to send, and messages received, sent and in progress.
 */
public interface AmqpConnectionListener
{
  void onConnected(int statusCode, String statusText);

  void onConnectionStatus(String label, int code, String text);

  void onDisconnected(int statusCode, String statusText);

  void onError(int errorCode, String errorText);

  void onLog(int level, String message, String logType);

  void onReadyToSend(String linkName, int linkIndex);

  void onMessageIn(String sessionName, int sessionIndex, String linkName, int linkIndex, String messageId, int[] state);

  void onMessageOut(String sessionName, int sessionIndex, String linkName, int linkIndex, String messageId);

  void onMessageOutcome(String sessionName, int sessionIndex, String linkName, int linkIndex, String messageId,
      int totalLength, int sentLength);
}
