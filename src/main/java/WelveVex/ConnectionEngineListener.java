package WelveVex;

/**
 * The events of the HTTP engine of HttpClientFacade (ConnectionEngine): a log line, an error,
 * the status line of a response with its headers, the server certificate of a TLS handshake and
 * the TLS status.
 */
public interface ConnectionEngineListener {

	/** A line of the request log. */
	void onMessage(String message);

	/** An error: its code and text. */
	void onError(int statusCode, String message);

	/** A response: its status code, HTTP version, reason phrase and headers. */
	void onStatus(int responseVersion, String status, String headers, String headersParsed);

	/**
	 * The server certificate of a TLS handshake the default trust refused: the certificate, its
	 * subject, issuer and status; done[0] answers whether it is accepted.
	 */
	void onBinaryResult(byte[] chunk, String contentType, String transferredData, String transferredHeaders, boolean[] done);

	/** The TLS status of the connection. */
	void onNotice(String message);
}
