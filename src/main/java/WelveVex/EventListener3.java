package WelveVex;

/**
 * The events of the GISB sender (GisbSender2), as its engine reports them: connection, transfer,
 * header, cookie, certificate and log events.
 */
public interface EventListener3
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
}
