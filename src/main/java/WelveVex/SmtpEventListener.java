package WelveVex;

/**
 * The events of the SMTP engine (SmtpEngine) as its facade receives them: a connection status,
 * the end of a transfer, an error, a line of an EXPN reply, the protocol trace, the server
 * certificate check, the TLS status, the start of a transfer and its progress.
 */
public interface SmtpEventListener {

	void sendEvent(String connectionEvent, int statusCode, String description);

	void sendAck(int direction);

	void sendNamedCode(int errorCode, String description);

	void sendMessage(String address);

	void sendCode(int direction, String message);

	void verifyCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

	void reportError(String message);

	void sendStatus(int direction);

	void sendProgress(int direction, long bytesTransferred, int percentDone);
}
