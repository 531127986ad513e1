package WelveVex;

/**
 * Receives the events of HttpClientFacade: a log line (onInfo), an error (onMessage), a
 * response status (onDetail), the server certificate of a TLS handshake (onBinaryResult) and the
 * TLS status (onNotice).
 */
public interface HttpClientListener {

	void onInfo(String message);

	void onMessage(int statusCode, String message);

	void onDetail(int responseVersion, String status, String headers, String headersParsed);

	void onBinaryResult(byte[] chunk, String contentType, String transferredData, String transferredHeaders, boolean[] done);

	void onNotice(String message);
}
