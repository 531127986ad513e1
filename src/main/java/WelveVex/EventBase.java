package WelveVex;

/**
 * The common type of the sinks that receive a sender's notifications: the events of its HTTP
 * transfer that every sender passes on.
 */
public interface EventBase {
	/** The server's certificate, which the default trust refused: setting accept[0] accepts it. */
	void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	/** A message about the secure connection. */
	void onStatusMessage(String message);

	/** A transfer starts: direction 0 is the request, 1 the response. */
	void onComplete(int direction);

	/** A transfer ends. */
	void onProgress(int direction);

	/** The server set a cookie. */
	void onTransfer(String name, String value, String expires, String domain, String path, boolean secure);
}
