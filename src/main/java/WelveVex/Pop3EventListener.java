package WelveVex;

/**
 * Receives the events of the POP3 client (Pop3Client): named values, progress and status
 * codes, the message data as it is received with its progress, the end of a transfer, messages,
 * server responses, and the header lines of the message read.
 */
public interface Pop3EventListener
{
	/** A named value with its code (as the connection status). */
	void writeNamedInt( String name, int code, String value );

	/** A progress step. */
	void writeTag( int status );

	/**
	 * Message data of transfer id: the bytes read so far, the percent done, the data and whether
	 * it ends a line.
	 */
	void writeBinaryValue( int id, long bytesRead, int percentDone, byte[] value, boolean endOfLine );

	/** The end of transfer id. */
	void writeEnd( int id );

	/** A message with its id. */
	void writeTaggedString( int id, String value );

	/** A status with the server's response and a code. */
	void writeTypedInt( int status, String response, int code );

	/** A status with the server's response. */
	void writeTypedString( int status, String response );

	/** A header line of the message: its name and value. */
	void writeNamedString( String name, String value );
}
