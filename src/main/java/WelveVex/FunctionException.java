package WelveVex;

/**
 * The DatabaseException under the name the functions, formatters and feed operations gave it: the
 * code throws and declares DatabaseException, and a catch of FunctionException placed before a catch
 * of DatabaseException stays as written.
 */
public class FunctionException extends DatabaseException {
	private static final long serialVersionUID = 1L;

	public FunctionException(String code, String message) {
		super(code, message);
	}

	public FunctionException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}

	public FunctionException(String code, String message, String fullMessage) {
		super(code, message, fullMessage);
	}
}
