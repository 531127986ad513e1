package WelveVex;

/**
 * Exception raised by functions, formatters and feed operations. It carries a source or state code
 * (usually the name of the function or keyword that failed) and a message; it is the
 * DatabaseException of the scripting layer, so a catch of DatabaseException also catches it.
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

	/**
	 * The code given at construction, the same value as getSqlState.
	 */
	public String getErrorCode() {
		return getSqlState();
	}
}
