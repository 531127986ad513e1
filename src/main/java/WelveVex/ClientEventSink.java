package WelveVex;

/**
 * Receives the events of a client component that talks HTTP. SoapRequest raises the first group on
 * its owner (SoapRequestFacade), the mail client engine the second (on SecureMailClient); an owner
 * overrides the events of the component it owns, and an event it does not override is dropped.
 * Array arguments are outputs: setting their first element answers the event.
 */
interface ClientEventSink
{
	// ---- SoapRequest

	/** The connection to the server is made: a status code and its description. */
	default void fireConnected(int statusCode, String description)
	{
	}

	/** A step of the connection (such as the TLS handshake): what happened, a code and a description. */
	default void fireConnectionStatus(String connectionEvent, int statusCode, String description)
	{
	}

	default void fireDisconnected(int statusCode, String description)
	{
	}

	/** A transfer ended: 0 the request, 1 the response. */
	default void fireEndTransfer(int direction)
	{
	}

	default void fireError(int errorCode, String description)
	{
	}

	/** A header of the response. */
	default void fireHeader(String field, String value)
	{
	}

	default void fireLog(int logLevel, String message, String logType)
	{
	}

	/** The server redirects to location; accept[0] says whether the redirect is followed. */
	default void fireRedirect(String location, boolean[] accept)
	{
	}

	default void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}

	/** The server certificate; accept[0] says whether it is accepted. */
	default void fireSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
	{
	}

	default void fireSslStatus(String message)
	{
	}

	/** A transfer starts: 0 the request, 1 the response. */
	default void fireStartTransfer(int direction)
	{
	}

	/** Part of a transfer: the bytes moved so far and the percent done (-1 when the length is unknown). */
	default void fireTransfer(int direction, long bytesTransferred, int percentDone)
	{
	}

	// ---- the mail client engine

	default void onLog(int id, String text)
	{
	}

	default void onError(int reason, String text)
	{
	}

	default void onProgress(int percent, String displayText)
	{
	}

	default void onFlags(String name, boolean[] flags)
	{
	}

	default void onMessage(String to, String from, String subject, String date, String messageId, boolean webHookUsed)
	{
	}

	default void onData(byte[] raw, String subject, String sender, String messageId, boolean[] flags)
	{
	}

	default void onText(String text)
	{
	}

	default void onBinary(int enumValue, long streamID, int length, byte[] raw)
	{
	}
}
