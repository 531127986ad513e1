package WelveVex;

/**
 * Unchecked wrapper that lets a checked or coded exception pass through methods that may not
 * declare it. The message is the wrapped exception's message and the wrapped exception is the
 * cause.
 */
public class WrappedDriverException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WrappedDriverException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * The error code of the wrapped exception; a cause that carries no code gives 700, as
	 * SqlException.getErrorCodeOf does.
	 */
	public int getErrorCode() {
		return SqlException.getErrorCodeOf(getCause());
	}
}
