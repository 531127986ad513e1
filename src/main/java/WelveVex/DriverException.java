package WelveVex;

/**
 * Exception with a message and a description of its cause.
 */
public class DriverException extends DatabaseException {
	public DriverException(String message, String cause) {
		super(message, cause);
	}

	/**
	 * The cause text comes from the exception's message and the exception is kept as the cause.
	 */
	public DriverException(String message, Exception e) {
		super(message, StringUtils2.getMessage(e), e);
	}
}
