package WelveVex;

/**
 * The events of an HttpCore request: the status of the response, each block of its body, status
 * messages, and each header of the response as a named property.
 */
public interface HttpEventSink {
	void onStatus(int statusCode, String description);

	/**
	 * A block of the response body of the request requestId; fileName is where the body is saved,
	 * empty when it is not.
	 */
	void onDataReceived(byte[] data, String requestId, String fileName, String contentType, boolean[] lastBlock);

	void onMessage(String text);

	void onProperty(String requestId, String type, String name, String value, boolean last);
}
