package WelveVex;

/**
 * The events of the GISB sender (GisbSenderFacade) and the RNIF sender (RnifClient), as their HTTP
 * transfer reports them: connection, transfer, header, cookie, redirect, certificate and log events.
 */
public interface HttpSenderListener
{
	void onInfo(int code, String description);

	void onError(int code, String description);

	void onProgress(int direction);

	void onLog(int code, String description);

	void onHeader(String field, String value);

	void onData(String logType, byte[] data);

	void onTransfer(String name, String value, String expires, String domain, String path, boolean secure);

	void onReceipt(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	void onStatus(String message);

	void onComplete(int direction);

	void onPacket(int direction, long bytesTransferred, int percentDone, byte[] data);

	/** The server redirects to location; setting accept[0] follows the redirect. */
	void onRedirect(String location, boolean[] accept);
}
