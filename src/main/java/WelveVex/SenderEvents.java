package WelveVex;

/**
 * The events of the AS3 sender (As3MessageSender): a connection status, a remote directory entry
 * (the entry, the file name, whether it is a folder, its size and time), the end of a transfer, an
 * error, a log record, the protocol trace, the server certificate check, the TLS status, the start
 * of a transfer and its progress with the bytes moved.
 */
public interface SenderEvents
{
	void handleStatus(String connectionEvent, int statusCode, String description);

	void onResultStart(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime);

	void handleBegin(int direction);

	void handleCode(int errorCode, String description);

	void handleData(String logType, byte[] logData);

	void handleMessage(int direction, String message);

	void handleVerify(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

	void handleText(String message);

	void handleEnd(int direction);

	void onRowData(int direction, long bytesTransferred, int percentDone, byte[] text);
}
