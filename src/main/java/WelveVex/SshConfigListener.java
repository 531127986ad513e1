package WelveVex;

/**
 * Receives the events of an SshConfigWrapper, as its ClientConfig raises them.
 */
public interface SshConfigListener {
	void onSessionEvent(String name, String endpoint, int process, String message, long startSize, String guid,
			String callback, String sessionId, String elapsed, boolean secured, boolean supported, int code);

	void onProgress(String name, int current, int total);

	void onAuthResult(String username, String password, String server, boolean isCallback, int level);

	void sendLevel(int code);

	void sendMessage(int sign, String count);

	void onSelection(int keyType, int size, boolean[] sender);

	void handlePair(String args, String algorithm);

	void sendEntry(int index, String currentPath, String fingerprint);

	void onFileEntry(String userInput, String logFile, String host, String content, String type);

	void onWarning(String value);

	void sendRange(int sign, long error, long isError, int value);

	void onKeyReceived(byte[] passphrase, String path, String signature, String key, boolean[] flag);

	void onError(String message);

	void sendSize(int position);

	void sendData(int format, long elementType, int offset, byte[] cipher);
}
