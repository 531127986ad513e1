package WelveVex;

/**
 * Receives the events of a syslog component (SyslogClient): a TCP connection opened or
 * closed, a packet received, an error, the TLS status and the certificates of a TLS handshake.
 */
public interface SyslogEventListener {

	/** A TCP connection opened: the remote address and port, the status code and its text. */
	void writeRecord(String text, int code, int version, String value);

	/** A TCP connection closed: the remote address and port, the status code and its text. */
	void writeRecordEnd(String text, int code, int version, String value);

	/** The TLS status of a connection: the remote address and port and the message. */
	void writeTag(String text, int level, String argument);

	/** A line of the connection's log: the remote address, the level and the message. */
	void writeLabel(String text, int type, String value);

	/** An error: its code and text. */
	void writeCode(int code, String text);

	/**
	 * A syslog packet received: facility code and name, severity code and name, timestamp, host
	 * name, message, whether it conforms to RFC 3164, the packet, and the source address and port.
	 */
	void writeColumnDef(int type, String name, int offset, String value, String format, String gr, String ch,
			boolean flag, byte[] buf, String text, int length);

	/**
	 * The server certificate of a TLS handshake: the remote address and port, the certificate,
	 * its subject, issuer and status; flags[0] answers whether it is accepted.
	 */
	void readBlob(String value, int offset, byte[] buf, String text, String format, String val1, boolean[] flags);

	/** A client certificate of a TLS handshake, with the same arguments as readBlob. */
	void readBlobOrNull(String value, int offset, byte[] buf, String text, String format, String val1, boolean[] flags);
}
