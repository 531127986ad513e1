package WelveVex;

/**
 * The events of a service metadata lookup (ServiceMetadataLookup) that ServiceMetadataFacade passes on: a
 * process of a service group, a payload, a log line, an error, an endpoint, a redirect, and the
 * server certificate and status of a TLS connection.
 */
public interface ClientEventListener {

	/** A process of the metadata: its id, scheme and extension. */
	void notifyTriple(String s1, String s2, String s3);

	/** A payload: its name, value and bytes. */
	void notifyBytes(String name, String value, byte[] data);

	/** An error: its code and text. */
	void notifyIntString(int code, String text);

	/** A log line: its level, message and type. */
	void notifyIntStringPair(int code, String first, String second);

	/** An endpoint of the metadata. */
	void notifySixStrings(String first, String second, String third, String fourth, String fifth, String sixth);

	/** A redirect to the location; flags[0] answers whether it is followed. */
	void notifyBooleans(String name, boolean[] flags);

	/** The server certificate of a TLS connection; flags[0] answers whether it is accepted. */
	void notifyBytesWithFlags(byte[] data, String first, String second, String third, boolean[] flags);

	/** The status of a TLS connection. */
	void notifyMessage(String s);
}
