package WelveVex;

/**
 *  Generic exception class for the product. Additional information about
 *  sources of the error can be obtained by querying this class object.
 */
public class ClusterException extends Exception
{
	private String source;
	private java.lang.String fullMessage;
	private static final long serialVersionUID = 1L;

	/**
	 *  Constructs a new ClusterException.
	 *
	 *  @param source - The type of error encountered.
	 *  @param message The message from the original exception.
	 */
	public ClusterException(String source, String message)
	{
		super(message);
		this.source = source;
		// A null source becomes an empty prefix. For example, source "IO" with message "x" gives
		// "IO -- x".
		this.fullMessage = (source == null ? "" : source ) + " -- " + message;
	}

	/**
	 *  Constructs a new ClusterException and also passes in a chain reference.
	 *
	 *  @param source - The type of error encountered.
	 *  @param message The message from the original exception.
	 *  @param cause The exception that caused the ClusterException to be thrown.
	 */
	public ClusterException(String source, String message, Throwable cause)
	{
		super(message, cause);
		this.source = source;
		this.fullMessage = (source == null ? "" : source ) + " -- " + message;
	}

	/**
	 *  Returns the full message for the ClusterException.
	 *
	 *  @return      The full message.
	 */
	public String getFullMessage()
	{
		return fullMessage;
	}

	/**
	 *  Set the message to that specified.
	 *
	 *  @param message The message from the original exception.
	 */
	public void setFullMessage(String message)
	{
		// This replaces only the full message. getMessage() is not changed.
		fullMessage = message;
	}

	/**
	 *  Returns the source of the original exception.
	 *
	 *  @return     The source of the error.
	 */
	public String getSource()
	{
		return source;
	}
}
